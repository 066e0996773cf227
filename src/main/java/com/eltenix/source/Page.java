/*
 * Holds one configured page: its name, the package and activity that open it, and whether it takes
 * part in source and media cycling. The PAGE_ constants are page names used as map keys. The ATTR_
 * constants are XML attribute names read when pages are loaded from the configuration file.
 */
package com.eltenix.source;

import android.media.AudioManager;

public class Page {
    public static final String PAGE_HOME      = "home";
    public static final String PAGE_MUSIC     = "music";
    public static final String PAGE_VIDEO     = "video";
    public static final String PAGE_IMAGE     = "image";
    public static final String PAGE_A2DP      = "a2dp";
    public static final String PAGE_FM        = "fm";
    public static final String PAGE_GPS       = "gps";
    public static final String PAGE_BACKCAR   = "backcar";
    public static final String PAGE_BTCALL    = "btcall";
    public static final String PAGE_BTPB      = "btpb";
    public static final String PAGE_BTSET     = "btset";
    public static final String PAGE_SETTING   = "setting";
    public static final String PAGE_SYSINFO   = "sysinfo";
    public static final String PAGE_WIFI      = "wifi";
    public static final String PAGE_DISPLAY   = "display";
    public static final String PAGE_EQ        = "eq";
    public static final String PAGE_CARSETTING     = "carsetting";

    /**
     * Attribute names on item elements in the page list XML; isSrc and isMedia hold 1-based list
     * positions, not booleans.
     */
    public static final String ATTR_NAME        = "name";
    public static final String ATTR_SRC         = "isSrc";
    public static final String ATTR_MEDIA       = "isMedia";
    public static final String ATTR_PACKAGE     = "package";
    public static final String ATTR_ACTIVITY    = "activity";
    public static final String ATTR_STREAM      = "audioStream";
    public static final String ATTR_VOLUME      = "defaultVolume";

    private static final int DEFAULT_VOLUME     = 15;
    private String pageName;
    private String packageName;
    private String activityName;
    private int audioStream;
    private int defaultVolume;

    /**
     * Package-private, so classes in com.eltenix.source can set these directly without going
     * through the setters.
     */
    boolean isSrcPage;
    boolean isMediaPage;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public boolean isSrcPage() {
        return isSrcPage;
    }

    public void setSrcPage(boolean srcPage) {
        isSrcPage = srcPage;
    }

    public boolean isMediaPage() {
        return isMediaPage;
    }

    public void setMediaPage(boolean mediaPage) {
        isMediaPage = mediaPage;
    }

    /**
     * Every page starts on the music stream at volume 15; neither SourceMgr.getPages nor
     * registerSource changes these two values.
     */
    public Page(){
        this.audioStream = AudioManager.STREAM_MUSIC;
        this.defaultVolume = DEFAULT_VOLUME;
    }

    @Override
    public String toString() {
        return
                "Page:" + pageName  +
                " Package:" + packageName +
                " Activity:" + activityName +
                " isSrc:" + isSrcPage  +
                " isMedia:" + isMediaPage;
    }
}
