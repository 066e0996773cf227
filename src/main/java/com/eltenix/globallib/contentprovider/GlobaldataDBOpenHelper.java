/*
 * Opens the provider's SQLite file and, the first time it is created, builds seven tables with the
 * same five-column schema. Each table holds one row per unique _key, with a data type, a data
 * value and a save field as text. onUpgrade does nothing, so raising the version changes no
 * existing table.
 */
package com.eltenix.globallib.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltenix.globallib.contentprovider.ContentData.KeyName;
import com.eltenix.globallib.contentprovider.ContentData.KeyStrSize;

public class GlobaldataDBOpenHelper extends SQLiteOpenHelper {

    public GlobaldataDBOpenHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    
    public GlobaldataDBOpenHelper(Context context, String name, int version) {
        // A null factory gives the default cursor type.
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in this fixed order within one onCreate pass; each uses "if not
        // exists", so running it again on existing tables is harmless.
        createTable(db, ContentData.TablName.CUSTOME_DATA);
        createTable(db, ContentData.TablName.FACTORY_SETTINGS);
        createTable(db, ContentData.TablName.COMMON_SETTINGS);
        createTable(db, ContentData.TablName.LAST_MEMORY);
        createTable(db, ContentData.TablName.VERSION);
        createTable(db, ContentData.TablName.DEV_STS);
        createTable(db, ContentData.TablName.MEDIA_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    private void createTable(SQLiteDatabase db,String tableName){
        if(db == null && tableName == null){
            return;
        }
        StringBuffer createSql = new StringBuffer();
        // For FactorySettings this produces: create table if not exists FactorySettings (_id
        // integer primary key autoIncrement,_key char(20) not null unique,_datatype varchar(10)
        // not null,_data varchar(128) not null,_save varchar(6) not null).
        createSql.append("create table if not exists ").append(tableName).append(" (")
                     .append(KeyName.ID).append(" integer primary key autoIncrement")
                     .append(",").append(KeyName.KEY).append(" char(").append(KeyStrSize.KEY).append(") not null unique")
                     .append(",").append(KeyName.DATATYPE).append(" varchar(").append(KeyStrSize.DATATYPE).append(") not null")
                     .append(",").append(KeyName.DATA).append(" varchar(").append(KeyStrSize.DATA).append(") not null")
                     .append(",").append(KeyName.SAVE).append(" varchar(").append(KeyStrSize.SAVE).append(") not null")
                     .append(")");
        // Because every column but _id is not null and _key is unique, an insert that leaves out a
        // value or repeats a key fails.
        db.execSQL(createSql.toString());
    }

}
