/*
 * Base activity that starts and binds the music playback service when no player is held yet, and
 * puts the bound service into the shared PlaybackFacade holder. Subclasses override onPlayerReady,
 * which runs once the binding delivers the service, and onPermissionResult, which runs when a
 * result for request 1001 arrives. Volume keys drive the music stream, and the toolbar home button
 * acts as back.
 */
package com.callarel.myplayer.player.act;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.player.control.PlaybackFacade;

import com.callarel.myplayer.player.service.MusicPlayer;

public class BaseMusicActivity extends AppCompatActivity {

    public ServiceConnection serviceConnection;
    public Intent serviceIntent;

    public void onPlayerReady() {

    }

    public void onPermissionResult(boolean isGranted) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 is handled here and never passed to super. RESULT_OK gives true, and any
        // other result code gives false.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                onPermissionResult(true);
            } else {
                onPermissionResult(false);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When a player is already held, nothing is bound, so serviceConnection stays null and
        // onDestroy skips the unbind.
        if (PlaybackFacade.Holder.INSTANCE.musicPlayer == null) {
            serviceIntent = new Intent(this, MusicPlayer.class);
            // Starting the service before binding keeps it running after this activity unbinds.
            startService(serviceIntent);
            serviceConnection = new MusicConnection();
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public class MusicConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayer.LocalBinder binder = (MusicPlayer.LocalBinder) service;
            //get service
            MusicPlayer playbackService = binder.getService();
            // The holder is set before onPlayerReady, so overrides can already reach the player
            // through it.
            PlaybackFacade.Holder.INSTANCE.musicPlayer = playbackService;
            onPlayerReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the holder makes the next activity that is created start and bind the
            // service again.
            PlaybackFacade.Holder.INSTANCE.musicPlayer = null;
        }
    }
}
