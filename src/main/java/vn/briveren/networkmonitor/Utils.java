package vn.briveren.networkmonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.utils.SharePref;

public class Utils {

    /** PendingIntent flags of the alarms the receivers schedule and cancelAlarm cancels. */
    public static final int ALARM_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    public Utils() {
    }

    /** A String setting from the default SharedPreferences; def when it is missing. */
    public static String getFromPrefs(Context ctx, String key, String def) {
        String value = SharePref.getStringPreference(ctx, key, def);
        return value == null ? def : value;
    }

    public static void saveToPrefs(Context ctx, String key, String value) {
        SharePref.setStringPreference(ctx, key, value);
    }

    /** Cancels the alarm that broadcasts to receiver with requestCode. */
    public static void cancelAlarm(Context ctx, Class<?> receiver, int requestCode) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(ctx, requestCode, new Intent(ctx, receiver), ALARM_FLAGS));
    }

    /** A copy of the live MainActivity.measurement, so callers may change it. */
    public static Measurement getMeasurement() {
        return new Measurement(MainActivity.measurement);
    }

    // maps: members of the map screens

    /** The end of a line length degrees long from origin along the compass bearing azimuthDeg. */
    public static com.google.android.gms.maps.model.LatLng getSecondPoint(com.google.android.gms.maps.model.LatLng origin, double azimuthDeg, double length) {
        double a = Math.toRadians(azimuthDeg);
        return new com.google.android.gms.maps.model.LatLng(origin.latitude + length * Math.cos(a), origin.longitude + length * Math.sin(a));
    }

    /** A label: text at textSize px in color on a transparent bitmap just large enough for it. */
    public static android.graphics.Bitmap textAsBitmap(String text, float textSize, int color) {
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        float baseline = -paint.ascent();
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f));
        int height = Math.max(1, (int) (baseline + paint.descent() + 0.5f));
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(image).drawText(text, 0, baseline, paint);
        return image;
    }

    /** Web Mercator (EPSG:3857) metres to degrees, as {longitude, latitude}. */
    public static double[] meters2degress(double x, double y) {
        double half = 20037508.34789244;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / half * Math.PI)) - Math.PI / 2);
        return new double[]{x / half * 180, lat};
    }
}
