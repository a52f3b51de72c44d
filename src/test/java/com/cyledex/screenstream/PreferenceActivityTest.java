/*
 * Exercises the settings screens, where PreferenceFragment shows either a tree of sections or one
 * section whose options appear or disappear with the current mode or switch. A real
 * ScreenStreamService is created before each test and bound through the shadow application, so the
 * screens act on a live service. Values that would reach the streaming pipeline are read from the
 * shadow service's pipeline() by reflection. Sections open through the "settings" and "fragment"
 * extras, and the static service and change flag are reset after each test. The config runs with a
 * plain Application and a tall screen.
 */
package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.preference.SwitchClickPreference;
import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.utils.filedirectorychooser.FileDirectoryActivity;

import org.freedesktop.gstreamer.ShadowScreenStreamService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.lang.reflect.Method;
import java.util.Map;

import unnamed.AppContext;
import unnamed.FileDirectoryFragment;
import unnamed.Overlay;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h3000dp")
public class PreferenceActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    SharedPreferences prefs;
    ScreenStreamService service;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The custom RTMP service is chosen before the service is built, so the service starts
        // with it.
        prefs.edit().putString("rtmp_stream_value", "custom").apply();
        service = Robolectric.buildService(ScreenStreamService.class).create().get();
        // Any bindService for this component gets this instance's binder, so the screens control
        // the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenStreamService.class), service.onBind(new Intent()));
    }

    @After
    public void unbind() {
        // PreferenceFragment keeps the service in a static field, which would otherwise reach the
        // next test.
        PreferenceFragment.service = null;
        PreferenceActivity.preferencesChanged = false;
    }

    PreferenceActivity open(String settings) {
        Intent intent = new Intent(app, PreferenceActivity.class);
        if (settings != null) {
            intent.putExtra("settings", settings).putExtra("fragment", PreferenceFragment.class.getName());
        }
        // setup() runs the activity through create, start and resume; idling then runs posted work
        // such as fragment commits.
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static PreferenceFragment screen(PreferenceActivity activity) {
        // The current screen is whichever fragment now fills the content view.
        return (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static boolean shown(androidx.preference.PreferenceFragmentCompat f, String key) {
        // An option counts as shown only when it is in the hierarchy, so hidden options must be
        // removed, not just made invisible.
        return f.findPreference(key) != null;
    }

    Map<String, Object> pipeline() throws Exception {
        Object shadow = Shadow.extract(service);
        // pipeline() on the shadow is not public, so it is called by reflection; its settings
        // field is then read as a map.
        Method m = ShadowScreenStreamService.class.getDeclaredMethod("pipeline");
        m.setAccessible(true);
        Object pipeline = m.invoke(shadow);
        return (Map<String, Object>) pipeline.getClass().getField("settings").get(pipeline);
    }

    // Opens the chooser request the screen made, picks path there and hands the result back.
    static void choose(PreferenceActivity activity, String path) {
        // The screen's pending request must target the file and folder chooser.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileDirectoryActivity.class.getName(), request.getComponent().getClassName());
        FileDirectoryActivity chooser = Robolectric.buildActivity(FileDirectoryActivity.class,
                new Intent(request).putExtra("extra_initial_path", path)).setup().get();
        ((android.view.ViewGroup) chooser.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(1).performClick();
        // The result goes back with the original request, so the screen's result handling matches
        // it.
        shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    // The tree lists its sections, extras hide some, a header opens its section, and the
    // "settings" extra opens one section directly.
    @Test
    public void treeOpensWithSectionsHiddenByExtras() {
        Intent intent = new Intent(app, PreferenceActivity.class)
                .putExtra(PreferenceActivity.showChatSettingsParam, false)
                .putExtra(PreferenceActivity.showCameraSettingsParam, false);
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
        PreferenceFragment tree = screen(activity);
        assertFalse(shown(tree, "chat"));
        assertFalse(shown(tree, "camera"));
        for (String key : new String[]{"network", "video", "audio", "stream_control", "overlays", "about", "other_apps"}) {
            assertTrue(key, shown(tree, key));
        }
        // Clicking a header replaces the tree with that section; pending transactions run so
        // screen() sees the new fragment.
        tree.findPreference("video").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("video", screen(activity).settingsName);
        assertTrue(shown(screen(activity), "framerate_value"));

        // A section name passed as an extra opens that section without going through the tree.
        assertTrue(shown(screen(open("camera")), "allow_camera_value"));
    }

    // Only the current mode's options show; port, recording folder and the rest are kept
    // and reach the running service.
    @Test
    public void networkShowsTheModesOptions() throws Exception {
        PreferenceActivity activity = open("network");
        PreferenceFragment f = screen(activity);
        // Values 1 to 6 are the network modes; each setValue changes which options stay in the
        // hierarchy.
        ListPreference mode = f.findPreference("network_mode_value");
        mode.setValue("1");
        assertTrue(shown(f, "tcp_stream_format_value") && shown(f, "server_port_value"));
        assertFalse(shown(f, "authenticate_value") || shown(f, "file_recording_path_value") || shown(f, "start_countdown_value"));
        mode.setValue("2");
        assertTrue(shown(f, "authenticate_value") && shown(f, "stream_multicast_value"));
        assertFalse(shown(f, "tcp_stream_format_value") || shown(f, "auth_user_value"));
        ((TwoStatePreference) f.findPreference("authenticate_value")).setChecked(true);
        assertTrue(shown(f, "auth_user_value") && shown(f, "auth_pass_value"));
        mode.setValue("3");
        assertFalse(shown(f, "server_port_value") || shown(f, "stream_multicast_value"));
        assertTrue(shown(f, "custom_rtmp_stream_url_value") && shown(f, "custom_rtmp_stream_key_value") && shown(f, "start_countdown_value"));
        mode.setValue("4");
        assertTrue(shown(f, "use_browser_html5_method_value") && shown(f, "use_usb_value") && shown(f, "server_port_value"));
        assertFalse(shown(f, "custom_rtmp_stream_url_value") || shown(f, "authenticate_value"));
        mode.setValue("5");
        assertFalse(shown(f, "use_browser_html5_method_value") || shown(f, "use_usb_value"));
        mode.setValue("6");
        assertTrue(shown(f, "file_recording_path_value") && shown(f, "file_recording_format_value") && shown(f, "stop_with_screen_lock_value"));
        assertFalse(shown(f, "server_port_value"));

        String folder = tmp.newFolder("rec").getAbsolutePath();
        f.findPreference("file_recording_path_value").performClick();
        // The chosen folder is stored and also shown as the option's summary.
        choose(activity, folder);
        assertEquals(folder, prefs.getString("file_recording_path_value", null));
        assertEquals(folder, f.findPreference("file_recording_path_value").getSummary().toString());
        ((ListPreference) f.findPreference("start_countdown_value")).setValue("5");
        ((TwoStatePreference) f.findPreference("stop_with_screen_lock_value")).setChecked(true);
        // Edits made on the screen raise the static change flag.
        assertTrue(PreferenceActivity.preferencesChanged);

        mode.setValue("1");
        // With the service marked as streaming, port changes are passed on to the pipeline.
        service.streaming = true;
        EditTextPreference port = f.findPreference("server_port_value");
        // Text that is not a number is not stored as given; the preference ends up holding the
        // default port.
        port.setText("80x");
        assertEquals(PreferenceActivity.defaultServerPort, prefs.getString("server_port_value", null));
        port.setText("9000");
        // A valid port reaches the pipeline as an integer, and the folder chosen earlier in mode 6
        // is in the same settings.
        assertEquals(9000, pipeline().get("port"));
        assertEquals(folder, pipeline().get("recordingPath"));
    }

    // The network section left before the Twitch ingest list arrives: the late list finds no screen to update.
    @Test
    public void networkSectionLeftBeforeTheIngestListArrives() throws Exception {
        prefs.edit().putString("network_mode_value", "3").apply();
        unnamed.TwitchApiServer twitch = new unnamed.TwitchApiServer();
        System.setProperty("twitch.api.url", twitch.url());
        try {
            // With no cached ingest list, choosing Twitch starts a fetch from the fake server.
            unnamed.TwitchApiHelper.ingestsJson = null;
            PreferenceActivity activity = open(null);
            screen(activity).findPreference("network").performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            ((ListPreference) screen(activity).findPreference("rtmp_stream_value")).setValue("twitch");
            assertTrue(shown(screen(activity), "twitch_rtmp_stream_url_value"));
            // Going back leaves the network section before the list arrives.
            activity.getSupportFragmentManager().popBackStackImmediate();
            // Up to 400 rounds of 25 ms, 10 s in all, for the list; the extra 200 ms and the idle
            // let the screen's callback run.
            for (int i = 0; i < 400 && unnamed.TwitchApiHelper.ingestsJson == null; i++) {
                Thread.sleep(25);
            }
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            // The tree has no settingsName, so null shows the tree is still on screen and the late
            // list did not act on it.
            assertNull(screen(activity).settingsName);
        } finally {
            twitch.stop();
            System.clearProperty("twitch.api.url");
        }
    }

    // Another RTMP service chosen (custom before) shows its own title and entries.
    @Test
    public void rtmpServiceChoiceShowsItsEntries() {
        prefs.edit().putString("network_mode_value", "3").apply();
        PreferenceFragment f = screen(open("network"));
        ((ListPreference) f.findPreference("rtmp_stream_value")).setValue("youtube");
        // The title gains the chosen service's name after a colon.
        assertEquals(app.getString(R.string.title_rtmp_stream_value_preference) + ": YouTube", f.findPreference("rtmp_stream_value").getTitle().toString());
        assertTrue(shown(f, "use_youtube_sign_in"));
        assertFalse(shown(f, "custom_rtmp_stream_url_value"));
    }

    // Opening a section stores no default but the code's: HTTP mode, and camera and controls off when unpaid.
    @Test
    public void sectionsStoreTheCodesDefaults() {
        // Each section is opened only to store its defaults.
        open("network");
        open("camera");
        open("stream_control");
        // Fallbacks opposite to the expected values make each check fail when the key was never
        // stored.
        assertEquals("4", prefs.getString("network_mode_value", null));
        assertFalse(prefs.getBoolean("allow_camera_value", true));
        assertFalse(prefs.getBoolean("allow_stream_control_value", true));
    }

    // Format lists trimmed to what the device encodes, one bitrate control for the format,
    // frame-rate cap, resolution list, force landscape per mode, live bitrate to the encoder.
    @Test
    public void videoOffersWhatTheDeviceEncodes() {
        // Mode 3 shows only the RTMP format list.
        prefs.edit().putString("network_mode_value", "3").apply();
        PreferenceFragment f = screen(open("video"));
        assertFalse(shown(f, "hard_video_format_value") || shown(f, "soft_video_format_for_rtmp_value"));
        ListPreference rtmp = f.findPreference("hard_video_format_for_rtmp_value");
        // Trimmed to what the emulated device encodes, one entry remains, "11", and it is chosen.
        assertEquals(1, rtmp.getEntryValues().length);
        assertEquals("11", rtmp.getValue());
        // The bitrate key names the codec and the mode, so only h264 for mode 3 is shown.
        assertTrue(shown(f, "bitrate_h264_hard_3_value"));
        assertFalse(shown(f, "bitrate_mpeg4_hard_3_value") || shown(f, "quality_value") || shown(f, "video_effect_value"));
        assertEquals(2, f.hardVideoFormatFilePref.getEntryValues().length);
        assertTrue(shown(f, "force_landscape_value_3") && shown(f, "use_adaptive_bitrate_value"));
        assertFalse(shown(f, "force_landscape_value_1") || shown(f, "auto_rotate_value"));
        ((TwoStatePreference) f.findPreference("force_landscape_value_3")).setChecked(false);
        assertTrue(shown(f, "auto_rotate_value"));
        CharSequence[] sizes = ((ListPreference) f.findPreference("resolution_scale_value")).getEntryValues();
        // The largest offered resolution is never above the display's shorter side.
        assertTrue(Integer.parseInt(sizes[sizes.length - 1].toString()) <= Math.min(
                app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels));

        // With the service on codec 11, the h264 bar applies live: 4096 becomes 4096 × 1024 =
        // 4194304 on the service.
        service.videoCodec = 11;
        ((com.cyledex.screenstream.preference.SeekBarPreference) f.findPreference("bitrate_h264_hard_3_value")).setValue(4096);
        assertEquals(4096 * 1024, service.videoBitrate);
        assertEquals(60, ((com.cyledex.screenstream.preference.SeekBarPreference) f.findPreference("framerate_value")).getMax());
    }

    // The source decides the bitrate, volume, file and address entries; volume goes live to
    // the pipeline; the file entry opens the audio file list.
    @Test
    public void audioFollowsTheSource() throws Exception {
        PreferenceActivity activity = open("audio");
        PreferenceFragment f = screen(activity);
        ListPreference source = f.findPreference("audio_source_value");
        // Source 1 shows microphone bitrate and volume only; 3 adds the file, mixed bitrate and
        // file volume while keeping microphone volume; 4 uses an address and its volume.
        source.setValue("1");
        assertTrue(shown(f, "bitrate_microphone_audio_value") && shown(f, "volume_microphone_audio_value"));
        assertFalse(shown(f, "audio_source_file_value") || shown(f, "audio_source_uri_value"));
        source.setValue("3");
        assertTrue(shown(f, "audio_source_file_value") && shown(f, "bitrate_uri_mixed_audio_value")
                && shown(f, "volume_file_audio_value") && shown(f, "volume_microphone_audio_value"));
        assertFalse(shown(f, "bitrate_microphone_audio_value"));
        source.setValue("4");
        assertTrue(shown(f, "audio_source_uri_value") && shown(f, "volume_uri_audio_value"));
        assertFalse(shown(f, "audio_source_file_value") || shown(f, "volume_microphone_audio_value"));
        ((com.cyledex.screenstream.preference.SeekBarPreference) f.findPreference("volume_uri_audio_value")).setValue(40);
        // A volume of 40 on the address source gives 4 and 40 as the pipeline's two volume values.
        assertEquals(4, pipeline().get("volumeLeft"));
        assertEquals(40, pipeline().get("volumeRight"));

        source.setValue("2");
        // Storage permissions are granted first, so the click opens the audio file list instead of
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        f.findPreference("audio_source_file_value").performClick();
        assertEquals(AudioFileSourceListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // Each switch shows or hides its section's options and acts on the running service.
    @Test
    public void chatControlsAndCameraSwitches() {
        PreferenceFragment chat = screen(open("chat"));
        ((TwoStatePreference) chat.findPreference("enable_chat_value")).setChecked(false);
        assertFalse(shown(chat, "chat_location_value") || shown(chat, "chat_width_value"));
        ((TwoStatePreference) chat.findPreference("enable_chat_value")).setChecked(true);
        assertTrue(shown(chat, "chat_location_value") && shown(chat, "chat_text_size_value") && shown(chat, "chat_height_value"));

        PreferenceFragment controls = screen(open("stream_control"));
        ((TwoStatePreference) controls.findPreference("allow_stream_control_value")).setChecked(false);
        assertFalse(shown(controls, "stream_control_transparency_value") || shown(controls, "stream_control_location_value"));
        // Turning the floating controls off removes the service's controls window at once.
        assertNull(service.controlsView);
        ((TwoStatePreference) controls.findPreference("allow_stream_control_value")).setChecked(true);
        assertTrue(shown(controls, "stream_control_location_value"));

        PreferenceFragment camera = screen(open("camera"));
        ((TwoStatePreference) camera.findPreference("allow_camera_value")).setChecked(false);
        assertFalse(shown(camera, "camera_facing_value") || shown(camera, "camera_effect_value"));
        ((TwoStatePreference) camera.findPreference("allow_camera_value")).setChecked(true);
        assertTrue(shown(camera, "camera_facing_value") && shown(camera, "camera_location_value") && shown(camera, "camera_effect_value"));
    }

    // The list rebuilds from overlays_id_value; "add" opens the editor for the next id, whose
    // type, image (through the chooser), position, size and background reach the live renderer; the
    // web type replaces it; delete removes it all.
    @Test
    public void overlaysListAddEditAndDelete() throws Exception {
        // Two overlays with ids 1 and 3, the first one a web page.
        prefs.edit().putString("overlays_id_value", "1,3").putString("overlay_type_value.1", "web")
                .putString("overlay_web_path_value.1", "http://localhost/chat").apply();
        // Builds the renderer's overlays from these preferences at 1280 × 720, 30.
        AppContext.createOverlays(1280, 720, 30, app);
        PreferenceActivity activity = open("overlay");
        PreferenceFragment f = screen(activity);
        SwitchClickPreference first = f.findPreference("overlay_edit_value.1");
        assertEquals("http://localhost/chat", first.getSummary().toString());
        assertEquals(app.getString(R.string.overlay_type_web), first.getTitle().toString());
        assertTrue(shown(f, "overlay_edit_value.3"));
        // With ids 1 and 3 present, the add entry's order is 4 and the editor it opens is for
        // overlay 4.
        assertEquals(4, f.findPreference("overlay_add_value").getOrder());
        f.findPreference("overlay_add_value").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        OverlayEditPreferenceFragment editor = (OverlayEditPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(4, editor.overlayNumber);

        ((ListPreference) editor.findPreference("overlay_type_value.4")).setValue("image");
        assertEquals("1,3,4", prefs.getString("overlays_id_value", null));
        Overlay overlay = AppContext.overlays.get(4);
        assertEquals("image", overlay.type);
        assertFalse(shown(editor, "overlay_web_path_value.4"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findPreference("overlay_image_path_value.4").performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser request limits files to formats including .png.
        assertTrue(Arrays.asList(request.getStringArrayExtra("extra_format")).contains(".png"));
        File image = tmp.newFile("logo.png");
        FileDirectoryActivity chooser = Robolectric.buildActivity(FileDirectoryActivity.class,
                request.putExtra("extra_initial_path", tmp.getRoot().getAbsolutePath())).setup().get();
        ((FileDirectoryFragment) chooser.getSupportFragmentManager().getFragments().get(0)).open(image);
        shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(image.getAbsolutePath(), prefs.getString("overlay_image_path_value.4", null));
        assertEquals(image.getAbsolutePath(), overlay.path);
        ((ListPreference) editor.findPreference("overlay_position_value.4")).setValue("bottom_left");
        ((ListPreference) editor.findPreference("overlay_width_value.4")).setValue("50");
        assertEquals(app.getString(R.string.title_image_overlay_width_value_preference) + ": 50%",
                editor.findPreference("overlay_width_value.4").getSummary().toString());
        ((ListPreference) editor.findPreference("overlay_height_value.4")).setValue("25");
        ((TwoStatePreference) editor.findPreference("overlay_is_background_value.4")).setChecked(true);
        // Position bottom_left is stored on the overlay as location 3; the width and height
        // percentages pass through unchanged.
        assertEquals(3, overlay.location);
        assertEquals(50, overlay.width);
        assertEquals(25, overlay.height);
        assertTrue(overlay.background);

        ((ListPreference) editor.findPreference("overlay_type_value.4")).setValue("web");
        // Changing the type releases the old overlay object; a new web overlay takes its place
        // under id 4.
        assertTrue(overlay.released);
        ((EditTextPreference) editor.findPreference("overlay_web_path_value.4")).setText("http://localhost:8080/page");
        ShadowLooper.idleMainLooper();
        assertEquals("web", AppContext.overlays.get(4).type);
        assertEquals("http://localhost:8080/page", AppContext.overlays.get(4).path);

        // The delete menu item removes the id from the list, the overlay from the renderer and its
        // keys from preferences, then returns to the list.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertEquals("1,3", prefs.getString("overlays_id_value", null));
        assertFalse(AppContext.overlays.containsKey(4));
        assertFalse(prefs.contains("overlay_type_value.4"));
        assertFalse(shown(screen(activity), "overlay_edit_value.4"));
        assertTrue(shown(screen(activity), "overlay_edit_value.3"));
    }

    // The menu's confirm dialog removes the settings, per-service URL/key, per-mode keys
    // and every overlay.
    @Test
    public void resetRemovesAllSettings() {
        // The keys cover a plain setting, a per-service key, a per-mode key and an overlay's keys.
        prefs.edit().putString("server_port_value", "9000").putString("custom_rtmp_stream_key_value", "k")
                .putBoolean("force_landscape_value_3", false).putString("overlays_id_value", "2")
                .putString("overlay_type_value.2", "image").putString("overlay_position_value", "center").apply();
        PreferenceActivity activity = open(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reset_prefs));
        // The confirm dialog comes from the support library, so it is cast to that AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        for (String key : new String[]{"server_port_value", "custom_rtmp_stream_key_value", "force_landscape_value_3",
                "overlays_id_value", "overlay_type_value.2", "overlay_position_value"}) {
            assertFalse(key, prefs.contains(key));
        }
    }

    // Version dialog, licences, web pages and the store pages of the other apps.
    @Test
    public void aboutAndOtherApps() {
        PreferenceActivity activity = open("about");
        PreferenceFragment f = screen(activity);
        f.findPreference("about_value").performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        // The about dialog's message carries the forum address.
        assertTrue(((android.widget.TextView) about.findViewById(android.R.id.message)).getText().toString()
                .contains("vendor.example/mirroring/forum.html"));
        f.findPreference("soft_licenses_value").performClick();
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) licences.findViewById(android.R.id.message)).getText().toString().contains("Apache License 2.0"));
        f.findPreference("forum_value").performClick();
        // Web pages open in the app's own WebViewActivity with the address as data.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://vendor.example/mirroring/forum.html", page.getDataString());

        PreferenceActivity apps = open("other_apps");
        screen(apps).findPreference("app_link_voicefx_value").performClick();
        // The store intent is started from the application, not from the activity.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.cyledex.voicefx", store.getDataString());
    }

    static void type(com.cyledex.screenstream.preference.SeekBarPreference pref, String text) {
        // The edit button opens a framework AlertDialog, not the support library one, whose view
        // is the text field.
        pref.editButton.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // The edit button next to a bar sets the typed number, capped at the maximum; other
    // text changes nothing.
    @Test
    public void seekBarEditButtonSetsTypedValue() {
        // Source 1 makes the microphone volume bar part of the audio section.
        prefs.edit().putString("audio_source_value", "1").apply();
        com.cyledex.screenstream.preference.SeekBarPreference volume = screen(open("audio")).findPreference("volume_microphone_audio_value");
        type(volume, "150");
        assertEquals(150, prefs.getInt("volume_microphone_audio_value", 0));
        // 900 is above the bar's maximum and is capped at 200; text that is not a number leaves
        // the value at 200.
        type(volume, "900");
        assertEquals(200, volume.getValue());
        type(volume, "loud");
        assertEquals(200, volume.getValue());
    }
}
