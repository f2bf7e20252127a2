/*
 * Handles media button broadcasts by reading the KeyEvent extra and acting only when a key is
 * released. It sends each recognised key to the shared PlaybackFacade instance. Play/pause-type
 * keys toggle playback based on whether it is currently playing, and next and previous step
 * through tracks.
 */
package com.callarel.myplayer.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.player.control.PlaybackFacade;

/**
 * Broadcast receiver to receive button updates from remote control.
 */

public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event != null) {

            // A button press sends a down event and an up event, so reacting only to ACTION_UP
            // keeps one press from toggling twice.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return;
            }

            int keyCode = event.getKeyCode();

            // All four of these keys act as a toggle, so a PLAY key while already playing pauses,
            // and key codes not listed here are ignored.
            if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {

                if(PlaybackFacade.Holder.INSTANCE.isPlaying()) {
                    PlaybackFacade.Holder.INSTANCE.pause();
                } else {
                    PlaybackFacade.Holder.INSTANCE.play();
                }

            } else if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                PlaybackFacade.Holder.INSTANCE.playNext();
            } else if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                PlaybackFacade.Holder.INSTANCE.playPrevious();
            }
        }
    }
}
