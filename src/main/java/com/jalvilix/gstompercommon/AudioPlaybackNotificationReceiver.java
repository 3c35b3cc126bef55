package com.jalvilix.gstompercommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import unnamed.AudioOutputCore;
import unnamed.ServiceHolder;

/**
 * The stop action from the playback notification. Any exception is swallowed, including one from
 * missing extras. Playback is stopped if it runs, and the service whenever a session exists.
 */
public class AudioPlaybackNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent incomingValues) {
        try {
            BaseBundle bundle = incomingValues.getExtras();
            boolean stopPlayback = false;
            if (bundle.containsKey("com.jalvilix.stop_playback")) {
                stopPlayback = bundle.getBoolean("com.jalvilix.stop_playback");
            }
            if (stopPlayback) {
                AudioOutputCore audioOutputCore = ServiceHolder.session;
                if (audioOutputCore != null) {
                    if (audioOutputCore.isPlaying()) {
                        audioOutputCore.stopPlayback();
                    }
                    AudioPlaybackService.stop(context.getApplicationContext());
                }
            }
        } catch (Exception ignored) {
        }
    }

}
