/*
 * Keeps one SQLite table, measurement, with an autoincrement _id and one TEXT column per name in
 * COLUMNS. Rows convert to and from Measurement through a Gson JSON tree, so each column pairs
 * with the field of the same JSON name. Every caller shares the single instance returned by
 * getINSTANCE.
 */
package vn.briveren.networkmonitor.sqllitehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import vn.briveren.networkmonitor.object.Measurement;

/**
 * Stores Measurement snapshots (logged points and voice-call events), one column per property.
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "networkmonitor_db";
    private static final int DATABASE_VERSION = 1;
    /** The Measurement field names, which Gson uses as the JSON names too. */
    private static final String[] COLUMNS = {"mcc", "mnc", "timestamp", "network_mode", "network_type", "lac", "cellid",
            "node", "nw_level", "qual", "snr", "testdlbitrate", "dl_bitrate", "testulbitrate", "ul_bitrate", "speed",
            "latitude", "longitude", "locationsource", "imei", "event", "callDuration", "bmk"};

    /**
     * Created lazily under the class lock in getINSTANCE. It holds the application context, so no
     * activity is kept alive.
     */
    private static DBAdapter INSTANCE;
    private final Gson gson = new Gson();

    private DBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBAdapter getINSTANCE(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DBAdapter(context.getApplicationContext());
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds "CREATE TABLE measurement(_id INTEGER PRIMARY KEY AUTOINCREMENT, mcc TEXT, mnc
        // TEXT, … bmk TEXT)". The join puts " TEXT, " between names, and the trailing " TEXT"
        // types the last one.
        db.execSQL("CREATE TABLE measurement(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored row before recreating the table.
        db.execSQL("DROP TABLE IF EXISTS measurement");
        onCreate(db);
    }

    /** Returns the new row id, or -1 when the insert fails. */
    public long addMeasurement(Measurement measurement) {
        try {
            JsonObject json = gson.toJsonTree(measurement).getAsJsonObject();
            ContentValues cv = new ContentValues();
            for (String column : COLUMNS) {
                // A field missing from the tree is stored as SQL NULL. A number is stored as its
                // text, for example bmk 0 becomes "0".
                JsonElement value = json.get(column);
                cv.put(column, value == null ? null : value.getAsString());
            }
            // insert returns -1 itself when the row is rejected. Exceptions raised while building
            // the row are caught below.
            return getWritableDatabase().insert("measurement", null, cv);
        } catch (Exception ex) {
            Log.d("DBAdapter", "addMeasurement: " + ex);
            return -1;
        }
    }

    /** The newest limit rows that have coordinates, newest first; empty on error. */
    public ArrayList<Measurement> getMeasurements(int limit) {
        ArrayList<Measurement> res = new ArrayList<>();
        // Skips rows whose latitude or longitude is "-" or empty. A NULL coordinate makes NOT IN
        // yield NULL, so those rows are skipped as well.
        try (Cursor cursor = getReadableDatabase().query("measurement", COLUMNS,
                "latitude NOT IN (?, ?) AND longitude NOT IN (?, ?)", new String[]{"-", "", "-", ""},
                null, null, "_id DESC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                JsonObject json = new JsonObject();
                for (int i = 0; i < COLUMNS.length; i++) {
                    // The cursor returns columns in COLUMNS order, so index i is COLUMNS[i]. A
                    // NULL cell is added as a JSON null.
                    json.addProperty(COLUMNS[i], cursor.getString(i));
                }
                // If Gson cannot convert a stored text to a field's type, it throws. That ends the
                // loop, and the method returns the rows read so far.
                res.add(gson.fromJson(json, Measurement.class));
            }
        } catch (Exception ex) {
            Log.d("DBAdapter", "getMeasurements: " + ex);
        }
        return res;
    }
}
