/*
 * Wraps one SQLite table through SQLiteOpenHelper. open() must be called before anything else,
 * since every method uses the db field it sets, and close() closes the helper's connection.
 * Inserts return the new _id, updates return the number of rows changed, and queries return
 * cursors the caller has to close.
 */
package com.selrara.reporter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of upload rows. A send writes one row per file (isMetadata 0) and, with a title or
 * text, one text row (empty path, isMetadata 1); rows that came from the server's media list have
 * is_server 1. Rows stay "pending" until the upload service marks them "complete".
 */
public class DBAdapter {

    private static final String DATABASE_NAME = "reporter.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops the table and every row
     * in it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USER_FILES = "user_files";
    /**
     * The only status the queries test for; any other value counts as finished in getUserFiles.
     */
    private static final String STATUS_PENDING = "pending";

    /**
     * No insert sets created_date, so SQLite fills it with the current UTC time.
     */
    private static final String CREATE_TABLE_USER_FILES = "CREATE TABLE " + TABLE_USER_FILES + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "filepath TEXT, "
            + "uploaded_byte INTEGER, "
            + "total_byte INTEGER, "
            + "group_id TEXT, "
            + "upload_status TEXT, "
            + "resource_id TEXT, "
            + "title TEXT, "
            + "metadata_text TEXT, "
            + "isMetadata INTEGER, "
            + "is_server INTEGER, "
            + "created_date TEXT DEFAULT CURRENT_TIMESTAMP)";

    private final DatabaseHelper dbHelper;
    /**
     * Null until open() is called.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_USER_FILES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps no data: the table is recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_FILES);
            onCreate(db);
        }
    }

    public DBAdapter open() throws SQLException {
        // The first call creates the file and runs onCreate; this can throw SQLException if the
        // database can't be opened.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long addUserFiles(String filepath, long uploadedByte, long totalByte, String groupId, String uploadStatus,
                             String resourceId, String title, String metadataText, int isMetadata, int isServer) {
        ContentValues values = new ContentValues();
        values.put("filepath", filepath);
        values.put("uploaded_byte", uploadedByte);
        values.put("total_byte", totalByte);
        values.put("group_id", groupId);
        values.put("upload_status", uploadStatus);
        values.put("resource_id", resourceId);
        values.put("title", title);
        values.put("metadata_text", metadataText);
        values.put("isMetadata", isMetadata);
        values.put("is_server", isServer);
        // Returns the new _id, or -1 if the insert fails.
        return db.insert(TABLE_USER_FILES, null, values);
    }

    /*
        Dsc: finished file rows, newest first
    */
    public Cursor getUserFiles() {
        // A row whose upload_status is NULL fails the != test in SQL, so it is left out along with
        // pending rows.
        return db.query(TABLE_USER_FILES, null, "upload_status != ? AND isMetadata = 0",
                new String[]{STATUS_PENDING}, null, null, "_id DESC");
    }

    /*
        Dsc: pending rows, file and text rows alike, oldest first
    */
    public Cursor getUserFilesPending() {
        // _id only grows, so ascending order hands rows to the uploader in the order they were
        // added.
        return db.query(TABLE_USER_FILES, null, "upload_status = ?",
                new String[]{STATUS_PENDING}, null, null, "_id ASC");
    }

    /**
     * Returns no rows if the id doesn't exist or the row is no longer pending, which lets a caller
     * skip rows already handled.
     */
    public Cursor getUserFilesPending(int id) {
        return db.query(TABLE_USER_FILES, null, "_id = ? AND upload_status = ?",
                new String[]{String.valueOf(id), STATUS_PENDING}, null, null, null);
    }

    public Cursor getItem(String groupId, String filepath) {
        return db.query(TABLE_USER_FILES, null, "group_id = ? AND filepath = ?",
                new String[]{groupId, filepath}, null, null, null);
    }

    public int updateUserFiles(int id, long totalByte, long uploadedByte, String uploadStatus) {
        ContentValues values = new ContentValues();
        values.put("total_byte", totalByte);
        values.put("uploaded_byte", uploadedByte);
        values.put("upload_status", uploadStatus);
        // Returns 0 when no row has this id.
        return db.update(TABLE_USER_FILES, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public int updateFilesStatus(int id, String uploadStatus) {
        ContentValues values = new ContentValues();
        values.put("upload_status", uploadStatus);
        return db.update(TABLE_USER_FILES, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public int deleteUserFiles() {
        // Deletes every row; because of AUTOINCREMENT, later inserts still don't reuse the old
        // ids.
        return db.delete(TABLE_USER_FILES, null, null);
    }
}
