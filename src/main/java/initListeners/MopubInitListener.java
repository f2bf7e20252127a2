/*
 * Shared MoPub initialization listener whose completion callback does nothing when initialization
 * finishes.
 */
package initListeners;

import com.mopub.common.SdkInitializationListener;

public final class MopubInitListener implements SdkInitializationListener {
    public static final MopubInitListener INSTANCE = new MopubInitListener();

    @Override
    public final void onInitializationFinished() {
    }
}
