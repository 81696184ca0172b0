/*
 * Serves as both media store and contacts provider in RingtoneTest, which registers it under each
 * authority; each registration is its own instance with its own in-memory SQLite table t, whose
 * columns cover both uses. Queries, inserts, updates and deletes go to that table whatever the
 * uri's path is, except that a uri ending in a numeric id narrows a query to that row. getType and
 * openFile are built on query: getType gives the row's mime_type, and openFile opens the file
 * named in _data read-only.
 */
package ringtone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The phone's part for the run: a small media store or contacts provider, one SQLite table whose rows keep the
 * _data column, as a phone keeps it for an app of the manifest's target. A uri that ends in an id reads that row.
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which is lost when the provider is.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, _data, title, mime_type, _size, artist, is_music,"
                + " is_ringtone, is_alarm, is_notification, display_name, custom_ringtone)");
        return true;
    }

    private static boolean isRow(Uri uri) {
        // For example, …/media/7 names row 7, while …/media ends in "media" and reads the whole
        // table.
        return uri.getLastPathSegment().matches("\\d+");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (isRow(uri)) {
            // Any selection from the caller is replaced, so a row uri always reads just its own
            // id.
            selection = "_id = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query("t", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // A collection uri, or an id with no row, gives null.
            return isRow(uri) && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the caller's uri; db.insert returns -1 on failure, which
        // would then end the uri.
        return ContentUris.withAppendedId(uri, db.insert("t", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("t", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("t", values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Opened read-only, whatever mode is asked; a row without a readable file fails in
            // ParcelFileDescriptor.open.
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
