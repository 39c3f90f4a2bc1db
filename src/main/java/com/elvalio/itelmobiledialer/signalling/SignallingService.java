package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;

import java.net.DatagramSocket;

/**
 * The signalling side of a call, here with what the screens and the media threads read: the call's
 * media socket, whether the ringback tone plays, whether SMS is offered, and the media
 * configuration.
 */
public class SignallingService {

    /**
     * Static and mutable. The options overlay reads it when it opens, and the tests reset it after
     * each run.
     */
    public static boolean smsEnabled = false;
    /**
     * One configuration shared by all services, created with the class.
     */
    private static final Configuration configuration = new Configuration();

    private final Context context;
    /**
     * Volatile because the media threads read these fields while other threads set them.
     */
    public volatile DatagramSocket mediaSocket;
    public volatile boolean playingRingback = false;

    public SignallingService(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Media settings. The defaults are plain RTP: no custom header and no header bytes beyond the
     * 12 of RTP. A custom header carries the sequence number in the packet's last 2 bytes,
     * little-endian.
     */
    public static final class Configuration {
        public final int OUTGOING_FRAME_PER_PACKET = 2;
        private volatile int headerLength = 0;
        /**
         * No setter, so it stays 0: no header bytes beyond RTP's 12.
         */
        private volatile int rtpHeaderLength = 0;

        public int getHeaderLength() {
            return headerLength;
        }

        public void setHeaderLength(int headerLength) {
            this.headerLength = headerLength;
        }

        public int getRtpHeaderLength() {
            return rtpHeaderLength;
        }
    }
}
