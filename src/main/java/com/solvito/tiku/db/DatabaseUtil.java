/*
 * Keeps one live_vod row per recording id in SQLite, and the table is made on first open. Reads
 * always return a LiveVod, and writes replace the whole row, so to change one field a caller
 * reads, edits and writes back the same object.
 */
package com.solvito.tiku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvito.tiku.json.LiveVod;

/**
 * The app's local database.
 */
public class DatabaseUtil {

    private static final String TABLE_LIVE_VOD = "live_vod";
    private final SQLiteOpenHelper helper;

    public DatabaseUtil(Context context) {
        // The application context keeps the helper from holding an activity; the file opens lazily
        // on the first get*Database call.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "tiku.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_LIVE_VOD
                        + " (vod_id TEXT PRIMARY KEY, status TEXT NOT NULL, local_path TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The recording stored under vodId, or an empty one (status "") when there is none. */
    public LiveVod queryByVodId(String vodId) {
        LiveVod vod = new LiveVod();
        vod.vodId = vodId;
        // try-with-resources closes the cursor even if a read throws; the database itself stays
        // open in the helper.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE_LIVE_VOD,
                new String[]{"status", "local_path"}, "vod_id = ?", new String[]{vodId}, null, null, null)) {
            if (cursor.moveToFirst()) {
                vod.status = cursor.getString(0);
                vod.localPath = cursor.getString(1);
            }
        }
        return vod;
    }

    /** Stores the recording under vodId, adding the row when it isn't there yet. */
    public void UpdateVodId(LiveVod vod, String vodId) {
        ContentValues values = new ContentValues();
        values.put("vod_id", vodId);
        values.put("status", vod.status);
        values.put("local_path", vod.localPath == null ? "" : vod.localPath);
        // CONFLICT_REPLACE deletes any row with the same vod_id before inserting, so one call both
        // adds and updates.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_LIVE_VOD, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
