/*
 * Reads and writes the history table created by DatabaseHandler. Each public method opens the
 * database, does its work and closes both the database and the helper, so callers never hold a
 * connection between calls. Failures are caught and turned into sentinel returns instead of being
 * thrown.
 */
package vn.briveren.networkmonitor.speedtest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class HistoryDAL {

    private SQLiteDatabase database;
    private DatabaseHandler dbHelper;

    public HistoryDAL(Context context) {
        dbHelper = new DatabaseHandler(context);
    }

    public void openDB() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper as well is harmless to later calls, because the next openDB reopens it
     * through getWritableDatabase.
     */
    public void closeDB() {
        if (database != null) {
            database.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Returns the new row id on success, -1 if SQLiteDatabase.insert fails, -2 if any exception is
     * caught, and 0 if no database was obtained.
     */
    public long addHistory(HistoryEntity info) {
        long id = 0;
        try {
            openDB();
            if (database != null) {
                ContentValues cv = new ContentValues();
                cv.put("type", info.getType());
                cv.put("location", info.getLocation());
                cv.put("time", info.getTime());
                cv.put("ping", info.getPing());
                cv.put("download", info.getDownload());
                cv.put("upload", info.getUpload());

                id = database.insert("history", null, cv);
            }
            closeDB();
        } catch (Exception ex) {
            ex.printStackTrace();
            id = -2;
        }
        return id;
    }

    public ArrayList<HistoryEntity> getTop10History() {
        ArrayList<HistoryEntity> res = new ArrayList<HistoryEntity>();
        try {
            openDB();
            if (database != null) {
                // Newest first by the stored time, and at most 10 rows; an empty table gives an
                // empty list.
                String query = "SELECT * FROM history ORDER BY time DESC LIMIT 10";
                Cursor cursor = database.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        HistoryEntity info = new HistoryEntity();
                        // Reads by column index, which matches SELECT * only while the CREATE
                        // TABLE column order stays type, location, time, ping, download, upload.
                        info.setType(cursor.getInt(0));
                        info.setLocation(cursor.getString(1));
                        info.setTime(cursor.getLong(2));
                        info.setPing(cursor.getString(3));
                        info.setDownload(cursor.getString(4));
                        info.setUpload(cursor.getString(5));

                        res.add(info);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            closeDB();

            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Callers must expect null here, which is distinct from the empty list returned when
            // there are no rows.
            return null;
        }
    }

}
