/*
 * Owns the UART device file. Init opens it for reading and writing and starts a reader thread,
 * which polls for bytes, parses frames and passes every frame, acks included, to the AppCallback.
 * Send2Mcu writes packed frames for one caller at a time. For an acked send it records the
 * expected command under ACK_LOCK and waits there until the reader thread wakes it with a CMD_ACK
 * naming that command. DeInit stops the reader, waits for it and closes both streams.
 */
package com.eltenix.mcu;

import com.eltenix.common.LogUtils;
import com.eltenix.common.XUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The UART to the MCU: a reader thread that hands each good frame to the AppCallback, and a
 * writer that sends frames, again until acknowledged where asked.
 */
public class McuSerial {
    private static final String TAG = "McuSerial";
    /**
     * With ack, the frame is written once and then resent up to three times, so four writes at
     * most.
     */
    private static final int MAX_RESEND = 3;
    private static final int ACK_TIMEOUT_MS = 100;

    public interface AppCallback {
        void Send2App(byte cmd, byte[] data, byte len, int mask);
    }

    private String mPath;
    private int mBaud;
    private FileInputStream mIn;
    private FileOutputStream mOut;
    private Thread mReader;
    private volatile boolean mbRunning = false;

    /**
     * Guards mAckCmd and mbAcked, which the reader thread and the sending thread share.
     */
    private final Object ACK_LOCK = new Object();
    /**
     * Holds the command whose ack is awaited, as 0..255, or -1 when no send is waiting; -1 never
     * equals a received byte.
     */
    private int mAckCmd = -1;
    private boolean mbAcked = false;

    public McuSerial(String path, int baud) {
        mPath = path;
        mBaud = baud;
    }

    public boolean Init(final AppCallback cb) {
        try {
            mIn = new FileInputStream(mPath);
            mOut = new FileOutputStream(mPath);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "open " + mPath + " failed");
            e.printStackTrace();
            return false;
        }
        LogUtils.LOGE(TAG, "opened " + mPath + " at " + mBaud);
        mbRunning = true;
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(cb);
            }
        }, TAG);
        mReader.start();
        return true;
    }

    public void DeInit() {
        mbRunning = false;
        try {
            if (mReader != null) {
                // Waits up to a second for the reader, which sees mbRunning go false within one
                // poll.
                mReader.join(1000);
            }
            if (mIn != null) {
                mIn.close();
            }
            if (mOut != null) {
                mOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mReader = null;
        mIn = null;
        mOut = null;
        LogUtils.LOGE(TAG, "closed " + mPath);
    }

    private void read(AppCallback cb) {
        byte[] buf = new byte[256];
        McuDef.Parser parser = new McuDef.Parser();
        while (mbRunning) {
            try {
                // Polled, so that DeInit never waits on a blocked read.
                int n = mIn.available();
                if (n <= 0) {
                    // The short sleep keeps the poll from spinning while the line is idle.
                    Thread.sleep(5);
                    continue;
                }
                n = mIn.read(buf, 0, Math.min(n, buf.length));
                for (int i = 0; i < n; i++) {
                    McuDef.Frame frame = parser.feed(buf[i]);
                    if (frame != null) {
                        onFrame(frame, cb);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read failure ends the reader thread for good; only a new Init starts
                // another.
                return;
            }
        }
    }

    private void onFrame(McuDef.Frame frame, AppCallback cb) {
        if (frame.cmd == McuDef.CMD_ACK && frame.len > 0) {
            synchronized (ACK_LOCK) {
                // The ack's first data byte names the acknowledged command, so an ack for a
                // different command leaves the waiter asleep.
                if ((frame.data[0] & 0xff) == mAckCmd) {
                    mbAcked = true;
                    ACK_LOCK.notifyAll();
                }
            }
        }
        // Every frame, acks included, also reaches the app, always with mask 0.
        cb.Send2App(frame.cmd, frame.data, (byte) frame.len, 0);
    }

    /**
     * Writes one frame. With ack set, the frame is sent again, MAX_RESEND times at most, until the
     * MCU acknowledges cmd within mask ms (ACK_TIMEOUT_MS when mask is 0); then it answers whether
     * it was acknowledged.
     */
    public synchronized boolean Send2Mcu(byte cmd, byte[] data, int len, boolean ack, int mask) {
        // Returns false before Init succeeds and after DeInit, since the stream is null then.
        if (mOut == null) {
            return false;
        }
        byte[] frame = McuDef.pack(cmd, data, len);
        // mask doubles as the ack timeout: mask 250 waits 250 ms per try, and mask 0 waits 100 ms.
        long timeout = mask > 0 ? mask : ACK_TIMEOUT_MS;
        synchronized (ACK_LOCK) {
            // Set before the first write, so an ack that arrives before the wait begins is still
            // recorded and seen.
            mAckCmd = cmd & 0xff;
            mbAcked = false;
        }
        try {
            for (int i = 0; i <= (ack ? MAX_RESEND : 0); i++) {
                mOut.write(frame);
                mOut.flush();
                if (!ack) {
                    return true;
                }
                synchronized (ACK_LOCK) {
                    long end = System.currentTimeMillis() + timeout;
                    long left;
                    // Loops so that an early or spurious wakeup waits only for the time that
                    // remains.
                    while (!mbAcked && (left = end - System.currentTimeMillis()) > 0) {
                        ACK_LOCK.wait(left);
                    }
                    if (mbAcked) {
                        return true;
                    }
                }
                LogUtils.LOGE(TAG, "no ack for cmd:" + XUtils.Byte2Hex(cmd));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            synchronized (ACK_LOCK) {
                // Cleared on every exit, so a late ack for this command does not count for the
                // next send.
                mAckCmd = -1;
            }
        }
        return false;
    }
}
