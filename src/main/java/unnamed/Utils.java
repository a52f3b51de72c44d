package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

public class Utils {
    public static Context context;

    /**
     * The time and the client columns every stored row starts with.
     */
    public static void fillBaseValues(ContentValues values) {
        values.put("TIME", System.currentTimeMillis());
        values.put(ClientParam.ANDROID_VRS.name(), Build.VERSION.RELEASE);
        values.put(ClientParam.ANDROID_SDK.name(), Build.VERSION.SDK_INT);
        values.put(ClientParam.DB_VRS_CODE.name(), "3048000");
        if (context != null) {
            try {
                values.put(ClientParam.APP_VRS_CODE.name(), context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Puts a value of any column type; null puts SQL NULL.
     */
    public static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else {
            values.put(key, value.toString());
        }
    }
}
