/*
 * Kotlin function callback that finishes the player activity whenever it is invoked. It ignores
 * its dialog argument and returns null.
 */
package app.player.listeners;

import kotlin.jvm.functions.Function1;
import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class FinishActivityCallback implements Function1 {

  public final MusicPlayerViewActivity activity;

  @Override
  public final Object invoke(Object dialog) {
    activity.finish();
    return null;
  }

  public FinishActivityCallback(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
