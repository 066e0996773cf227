package com.eltenix.utils;

import android.util.Log;

/**
 * Log lines tagged with the simple name of the class that called d() or e().
 */
public class Logcat {
    public static void d(String msg) {
        Log.d(tag(), msg);
    }

    public static void d(String msg, String more) {
        Log.d(tag(), msg + more);
    }

    public static void e(String msg) {
        Log.e(tag(), msg);
    }

    public static void e(String msg, String more) {
        Log.e(tag(), msg + more);
    }

    private static String tag() {
        // [0] is tag(), [1] the d()/e() above, [2] their caller.
        String name = new Throwable().getStackTrace()[2].getClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
