/*
 * Each object holds one byte array with mutable offsets, lengths and a sequence number, so the
 * same object can be refilled for every packet received into it.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * A received media packet: its bytes, and where its payload lies in them. The payload starts at
 * baseOffset + payloadOffset and ends at payloadOffset + payloadLength.
 */
public final class RtpPacket {
    /**
     * Allocated once in the constructor, so its size caps every packet stored here; a size of 0
     * gives an empty packet.
     */
    private final byte[] data;
    private int baseOffset;
    private int payloadOffset;
    private int payloadLength;
    private int packetLength;
    private int sequenceNumber;

    public RtpPacket(int size) {
        data = new byte[size];
    }

    public byte[] getData() {
        return data;
    }

    public int getBaseOffset() {
        return baseOffset;
    }

    public void setBaseOffset(int baseOffset) {
        this.baseOffset = baseOffset;
    }

    public int getPayloadOffset() {
        return payloadOffset;
    }

    public void setPayloadOffset(int payloadOffset) {
        this.payloadOffset = payloadOffset;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * PacketQueue sorts its waiting packets by this value, and gives an interrupted player's empty
     * packet the last taken number plus one.
     */
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
