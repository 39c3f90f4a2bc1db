/*
 * Checks RingtoneController on a StatusActivity: ringing plays the device's default ringtone and
 * vibrates only when the ringer settings call for it, starting again replaces the ringtone already
 * playing, and stopping ends sound and vibration and clears the static ringing flag.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.elvalio.itelmobiledialer.ims.StatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RingtoneControllerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(StatusActivity.class);
        // The device's default ringtone, at an audible ringer volume.
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Gives Robolectric's media player a 1000 ms entry for the default ringtone URI, so that
        // ringtone can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // The flag is static, so it is cleared here to keep it from leaking into other tests.
        RingtoneController.ringing = false;
    }

    private static Ringtone ringtoneOf(RingtoneController controller) throws Exception {
        // Reads the private ringtone field, since the test needs the very Ringtone that each start
        // created.
        Field field = RingtoneController.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        return (Ringtone) field.get(controller);
    }

    /** Ringer settings that call for vibration when vibrate is set. */
    @Implements(AudioManager.class)
    public static class Ringer extends ShadowAudioManager {
        /**
         * Static so the test can switch it between starts; Robolectric creates the shadow instance
         * itself.
         */
        static boolean vibrate;

        @Implementation
        protected boolean shouldVibrate(int vibrateType) {
            return vibrate && vibrateType == AudioManager.VIBRATE_TYPE_RINGER;
        }
    }

    @Test
    @Config(shadows = Ringer.class)
    public void ringsVibratesOnlyWhenSettingsSayAndStops() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        RingtoneController controller = new RingtoneController(activity);
        Ringer.vibrate = false;
        controller.startRinging();
        assertTrue(RingtoneController.ringing);
        Ringtone first = ringtoneOf(controller);
        assertTrue(first.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        Ringer.vibrate = true;
        controller.startRinging();
        // A second start stops the first ringtone and plays a new one.
        assertFalse(first.isPlaying());
        assertTrue(ringtoneOf(controller).isPlaying());
        // Wait 0 ms, vibrate 200, pause 500, vibrate 500, pause 200, repeating from index 0.
        assertArrayEquals(new long[]{0, 200, 500, 500, 200}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());

        controller.stopRinging();
        assertFalse(RingtoneController.ringing);
        assertFalse(ringtoneOf(controller).isPlaying());
        assertTrue(shadowOf(vibrator).isCancelled());
    }
}
