/*
 * Serves a single table, FactorySettings, over the shared URI matcher; URIs for the other tables
 * reach the default branches and throw IllegalArgumentException. onCreate opens one writable
 * database that every operation then reuses. An id URI matches in each operation but is not acted
 * on by delete, query or update. Only update notifies observers, and only when at least one row
 * changed.
 */
package com.eltenix.globallib.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.eltenix.globallib.contentprovider.ContentData.TablName;

public class GlobaldataContentProvider extends ContentProvider {
    private SQLiteDatabase mDB = null;
    private GlobaldataDBOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new GlobaldataDBOpenHelper(getContext(), ContentData.SAVE_DB_NAME, ContentData.DB_VERSION);
        // The first open runs the helper's onCreate, which creates all seven tables even though
        // only one is served.
        mDB = mOpenHelper.getWritableDatabase();
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With no database open this returns 0 and leaves the URI unchecked.
        if (mDB == null) {
            return 0;
        }
        int count = 0;
        switch (ContentData.uriMatcher.match(uri)) {
            case ContentData.MatchCode.FACTORY_SETTINGS_ALL_CODE:
                count = mDB.delete(TablName.FACTORY_SETTINGS, selection, selectionArgs);
                break;
            case ContentData.MatchCode.FACTORY_SETTINGS_ONE_CODE:
                // An id URI deletes nothing and returns 0.
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mDB == null) {
            return null;
        }

        switch (ContentData.uriMatcher.match(uri)) {
            case ContentData.MatchCode.FACTORY_SETTINGS_ALL_CODE: {
                // SQLite returns -1 on failure, for example a duplicate _key, which this method
                // then reports as null.
                long id = mDB.insert(TablName.FACTORY_SETTINGS, null, values);
                // A new row id of 5 on .../FactorySettings gives .../FactorySettings/5.
                Uri insertUri = ContentUris.withAppendedId(uri, id);
                if (id > 0) {
                    return insertUri;
                }
                break;
            }
            case ContentData.MatchCode.FACTORY_SETTINGS_ONE_CODE: {
                long id = mDB.insert(TablName.FACTORY_SETTINGS, null, values);
                // The id in the request is ignored for the insert itself: for
                // .../FactorySettings/9 and a new row id of 12, the result is
                // .../FactorySettings/12.
                String str = uri.toString();
                // replace the trailing id segment with the new row id
                Uri insertUri = Uri.parse(str.substring(0, str.lastIndexOf("/") + 1) + id);
                if (id > 0) {
                    return insertUri;
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (ContentData.uriMatcher.match(uri)) {
            case ContentData.MatchCode.FACTORY_SETTINGS_ALL_CODE:
                // No grouping or having clause is applied, so rows come back as selected and
                // sorted.
                cursor = mDB.query(TablName.FACTORY_SETTINGS, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ContentData.MatchCode.FACTORY_SETTINGS_ONE_CODE:
                // An id URI returns a null cursor, so callers must check for null.
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateNum = 0;
        switch (ContentData.uriMatcher.match(uri)) {
            case ContentData.MatchCode.FACTORY_SETTINGS_ALL_CODE:
                updateNum = mDB.update(TablName.FACTORY_SETTINGS, values, selection, selectionArgs);
                // Observers of the FactorySettings URI hear of a change only when a row was
                // actually updated.
                if(updateNum > 0){
                    notifyDataChanged(ContentData.NOTIFY_FACTORY_SETTINGS_URI);
                }
                break;
            case ContentData.MatchCode.FACTORY_SETTINGS_ONE_CODE:
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
        }
        return updateNum;
    }

    private void notifyDataChanged(Uri uri){
        // A null observer means no registered observer is skipped.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
