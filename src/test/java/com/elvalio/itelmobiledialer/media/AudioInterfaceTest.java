/*
 * Checks that a 10-byte G.729 frame fills only its own 80-sample slot with sound, and that a
 * 2-byte frame clears that slot to silence.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AudioInterfaceTest {

    @Test
    public void speechFrameFillsItsSlotAndComfortNoiseIsSilence() {
        byte[] frames = new byte[14];
        for (int i = 0; i < frames.length; i++)
            frames[i] = (byte) (i * 37 + 11);
        short[] pcm = new short[160];
        java.util.Arrays.fill(pcm, (short) 1);
        AudioInterface codec = AudioInterface.getInstance();
        // Repeated so the decoder has run on several frames before the slot is checked.
        for (int i = 0; i < 5; i++)
            codec.decode(frames, 2, 10, pcm, 1);
        int loud = 0;
        for (int i = 80; i < 160; i++)
            loud += pcm[i] != 0 ? 1 : 0;
        // More than half of the 80 samples must be non-zero.
        assertTrue(loud > 40);
        codec.decode(frames, 12, 2, pcm, 1);
        for (int i = 0; i < 80; i++) {
            assertEquals(1, pcm[i]);
            assertEquals(0, pcm[80 + i]);
        }
    }
}
