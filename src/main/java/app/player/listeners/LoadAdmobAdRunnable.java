/*
 * Task that loads a native AdMob ad into the activity's ad view. The ad unit key is read from
 * preferences when the task runs, so a key stored after the task is built is still used.
 */
package app.player.listeners;

import android.content.SharedPreferences;

import app.ads.NativeAdLoader;
import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class LoadAdmobAdRunnable implements Runnable {

  public final MusicPlayerViewActivity activity;
  public final SharedPreferences prefs;

  @Override
  public final void run() {
    String key = prefs.getString("ADMOB_NATIVE_ADS_KEY", "");
    NativeAdLoader.loadNativeAd(activity, key, activity.adView);
  }

  public LoadAdmobAdRunnable(MusicPlayerViewActivity activity, SharedPreferences prefs) {
    this.activity = activity;
    this.prefs = prefs;
  }
}
