/*
 * Receives call media on its own thread: it reads datagrams from the signalling service's media
 * socket into PacketQueue slots, parses the sequence number and payload bounds, and calls
 * reorder(), while the AudioPlayerThread it creates takes packets through takePacket(). The
 * constructor starts both threads. Because paused starts true, run() waits in awaitWakeUp() until
 * wakeUp() is called; while signalling.playingRingback is set, it only feeds ringback audio.
 * stopThreads() clears running, interrupts and joins both threads, then releases the audio track.
 */
package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SignallingService;
import com.elvalio.itelmobiledialer.util.PacketQueue;
import com.elvalio.itelmobiledialer.util.RtpPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class RtpReceiverThread extends Thread {

    DatagramSocket socket;
    private volatile boolean running = false;
    private PacketQueue queue;
    private SignallingService signalling;
    private AudioPlayerThread player;
    private boolean hasHeader = false;
    private int rtpHeaderLength;
    private volatile boolean paused = true;
    private Object lock = new Object();
    /**
     * Incremented by AudioPlayerThread once per decoded frame; cleared only by resetThreadCount().
     */
    private static int threadCount = 0;

    public static int getThreadCount() {
        return threadCount;
    }

    public static void incrementThreadCount() {
        threadCount++;
    }

    public static void resetThreadCount() {
        threadCount = 0;
    }

    public void pause() {
        paused = true;
        AudioPlayerThread.lastSequence = -1;
    }

    /**
     * Puts a packet back at the tail and calls reorder(), as run() does after each received
     * packet.
     */
    public void addPacket(RtpPacket packet) {
        queue.addToTail(packet);
        queue.reorder();
    }

    public void setSocket(DatagramSocket socket) {
        this.socket = socket;
    }

    public boolean isNewSequence(int sn) {
        return queue.isUniqueSequence(sn);
    }

    /**
     * Clearing paused and notifying while holding lock means awaitWakeUp() cannot miss the signal
     * between its check and its wait.
     */
    public void wakeUp() {
        synchronized (lock) {
            paused = false;
            lock.notify();
        }
    }

    public RtpReceiverThread(SignallingService signalling) {
        this.signalling = signalling;
        hasHeader = SignallingService.getConfiguration().getHeaderLength() > 0;
        queue = new PacketQueue(20, 212);
        // The player reads this object's context and queue, so it is built before either thread
        // starts, and running is set first so that neither loop exits at once.
        player = new AudioPlayerThread(this);
        running = true;
        this.start();
        player.start();
    }

    public boolean isRunning() {
        return running;
    }

    public RtpPacket takePacket() {
        return queue.dequeue();
    }

    public Context getContext() {
        return signalling.getContext();
    }

    public void run() {
        byte[] temp_payload = new byte[212];
        DatagramPacket packet = new DatagramPacket(temp_payload, temp_payload.length);
        socket = signalling.mediaSocket;
        rtpHeaderLength = SignallingService.getConfiguration().getRtpHeaderLength();
        while (running) {
            if (signalling.playingRingback) {
                player.playRingback();
                continue;
            } else if (paused) {
                awaitWakeUp();
                // Ringback may have started meanwhile: the loop checks again before reading.
                continue;
            }
            // Claims the next queue slot before the receive; every rejection below calls
            // deleteLast() on it.
            RtpPacket rtp_packet = queue.enqueue();
            packet.setData(rtp_packet.getData());
            try {
                socket.receive(packet);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            } catch (NullPointerException e) {
                // A null socket ends the loop only once stopThreads() has cleared running;
                // otherwise the receive is retried.
                if (!running) break;
                else continue;
            }
            // A packet that arrives after pause() is held here, unplayed, until wakeUp().
            if (paused)
                awaitWakeUp();
            int sequence;
            // Too short to hold a sequence number: it needs 2 trailing bytes in header mode, or
            // RTP bytes 2-3 otherwise.
            if (packet.getLength() < (hasHeader ? 2 : 4)) {
                queue.deleteLast();
                continue;
            }
            // Header mode reads the last byte as the high byte and the one before it as the low
            // byte; otherwise bytes 2-3 are big-endian, so 0x01 0x02 there gives 258.
            if (hasHeader)
                sequence = ((rtp_packet.getData()[packet.getLength() - 1] & 0xFF) << 8) | (rtp_packet.getData()[packet.getLength() - 2] & 0xFF);
            else
                sequence = ((rtp_packet.getData()[2] & 0xFF) << 8) | (rtp_packet.getData()[3] & 0xFF);
            // A sequence number already in the queue marks a duplicate, which is discarded.
            if (!queue.isUniqueSequence(sequence)) {
                queue.deleteLast();
                continue;
            } else {
                // The player adds baseOffset to the payload offsets; header mode uses 0 and
                // removes the 2 trailing sequence bytes from the payload length.
                int baseOffset = 12;
                int packet_length = packet.getLength();
                Log.i("PlayerThread", "Sequence Number: " + sequence);
                int rtp_packet_payload_length = packet_length - rtpHeaderLength;
                byte[] data = rtp_packet.getData();
                if (hasHeader) {
                    baseOffset = 0;
                    rtp_packet_payload_length -= 2;
                } else if (rtpHeaderLength >= 0 && rtpHeaderLength < data.length
                        && (data[rtpHeaderLength] & 0x20) > 0) {
                    // flag bit set: the trailing byte gives the number of bytes to drop
                    int paddingIndex = rtpHeaderLength + rtp_packet_payload_length - 1;
                    // With header length 12 and a 30-byte packet, the payload is 18 bytes and the
                    // count sits at index 29; a count of 4 leaves 14 bytes.
                    if (rtp_packet_payload_length <= 0 || paddingIndex >= data.length) {
                        queue.deleteLast();
                        continue;
                    }
                    int padding = data[paddingIndex] & 0xFF;
                    if (padding > rtp_packet_payload_length) {
                        queue.deleteLast();
                        continue;
                    }
                    rtp_packet_payload_length -= padding;
                }
                if (rtp_packet_payload_length < 0) {
                    queue.deleteLast();
                    continue;
                }

                rtp_packet.setBaseOffset(baseOffset);
                rtp_packet.setPayloadLength(rtp_packet_payload_length);
                rtp_packet.setPayloadOffset(rtpHeaderLength);
                rtp_packet.setPacketLength(packet.getLength());
                rtp_packet.setSequenceNumber(sequence);
                queue.reorder();
            }

        }
    }

    /**
     * Pauses the track, waits on lock until wakeUp() clears paused, then rereads the media socket
     * and restarts the track with a newly loaded ringback; an interrupt also ends the wait, since
     * finally forces paused to false.
     */
    private void awaitWakeUp() {
        player.pausePlayback();
        synchronized (lock) {
            try {
                while (paused)
                    lock.wait();
            } catch (InterruptedException e) {

            } finally {
                paused = false;
            }
        }
        socket = signalling.mediaSocket;
        player.startRingback();
    }

    public void stopThreads() {
        if (running) {
            // Clearing running lets both loops finish and the interrupts break any waits; the
            // track is released even if a join is interrupted.
            running = false;
            try {
                player.interrupt();
                player.join();
                this.interrupt();
                this.join();
                Log.d("MobileDialer", "All Threads exited successully.");
            } catch (InterruptedException e) {

            }
            player.releaseTrack();
        }
    }

    public void speakerOn() {
        player.enableSpeaker();
    }

    public void speakerOff() {
        player.disableSpeaker();
    }

    public void bluetoothOff() {
        player.disableBluetooth();
    }

    public void bluetoothOn() {
        player.enableBluetooth();
    }

    public void restartPlayback() {
        player.restartPlayback();
    }
}
