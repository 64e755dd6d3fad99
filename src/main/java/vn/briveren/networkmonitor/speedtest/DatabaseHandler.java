/*
 * Creates and versions the SQLite file that stores speed-test history in a single table.
 * HistoryDAL opens it through this helper and reads columns by position, so the column order in
 * the CREATE statement is part of its contract.
 */
package vn.briveren.networkmonitor.speedtest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tvnspeedtest_db";
    /**
     * Column order is type, location, time, ping, download, upload; HistoryDAL reads indexes 0 to
     * 5 in this order.
     */
    private static final String SQL_CREATE_TABLE_HISTORY = "CREATE TABLE history(type INTEGER, location TEXT, time INTEGER, ping TEXT, download TEXT, upload TEXT)";

    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        db.execSQL(SQL_CREATE_TABLE_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHandler.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        // Any version change drops every stored history row and recreates the empty table, so
        // raising DATABASE_VERSION clears the history.
        db.execSQL("DROP TABLE IF EXISTS history");
        this.onCreate(db);
    }
}
