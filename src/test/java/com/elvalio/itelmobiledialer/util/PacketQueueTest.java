/*
 * Checks a packet queue from the outside. Packets arrive through enqueue followed by reorder,
 * leave through dequeue lowest sequence first, and can be put back with addToTail. A second test
 * requires that a dequeue made while the thread is interrupted still returns.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketQueueTest {

    /**
     * One arrival: take a slot, number it, then reorder so it joins the waiting packets.
     */
    private static void receive(PacketQueue queue, int sequence) {
        queue.enqueue().setSequenceNumber(sequence);
        queue.reorder();
    }

    @Test
    public void waitingPacketsLeaveInSequenceOrder() {
        PacketQueue queue = new PacketQueue(4, 32);
        receive(queue, 7);
        receive(queue, 6);
        // A slot taken and dropped again must not surface, so the next dequeue still gives 6.
        queue.enqueue();
        queue.deleteLast();
        RtpPacket six = queue.dequeue();
        assertEquals(6, six.getSequenceNumber());
        // A packet put back goes in order with those that arrived meanwhile.
        receive(queue, 5);
        queue.addToTail(six);
        queue.reorder();
        assertEquals(5, queue.dequeue().getSequenceNumber());
        assertEquals(6, queue.dequeue().getSequenceNumber());
        assertEquals(7, queue.dequeue().getSequenceNumber());
    }

    @Test
    public void playerNeitherTakesSlotBeingReceivedNorWaitsPastInterrupt() throws Exception {
        PacketQueue queue = new PacketQueue(3, 32);
        // This slot is enqueued without a reorder, so sequence 1 must not come out ahead of 41.
        Thread receiving = new Thread(() -> queue.enqueue().setSequenceNumber(1));
        receiving.start();
        receiving.join();
        RtpPacket putBack = new RtpPacket(32);
        putBack.setSequenceNumber(41);
        queue.addToTail(putBack);
        queue.reorder();
        assertEquals(41, queue.dequeue().getSequenceNumber());
        // With the interrupt already pending, dequeue is expected to return rather than wait. It
        // gives an empty packet numbered one past the last, 41 + 1 = 42.
        Thread.currentThread().interrupt();
        RtpPacket end = queue.dequeue();
        assertEquals(42, end.getSequenceNumber());
        assertEquals(0, end.getPayloadLength());
    }
}
