/*
 * Static helpers and state shared across the app. One group builds SQL for the measurement tables:
 * each column supplies a name, a Java type that maps to TEXT, REAL or INTEGER, and the version
 * that added it, and both the CREATE column lists and the ALTER TABLE upgrades are derived from
 * these. Another group keeps the live overlay renderers in the static overlays map in step with
 * the overlay settings stored under id-suffixed keys in the default SharedPreferences. The rest
 * read resources, assets, display and camera geometry, connectivity, permissions and ad state.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.resources.MaterialAttributes;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The application context of the measurement part and its column SQL helpers.
 */
public class AppContext {
    /**
     * Must be assigned before AlarmDatabase.getInstance or ApplicationStatusMeasurement.measure
     * runs, because both read it.
     */
    public static Context context;
    /**
     * Set when data collection is turned off; stored data is then kept.
     */
    public static boolean disabled;

    /** The HTTP transport of the Google API clients. */
    public static HttpTransport newHttpTransport() {
        return new HttpTransport();
    }

    /**
     * A null closeable is ignored, and any exception from close, checked or runtime, is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static List<JobInfo> getPendingJobs(JobScheduler scheduler) {
        // A null scheduler gives an empty list, so callers can iterate over the result without a
        // null check.
        return scheduler == null ? new ArrayList<JobInfo>() : scheduler.getAllPendingJobs();
    }

    /**
     * Wall-clock ms, for test timings.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * "NAME TYPE" for each column, comma separated.
     */
    public static String columnDefinitions(SensorType[] columns) {
        // Two columns, a String A and a Long B, give "A TEXT, B INTEGER". No separator comes
        // before the first entry, and an empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (SensorType column : columns) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(column.getName()).append(' ').append(sqlType(column.getType()));
        }
        return sb.toString();
    }

    /**
     * The composite_measurements columns besides the client parameters: the record sources' columns.
     */
    public static String extraColumnDefinitions() {
        // CALL_STATE is appended by hand and is not among extraColumns, so upgradeStatements never
        // adds it.
        return columnDefinitions(extraColumns()) + ", CALL_STATE INTEGER";
    }

    public static List<String> upgradeStatements(int newVersion, int oldVersion, String table) {
        return columnUpgradeStatements(newVersion, oldVersion, table, extraColumns());
    }

    /**
     * Adds the columns that came after oldVersion, up to newVersion.
     */
    public static List<String> columnUpgradeStatements(int newVersion, int oldVersion, String table, SensorType[] columns) {
        List<String> statements = new ArrayList<>();
        for (SensorType column : columns) {
            // A column is added when its version lies in (oldVersion, newVersion]. Going from 3 to
            // 5 adds the columns of versions 4 and 5, in array order; version 3 columns are taken
            // to exist already.
            if (column.getVersion() > oldVersion && column.getVersion() <= newVersion) {
                statements.add("alter table " + table + " add column " + column.getName() + " " + sqlType(column.getType()));
            }
        }
        return statements;
    }

    public static List<String> dataUseUpgradeStatements(int newVersion, int oldVersion, String table) {
        return columnUpgradeStatements(newVersion, oldVersion, table, DataUseColumn.values());
    }

    private static SensorType[] extraColumns() {
        List<SensorType> columns = new ArrayList<>(Arrays.asList(NetworkTypeColumn.values()));
        // SAMPLES is left out of the network columns. The order of the groups below sets the
        // column order in both the CREATE list and the ALTER statements.
        columns.remove(NetworkTypeColumn.SAMPLES);
        for (SensorType[] record : new SensorType[][]{TrafficRecord.TrafficField.values(), ScreenStateSource.ScreenField.values(),
                StandbyBucketProvider.StandbyBucketField.values(), SignalMotionDetector.ConfigKey.values(),
                ProximitySensorFactory.ProximitySensor.values(),
                ReadingColumn.values()}) {
            columns.addAll(Arrays.asList(record));
        }
        return columns.toArray(new SensorType[0]);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        // Float and Double map to REAL; every other type, including Boolean and Long, maps to
        // INTEGER.
        return type == Float.class || type == Double.class ? "REAL" : "INTEGER";
    }

    // Shared helpers of the app: overlays, resources by name, screen and camera geometry, assets,
    // connectivity, permission and ad checks.
    // The overlays of the running encoder by id; null while no encoder has been set up.
    public static SortedMap<Integer, Overlay> overlays;

    // Builds a renderer for every enabled overlay listed in overlays_id_value and returns the live
    // list the encoder draws; later adds and removes show in it.
    public static Collection<Overlay> createOverlays(int width, int height, int framerate, Context ctx) {
        // The renderers of a previous setup are released before the map is replaced.
        if (overlays != null) {
            for (Overlay overlay : overlays.values()) {
                overlay.release();
            }
        }
        // The map is sorted by id, so values() iterates in ascending id order. Each single call on
        // the synchronized map takes its lock, but iterating the returned values view needs a lock
        // on overlays.
        overlays = Collections.synchronizedSortedMap(new TreeMap<Integer, Overlay>());
        String ids = PreferenceManager.getDefaultSharedPreferences(ctx).getString("overlays_id_value", "");
        // The stored value is a comma list such as "0,2,5". An empty string splits into one empty
        // piece, which is skipped, and a non-numeric piece throws NumberFormatException.
        for (String id : ids.split(",")) {
            if (!id.isEmpty()) {
                addOverlay(Integer.parseInt(id), ctx);
            }
        }
        return overlays.values();
    }

    // Adds the renderer for overlay id from its settings, when an encoder is running, the overlay
    // is enabled and has a type.
    public static void addOverlay(int id, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Overlay 0 uses the bare keys; any other id uses the keys with a ".id" suffix, such as
        // overlay_type_value.2.
        String suffix = id != 0 ? "." + id : "";
        String type = prefs.getString("overlay_type_value" + suffix, "none");
        // Does nothing before createOverlays has built the map.
        if (overlays == null || type.equals("none") || !prefs.getBoolean("overlay_edit_value." + id, true)) {
            return;
        }
        String path = prefs.getString(type.equals("image") ? "overlay_image_path_value" + suffix
                : "overlay_web_path_value" + suffix, null);
        List<String> locations = Arrays.asList("top_left", "top_right", "bottom_right", "bottom_left", "center",
                "full_screen");
        // An unknown or missing position makes indexOf return -1, which is clamped to 0
        // (top_left). "center" gives 4.
        int location = Math.max(0, locations.indexOf(prefs.getString("overlay_position_value" + suffix, "top_right")));
        // put returns any renderer already stored under the id, and that renderer is released only
        // after the new one is in place. A non-numeric width or height throws
        // NumberFormatException before the map changes.
        Overlay old = overlays.put(id, new Overlay(ctx.getApplicationContext(), type, path, location,
                Integer.parseInt(prefs.getString("overlay_width_value" + suffix, "100")),
                Integer.parseInt(prefs.getString("overlay_height_value" + suffix, "100")),
                prefs.getBoolean("overlay_is_background_value" + suffix, false)));
        if (old != null) {
            old.release();
        }
    }

    // Releases the renderer of overlay id and removes its stored settings.
    public static void removeOverlay(Context ctx, int id) {
        // The stored settings are cleared even when no overlays map exists.
        if (overlays != null) {
            Overlay overlay = overlays.remove(id);
            if (overlay != null) {
                overlay.release();
            }
        }
        String suffix = id != 0 ? "." + id : "";
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        for (String key : new String[]{"overlay_type_value", "overlay_image_path_value", "overlay_web_path_value",
                "overlay_position_value", "overlay_width_value", "overlay_height_value", "overlay_is_background_value"}) {
            editor.remove(key + suffix);
        }
        editor.remove("overlay_edit_value." + id);
        editor.apply();
    }

    // removeOverlay, and the id leaves the overlays_id_value list.
    public static void deleteOverlay(Context ctx, int id) {
        removeOverlay(ctx, id);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        List<String> ids = new ArrayList<>(Arrays.asList(prefs.getString("overlays_id_value", "").split(",")));
        // Only the first matching entry is removed, and removing "" drops the empty piece that an
        // empty stored value leaves. Deleting id 2 from "1,2,3" gives "1,3".
        ids.remove(String.valueOf(id));
        ids.remove("");
        prefs.edit().putString("overlays_id_value", android.text.TextUtils.join(",", ids)).apply();
    }

    // Degrees to turn the camera image so it shows upright on the current display.
    public static int getCameraRotation(Context ctx, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Converts the display rotation constant to degrees; any other value counts as 0.
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera's image is mirrored, so the sum is turned the other way. Orientation
            // 270 at display 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 at display 0 gives 90. Adding 360 keeps the result
        // non-negative, so orientation 0 at display 270 gives 90.
        return (info.orientation - degrees + 360) % 360;
    }

    // The string resource with that name, or null when there is none.
    public static String getStringByName(Context ctx, String name) {
        // getIdentifier returns 0 when this package has no resource of that name and type.
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id != 0 ? ctx.getString(id) : null;
    }

    // The dimension resource with that name in pixels, 0 when there is none.
    public static float getDimensionByName(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "dimen", ctx.getPackageName());
        return id != 0 ? ctx.getResources().getDimension(id) : 0f;
    }

    // The stored video codec for the current network mode: the RTMP, HTTP, file or general list,
    // hardware or software as set. The defaults are those of the settings screen.
    public static int getVideoFormat(SharedPreferences prefs) {
        // Both defaults are read from the settings screen by reflection. A missing field fails
        // with IllegalStateException, a field of another type fails with ClassCastException, and a
        // non-numeric stored mode throws NumberFormatException.
        int mode = Integer.parseInt(prefs.getString("network_mode_value", (String) settingDefault("defaultMode")));
        boolean hard = prefs.getBoolean("use_hardware_video_encoding_value",
                (Boolean) settingDefault("defaultUseHardwareEncoding"));
        String list = mode == 3 ? "Rtmp" : mode == 4 ? "Http" : mode == 6 ? "File" : "";
        // Hardware encoding in mode 3 gives the key hard_video_format_for_rtmp_value and the
        // default field defaultHardVideoFormatRtmp. Software encoding in any mode other than 3, 4
        // or 6 gives soft_video_format_value and defaultSoftVideoFormat.
        String key = (hard ? "hard" : "soft") + "_video_format" + (list.isEmpty() ? "" : "_for_" + list.toLowerCase())
                + "_value";
        return Integer.parseInt(prefs.getString(key,
                (String) settingDefault("default" + (hard ? "Hard" : "Soft") + "VideoFormat" + list)));
    }

    // A default of the settings screen: a static field of PreferenceActivity, read by name so that
    // these shared helpers compile apart from the settings screens.
    private static Object settingDefault(String field) {
        try {
            // get(null) reads a static field. Checked reflection failures are turned into an
            // unchecked IllegalStateException, so callers need no throws clause.
            return Class.forName("com.cyledex.screenstream.PreferenceActivity").getField(field).get(null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // Display size without system decorations (before Android 4.2).
    public static Point getDisplaySizeLegacy(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    // Full size of the display, including system bars.
    public static Point getRealDisplaySize(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    // Microphone (1) when audio may be recorded, else no audio (0).
    public static String getDefaultAudioSource(Context ctx) {
        return checkRecordAudio(ctx) ? "1" : "0";
    }

    public static boolean checkRecordAudio(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    // Copies the asset folder assetDir, with its sub-folders, to destPath/assetDir.
    public static void extractAssets(Context ctx, String assetDir, String destPath) throws IOException {
        AssetManager assets = ctx.getAssets();
        String[] names = assets.list(assetDir);
        File target = new File(destPath, assetDir);
        // An asset with no listed children is taken as a file and copied; a folder is created and
        // each child goes through the recursive call. Asset folder fonts holding a.ttf ends up as
        // destPath/fonts/a.ttf. An empty folder also lists nothing, so it is opened as a file,
        // which throws IOException.
        if (names == null || names.length == 0) {
            // The parent folder must exist before FileOutputStream can create the file.
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(assetDir); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            return;
        }
        target.mkdirs();
        for (String name : names) {
            extractAssets(ctx, assetDir + "/" + name, destPath);
        }
    }

    public static String readAssetText(Context ctx, String path) {
        try (InputStream in = ctx.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded as UTF-8 only after the whole asset has been read, so a
            // multi-byte character split across buffer reads stays intact. Any IOException gives
            // null.
            return out.toString("UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // Whether a rewarded video is loaded, through the ad framework in use.
    public static boolean isVideoAvailable(Activity activity) {
        // This is checked first, so the ad framework is never queried for a finishing or destroyed
        // activity.
        if (!isActive(activity)) {
            return false;
        }
        // FeatureFlags.rewardedAdFramework selects which ad SDK is queried.
        if (FeatureFlags.rewardedAdFramework == 3) {
            return MobileAds.getRewardedVideoAdInstance(activity).isLoaded();
        }
        return Appodeal.isLoaded(128);
    }

    // The style resource a theme attribute points to; throws when the theme lacks it.
    public static int resolveStyle(Context ctx, int attr, String component) {
        return MaterialAttributes.resolveOrThrow(ctx, attr, component);
    }

    // Today at midnight, UTC.
    public static Calendar getCalendar() {
        // Only the time-of-day fields are cleared, so the date is the current UTC date. At 23:30
        // in a UTC-2 zone (01:30 UTC the next day), the result is the next day's midnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. Neither stream is closed here; callers close
     * them with try-with-resources.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
