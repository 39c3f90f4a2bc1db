/*
 * Plays the default ringtone and vibrates when the ringer settings ask for it; stopRinging() ends
 * both. AudioPlayerThread reads the static ringing flag and plays no incoming call audio while it
 * is set.
 */
package com.elvalio.itelmobiledialer.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

public final class RingtoneController {
    private AudioManager audioManager;
    private Ringtone ringtone;
    private Vibrator vibrator;
    /**
     * A 0 ms delay, then alternating on/off times in ms; repeat index 0 loops the pattern until
     * cancel().
     */
    private static final long[] vibratePattern = new long[]{0, 200, 500, 500, 200};
    public static volatile boolean ringing = false;
    private Activity activity;

    public RingtoneController(Activity activity) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

    }

    public void startRinging() {
        ringing = true;
        // A tone and vibration left from an earlier call are stopped first, so repeated calls
        // never overlap.
        if (ringtone != null && ringtone.isPlaying())
            ringtone.stop();

        vibrator.cancel();
        ringtone = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        ringtone.play();

        if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER))
            vibrator.vibrate(vibratePattern, 0);
    }

    public void stopRinging() {
        ringing = false;
        if (ringtone != null && ringtone.isPlaying())
            ringtone.stop();

        vibrator.cancel();
    }
}
