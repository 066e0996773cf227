/*
 * Reads and writes typed values in one app-private SharedPreferences file named by
 * SETTING_PREFERENCE, so every getter and setter here shares the same store and keys. Each call
 * fetches the preferences from the given Context again. Each setter writes one key and commits it
 * before returning, so a getter called afterwards sees the new value.
 */
package com.eltenix.settings.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefencesUtil
{
    public final static String SETTING_PREFERENCE = "setting_preference";

    /**
     * Returns def when name has never been set; if name was stored with another type,
     * SharedPreferences throws ClassCastException instead of returning def.
     */
    public static boolean getBooleanValue(Context context,String name,boolean def)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCE,Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(name,def);
    }

    public static void setBooleanValue(Context context,String name,boolean value)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCE,Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean(name,value);
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // not checked, so a failed write goes unreported.
        ed.commit();
    }

    public static int getIntValue(Context context,String name,int def)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCE,Context.MODE_PRIVATE);
        return sharedPreferences.getInt(name,def);
    }

    public static void setIntValue(Context context,String name,int value)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCE,Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putInt(name,value);
        ed.commit();
    }

    /**
     * def is an int that is widened to long, so only defaults within the int range can be given.
     */
    public static long getLongValue(Context context,String name,int def)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCE,Context.MODE_PRIVATE);
        return sharedPreferences.getLong(name,def);
    }

    public static void setLongValue(Context context,String name,long value)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCE,Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putLong(name,value);
        ed.commit();
    }

    /**
     * Returns def, which may be null, when the key is absent.
     */
    public static String getStringValue(Context context,String name,String def)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCE,Context.MODE_PRIVATE);
        return sharedPreferences.getString(name,def);
    }

    public static void setStringValue(Context context,String name,String value)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCE,Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString(name,value);
        ed.commit();
    }
}
