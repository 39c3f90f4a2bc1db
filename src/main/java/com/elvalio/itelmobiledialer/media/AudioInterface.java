package com.elvalio.itelmobiledialer.media;

import org.jitsi.impl.neomedia.codec.audio.g729.JavaDecoder;

import java.util.Arrays;

import javax.media.Buffer;
import javax.media.ResourceUnavailableException;
import javax.media.format.AudioFormat;

/**
 * The call's G.729 decoder: each frame becomes 80 samples of 8 kHz PCM.
 */
public final class AudioInterface {
    private static final int FRAME_SAMPLES = 80;
    /**
     * One decoder, created on first use and shared. decode() is synchronized because the decoder
     * and both buffers are shared.
     */
    private static AudioInterface instance;

    private final JavaDecoder decoder = new JavaDecoder();
    private final Buffer input = new Buffer();
    private final Buffer output = new Buffer();

    private AudioInterface() {
        // G.729 over RTP at 8000 Hz, mono; the sample size is left unspecified.
        decoder.setInputFormat(new AudioFormat("g729/rtp", 8000, AudioFormat.NOT_SPECIFIED, 1));
        try {
            decoder.open();
        } catch (ResourceUnavailableException e) {
            // A failed open becomes an unchecked error, so getInstance() throws and instance stays
            // null.
            throw new IllegalStateException("G.729 decoder unavailable", e);
        }
    }

    public static synchronized AudioInterface getInstance() {
        if (instance == null) {
            instance = new AudioInterface();
        }
        return instance;
    }

    /**
     * Decodes the frame of length bytes at offset into pcm at frameIndex * 80. A 10-byte frame is
     * speech; a 2-byte frame (comfort noise, which the decoder lacks) gives silence.
     */
    public synchronized void decode(byte[] buffer, int offset, int length, short[] pcm, int frameIndex) {
        int start = frameIndex * FRAME_SAMPLES;
        if (length != 10) {
            // Any length other than 10 gives silence, not only 2. For example, frameIndex 1 zeroes
            // pcm[80..159].
            Arrays.fill(pcm, start, start + FRAME_SAMPLES, (short) 0);
            return;
        }
        input.setData(buffer);
        input.setOffset(offset);
        input.setLength(length);
        decoder.process(input, output);
        byte[] samples = (byte[]) output.getData();
        for (int i = 0, at = output.getOffset(); i < FRAME_SAMPLES; i++, at += 2) {
            // Little-endian 16-bit output. The low byte is masked against sign extension and the
            // high byte keeps the sign; 0x34, 0x12 gives 0x1234.
            pcm[start + i] = (short) ((samples[at] & 0xFF) | (samples[at + 1] << 8));
        }
    }
}
