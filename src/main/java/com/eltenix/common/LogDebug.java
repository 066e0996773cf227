package com.eltenix.common;

import android.os.SystemProperties;

/**
 * Debug switches, bits of the system property persist.eltenix.debug: PURE (1) keeps heartbeat and
 * time off the MCU link, READ (2) and WRITE (4) log the MCU traffic in and out. Read at start and
 * again by updateDebug(), which the android.debug.serial broadcast calls.
 */
public class LogDebug {
	public static final String PERSIST_KEY_DEBUG = "persist.eltenix.debug";
	private static final int DEBUG_PURE = 0x01;
	private static final int DEBUG_READ = 0x02;
	private static final int DEBUG_WRITE = 0x04;
	private static volatile int sFlags = read();

	private static int read() {
		return SystemProperties.getInt(PERSIST_KEY_DEBUG, 0);
	}

	public static void updateDebug() {
		sFlags = read();
		LogUtils.LOGE("LogDebug", "debug flags:" + sFlags);
	}

	public static boolean IS_DEBUG_PURE() {
		return (sFlags & DEBUG_PURE) != 0;
	}

	public static boolean IS_DEBUG_READ() {
		return (sFlags & DEBUG_READ) != 0;
	}

	public static boolean IS_DEBUG_WRITE() {
		return (sFlags & DEBUG_WRITE) != 0;
	}
}
