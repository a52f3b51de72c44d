/*
 * Static helpers for drawing, Facebook share dialogs and database rows. They cover a checkerboard
 * shader, share parameter bundles in two key formats, ContentValues puts that dispatch on type,
 * and the common columns every stored row starts with.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Build;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.UUID;

public final class Utils {

    public static PaintBuilder newPaintBuilder() {
        return new PaintBuilder();
    }

    /** A repeating checkerboard of light and dark grey squares of the given size, for drawing under translucent colours. */
    public static Shader createShader(int size) {
        // One tile is 2×size square, so size 8 gives a 16 by 16 bitmap that repeats. A size of 0
        // makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The base is white; light grey fills the top-left and bottom-right quarters to form the
        // checker pattern.
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, size * 2, size * 2, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, size, size, paint);
        canvas.drawRect(size, size, size * 2, size * 2, paint);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /** A share dialog's parameters in the Facebook app's legacy format. */
    public static Bundle createLegacyParameters(UUID callId, ShareContent content, boolean shouldFailOnDataError) {
        // Legacy keys carry this prefix, e.g. "com.facebook.platform.extra.LINK" instead of
        // "LINK"; this format sends no page or hashtag.
        return shareParameters("com.facebook.platform.extra.", content, shouldFailOnDataError);
    }

    /** A share dialog's parameters in the Facebook app's current format. */
    public static Bundle createParameters(UUID callId, ShareContent content, boolean shouldFailOnDataError) {
        Bundle params = shareParameters("", content, shouldFailOnDataError);
        // Only the current format adds PAGE and HASHTAG, and only when they are set.
        if (content.pageId != null) {
            params.putString("PAGE", content.pageId);
        }
        if (content.hashtag != null) {
            params.putString("HASHTAG", content.hashtag);
        }
        return params;
    }

    private static Bundle shareParameters(String prefix, ShareContent content, boolean shouldFailOnDataError) {
        Bundle params = new Bundle();
        // The failure flag is always put; every other key appears only when its content field is
        // set.
        params.putBoolean(prefix + "DATA_FAILURES_FATAL", shouldFailOnDataError);
        if (content.contentUrl != null) {
            params.putString(prefix + "LINK", content.contentUrl.toString());
        }
        // peopleIds must be non-null because isEmpty is called on it. It is copied into an
        // ArrayList because the Bundle method takes one.
        if (!content.peopleIds.isEmpty()) {
            params.putStringArrayList(prefix + "FRIENDS", new ArrayList<>(content.peopleIds));
        }
        if (content.placeId != null) {
            params.putString(prefix + "PLACE", content.placeId);
        }
        if (content.ref != null) {
            params.putString(prefix + "REF", content.ref);
        }
        return params;
    }

    /**
     * Puts a value of any column type; null puts SQL NULL.
     */
    public static void putValue(ContentValues values, String key, Object value) {
        // The checks run in order; anything unmatched, such as a Short or a String, is stored as
        // its toString text, so Short 3 becomes "3".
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

    /**
     * The time and the client columns every stored row starts with.
     */
    public static void fillBaseValues(ContentValues values) {
        // Wall-clock time in milliseconds.
        values.put("TIME", System.currentTimeMillis());
        values.put(ClientParam.ANDROID_VRS.name(), Build.VERSION.RELEASE);
        values.put(ClientParam.ANDROID_SDK.name(), Build.VERSION.SDK_INT);
        // A fixed value, stored as text.
        values.put(ClientParam.DB_VRS_CODE.name(), "3048000");
        // Without an application context the app version column is left out; a failed package
        // lookup also just leaves it out.
        if (AppContext.context != null) {
            try {
                values.put(ClientParam.APP_VRS_CODE.name(), AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionName);
            } catch (Exception ignored) {
            }
        }
    }
}
