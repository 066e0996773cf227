/*
 * Reads and writes a handful of persistent Android system properties through static methods. The
 * only write, setLastSource, goes through setProp, which drops it while the shared lock flag is
 * set; Disable sets the flag and Enable clears it. Reads ignore the lock and return a fixed
 * default when a property is unset.
 */
package com.eltenix.data;

import android.content.Context;
import android.os.SystemProperties;

public class DataStore {
    private Context context;

    /**
     * Static, so one Disable call mutes writes from every caller in the process until Enable runs.
     */
    private static boolean bLock=false;
    public static final int SHUTDOWN_DELAY=10;
    public static final String PERSIST_KEY_SOURCE   = "persist.eltenix.source";
    public static final String PERSIST_KEY_AUTOPLAY = "persist.eltenix.autoplay";
    public static final String PERSIST_KEY_MOUNTSTEADY = "persist.eltenix.mountsteady";

    public static final String PERSIST_KEY_SHUTDOWN = "persist.eltenix.shutdowndelay";
    public static final String PERSIST_KEY_GISMIX   = "persist.eltenix.gpsmix";

    public static final String PERSIST_KEY_BRAKEWARN= "persist.eltenix.brakewarn";
    public static final String PERSIST_KEY_MCUBC= "persist.eltenix.mcu_bc";

    public DataStore(Context context) {
        this.context = context;
    }

    public static void Disable(){
        bLock=true;
    }

    public static void Enable(){
        bLock=false;
    }

    /**
     * Writes are silently dropped while locked, with no error or queueing, so a value set in that
     * window is lost.
     */
    private static void setProp(String key,String value){
        if(!bLock){
            SystemProperties.set(key, value);
        }
    }

    public static void setLastSource(String audioId){
        setProp(PERSIST_KEY_SOURCE, audioId);
    }

    public static String getLastSource(){
        return SystemProperties.get(PERSIST_KEY_SOURCE);
    }

    public static boolean getAutoPlay(){
        return SystemProperties.getBoolean(PERSIST_KEY_AUTOPLAY, true);
    }

    public static int getShutdownDelay(){
        // Falls back to SHUTDOWN_DELAY, 10, when the property is absent.
        return SystemProperties.getInt(PERSIST_KEY_SHUTDOWN, SHUTDOWN_DELAY);
    }

    public static int getGisMix(){
        return SystemProperties.getInt(PERSIST_KEY_GISMIX, 0);
    }

    public static boolean getBrakeWarnEnable(){ return SystemProperties.getBoolean(PERSIST_KEY_BRAKEWARN, false); }

    public static boolean isMcuBackCar() { return SystemProperties.getBoolean(PERSIST_KEY_MCUBC, false);}
}
