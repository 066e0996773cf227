/*
 * Builds MCU commands from typed arguments and sends each one through the given McuClient as a
 * single frame without ack. Each method returns whatever Send2Mcu reports.
 */
package com.eltenix.mcu;

import java.util.Calendar;

/**
 * The commands that the head unit sends to the MCU, each one packet without ack.
 */
public class McuSender {
    public enum HeartBeat {
        HB_START(0),
        HB_ALIVE(1),
        HB_STOP(2);

        public int nativeInt;

        HeartBeat(int ni) {
            nativeInt = ni;
        }
    }

    private McuClient mcuClient;

    public McuSender(McuClient client) {
        mcuClient = client;
    }

    private boolean send(byte cmd, byte... data) {
        // The varargs array is the payload, and its length becomes the frame's len.
        return mcuClient.Send2Mcu(cmd, data, (byte) data.length, false);
    }

    public boolean CmdHeartbeat(HeartBeat heartBeat) {
        return send(McuDef.CMD_HEARTBEAT, (byte) heartBeat.nativeInt);
    }

    public boolean CmdSystemTime() {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, so January goes out as 1. The year goes out as its offset
        // from 2000.
        return send(McuDef.CMD_SYSTEM_TIME, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    public boolean CmdLightDisplay(boolean bOn) {
        return send(McuDef.CMD_DISPLAY, (byte) (bOn ? 1 : 0));
    }

    public boolean CmdMute(boolean bMute) {
        return send(McuDef.CMD_MUTE, (byte) (bMute ? 1 : 0));
    }

    public boolean CmdShutDown(int delay) {
        // Only the low 8 bits are sent, so a delay of 300 seconds goes out as 44.
        return send(McuDef.CMD_SHUTDOWN, (byte) delay);
    }
}
