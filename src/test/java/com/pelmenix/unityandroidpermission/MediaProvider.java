/*
 * Keeps media rows in memory and answers requests by row id. insert builds a file path from a
 * row's RELATIVE_PATH and DISPLAY_NAME under the matching public folder and stores it in _data.
 * query returns the requested columns of one row, and update merges new values but never changes
 * _data. openFile opens the file at a row's stored path, which ties the rows to real files on
 * disk.
 */
package com.pelmenix.unityandroidpermission;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store under the "media" authority, as far as the plugin uses it: an inserted
 * row gets its file under the public folder of its relative path, in _data, which stays read-only.
 */
public class MediaProvider extends ContentProvider {

    /**
     * A row's id is its position plus one. Rows are never removed, since delete returns 0, so
     * every id handed out stays valid.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The folder is created at insert time so that a later openFile in a write mode can create
        // the file inside it.
        File folder = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        folder.mkdirs();
        values.put(MediaStore.MediaColumns.DATA, new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        rows.add(values);
        // The id is the list size after adding, so the first insert returns the URI with /1
        // appended and the second returns /2.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    private ContentValues row(Uri uri) {
        // The id is turned back into a list index, so id 1 reads index 0. An id that was never
        // handed out raises IndexOutOfBoundsException.
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Callers pass an explicit projection. Each requested column gets the row's value, or null
        // if the row has no such column.
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String column : projection) {
            builder.add(row(uri).get(column));
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // _data is dropped before merging, so an update cannot point a row at a different file.
        values.remove(MediaStore.MediaColumns.DATA);
        row(uri).putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, for example "rw" or "w", is turned into the matching open flags.
        return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
