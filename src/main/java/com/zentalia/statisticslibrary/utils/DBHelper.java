/*
 * Gives the library one shared SQLite database, "statistic.db" at version 4. It is opened on the
 * first getDatabase call and reused after that. Every getDatabase call also runs the five CREATE
 * TABLE IF NOT EXISTS statements from SQLUtil, so a missing table reappears on the next call. An
 * upgrade leaves existing tables untouched. A downgrade drops and recreates all five tables,
 * discarding their rows.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private final String tag = "DBHelper";
    /**
     * Static, so every caller in the process shares this one open connection.
     */
    private static SQLiteDatabase database;
    private static final String databaseName = "statistic.db";
    private static final int databaseVersion = 4;
    private static DBHelper instance;


    private DBHelper(Context context){
        super(context,databaseName,null,databaseVersion);
    }

    public static SQLiteDatabase getDatabase(Context context){
        // The Context of the first call creates the helper; contexts passed on later calls are not
        // used.
        if(instance == null){
            instance = new DBHelper(context);
            // getWritableDatabase creates or opens the file and runs onCreate, onUpgrade or
            // onDowngrade as the stored version requires.
            database = instance.getWritableDatabase();
        }
        // This runs on every call, not only the first; the statements are idempotent because of IF
        // NOT EXISTS.
        initTables(database);
        return database;
    }

    private static void initTables(SQLiteDatabase database){
        database.execSQL(SQLUtil.createStatisticsTable);
        database.execSQL(SQLUtil.createUploadTable);
        database.execSQL(SQLUtil.createModelTable);
        database.execSQL(SQLUtil.createDeviceInfoTable);
        database.execSQL(SQLUtil.createModelDirectTable);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    private void createTables(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL(SQLUtil.createStatisticsTable);
        sqLiteDatabase.execSQL(SQLUtil.createUploadTable);
        sqLiteDatabase.execSQL(SQLUtil.createModelTable);
        sqLiteDatabase.execSQL(SQLUtil.createDeviceInfoTable);
        sqLiteDatabase.execSQL(SQLUtil.createModelDirectTable);
    }

    private void dropTables(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL(SQLUtil.dropStatisticsTable);
        sqLiteDatabase.execSQL(SQLUtil.dropUploadTable);
        sqLiteDatabase.execSQL(SQLUtil.dropModelTable);
        sqLiteDatabase.execSQL(SQLUtil.dropDeviceInfoTable);
        sqLiteDatabase.execSQL(SQLUtil.dropModelDirectTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping comes first so that the create statements, which skip existing tables, build
        // fresh empty ones.
        dropTables(db);
        createTables(db);
    }
}
