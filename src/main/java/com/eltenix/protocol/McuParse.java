/*
 * Decodes command packets from the MCU and hands each one to the listener registered for that kind
 * of packet, with at most one listener per kind. A caller registers listeners through the setters
 * and then passes each packet's command byte, payload and payload length to parse(). Each case
 * reads only the first bytes of data that it needs and checks len first. A packet that is too
 * short, has no listener or has an unknown command produces no call.
 */
package com.eltenix.protocol;

import com.eltenix.common.LogUtils;
import com.eltenix.common.XUtils;
import com.eltenix.key.KeyDef;
import com.eltenix.mcu.McuDef;

import java.nio.charset.StandardCharsets;

/**
 * Turns the MCU's packets into listener calls. Short or unknown packets are ignored.
 */
public class McuParse {
    private static final String TAG = "McuParse";

    public interface KeyListener {
        void onKeyClick(KeyDef.KeyType keyType, KeyDef.KeyAction action);
    }

    public interface PowerListener {
        void updatePowerOffDelay(int iDelay);
    }

    /**
     * The DATE and TIME packets share this one listener, so a single registration receives both.
     */
    public interface SystemTimeListener {
        /**
         * mon is zero-based, as Calendar's.
         */
        void updateSystemDate(int year, int mon, int day);

        void updateSystemTime(int hour, int min, int sec);
    }

    public interface BrakeListener {
        void onBrake(boolean bBrake);
    }

    public interface BackCarListener {
        void onBackCar(boolean bBackCar);
    }

    public interface LampListener {
        void onLamp(boolean bLight);
    }

    public interface MuteListener {
        void onMute(boolean bMute);
    }

    public interface McuVersionListener {
        void updateMcuVersion(String version);
    }

    /**
     * Each setter replaces the earlier listener of its kind, and passing null turns that kind of
     * packet off.
     */
    private KeyListener keyListener;
    private PowerListener powerListener;
    private SystemTimeListener systemTimeListener;
    private BrakeListener brakeListener;
    private BackCarListener backCarListener;
    private LampListener lampListener;
    private MuteListener muteListener;
    private McuVersionListener mcuVersionListener;

    public void setKeyListener(KeyListener listener) {
        keyListener = listener;
    }

    public void setPowerListener(PowerListener listener) {
        powerListener = listener;
    }

    public void setSystemTimeListener(SystemTimeListener listener) {
        systemTimeListener = listener;
    }

    public void setBrakeListener(BrakeListener listener) {
        brakeListener = listener;
    }

    public void setBackCarListener(BackCarListener listener) {
        backCarListener = listener;
    }

    public void setLampListener(LampListener listener) {
        lampListener = listener;
    }

    public void setMuteListener(MuteListener listener) {
        muteListener = listener;
    }

    public void setMcuVersionListener(McuVersionListener listener) {
        mcuVersionListener = listener;
    }

    /**
     * Only the first len bytes of data are read, so a larger reused buffer is fine, but a buffer
     * shorter than len drops the whole packet.
     */
    public void parse(byte cmd, byte[] data, int len) {
        if (data == null || data.length < len) {
            return;
        }
        switch (cmd) {
            case McuDef.CMD_KEY:
                if (len >= 2 && keyListener != null) {
                    KeyDef.KeyType keyType = KeyDef.KeyType.nativeToType(data[0]);
                    KeyDef.KeyAction action = KeyDef.KeyAction.nativeToType(data[1]);
                    // If either lookup gives no type, the key is dropped without a report.
                    if (keyType != null && action != null) {
                        keyListener.onKeyClick(keyType, action);
                    }
                }
                break;
            case McuDef.CMD_POWER_OFF_DELAY:
                if (len >= 1 && powerListener != null) {
                    // The byte is masked to 0..255, so 0xC8 gives a delay of 200 and not -56.
                    powerListener.updatePowerOffDelay(data[0] & 0xff);
                }
                break;
            case McuDef.CMD_DATE:
                if (len >= 3 && systemTimeListener != null) {
                    // Each byte is read as 0..255. The first byte is an offset from the year 2000,
                    // and the month byte is lowered by one because the listener takes zero-based
                    // months: a month byte of 1 becomes 0.
                    systemTimeListener.updateSystemDate(2000 + (data[0] & 0xff), (data[1] & 0xff) - 1, data[2] & 0xff);
                }
                break;
            case McuDef.CMD_TIME:
                if (len >= 3 && systemTimeListener != null) {
                    systemTimeListener.updateSystemTime(data[0] & 0xff, data[1] & 0xff, data[2] & 0xff);
                }
                break;
            case McuDef.CMD_BRAKE:
                if (len >= 1 && brakeListener != null) {
                    // Any nonzero byte counts as true. The brake, back-car, lamp and mute cases
                    // all follow this rule.
                    brakeListener.onBrake(data[0] != 0);
                }
                break;
            case McuDef.CMD_BACKCAR:
                if (len >= 1 && backCarListener != null) {
                    backCarListener.onBackCar(data[0] != 0);
                }
                break;
            case McuDef.CMD_LAMP:
                if (len >= 1 && lampListener != null) {
                    lampListener.onLamp(data[0] != 0);
                }
                break;
            case McuDef.CMD_MUTE_STATE:
                if (len >= 1 && muteListener != null) {
                    muteListener.onMute(data[0] != 0);
                }
                break;
            case McuDef.CMD_MCU_VERSION:
                if (mcuVersionListener != null) {
                    // This case has no minimum length check. It turns the first len bytes into
                    // text, one character per byte.
                    mcuVersionListener.updateMcuVersion(new String(data, 0, len, StandardCharsets.US_ASCII));
                }
                break;
            default:
                LogUtils.LOGD(TAG, "ignore cmd:" + XUtils.Byte2Hex(cmd));
                break;
        }
    }
}
