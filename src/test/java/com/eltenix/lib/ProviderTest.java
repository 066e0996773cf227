/*
 * Exercises the global data content provider, both through the application's ContentResolver and
 * through provider instances built directly. Rows are found by the KEY column. row() builds an
 * int-typed row marked to be saved, and data() reads the DATA column of the first match and closes
 * the cursor. The first test walks through insert, a query by key, an update with a change notice,
 * a reread from a freshly created provider, and a delete. The second test checks that a key can be
 * inserted only once and that all four operations reject a URI the provider does not match.
 */
package com.eltenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.eltenix.Unit;
import com.eltenix.globallib.contentprovider.ContentData;
import com.eltenix.globallib.contentprovider.GlobaldataContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private static final Uri URI = ContentData.NOTIFY_FACTORY_SETTINGS_URI;
    /**
     * The selection matches one key, which is passed as the single selection argument.
     */
    private static final String BY_KEY = ContentData.KeyName.KEY + "=?";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues row(String key, String data) {
        ContentValues values = new ContentValues();
        values.put(ContentData.KeyName.KEY, key);
        values.put(ContentData.KeyName.DATATYPE, ContentData.ColumnInfo.DATATYPE_INT);
        values.put(ContentData.KeyName.DATA, data);
        values.put(ContentData.KeyName.SAVE, ContentData.BoolValue.TRUE);
        return values;
    }

    private static String data(Cursor cursor) {
        // Try-with-resources on an existing variable closes the cursor even when
        // getColumnIndexOrThrow throws for a missing column.
        try (cursor) {
            // Returns null when no row matches; the check after the delete relies on this.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(ContentData.KeyName.DATA)) : null;
        }
    }

    @Test
    public void rowsAreKeptUpdatedWithNoticeAndDeleted() throws Exception {
        Uri uri = resolver.insert(URI, row(ContentData.Keyword.Can.BOX, "3"));
        assertNotNull(uri);
        String[] box = {ContentData.Keyword.Can.BOX};
        assertEquals("3", data(resolver.query(URI, null, BY_KEY, box, null)));
        // The row URI returned by insert gives null when queried, so reads go through the table
        // URI with a key selection.
        assertNull(resolver.query(uri, null, null, null, null));

        // A one-element array lets the anonymous observer set a flag that the test thread polls.
        boolean[] told = {false};
        // notifyForDescendants is false, so only a notice on exactly this URI sets the flag.
        resolver.registerContentObserver(URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0] = true;
            }
        });
        ContentValues change = new ContentValues();
        change.put(ContentData.KeyName.DATA, "4");
        // update returns the number of rows changed, here exactly one for the key.
        assertEquals(1, resolver.update(URI, change, BY_KEY, box));
        assertTrue(Unit.waitUntil(() -> told[0], 5000));

        // A provider created again reads the same saved rows.
        GlobaldataContentProvider again = Robolectric.buildContentProvider(GlobaldataContentProvider.class).create().get();
        // Queried on the new instance directly rather than through the resolver, so the value must
        // come from storage shared with the first instance.
        assertEquals("4", data(again.query(URI, null, BY_KEY, box, null)));

        assertEquals(1, resolver.delete(URI, BY_KEY, box));
        // After the delete, the key matches no row and data() gives null.
        assertNull(data(resolver.query(URI, null, BY_KEY, box, null)));
    }

    @Test
    public void duplicateKeysAndUnknownUrisAreRefused() {
        assertNotNull(resolver.insert(URI, row(ContentData.Keyword.UsbParam.USB_MODE, "1")));
        // A second insert with an existing key returns null rather than a new row URI.
        assertNull(resolver.insert(URI, row(ContentData.Keyword.UsbParam.USB_MODE, "2")));
        GlobaldataContentProvider provider = Robolectric.buildContentProvider(GlobaldataContentProvider.class).create().get();
        // Same authority, but a path the provider does not match.
        Uri unknown = Uri.parse("content://com.eltenix.GlobaldataContentProvider/Unknown");
        assertThrows(IllegalArgumentException.class, () -> provider.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> provider.insert(unknown, row("k", "1")));
        assertThrows(IllegalArgumentException.class, () -> provider.update(unknown, row("k", "1"), null, null));
        assertThrows(IllegalArgumentException.class, () -> provider.delete(unknown, null, null));
    }
}
