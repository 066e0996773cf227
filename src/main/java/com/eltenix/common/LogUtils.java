/*
 * Thin wrappers over android.util.Log at error and debug level.
 */
package com.eltenix.common;

import android.util.Log;

public class LogUtils {
	public static void LOGE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LOGD(String tag, String msg) {
		Log.d(tag, msg);
	}
}
