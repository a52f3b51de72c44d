/*
 * Hosts the app's preference screens and clears stored settings. Screens are swapped into the
 * content view as fragments. onCreate shows either the root PreferenceFragment or, when the
 * launching intent has a "settings" extra, the fragment class named by its "fragment" extra.
 * Nested screens arrive through onPreferenceStartFragment, and both routes end in startFragment.
 * The options menu offers a reset dialog, and resetPreferences removes a long list of stored keys
 * along with any overlays whose ids were saved. The static fields are process-wide state that
 * other classes read and write directly.
 */
package com.cyledex.screenstream;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import io.vallelin.locs.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ResetPrefsClickListener;
import unnamed.ResetPrefsShowListener;
import unnamed.MessageBuilder;
import unnamed.AppContext;

/**
 * Implements the start-fragment callback so a preference that names a fragment opens that screen
 * inside this activity.
 */
public class PreferenceActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Names of intent extras, each prefixed with the package name.
     */
    public static String showChatSettingsParam = "com.cyledex.screenstream.SHOW_CHAT_SETTINGS_PARAM";
    public static String showStreamControlsSettingsParam = "com.cyledex.screenstream.SHOW_STREAM_CONTROLS_SETTINGS_PARAM";
    public static String showCameraSettingsParam = "com.cyledex.screenstream.SHOW_CAMERA_SETTINGS_PARAM";
    public static String showOverlaysSettingsParam = "com.cyledex.screenstream.SHOW_OVERLAYS_SETTINGS_PARAM";
    /**
     * Process-wide flags. As statics they outlive any one activity instance but reset when the
     * process restarts, and nothing in this class sets them.
     */
    public static boolean preferencesChanged;
    public static String defaultFragmentName;
    /**
     * Kept as strings, unlike the int bitrate defaults further down, so callers have to parse
     * them.
     */
    public static String defaultFrameRate = "4";
    public static String defaultBitrate = "5000";

    public static String defaultRtmpUrl = "rtmp://live-sfo.twitch.tv/app";
    public static boolean preferencesLoaded;

    /**
     * Key-name holders that start null; nothing in this class assigns them, so they stay null
     * until set from outside.
     */
    public static String cameraLocationKey;
    public static String cameraFacingKey;
    public static String screenDrawingPenColorKey;
    public static String appsToShowModeKey;
    public static String allowCameraKey;
    public static String customizeYoutubeMenuKey;
    public static String customizeTwitchMenuKey;
    public static String customizeFacebookMenuKey;

    /**
     * Built once, when the class loads, from the external storage root plus "/recordings".
     * recordingsDirectoryCreated starts false and is never set here.
     */
    public static String recordingsDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recordings";
    public static boolean recordingsDirectoryCreated = false;

    public static int defaultBitrateMpeg4Soft = 2048;
    public static int defaultBitrateMpeg4Hard = 2048;
    public static int defaultBitrateMpeg4Hard2 = 2048;
    public static int defaultBitrateMpeg4Hard3 = 2048;
    public static int defaultBitrateH264Soft = 2048;
    public static int defaultBitrateH264Hard = 2048;
    public static int defaultBitrateH264Hard2 = 2048;
    public static int defaultBitrateH264Hard3 = 2048;
    public static int defaultBitrateVp8Soft = 2048;
    public static int defaultBitrateVp8Hard = 2048;
    public static String defaultMode = "1";
    public static int defaultBitrateMicrophoneAudio = 64;
    public static int defaultBitrateUriAudio = 128;
    public static int defaultBitrateInternalAudio = 128;
    public static int defaultBitrateMixedAudio = 128;
    public static int defaultVolume = 100;
    public static boolean defaultUseHardwareEncoding = true;
    public static boolean defaultUseAdaptiveBitrate = true;
    /**
     * The reference is final but the contents are mutable. Keys are network modes and values are
     * default force-landscape flags. resetPreferences removes one stored key per entry, so a mode
     * only has its key cleared if it is in the map at reset time.
     */
    public static final Map<Integer, Boolean> defaultForceLandscape = new HashMap<>();
    public static boolean recordAudioAllowed;
    // The settings screen's default video formats by network mode: TCP/RTSP, RTMP, HTTP, file
    public static String defaultHardVideoFormat = "9";
    public static String defaultHardVideoFormatRtmp = "11";
    public static String defaultHardVideoFormatHttp = "11";
    public static String defaultHardVideoFormatFile = "9";
    public static String defaultSoftVideoFormat = "1";
    public static String defaultSoftVideoFormatRtmp = "4";
    public static String defaultSoftVideoFormatHttp = "6";
    public static String defaultSoftVideoFormatFile = "4";
    // Defaults that ScreenStreamService.initPreferenceDefaults rewrites for the device.
    public static boolean defaultAllowCamera = true;
    public static boolean defaultAllowStreamControl = true;
    public static boolean defaultShowTouches = false;
    public static String defaultAudioSource = "0";
    public static String defaultResolutionScale = "720";
    public static String defaultServerPort = "8080";

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack if it has an entry and otherwise finishes the
        // activity. The title is restored only in the first case, when a nested screen was left
        // and the activity stays open.
        super.onBackPressed();
        if(!isFinishing())
            setTitle(R.string.app_name);


        // Runs in both cases, so leaving a nested screen and leaving the activity use the same
        // fade-in, slide-out-left animation.
        overridePendingTransition(android.R.anim.fade_in, com.cyledex.screenstream.free.R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme has no action bar, so this screen
        // depends on a theme that provides one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A "settings" extra asks for a specific screen. The "fragment" extra must then hold a
        // fragment class name, and all the extras become that fragment's arguments.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("settings") != null) {
            String fragment = getIntent().getExtras().getString("fragment");
            // caller is null, so the screen is not pushed on the back stack and Back from it
            // finishes the activity.
            startFragment(null, getIntent().getExtras(), fragment);
        } else {
            // The root screen replaces android.R.id.content directly and no layout is inflated.
            // This also runs after recreation, replacing any fragment that was restored.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new PreferenceFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.cyledex.screenstream.free.R.menu.activity_preferences, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like Back: it pops a nested screen first and only then leaves
                // the activity.
                onBackPressed();

                return true;
            // Nothing is reset here; only the Yes button's listener acts, and No has a null
            // listener, so it just dismisses the dialog.
            case com.cyledex.screenstream.free.R.id.menu_reset_prefs:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                        .setIcon(com.cyledex.screenstream.free.R.drawable.ic_launcher)
                        .setTitle(com.cyledex.screenstream.free.R.string.dialog_reset_settings_title)
                        .setMessage(com.cyledex.screenstream.free.R.string.dialog_reset_settings_message)
                        .setPositiveButton(com.cyledex.screenstream.free.R.string.dialog_yes, new ResetPrefsClickListener(this))
                        .setNegativeButton(com.cyledex.screenstream.free.R.string.dialog_no, null);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                // The show listener is attached before show() so it is called when the dialog
                // appears.
                alertDialog.setOnShowListener(new ResetPrefsShowListener(this, alertDialog));
                alertDialog.show();
                unnamed.DialogHelper.activateAppLinkForDialog(alertDialog);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The class name and extras come from the preference definition. Returning true tells the
        // framework the request has been handled.
        return startFragment(caller, pref.getExtras(), pref.getFragment());
    }

    public final boolean startFragment(PreferenceFragmentCompat caller, Bundle args, String fragmentName) {
        // Instantiate the new Fragment
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                fragmentName);
        // The whole bundle is passed on, so in the intent path the new fragment also sees the
        // "settings" and "fragment" extras.
        fragment.setArguments(args);
        // The caller becomes the target so the new screen can reach the screen that opened it;
        // with a null caller no target is set.
        fragment.setTargetFragment(caller, 0);

        // Replace the existing Fragment with the new Fragment
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        // Only screens opened from another screen are pushed, so Back returns to the caller. A
        // screen opened straight from the intent replaces the content without history.
        if (caller != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();

        // Always true, including intent launches where no caller waits on the result.
        return true;
    }

    /**
     * Stages the removals on one editor and writes them with a single apply() at the end. A
     * removed key reads as absent, so each reader falls back to the default it passes.
     */
    public static void resetPreferences(PreferenceActivity activity) {
        // Fails fast before any editor work, because the preferences, the resources and the
        // overlay removal all need the activity.
        if (activity == null) {
            throw new NullPointerException();
        }

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit.remove("framerate_value");
        edit.remove("server_port_value");
        edit.remove("file_recording_path_value");
        // Stream-target keys are built from a resource array: an option value s yields
        // s_rtmp_stream_url_value and s_rtmp_stream_key_value, and both are removed for every
        // option.
        String[] streamOpts = activity.getResources().getStringArray(com.cyledex.screenstream.free.R.array.rtmp_stream_opts_values);
        for (String streamOpt : streamOpts) {
            if(streamOpt.equals("youtube")){
                edit.remove(streamOpt + "_rtmp_stream_url_value");
            } else if(streamOpt.equals("twitch")){
                edit.remove(streamOpt + "_rtmp_stream_url_value");
            } else {
                edit.remove(streamOpt + "_rtmp_stream_url_value");
            }
            edit.remove(streamOpt + "_rtmp_stream_key_value");
        }
        // The remaining keys go to MessageBuilder.removeKeys together with this same editor, four
        // names per call.
        MessageBuilder.removeKeys(edit,
                "facebook_post_id_value",
                "facebook_title_value",
                "facebook_description_value",
                "facebook_privacy_level_value");
        MessageBuilder.removeKeys(edit,
                "use_hardware_video_encoding_value",
                "hard_video_format_value",
                "hard_video_format_for_rtmp_value",
                "hard_video_format_for_http_value");
        MessageBuilder.removeKeys(edit,
                "hard_video_format_for_file_value",
                "soft_video_format_value",
                "soft_video_format_for_rtmp_value",
                "soft_video_format_for_http_value");
        MessageBuilder.removeKeys(edit,
                "soft_video_format_for_file_value",
                "video_effect_value",
                "camera_effect_value",
                "reverse_color_value");
        MessageBuilder.removeKeys(edit,
                "fix_abnormal_rotation_value",
                "show_touches_value",
                "auto_rotate_value",
                "resolution_scale_value");
        MessageBuilder.removeKeys(edit,
                "bitrate_mpeg4_soft_value",
                "bitrate_mpeg4_hard_value",
                "bitrate_mpeg4_hard_2_value",
                "bitrate_mpeg4_hard_3_value");
        MessageBuilder.removeKeys(edit,
                "bitrate_h264_soft_value",
                "bitrate_h264_hard_value",
                "bitrate_h264_hard_2_value",
                "bitrate_h264_hard_3_value");
        MessageBuilder.removeKeys(edit,
                "bitrate_vp8_soft_value",
                "bitrate_vp8_hard_value",
                "quality_value",
                "authenticate_value");
        MessageBuilder.removeKeys(edit,
                "auth_user_value",
                "auth_pass_value",
                "use_browser_html5_method_value",
                "use_browser_html5_turbo_value");
        MessageBuilder.removeKeys(edit,
                "audio_source_value",
                "bitrate_microphone_audio_value",
                "bitrate_uri_audio_value",
                "bitrate_uri_mixed_audio_value");
        MessageBuilder.removeKeys(edit,
                "bitrate_internal_audio_value",
                "bitrate_internal_mixed_audio_value",
                "volume_microphone_audio_value",
                "volume_file_audio_value");
        MessageBuilder.removeKeys(edit,
                "volume_uri_audio_value",
                "volume_internal_audio_value",
                "keep_internal_audio_value",
                "background_mirroring_value");
        MessageBuilder.removeKeys(edit,
                "tcp_stream_format_value",
                "upnp_stream_format_value",
                "file_recording_format_value",
                "media_router_selected_value");
        MessageBuilder.removeKeys(edit,
                "stream_multicast_value",
                "allow_camera_value",
                "start_camera_with_stream_value",
                "camera_size_value");
        MessageBuilder.removeKeys(edit,
                "camera_location_value",
                "camera_facing_value",
                "use_usb_value",
                "overlay_image_path_value");
        MessageBuilder.removeKeys(edit,
                "overlay_position_value",
                "allow_stream_control_value",
                "stream_control_location_value",
                "stream_control_transparency_value");
        MessageBuilder.removeKeys(edit,
                "start_countdown_value",
                "stop_with_screen_lock_value",
                "hide_controls_with_recording_value",
                "enable_chat_value");
        MessageBuilder.removeKeys(edit,
                "chat_location_value",
                "chat_text_size_value",
                "chat_height_value",
                "chat_width_value");
        for (int networkMode : PreferenceActivity.defaultForceLandscape.keySet()) {
            // One key per network mode in defaultForceLandscape; with an empty map nothing is removed.
            edit.remove("force_landscape_value_" + networkMode);
        }
        MessageBuilder.removeKeys(edit,
                "screen_drawing_pen_color_value",
                "use_adaptive_bitrate_value",
                "use_youtube_sign_in",
                "apps_to_show_mode_value");
        // Read from the stored preferences, not from the editor, so this sees the ids saved before
        // the reset. The key itself is removed only after each id has been passed to
        // AppContext.removeOverlay.
        String overlaysString = PreferenceManager.getDefaultSharedPreferences(activity).getString("overlays_id_value", null);
        if (overlaysString != null) {
            // split keeps inner empty pieces and drops trailing ones. For example "3,,7" gives 3,
            // an empty string and 7, and the empty piece is skipped below.
            String[] overlays = overlaysString.split(",");
            for (String overlay : overlays) {
                if (overlay == null || overlay.isEmpty()) {
                    continue;
                }
                // A non-numeric piece throws NumberFormatException, which ends the method before
                // apply(), so none of the staged removals are written.
                int id = Integer.parseInt(overlay);
                AppContext.removeOverlay(activity, id);
            }
            edit.remove("overlays_id_value");
        }
        edit.remove("audio_source_file_value");
        edit.remove("audio_source_uri_value");

        edit.remove("other_app_disabled");

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so readers in this process see the reset immediately.
        edit.apply();
    }
}
