/*
 * Bridges a local socket to the MCU. Init opens the server socket and its own McuClient, then
 * starts an accept thread that serves each client inline, so a second client waits until the first
 * hangs up. For each connection, bytes are parsed into frames; each command is registered with the
 * McuClient the first time it is seen and sent without ack, and every packet the listener receives
 * is packed and written back. DeInit stops the loop, closes the socket and tears the client down.
 */
package com.eltenix.atc;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;

import com.eltenix.common.LogUtils;
import com.eltenix.mcu.McuClient;
import com.eltenix.mcu.McuDef;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeSet;

/**
 * A local socket through which an outside test tool reaches the MCU: the frames (McuDef) that a
 * client writes go to the MCU through this server's own McuClient, and the MCU's packets for
 * those commands come back to the client.
 */
public class LocalSocketServer {
    private static final String TAG = "LocalSocketServer";
    public static final String SOCKET_NAME = "eltenix_atc";
    private LocalServerSocket mServer;
    private McuClient mcuClient;
    private volatile boolean mbRunning = false;

    public void Init(Context c) {
        try {
            // If the name cannot be bound, Init returns before the McuClient or the thread is
            // created, so nothing is served.
            mServer = new LocalServerSocket(SOCKET_NAME);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "could not open " + SOCKET_NAME + ": " + e);
            e.printStackTrace();
            return;
        }
        mcuClient = new McuClient("Atc");
        mcuClient.Init(c);
        mbRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mbRunning) {
                    try {
                        serve(mServer.accept());
                    } catch (IOException e) {
                        // After DeInit closes the server socket, accept fails. With mbRunning
                        // already false, that failure is the normal way out and is not printed.
                        if (mbRunning) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, TAG).start();
    }

    public void DeInit(Context c) {
        mbRunning = false;
        try {
            if (mServer != null) {
                // Closing the server socket is what unblocks accept() on the server thread.
                mServer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mServer = null;
        if (mcuClient != null) {
            mcuClient.DeInit(c);
            mcuClient = null;
        }
    }

    /**
     * One client at a time, until it hangs up.
     */
    private void serve(LocalSocket socket) {
        // Holds the commands this client caused to be registered, so each is registered once and
        // finally can unregister exactly those.
        TreeSet<Byte> cmds = new TreeSet<Byte>();
        try {
            InputStream in = socket.getInputStream();
            final OutputStream out = socket.getOutputStream();
            mcuClient.setMcuDataListener(new McuClient.McuDataListener() {
                @Override
                public void RcvFromMcu(byte cmd, byte[] datas, int len, int iMask) {
                    try {
                        out.write(McuDef.pack(cmd, datas, len));
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // A fresh parser per connection, so a frame cut off by one client never merges with
            // the next client's bytes.
            McuDef.Parser parser = new McuDef.Parser();
            byte[] buf = new byte[256];
            int n;
            // read() gives -1 when the client hangs up, which ends the loop and runs the cleanup
            // in finally.
            while (mbRunning && (n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++) {
                    McuDef.Frame frame = parser.feed(buf[i]);
                    if (frame == null) {
                        continue;
                    }
                    if (cmds.add(frame.cmd)) {
                        mcuClient.Register(frame.cmd);
                    }
                    mcuClient.Send2Mcu(frame.cmd, frame.data, (byte) frame.len, false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleared first, so no MCU packet is written to a socket that is about to close.
            mcuClient.setMcuDataListener(null);
            for (byte cmd : cmds) {
                mcuClient.UnRegister(cmd);
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
