/*
 * Keeps one app-wide SQLite database file, soundeffect.db in the app's database directory, and
 * holds both the helper and its open connection in static fields. initialize must run first: it
 * makes sure the directory and file exist, builds the helper once with version 2, and opens the
 * connection through getDatabase. getDatabase opens the file directly and calls createTable, which
 * creates the record table if missing and, when the stored version is below 2, goes through
 * onUpgrade to drop and rebuild it. close clears both static fields, so the next initialize starts
 * fresh.
 */
package com.mellenia.android.soundeffect.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.module.log.Logger;

import java.io.File;
import java.io.IOException;

public class SoundEffectDbManager extends SQLiteOpenHelper {
    private static final String logTag = SoundEffectDbManager.class.getSimpleName();
    /**
     * Absolute path set by initialize; getDatabase opens this path, so it stays null until
     * initialize has run.
     */
    private static String dbPath = null;
    /**
     * Connection shared by every caller; set by onCreate and getDatabase, reset to null by close.
     */
    private static SQLiteDatabase database = null;
    /**
     * Stays null before initialize and after close, so getInstance callers must handle null.
     */
    private static SoundEffectDbManager instance = null;

    private SoundEffectDbManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    // Called when the database is created for the first time.
    // This is where the creation of tables takes place.
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // Keeps the helper-supplied connection as the shared one, so getDatabase will not open
            // a second one.
            database = db;
            createTable(db);
        }
    }

    // Called when the database needs to be upgraded.
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.v(logTag, "onUpgrade(), version: " + database.getVersion() + ", " + oldVersion + ", " + newVersion);
        recreate(database, newVersion);
    }

    // Creates all the tables needed for the database.
    private static void createTable(SQLiteDatabase database) throws SQLException {
        if (database != null) {
            database.execSQL("CREATE TABLE IF NOT EXISTS record (_id INTEGER PRIMARY KEY AUTOINCREMENT, r_id INTEGER, p_cate_id INTEGER, p_cate_name TEXT, s_cate_id INTEGER, s_cate_name TEXT, title TEXT, source_url TEXT, new_url TEXT, is_play INTEGER, is_down INTEGER, is_zhan INTEGER, is_cai INTEGER, is_favority INTEGER, date INTEGER);");
            // A file just created by openOrCreateDatabase reports version 0, so it goes through
            // onUpgrade(db, 0, 2): the table is dropped, the version is set to 2 and createTable
            // runs again, this time skipping this branch.
            if (database.getVersion() < 2) {
                // 版本 2 增加了 is_zhan, is_cai 列，旧版本的表会被重建
                if (instance != null) {
                    // initialize assigns instance before calling getDatabase, so the upgrade does
                    // run on the first open.
                    instance.onUpgrade(database, database.getVersion(), 2);
                }
            }
        }
    }

    /* Drops the tables of the database and creates them again.
     * Useful to reformat the database with new table fields.
     */
    private void recreate(SQLiteDatabase database, int version) {
        dropTable(database);
        // The version is set before onCreate so that createTable's version check sees 2 and does
        // not call onUpgrade again.
        database.setVersion(version);
        onCreate(database);
    }

    // Drops all the tables in the database
    private void dropTable(SQLiteDatabase database) {
        if (database != null) {
            database.execSQL("DROP TABLE IF EXISTS record");
        }
    }

    public static SoundEffectDbManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        dbPath = context.getDatabasePath("soundeffect.db").getAbsolutePath();

        File fd = new File(dbPath);
        File fdDir = new File(fd.getParent());
        // The result of mkdirs is not checked; a failure shows up as an error when the file is
        // created below.
        if (!fdDir.isDirectory()) {
            fdDir.mkdirs();
        }

        if (!fd.isFile()) {
            try {
                // Returns without building the helper when the file cannot be created, leaving
                // instance and database null.
                if (!fd.createNewFile()) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e(logTag, "initialize(), createNewFile IOException");
                return; // 忽略后续的工序
            }
        }

        if (instance == null) {
            instance = new SoundEffectDbManager(context, dbPath, null, 2);
        }
        // Opens the connection right away so later getDatabase calls reuse the cached one.
        instance.getDatabase();
    }

    public SQLiteDatabase getDatabase() {
        // Opens lazily once; any failure is logged and leaves database null, so callers receive
        // null rather than an exception.
        if (database == null) {
            try {
                database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                createTable(database);
            } catch (SQLiteException e) {
                database = null;
                Logger.e(logTag, "getDatabase(), SQLiteException");
            } catch (Exception e) {
                database = null;
                Logger.e(logTag, "getDatabase(), Exception");
            }
        }
        return database;
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
        }
        // Clearing instance makes getInstance return null until initialize runs again.
        instance = null;
        database = null;
    }
}
