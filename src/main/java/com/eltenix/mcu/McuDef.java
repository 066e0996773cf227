package com.eltenix.mcu;

import android.os.Bundle;

import com.eltenix.common.LogUtils;
import com.eltenix.common.XUtils;

/**
 * The MCU protocol. A frame on the UART is
 * <pre>HEAD0 HEAD1 cmd len data[len] checksum</pre>
 * where checksum is the low byte of cmd + len + every data byte.
 */
public class McuDef {
    public static final byte HEAD0 = (byte) 0xAA;
    public static final byte HEAD1 = (byte) 0x55;

    // MCU to app; the nine that EltenixManagerService registers, and the ack.
    public static final byte CMD_LAMP = 0x00;             // data[0]: 1 lights on
    public static final byte CMD_ACK = 0x01;              // data[0]: the command acknowledged
    public static final byte CMD_BACKCAR = 0x02;          // data[0]: 1 reversing
    public static final byte CMD_TIME = 0x04;             // hour, minute, second
    public static final byte CMD_DATE = 0x05;             // year - 2000, month 1..12, day
    public static final byte CMD_POWER_OFF_DELAY = 0x07;  // data[0]: seconds
    public static final byte CMD_MCU_VERSION = 0x09;      // ASCII text
    public static final byte CMD_MUTE_STATE = 0x0A;       // data[0]: 1 muted
    public static final byte CMD_BRAKE = 0x0B;            // data[0]: 1 braked
    public static final byte CMD_KEY = 0x20;              // KeyType.nativeInt, KeyAction.nativeInt

    // App to MCU.
    public static final byte CMD_HEARTBEAT = (byte) 0x81;   // HeartBeat.nativeInt
    public static final byte CMD_SYSTEM_TIME = (byte) 0x82; // year - 2000, month 1..12, day, hour, minute, second
    public static final byte CMD_DISPLAY = (byte) 0x83;     // data[0]: 1 display on
    public static final byte CMD_MUTE = (byte) 0x84;        // data[0]: 1 mute
    public static final byte CMD_SHUTDOWN = (byte) 0x85;    // data[0]: delay in seconds

    public static byte checksum(byte cmd, byte[] data, int len) {
        int sum = (cmd & 0xff) + (len & 0xff);
        for (int i = 0; i < len; i++) {
            sum += data[i] & 0xff;
        }
        return (byte) sum;
    }

    public static byte[] pack(byte cmd, byte[] data, int len) {
        byte[] frame = new byte[len + 5];
        frame[0] = HEAD0;
        frame[1] = HEAD1;
        frame[2] = cmd;
        frame[3] = (byte) len;
        if (len > 0) {
            System.arraycopy(data, 0, frame, 4, len);
        }
        frame[len + 4] = checksum(cmd, data, len);
        return frame;
    }

    public static class Frame {
        public byte cmd;
        public byte[] data;
        public int len;
    }

    /**
     * Finds frames in a byte stream, one byte at a time. A frame with a bad checksum is dropped.
     */
    public static class Parser {
        private int mState = 0;
        private Frame mFrame;
        private int mPos;

        /**
         * Returns the frame that this byte completes, or null.
         */
        public Frame feed(byte b) {
            switch (mState) {
                case 0:
                    mState = (b == HEAD0) ? 1 : 0;
                    break;
                case 1:
                    mState = (b == HEAD1) ? 2 : (b == HEAD0 ? 1 : 0);
                    break;
                case 2:
                    mFrame = new Frame();
                    mFrame.cmd = b;
                    mState = 3;
                    break;
                case 3:
                    mFrame.len = b & 0xff;
                    mFrame.data = new byte[mFrame.len];
                    mPos = 0;
                    mState = mFrame.len == 0 ? 5 : 4;
                    break;
                case 4:
                    mFrame.data[mPos++] = b;
                    if (mPos == mFrame.len) {
                        mState = 5;
                    }
                    break;
                default:
                    mState = 0;
                    if (b == checksum(mFrame.cmd, mFrame.data, mFrame.len)) {
                        return mFrame;
                    }
                    LogUtils.LOGE("McuDef", "bad checksum, dropped cmd:" + XUtils.Byte2Hex(mFrame.cmd));
                    break;
            }
            return null;
        }
    }

    public static Bundle newPacketBundle(byte cmd, byte[] data, int len, boolean ack, int mask) {
        Bundle bundle = new Bundle();
        bundle.putByte("bundle_key_cmd", cmd);
        bundle.putByteArray("bundle_key_arr", data);
        bundle.putInt("bundle_key_len", len);
        bundle.putBoolean("bundle_key_ack", ack);
        bundle.putInt("bundle_key_mask", mask);
        return bundle;
    }

    public static void LogHex(String tag, byte cmd, byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < len && i < data.length; i++) {
            sb.append(' ').append(XUtils.Byte2Hex(data[i]));
        }
        LogUtils.LOGD(tag, "cmd:" + XUtils.Byte2Hex(cmd) + " len:" + len + " data:" + sb);
    }
}
