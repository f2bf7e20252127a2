/*
 * Task that renders a native ad from the Facebook ads library into the given layout. It reads the
 * key stored under FAN_NATIVE_ADS_KEY at the moment the task runs.
 */
package app.player.listeners;

import android.content.SharedPreferences;

import com.facebook.ads.NativeAdLayout;

import app.ads.NativeAdLoader;
import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class LoadFacebookAdRunnable implements Runnable {

  public final MusicPlayerViewActivity activity;
  public final SharedPreferences prefs;
  public final NativeAdLayout view;

  @Override
  public final void run() {
    NativeAdLoader.renderNativeAd(activity, prefs.getString("FAN_NATIVE_ADS_KEY", ""), view);
  }

  public LoadFacebookAdRunnable(MusicPlayerViewActivity activity, SharedPreferences prefs, NativeAdLayout view) {
    this.activity = activity;
    this.prefs = prefs;
    this.view = view;
  }
}
