/*
 * Consumes packets that RtpReceiverThread queues: run() takes each packet, fills sequence gaps,
 * splits the payload into codec frames and passes each frame to decodeAndPlay(). The receiver's
 * thread also calls playRingback(), startRingback() and pausePlayback() on this instance, so the
 * AudioTrack, pcmBuffer and frameIndex are used from both threads. Resetting the static
 * lastSequence to -1 turns off gap filling for the next packet. While RingtoneController.ringing
 * is set, incoming frames are not decoded or played.
 */
package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SignallingService;
import com.elvalio.itelmobiledialer.util.RtpPacket;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes RTP packets from the receiver's queue, decodes each frame into 80 PCM samples, and writes
 * them to an 8 kHz mono 16-bit voice-call track. Gaps in the sequence are filled by repeating the
 * last frame.
 */
public final class AudioPlayerThread extends Thread {

    /**
     * Set from each played packet; -1 means there is no previous packet to compare against.
     */
    public static volatile int lastSequence = -1;
    private RtpReceiverThread receiver;
    private float volume = AudioTrack.getMaxVolume();
    private AudioTrack audioTrack;
    private final int packetsPerFrame = 1;
    /**
     * Passed to the decoder as the frame position, then reset to 0 after every decode, so each
     * call fills pcmBuffer with a single frame.
     */
    private int frameIndex = 0;
    /**
     * One 10 ms frame at 8 kHz: 8000 samples per second times 0.01 s gives 80 samples.
     */
    private short[] pcmBuffer = new short[80];
    private byte[] encodedBuffer = new byte[160];
    byte[] lastPayload = new byte[0];
    private int outgoingFramesPerPacket;
    private AudioInterface codec;
    private AudioManager audioManager;
    private int missingPacketCount = 0;
    byte[] ringbackTone;
    private int ringbackOffset = 0;
    private int ringbackLength = 0;
    double amplitudeThreshold = 200;
    int playMode = 1;

    public AudioPlayerThread(RtpReceiverThread receiver) {
        super("Media data Player");
        this.receiver = receiver;
        audioManager = (AudioManager) receiver.getContext().getSystemService(Context.AUDIO_SERVICE);
        outgoingFramesPerPacket = SignallingService.getConfiguration().OUTGOING_FRAME_PER_PACKET;
        codec = AudioInterface.getInstance();
        audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);

        audioTrack.setStereoVolume(volume, volume);
    }

    private void decodeAndPlay(byte[] buffer, int offset, int length) {
        // The frame is saved before the ringing check, so gap filling can repeat it even when
        // nothing is played.
        if (lastPayload.length != length)
            lastPayload = new byte[length];
        System.arraycopy(buffer, offset, lastPayload, 0, length);
        if (!RingtoneController.ringing) {
            RtpReceiverThread.incrementThreadCount();
            codec.decode(buffer, offset, length, pcmBuffer, frameIndex);
            frameIndex++;
            // A paused or stopped track gets no write, so decoded audio is dropped rather than
            // buffered.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
            }
            frameIndex = 0;
        }
    }

    private byte[] loadRingbackTone() {
        byte[] ringtone = null;
        try {
            InputStream rs =
                    receiver.getContext().getAssets()
                            .open("rbt.g729");
            ringbackLength = rs.available();
            ringtone = new byte[ringbackLength];
            rs.read(ringtone);
            rs.close();
        } catch (IOException e) {
            e.printStackTrace();
            ringtone = null;
        }
        return ringtone;
    }

    public void playRingback() {
        // Decodes the next 10-byte chunk of the ringback asset and wraps to the start after the
        // last full chunk; with a 100-byte asset the offsets run 0, 10 … 90, then 0.
        if (ringbackTone != null) {
            codec.decode(ringbackTone, ringbackOffset, 10, pcmBuffer, frameIndex);
            audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
            ringbackOffset = (ringbackOffset < ringbackLength - 10) ? ringbackOffset + 10 : 0;

            frameIndex = 0;
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.play();
        }
    }

    /**
     * Flushes queued audio, starts the track and reloads the asset on every call; if loading
     * fails, ringbackTone is null and playRingback() does nothing.
     */
    public void startRingback() {
        frameIndex = 0;
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.play();
            ringbackTone = loadRingbackTone();
        }
    }

    public void pausePlayback() {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.pause();
            // With lastSequence cleared, the first packet after resuming is never treated as a
            // gap.
            lastSequence = -1;
        }

    }

    public void restartPlayback() {
        if (audioTrack != null) {
            // stop() then flush() discards buffered audio before playback starts again.
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.play();
        }
    }

    public void releaseTrack() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    public void enableBluetooth() {
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    public void disableBluetooth() {
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    public void enableSpeaker() {
        audioManager.setSpeakerphoneOn(true);

    }

    public void disableSpeaker() {
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Runs at urgent-audio priority until the receiver stops. takePacket() waits for a packet, and
     * gives an empty one when the receiver stops.
     */
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        while (receiver.isRunning()) {
            RtpPacket rtp_packet = receiver.takePacket();
            int sequence = rtp_packet.getSequenceNumber();
            int baseOffset = rtp_packet.getBaseOffset();
            int rtp_packet_offset = rtp_packet.getPayloadOffset();
            // Counted like offset below, from the base.
            int payloadEnd = rtp_packet_offset + rtp_packet.getPayloadLength() - baseOffset;

            // a gap in the sequence is filled by repeating the last frame, at most twice in a row
            if (lastSequence != -1 && sequence != lastSequence + 1) {
                Log.w("PlayerThread", "Missing packet assumed: " + (lastSequence + 1));
                if (missingPacketCount < 2) {
                    receiver.addPacket(rtp_packet);
                    receiver.isNewSequence(lastSequence + 1);
                    // Holds outgoingFramesPerPacket copies of lastPayload from the payload offset
                    // on; with offset 12, 10-byte frames and 2 frames per packet, the buffer is 32
                    // bytes and payloadEnd is 32.
                    rtp_packet = new RtpPacket(rtp_packet_offset + (lastPayload.length * outgoingFramesPerPacket));
                    rtp_packet.setSequenceNumber(lastSequence + 1);
                    int indx = rtp_packet_offset;
                    for (int x = 0; x < outgoingFramesPerPacket; x++) {
                        System.arraycopy(lastPayload, 0, rtp_packet.getData(), indx, lastPayload.length);
                        indx += lastPayload.length;
                    }
                    baseOffset = 0;
                    payloadEnd = indx;
                    missingPacketCount++;
                }
            } else {
                missingPacketCount = 0;
            }

            int offset = rtp_packet_offset;
            // Takes 10-byte frames while at least ten bytes remain, then 2-byte frames; 25 payload
            // bytes give two 10-byte frames, two 2-byte frames and one byte left unread.
            while (offset + 9 < payloadEnd) {
                decodeAndPlay(rtp_packet.getData(), baseOffset + offset, 10);
                offset += 10;
            }
            while (offset + 1 < payloadEnd) {
                decodeAndPlay(rtp_packet.getData(), baseOffset + offset, 2);
                offset += 2;
            }
            lastSequence = rtp_packet.getSequenceNumber();
        }
    }
}
