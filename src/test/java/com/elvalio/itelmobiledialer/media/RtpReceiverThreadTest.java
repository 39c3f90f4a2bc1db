/*
 * Exercises RtpReceiverThread with real UDP over loopback: packets go to the signalling service's
 * media socket, and decoded frames are counted through the thread's static counter. It covers
 * in-order play, duplicates, runts, gap filling, RTP padding, the custom header's sequence number,
 * pause and wake-up, ringback and ringing, shutdown, and audio routing. Each test starts a fresh
 * receiver with the counter reset, and afterwards the socket is closed, the threads are stopped
 * and the shared static settings are restored.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.signalling.SignallingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class RtpReceiverThreadTest {
    private final SignallingService signalling = new SignallingService(RuntimeEnvironment.getApplication());
    private final DatagramSocket sender;
    private RtpReceiverThread receiver;

    public RtpReceiverThreadTest() throws Exception {
        // Bound to port 0 on loopback, so the system picks a free port, which send() reads back.
        signalling.mediaSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sender = new DatagramSocket();
    }

    @Before
    public void start() {
        RtpReceiverThread.resetThreadCount();
        receiver = new RtpReceiverThread(signalling);
    }

    @After
    public void stop() {
        signalling.mediaSocket.close();
        receiver.stopThreads();
        SignallingService.getConfiguration().setHeaderLength(0);
        RingtoneController.ringing = false;
    }

    /** A plain RTP packet: 12-byte header, then two 10-byte frames; trailing padding if padding > 0. */
    private void send(int sequence, int padding) throws Exception {
        byte[] packet = new byte[32];
        // 0x80 sets RTP version 2; 0xA0 also sets the padding bit.
        packet[0] = (byte) (padding > 0 ? 0xA0 : 0x80);
        // Big-endian sequence number in bytes 2 and 3 of the RTP header.
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        for (int i = 12; i < 31; i++)
            packet[i] = (byte) (i * 7);
        // With padding, the last byte says how many trailing bytes to drop from the 20 payload
        // bytes.
        packet[31] = (byte) padding;
        send(packet);
    }

    private void send(byte[] packet) throws Exception {
        sender.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(),
                signalling.mediaSocket.getLocalPort()));
    }

    /** Waits until frames have been decoded, then checks that no more follow. */
    private void assertFrames(int expected) throws Exception {
        // Polls for up to about 5 seconds, then waits 200 ms more so that any extra frames would
        // show up.
        for (int i = 0; i < 500 && RtpReceiverThread.getThreadCount() < expected; i++)
            Thread.sleep(10);
        Thread.sleep(200);
        assertEquals(expected, RtpReceiverThread.getThreadCount());
    }

    @Test
    public void playsDropsDuplicatesFillsGapsAndHonoursPadding() throws Exception {
        receiver.wakeUp();
        for (int sequence = 1; sequence <= 3; sequence++)
            send(sequence, 0);
        assertFrames(6);
        // A duplicate of 2 and a 3-byte runt add nothing; 5 then plays with 4 filled in, two
        // frames each, giving 10.
        send(2, 0);
        send(new byte[]{1, 2, 3});
        send(5, 0);
        assertFrames(10);
        send(4, 0);
        send(9, 0);
        assertFrames(16);
        assertEquals(9, AudioPlayerThread.lastSequence);
        // Padding of 10 leaves 10 payload bytes, which is one frame.
        send(10, 10);
        assertFrames(17);
        // Padding of 200 exceeds the packet, so 11 is dropped.
        send(11, 200);
        send(12, 0);
        // 11 was dropped, so it is filled in before 12 plays.
        assertFrames(21);
    }

    @Test
    public void customHeaderSequenceComesFromTrailingBytes() throws Exception {
        receiver.stopThreads();
        // Two custom header bytes, so the sequence number comes from the packet's last two bytes,
        // little-endian.
        SignallingService.getConfiguration().setHeaderLength(2);
        receiver = new RtpReceiverThread(signalling);
        receiver.wakeUp();
        byte[] packet = new byte[22];
        // 0x012C read little-endian is 300.
        packet[20] = 0x2C;
        packet[21] = 0x01;
        send(packet);
        assertFrames(2);
        assertEquals(300, AudioPlayerThread.lastSequence);
    }

    @Test
    public void pauseHoldsPacketsAndResetsSequenceUntilWakeUp() throws Exception {
        send(1, 0);
        // Before wakeUp nothing plays; the held packet plays on wake-up.
        assertFrames(0);
        receiver.wakeUp();
        assertFrames(2);
        receiver.pause();
        send(10, 0);
        send(11, 0);
        // Nothing plays while paused; after wake-up, 10 and 11 give four frames with no gap filled
        // from 1, since pause resets the sequence.
        assertFrames(2);
        receiver.wakeUp();
        assertFrames(6);
    }

    @Test
    public void ringbackReadsNoPacketsAndRingingDecodesNone() throws Exception {
        receiver.wakeUp();
        signalling.playingRingback = true;
        send(1, 0);
        // Nothing is read during ringback; the packet waits in the socket and plays once ringback
        // ends.
        assertFrames(0);
        signalling.playingRingback = false;
        assertFrames(2);
        RingtoneController.ringing = true;
        send(2, 0);
        // While ringing, packet 2 yields no frames, and 3 afterwards plays without 2 being filled
        // in.
        assertFrames(2);
        RingtoneController.ringing = false;
        send(3, 0);
        assertFrames(4);
    }

    @Test
    public void stopEndsBothThreadsEvenWhilePaused() throws Exception {
        receiver.wakeUp();
        send(1, 0);
        assertFrames(2);
        receiver.pause();
        send(2, 0);
        // Calling stop() directly must end both threads even with a packet held back by pause;
        // @After then runs it again.
        stop();
        assertFalse(receiver.isAlive());
        for (Thread thread : Thread.getAllStackTraces().keySet())
            assertFalse(thread.getName().equals("Media data Player") && thread.isAlive());
    }

    @Test
    public void routesToSpeakerAndBluetooth() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        receiver.speakerOn();
        assertTrue(audio.isSpeakerphoneOn());
        receiver.speakerOff();
        assertFalse(audio.isSpeakerphoneOn());
        receiver.bluetoothOn();
        assertTrue(audio.isBluetoothScoOn());
        receiver.bluetoothOff();
        assertFalse(audio.isBluetoothScoOn());
    }
}
