/*
 * Checks that launching the screen activity with the OPEN_MAIN_PLAYER action starts the player
 * activity, as read from Robolectric's record of the next started activity.
 */
package live.coconut.react567;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import live.coconut.player.playerview.MusicPlayerViewActivity;
import start.AppTestBase;

public class TangramActivityTest extends AppTestBase {
    @Test
    public void openMainPlayerOpensThePlayer() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), TangramActivity.class).setAction("OPEN_MAIN_PLAYER");
        // setup drives the activity through create, start and resume before the record is read.
        TangramActivity activity = Robolectric.buildActivity(TangramActivity.class, launch).setup().get();
        assertEquals(MusicPlayerViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
