package com.eltenix.globallib.contentprovider;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class ContentData {
    /**
     * Must match the authority under which the provider is registered, or the URIs below will not
     * resolve to it.
     */
    protected static final String AUTHORITY = "com.eltenix.GlobaldataContentProvider";
    protected static final String SAVE_DB_NAME = "savedata.db";
    protected static final int DB_VERSION = 1;
    
    public static final Uri NOTIFY_CUSTOME_DATA_URI = Uri.parse("content://"+AUTHORITY+"/"+TablName.CUSTOME_DATA);
    public static final Uri NOTIFY_FACTORY_SETTINGS_URI = Uri.parse("content://"+AUTHORITY+"/"+TablName.FACTORY_SETTINGS);
    public static final Uri NOTIFY_COMMON_SETTINGS_URI = Uri.parse("content://"+AUTHORITY+"/"+TablName.COMMON_SETTINGS);
    public static final Uri NOTIFY_LAST_MEMORY_URI = Uri.parse("content://"+AUTHORITY+"/"+TablName.LAST_MEMORY);
    public static final Uri NOTIFY_VERSION_URI = Uri.parse("content://"+AUTHORITY+"/"+TablName.VERSION);
    public static final Uri NOTIFY_DEV_STS_URI = Uri.parse("content://"+AUTHORITY+"/"+TablName.DEV_STS);
    public static final Uri NOTIFY_MEDIA_INFO_URI = Uri.parse("content://"+AUTHORITY+"/"+TablName.MEDIA_INFO);
    
    /**
     * These strings serve as SQL table names and as URI path segments, so renaming one changes
     * both the schema and the URIs.
     */
    public static class TablName{
        public static final String CUSTOME_DATA = "CustomeData";
        public static final String FACTORY_SETTINGS = "FactorySettings";
        public static final String COMMON_SETTINGS = "CommonSettings";
        public static final String LAST_MEMORY = "LastMemory";
        public static final String VERSION = "Version";
        public static final String DEV_STS = "DevSta";
        public static final String MEDIA_INFO = "MediaInfo";
    }
    
    /**
     * The column names shared by every table; ID is the standard _id column.
     */
    public static class KeyName{
        public static final String ID = BaseColumns._ID;
        public static final String KEY = "_key";
        public static final String DATATYPE = "_datatype";
        public static final String DATA = "_data";
        public static final String SAVE = "_save";
    }
    
    /**
     * Lengths placed in the column type declarations when tables are created; SQLite treats them
     * as type text only and does not truncate longer values.
     */
    public static class KeyStrSize{
        public static final int KEY = 20;
        public static final int DATATYPE = 10;
        public static final int DATA = 128;
        public static final int SAVE = 6;
    }
    
    /**
     * Text forms of the two boolean values.
     */
    public static class BoolValue{
        public static final String FALSE = "false";
        public static final String TRUE = "true";
    }

    /**
     * Each name here is at most 15 characters, within the 20 given by KeyStrSize.KEY.
     */
    public static class Keyword{
        public static class Can{
            public static final String BOX = "iCanBox";
            public static final String LINE = "iCarLine";
            public static final String TYPE = "iCarType";
            public static final String CFG = "iCarCfg";
            public static final String INFOICON = "bCarInfoIcon";
            public static final String AIRICONSTATUS = "bAirIconStatus";
        }
        
        public static class CanParamSet{
            public static final String BACKCAR_TRACK = "bBackCarTrack";
            public static final String BACKCAR_RADAR = "bBackCarRadar";
            public static final String BACKCAR_SCREEN = "byBackCarScreen";
            public static final String CAN_WHELL = "bCanWheel";
            public static final String CAN_SUBLINE = "bBackCarSubline";
        }
        
        public static class DisPlayParam{
            public static final String DISPLAY_CHROMA = "byChromaDS";
            public static final String DISPLAY_BRIGHTNESS = "byBrightnessDS";
            public static final String DISPLAY_CONTRAST = "byContrastDS";
            public static final String DISPLAY_AVDD = "byAVDDDS";
            public static final String DISPLAY_VCOM = "byVCOMDS";
        }

        public static class UsbParam{
            public static final String USB_RATE = "byUsbRate";
            public static final String USB_MODE = "byUsbMode";
        }

        public static class SystemParam{
            public static final String SYSTEM_LOGO_INDEX = "byLogoIndex";
            public static final String SYSTEM_BUTTON_LIGHT = "bButtonLight";
        }
    }
    
    /**
     * Each flag sets its own hex digit rather than its own bit, so OR-ed combinations stay
     * distinct, for example TAB_CUSTOME_DATA | TAB_COMMON_SETTINGS = 0x0101.
     */
    public static int TAB_CUSTOME_DATA = 0x0001;
    public static int TAB_FACTORY_SETTINGS = 0x0010;
    public static int TAB_COMMON_SETTINGS = 0x0100;
    public static int TAB_LAST_MEMORY = 0x1000;
    public static int TAB_VERSION = 0x10000;
    public static int TAB_DEV_STS = 0x100000;
    public static int TAB_MEDIA_INFO = 0x1000000;
    
    /**
     * Each table has an ALL code for the bare table URI and a ONE code for the table URI followed
     * by a numeric id.
     */
    public static class MatchCode{
        protected static final int CUSTOME_DATA_ALL_CODE = 100;
        protected static final int CUSTOME_DATA_ONE_CODE = 101;
        
        protected static final int FACTORY_SETTINGS_ALL_CODE = 102;
        protected static final int FACTORY_SETTINGS_ONE_CODE = 103;
        
        protected static final int COMMON_SETTINGS_ALL_CODE = 104;
        protected static final int COMMON_SETTINGS_ONE_CODE = 105;
        
        protected static final int LAST_MEMORY_ALL_CODE = 106;
        protected static final int LAST_MEMORY_ONE_CODE = 107;
        
        protected static final int VERSION_ALL_CODE = 108;
        protected static final int VERSION_ONE_CODE = 109;
        
        protected static final int DEV_STS_ALL_CODE = 110;
        protected static final int DEV_STS_ONE_CODE = 111;

        protected static final int MEDIA_INFO_ALL_CODE = 112;
        protected static final int MEDIA_INFO_ONE_CODE = 113;
    }
    
    /**
     * Type names written as text, separate from the SQL column types.
     */
    public static class ColumnInfo{
        public static final String DATATYPE_INT = "int";
        public static final String DATATYPE_BYTE = "byte";
        public static final String DATATYPE_BOOL = "bool";
        public static final String DATATYPE_STRING = "string";
        public static final int MAXINDEX = 4;
    }
    
    /**
     * Aliases of the NOTIFY_ URIs under shorter names; they are the same Uri objects.
     */
    public static class AllUri{
        public static final Uri CUSTOME_DATA = NOTIFY_CUSTOME_DATA_URI;
        public static final Uri FACTORY_SETTINGS = NOTIFY_FACTORY_SETTINGS_URI;
        public static final Uri COMMON_SETTINGS = NOTIFY_COMMON_SETTINGS_URI;
        public static final Uri LAST_MEMORY = NOTIFY_LAST_MEMORY_URI;
        public static final Uri VERSION = NOTIFY_VERSION_URI;
        public static final Uri DEV_STS = NOTIFY_DEV_STS_URI;
        public static final Uri MEDIA_INFO = NOTIFY_MEDIA_INFO_URI;
    }
    
    /**
     * A URI not registered below matches UriMatcher.NO_MATCH, which the provider's switch
     * statements send to their default branch.
     */
    protected static final UriMatcher uriMatcher;
    static{
        // Registration order does not matter here because no two patterns can match the same path.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, TablName.CUSTOME_DATA, MatchCode.CUSTOME_DATA_ALL_CODE);
        // The "#" wildcard matches only one all-digit segment, so CustomeData/7 gives the ONE code
        // while CustomeData/abc gives NO_MATCH.
        uriMatcher.addURI(AUTHORITY, TablName.CUSTOME_DATA+"/#", MatchCode.CUSTOME_DATA_ONE_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.FACTORY_SETTINGS, MatchCode.FACTORY_SETTINGS_ALL_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.FACTORY_SETTINGS+"/#", MatchCode.FACTORY_SETTINGS_ONE_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.COMMON_SETTINGS, MatchCode.COMMON_SETTINGS_ALL_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.COMMON_SETTINGS+"/#", MatchCode.COMMON_SETTINGS_ONE_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.LAST_MEMORY, MatchCode.LAST_MEMORY_ALL_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.LAST_MEMORY+"/#", MatchCode.LAST_MEMORY_ONE_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.VERSION, MatchCode.VERSION_ALL_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.VERSION+"/#", MatchCode.VERSION_ONE_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.DEV_STS, MatchCode.DEV_STS_ALL_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.DEV_STS+"/#", MatchCode.DEV_STS_ONE_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.MEDIA_INFO, MatchCode.MEDIA_INFO_ALL_CODE);
        uriMatcher.addURI(AUTHORITY, TablName.MEDIA_INFO+"/#", MatchCode.MEDIA_INFO_ONE_CODE);
    }
}
