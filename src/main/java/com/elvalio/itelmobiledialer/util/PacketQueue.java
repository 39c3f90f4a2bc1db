package com.elvalio.itelmobiledialer.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Packet queue between a receiving thread and a playing thread, over a fixed number of packet
 * slots. The receiver claims a slot, fills it, and hands it over with reorder(); the player takes
 * the packets in sequence order.
 */
public final class PacketQueue {
    /**
     * free is used as a stack. waiting stays sorted by sequence number, lowest first, and the
     * player takes from its head.
     */
    private final ArrayDeque<RtpPacket> free = new ArrayDeque<>();
    private final ArrayList<RtpPacket> waiting = new ArrayList<>();
    private RtpPacket claimed;
    /**
     * Only this thread's reorder() hands the claimed slot over; other callers only sort.
     */
    private Thread claimingThread;
    private RtpPacket taken;
    /**
     * -1 until a packet is taken, so an interrupted first wait returns sequence 0.
     */
    private int takenSequence = -1;
    private final int[] recentSequences;
    private int recentIndex = 0;

    public PacketQueue(int slots, int size) {
        for (int i = 0; i < slots; i++) {
            free.push(new RtpPacket(size));
        }
        // One remembered number per slot. -1 marks an unused entry, so isUniqueSequence(-1) is
        // false until every entry is overwritten.
        recentSequences = new int[slots];
        Arrays.fill(recentSequences, -1);
    }

    /**
     * Claims the next slot for a packet being received. A slot claimed before and neither handed
     * over nor given back is claimed again. With no slot free, the oldest waiting packet is
     * dropped for it.
     */
    public synchronized RtpPacket enqueue() {
        if (claimed == null) {
            // Dropping the oldest waiting packet keeps the newest audio when the player falls
            // behind.
            claimed = free.isEmpty() ? waiting.remove(0) : free.pop();
        }
        // Recorded on every call, so the last thread to claim is the one reorder() accepts.
        claimingThread = Thread.currentThread();
        return claimed;
    }

    /**
     * Gives the claimed slot back, for a packet that is dropped.
     */
    public synchronized void deleteLast() {
        if (claimed != null) {
            free.push(claimed);
            claimed = null;
        }
    }

    /**
     * Puts a taken packet back after the waiting ones; reorder() then puts it in place.
     */
    public synchronized void addToTail(RtpPacket packet) {
        // No longer counted as taken, so dequeue() does not also push it onto free while it waits.
        if (packet == taken) {
            taken = null;
        }
        waiting.add(packet);
    }

    /**
     * Hands over the newest packet in sequence order: the slot that the calling thread claimed, or
     * else the packet added last. Wakes the player.
     */
    public synchronized void reorder() {
        if (claimed != null && claimingThread == Thread.currentThread()) {
            waiting.add(claimed);
            claimed = null;
        }
        // Insertion sort. All but the newly appended packet are already in order, so this is one
        // run of swaps back to its place; equal numbers keep arrival order.
        for (int i = 1; i < waiting.size(); i++) {
            for (int j = i; j > 0
                    && waiting.get(j - 1).getSequenceNumber() > waiting.get(j).getSequenceNumber(); j--) {
                Collections.swap(waiting, j - 1, j);
            }
        }
        // Wakes the waiting player even when nothing new was added.
        notifyAll();
    }

    /**
     * Waits for the next packet in sequence order. The packet taken before gives its slot back
     * here. Interrupted while waiting, it returns an empty packet that follows the last one taken,
     * so the player has nothing to play or fill in and can end.
     */
    public synchronized RtpPacket dequeue() {
        if (taken != null) {
            // The player is done with the previous packet once it asks for the next one, so its
            // slot can be reused.
            free.push(taken);
            taken = null;
        }
        while (waiting.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // A zero-length packet numbered one after the last taken: after 9 it is 10. The
                // catch clears the thread's interrupt flag.
                RtpPacket end = new RtpPacket(0);
                end.setSequenceNumber(takenSequence + 1);
                return end;
            }
        }
        taken = waiting.remove(0);
        takenSequence = taken.getSequenceNumber();
        return taken;
    }

    /**
     * Whether sn is not among the last sequence numbers seen (as many as there are slots); it is
     * then recorded.
     */
    public synchronized boolean isUniqueSequence(int sn) {
        for (int seen : recentSequences) {
            if (seen == sn) {
                return false;
            }
        }
        recentSequences[recentIndex] = sn;
        // Ring buffer: the oldest entry is overwritten. With 4 slots, the fifth new number
        // replaces the first.
        recentIndex = (recentIndex + 1) % recentSequences.length;
        return true;
    }
}
