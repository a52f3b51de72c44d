/*
 * Drives one page of the settings: onCreatePreferences inflates either the header list or the
 * preferences_<name> XML named by the "settings" argument, caches that section's prefs in fields
 * and seeds their values and titles. onResume starts and binds ScreenStreamService. The connection
 * callback stores the service in the static service field and runs the section's update routine,
 * which adds or removes cached prefs by network mode, encoder, audio source and service state.
 * Later writes to the default SharedPreferences reach onSharedPreferenceChanged, which reruns that
 * routine, refreshes titles through updateSummary, forwards live changes to the service and flags
 * a stream restart.
 */
package com.cyledex.screenstream;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.ads.consent.ConsentInformation;
import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.preference.SwitchClickPreference;
import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.utils.filedirectorychooser.FileDirectoryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AboutDialogShowListener;
import unnamed.AppContext;
import unnamed.AppLinkHelper;
import unnamed.DialogHelper;
import unnamed.FacebookResponse;
import unnamed.IngestListFetcher;
import unnamed.LicensesDialogShowListener;
import unnamed.OverlayAddClickListener;
import unnamed.OverlaySwitchListener;
import unnamed.TwitchApiHelper;

public class PreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared by every instance of this fragment because it is static. It is null until
     * onServiceConnected stores the bound service, and only onServiceDisconnected sets it back to
     * null. The update routines, updateSummary and onSharedPreferenceChanged all read it, so what
     * they show can depend on whether the binding has arrived yet. onResume rebinds, and the
     * callback reruns the section's update once it does.
     */
    public static ScreenStreamService service = null;

    /**
     * Cached prefs of the section being shown. onCreatePreferences assigns only the fields of the
     * current settingsName, so fields of other sections stay null. A pref removed from the screen
     * stays reachable through its field, with its listener, entries and order intact, which lets
     * the update routines add it back later. Each add or remove is guarded by a findPreference
     * check, so calling a routine twice gives the same screen.
     */
    public Preference fileRecordingPathPref;
    public EditTextPreference serverPortPref;
    public TwoStatePreference streamMulticastPref;
    public Preference authenticatePref;
    public EditTextPreference authUserPref;
    public EditTextPreference authPassPref;
    public Preference browserHtml5MethodPref;
    public Preference browserHtml5TurboPref;
    public ListPreference upnpStreamFormatPref;
    public ListPreference tcpStreamFormatPref;
    public ListPreference fileRecordingFormatPref;
    public TwoStatePreference useUsbPref;
    public Preference useUsbTetheredPref;
    public ListPreference startCountdownPref;
    public TwoStatePreference stopWithScreenLockPref;
    public TwoStatePreference hideControlsWithRecordingPref;
    public Preference audioSourceFilePref;
    public EditTextPreference audioSourceUriPref;
    public Preference internalAudioPluginPref;
    public ListPreference audioSourcePref;
    public SeekBarPreference bitrateMicrophoneAudioPref;
    public SeekBarPreference bitrateUriAudioPref;
    public SeekBarPreference bitrateUriMixedAudioPref;
    public SeekBarPreference bitrateInternalAudioPref;
    public SeekBarPreference bitrateInternalMixedAudioPref;
    public SeekBarPreference volumeMicrophonePref;
    public SeekBarPreference volumeFilePref;
    public SeekBarPreference volumeUriPref;
    public SeekBarPreference volumeInternalPref;
    public TwoStatePreference keepInternalAudioPref;
    public TwoStatePreference useHardwareVideoEncodingPref;
    public ListPreference hardVideoFormatPref;
    public ListPreference hardVideoFormatRtmpPref;
    public ListPreference hardVideoFormatHttpPref;
    public ListPreference hardVideoFormatFilePref;
    public ListPreference softVideoFormatPref;
    public ListPreference softVideoFormatRtmpPref;
    public ListPreference softVideoFormatHttpPref;
    public ListPreference softVideoFormatFilePref;
    public ListPreference cameraFacingPref;
    public ListPreference cameraLocationPref;
    public ListPreference cameraEffectPref;
    public ListPreference streamControlLocationPref;
    public SeekBarPreference streamControlTransparencyPref;
    public ListPreference chatLocationPref;
    public ListPreference chatTextSizePref;
    public ListPreference chatHeightPref;
    public ListPreference chatWidthPref;
    public SeekBarPreference bitrateMpeg4SoftPref;
    public SeekBarPreference bitrateMpeg4HardPref;
    public SeekBarPreference bitrateMpeg4Hard2Pref;
    public SeekBarPreference bitrateMpeg4Hard3Pref;
    public SeekBarPreference bitrateH264SoftPref;
    public SeekBarPreference bitrateH264HardPref;
    public SeekBarPreference bitrateH264Hard2Pref;
    public SeekBarPreference bitrateH264Hard3Pref;
    public SeekBarPreference bitrateVp8SoftPref;
    public SeekBarPreference bitrateVp8HardPref;
    public SeekBarPreference qualityPref;
    public SeekBarPreference framerateSeekBar;
    public ListPreference videoEffectPref;
    public Preference reverseColorPref;
    public TwoStatePreference autoRotatePref;
    public TwoStatePreference fixAbnormalRotationPref;
    public ListPreference resolutionScalePref;
    /**
     * Maps a network mode value to its force_landscape_value_<mode> switch. Keys are taken from
     * PreferenceActivity.defaultForceLandscape in the video section, and updateForceLandscapePref
     * puts back at most the one switch whose key equals the current mode.
     */
    public Map<Integer, TwoStatePreference> forceLandscapePrefs = new HashMap<>();
    public TwoStatePreference useAdaptiveBitratePref;
    public TwoStatePreference showTouchesPref;

    /**
     * Value of the "settings" fragment argument. Null selects the header list. Otherwise it names
     * the XML to inflate and picks the branch taken in onCreatePreferences, in the connection
     * callback and, for "overlay", in onResume.
     */
    public String settingsName;

    /**
     * Receives the binding made in onResume. Each call of onServiceConnected reruns the section's
     * update routine, so visibility that depends on service fields is rebuilt every time the
     * screen comes back to the foreground.
     */
    public ServiceConnection screenStreamConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // The cast only succeeds for the local binder ScreenStreamService returns to a bind
            // from this process. getService hands back the service object itself, which is then
            // shared through the static field.
            ScreenStreamService.LocalBinder binder = (ScreenStreamService.LocalBinder) arg1;
            PreferenceFragment.service = binder.getService();

            // The binding can complete after the fragment has been detached. Without this guard
            // getActivity would return null and findPreference would act on a screen no longer
            // shown.
            if (isAdded()) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // Sections not listed here (about, other_apps, overlay and the header list) get no
                // update when the service connects.
                if (settingsName != null)
                    switch (settingsName) {
                        case "network":

                            updateNetworkModePrefs(sharedPreferences);

                            break;
                        case "chat":

                            updateChatPrefs(sharedPreferences);

                            break;
                        case "stream_control":

                            updateStreamControlPrefs(sharedPreferences);

                            break;
                        case "camera":

                            updateCameraPrefs(sharedPreferences);

                            break;
                        case "audio":

                            // Decides off the main thread whether internal audio is usable, then
                            // adjusts the plugin pref and the audio source list on the main thread
                            // in onPostExecute. The field internalAudioAvailable carries the
                            // answer from doInBackground to onPostExecute.
                            new AsyncTask<Void, Void, Void>() {

                                boolean internalAudioAvailable;

                                @Override
                                protected void onPreExecute() {

                                    // Runs on the main thread before doInBackground, so the flag
                                    // starts false on each execution. Below KitKat it stays false
                                    // because neither branch in doInBackground matches there.
                                    internalAudioAvailable = false;
                                }

                                @Override
                                protected Void doInBackground(Void... params) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                                        // From KitKat up to but not including Q, the answer is the
                                        // service's isPortOpen result for port 45554, computed
                                        // here in doInBackground rather than on the main thread.
                                        internalAudioAvailable = service.isPortOpen(45554);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                        // On Q and later the answer is just whether RECORD_AUDIO
                                        // has been granted to this app.
                                        internalAudioAvailable = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {

                                    // When internal audio is usable the plugin pref is taken off
                                    // the screen. The field keeps it, so a later connection can
                                    // add it back.
                                    if (internalAudioAvailable) {

                                        if (findPreference("internal_audio_plugin_value") != null)
                                            getPreferenceScreen().removePreference(internalAudioPluginPref);
                                    } else {

                                        // When internal audio is not usable, the plugin pref is
                                        // shown only from M up to before Q and removed on every
                                        // other level, including Q and later, where the check
                                        // above was a permission check.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                                            if (internalAudioPluginPref != null && findPreference(internalAudioPluginPref.getKey()) == null)
                                                getPreferenceScreen().addPreference(internalAudioPluginPref);
                                        } else {

                                            if (findPreference("internal_audio_plugin_value") != null)
                                                getPreferenceScreen().removePreference(internalAudioPluginPref);
                                        }

                                        // keep only the first six audio sources
                                        CharSequence[] entryValues;
                                        CharSequence[] entries;
                                        // The stored audio_source_value is not touched. If it is
                                        // no longer among the six entries left,
                                        // ListPreference.getEntry returns null and updateSummary's
                                        // null check leaves the title as it was. The indexing
                                        // expects the XML list to hold at least six entries.
                                        // Because onServiceConnected runs on each resume, a list
                                        // already cut to six is cut again to the same six.
                                        entryValues = new CharSequence[]{audioSourcePref.getEntryValues()[0], audioSourcePref.getEntryValues()[1], audioSourcePref.getEntryValues()[2], audioSourcePref.getEntryValues()[3], audioSourcePref.getEntryValues()[4], audioSourcePref.getEntryValues()[5]};
                                        entries = new CharSequence[]{audioSourcePref.getEntries()[0], audioSourcePref.getEntries()[1], audioSourcePref.getEntries()[2], audioSourcePref.getEntries()[3], audioSourcePref.getEntries()[4], audioSourcePref.getEntries()[5]};
                                        audioSourcePref.setEntryValues(entryValues);
                                        audioSourcePref.setEntries(entries);
                                    }
                                }

                            }.execute();

                            // Runs right away, before the background check finishes, so the
                            // bitrate, volume and source prefs follow the stored audio source
                            // without waiting for onPostExecute.
                            updateAudioSourcePrefs(sharedPreferences);

                            break;
                        case "video":

                            // Cuts the general hardware format list to the entries kept for the
                            // platform. An isLollipop service keeps the first two. Below
                            // JELLY_BEAN_MR2 the entries at positions 4 and 5 are kept, and below
                            // KITKAT positions 2 to 5. On other levels the list stays whole. The
                            // three other hardware lists below follow the same pattern with their
                            // own positions.
                            if (hardVideoFormatPref != null) {
                                if (service.isLollipop) {
                                    // The length checks let this run on every reconnect. After the
                                    // first cut to two entries, the isLollipop branch keeps the
                                    // same two. The other branches need six entries, which a cut
                                    // list no longer has, so nothing is cut twice.
                                    if (hardVideoFormatPref.getEntries().length >= 2) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatPref.getEntryValues()[0], hardVideoFormatPref.getEntryValues()[1]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatPref.getEntries()[0], hardVideoFormatPref.getEntries()[1]};
                                        hardVideoFormatPref.setEntryValues(entryValues);
                                        hardVideoFormatPref.setEntries(entries);
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    // Example: on API 17 with a service whose isLollipop is false,
                                    // a six-entry list becomes a two-entry list holding the former
                                    // entries 4 and 5. Both arrays shrink together, so labels
                                    // still match values.
                                    if (hardVideoFormatPref.getEntries().length >= 6) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatPref.getEntryValues()[4], hardVideoFormatPref.getEntryValues()[5]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatPref.getEntries()[4], hardVideoFormatPref.getEntries()[5]};
                                        hardVideoFormatPref.setEntryValues(entryValues);
                                        hardVideoFormatPref.setEntries(entries);
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    if (hardVideoFormatPref.getEntries().length >= 6) {
                                        // API 18 (JELLY_BEAN_MR2) falls here and keeps positions 2
                                        // to 5, four entries. A second run sees only four entries
                                        // and skips the cut.
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatPref.getEntryValues()[2], hardVideoFormatPref.getEntryValues()[3], hardVideoFormatPref.getEntryValues()[4], hardVideoFormatPref.getEntryValues()[5]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatPref.getEntries()[2], hardVideoFormatPref.getEntries()[3], hardVideoFormatPref.getEntries()[4], hardVideoFormatPref.getEntries()[5]};
                                        hardVideoFormatPref.setEntryValues(entryValues);
                                        hardVideoFormatPref.setEntries(entries);
                                    }
                                }
                            }

                            // For the RTMP list, an isLollipop service keeps position 0 only.
                            // Below JELLY_BEAN_MR2 only position 2 is kept, and below KITKAT
                            // positions 1 and 2. A cut list is shorter than three entries, so
                            // later runs leave it as it is.
                            if (hardVideoFormatRtmpPref != null) {
                                if (service.isLollipop) {
                                    if (hardVideoFormatRtmpPref.getEntries().length >= 1) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatRtmpPref.getEntryValues()[0]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatRtmpPref.getEntries()[0]};
                                        hardVideoFormatRtmpPref.setEntryValues(entryValues);
                                        hardVideoFormatRtmpPref.setEntries(entries);
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    if (hardVideoFormatRtmpPref.getEntries().length >= 3) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatRtmpPref.getEntryValues()[2]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatRtmpPref.getEntries()[2]};
                                        hardVideoFormatRtmpPref.setEntryValues(entryValues);
                                        hardVideoFormatRtmpPref.setEntries(entries);
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    if (hardVideoFormatRtmpPref.getEntries().length >= 3) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatRtmpPref.getEntryValues()[1], hardVideoFormatRtmpPref.getEntryValues()[2]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatRtmpPref.getEntries()[1], hardVideoFormatRtmpPref.getEntries()[2]};
                                        hardVideoFormatRtmpPref.setEntryValues(entryValues);
                                        hardVideoFormatRtmpPref.setEntries(entries);
                                    }
                                }
                            }

                            // Same positions as the RTMP list, applied to the HTTP list.
                            if (hardVideoFormatHttpPref != null) {
                                if (service.isLollipop) {
                                    if (hardVideoFormatHttpPref.getEntries().length >= 1) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatHttpPref.getEntryValues()[0]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatHttpPref.getEntries()[0]};
                                        hardVideoFormatHttpPref.setEntryValues(entryValues);
                                        hardVideoFormatHttpPref.setEntries(entries);
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    if (hardVideoFormatHttpPref.getEntries().length >= 3) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatHttpPref.getEntryValues()[2]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatHttpPref.getEntries()[2]};
                                        hardVideoFormatHttpPref.setEntryValues(entryValues);
                                        hardVideoFormatHttpPref.setEntries(entries);
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    if (hardVideoFormatHttpPref.getEntries().length >= 3) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatHttpPref.getEntryValues()[1], hardVideoFormatHttpPref.getEntryValues()[2]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatHttpPref.getEntries()[1], hardVideoFormatHttpPref.getEntries()[2]};
                                        hardVideoFormatHttpPref.setEntryValues(entryValues);
                                        hardVideoFormatHttpPref.setEntries(entries);
                                    }
                                }
                            }

                            // Same positions as the general hardware list, applied to the file
                            // recording list.
                            if (hardVideoFormatFilePref != null) {
                                if (service.isLollipop) {
                                    if (hardVideoFormatFilePref.getEntries().length >= 2) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatFilePref.getEntryValues()[0], hardVideoFormatFilePref.getEntryValues()[1]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatFilePref.getEntries()[0], hardVideoFormatFilePref.getEntries()[1]};
                                        hardVideoFormatFilePref.setEntryValues(entryValues);
                                        hardVideoFormatFilePref.setEntries(entries);
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    if (hardVideoFormatFilePref.getEntries().length >= 6) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatFilePref.getEntryValues()[4], hardVideoFormatFilePref.getEntryValues()[5]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatFilePref.getEntries()[4], hardVideoFormatFilePref.getEntries()[5]};
                                        hardVideoFormatFilePref.setEntryValues(entryValues);
                                        hardVideoFormatFilePref.setEntries(entries);
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    if (hardVideoFormatFilePref.getEntries().length >= 6) {
                                        CharSequence[] entryValues = new CharSequence[]{hardVideoFormatFilePref.getEntryValues()[2], hardVideoFormatFilePref.getEntryValues()[3], hardVideoFormatFilePref.getEntryValues()[4], hardVideoFormatFilePref.getEntryValues()[5]};
                                        CharSequence[] entries = new CharSequence[]{hardVideoFormatFilePref.getEntries()[2], hardVideoFormatFilePref.getEntries()[3], hardVideoFormatFilePref.getEntries()[4], hardVideoFormatFilePref.getEntries()[5]};
                                        hardVideoFormatFilePref.setEntryValues(entryValues);
                                        hardVideoFormatFilePref.setEntries(entries);
                                    }
                                }
                            }

                            // Falls back to PreferenceActivity.defaultMode when unset. A stored
                            // value that isn't a decimal integer makes parseInt throw
                            // NumberFormatException here.
                            int networkModeValue = Integer.parseInt(sharedPreferences.getString("network_mode_value", PreferenceActivity.defaultMode));

                            // Picks which of the eight format lists is visible for this mode.
                            // Through applyVideoFormat, it then picks which bitrate or quality
                            // pref goes with the chosen format.
                            updateVideoFormatPrefs(networkModeValue, sharedPreferences);

                            // Adaptive bitrate is offered only when the mode is 3 and the device
                            // runs Lollipop or later. Every other case takes it off the screen.
                            if (networkModeValue == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                if (useAdaptiveBitratePref != null && findPreference(useAdaptiveBitratePref.getKey()) == null)
                                    getPreferenceScreen().addPreference(useAdaptiveBitratePref);
                            } else {

                                if (useAdaptiveBitratePref != null && findPreference(useAdaptiveBitratePref.getKey()) != null)
                                    getPreferenceScreen().removePreference(useAdaptiveBitratePref);
                            }

                            // Needs service.isLollipop, which is why it runs here rather than in
                            // onCreatePreferences.
                            updateForceLandscapePref(sharedPreferences);

                            // Per the format table above applyVideoFormat, values below 8 are the
                            // formats other than the MPEG-4 and H.264 hard 2 and hard 3 encoders.
                            // The abnormal-rotation fix is shown only for those.
                            if (AppContext.getVideoFormat(sharedPreferences) < 8) {

                                if (fixAbnormalRotationPref != null && findPreference(fixAbnormalRotationPref.getKey()) == null)
                                    getPreferenceScreen().addPreference(fixAbnormalRotationPref);
                            } else {

                                if (fixAbnormalRotationPref != null && findPreference(fixAbnormalRotationPref.getKey()) != null)
                                    getPreferenceScreen().removePreference(fixAbnormalRotationPref);
                            }

                            break;
                    }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process is lost, not as a result of
            // unbindService, so the unbind in onPause leaves this static field set.
            PreferenceFragment.service = null;
        }
    };

    /**
     * Inflates the XML for the current section and wires its prefs. Values, defaults and checks
     * are set before the listener is registered at the end. Service-dependent visibility is left
     * to the connection callback, which runs after onResume binds.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Without arguments settingsName stays null and the header list is built.
        if (getArguments() != null)
            settingsName = getArguments().getString("settings");

        // On the header list, each section header can be dropped by an intent extra on the hosting
        // activity. A missing extra counts as true, so a header is removed only when its extra is
        // explicitly false.
        if (settingsName == null) {
            addPreferencesFromResource(R.xml.preferences_headers);

            if (getActivity().getIntent().getExtras() != null) {

                boolean showChat = getActivity().getIntent().getExtras().getBoolean(PreferenceActivity.showChatSettingsParam, true);
                boolean showStreamControl = getActivity().getIntent().getExtras().getBoolean(PreferenceActivity.showStreamControlsSettingsParam, true);
                boolean showCamera = getActivity().getIntent().getExtras().getBoolean(PreferenceActivity.showCameraSettingsParam, true);
                boolean showOverlays = getActivity().getIntent().getExtras().getBoolean(PreferenceActivity.showOverlaysSettingsParam, true);

                if (!showChat) {

                    getPreferenceScreen().removePreferenceRecursively("chat");
                }
                if (!showStreamControl) {

                    getPreferenceScreen().removePreferenceRecursively("stream_control");
                }
                if (!showCamera) {

                    getPreferenceScreen().removePreferenceRecursively("camera");
                }
                if (!showOverlays) {

                    getPreferenceScreen().removePreferenceRecursively("overlays");
                }
            }
        } else {

            // Resolves the XML by name, e.g. settingsName "audio" gives preferences_audio.
            // getIdentifier returns 0 when no such resource exists. Then nothing is inflated,
            // every findPreference below returns null, and the guarded wiring is skipped.
            int prefResId = getResources().getIdentifier(("preferences_" + settingsName), "xml", getActivity().getPackageName());

            if (prefResId != 0)
                addPreferencesFromResource(prefResId);

            switch (settingsName) {
                case "network":

                    // The network section's fields are cached before any updateSummary call, so
                    // later visibility updates can add and remove them.
                    fileRecordingPathPref = findPreference("file_recording_path_value");
                    serverPortPref = findPreference("server_port_value");
                    streamMulticastPref = findPreference("stream_multicast_value");
                    authenticatePref = findPreference("authenticate_value");
                    authUserPref = findPreference("auth_user_value");
                    authPassPref = findPreference("auth_pass_value");
                    browserHtml5MethodPref = findPreference("use_browser_html5_method_value");
                    browserHtml5TurboPref = findPreference("use_browser_html5_turbo_value");
                    upnpStreamFormatPref = findPreference("upnp_stream_format_value");
                    tcpStreamFormatPref = findPreference("tcp_stream_format_value");
                    fileRecordingFormatPref = findPreference("file_recording_format_value");
                    useUsbPref = findPreference("use_usb_value");
                    useUsbTetheredPref = findPreference("use_usb_tethered_value");
                    startCountdownPref = findPreference("start_countdown_value");
                    stopWithScreenLockPref = findPreference("stop_with_screen_lock_value");
                    hideControlsWithRecordingPref = findPreference("hide_controls_with_recording_value");

                    TwoStatePreference backgroundMirroringPref = findPreference("background_mirroring_value");

                    ((ListPreference) findPreference("network_mode_value")).setValue(sharedPrefs.getString("network_mode_value", PreferenceActivity.defaultMode));
                    // Sets starting titles. updateSummary returns at once for keys not on the
                    // screen. That covers the facebook_* and per-service RTMP keys, which only
                    // updateStreamServicePrefs creates.
                    updateSummary(sharedPrefs, "file_recording_path_value");
                    updateSummary(sharedPrefs, "network_mode_value");
                    updateSummary(sharedPrefs, "server_port_value");
                    updateSummary(sharedPrefs, "rtmp_stream_value");
                    updateSummary(sharedPrefs, "facebook_post_id_value");
                    updateSummary(sharedPrefs, "facebook_title_value");
                    updateSummary(sharedPrefs, "facebook_description_value");
                    updateSummary(sharedPrefs, "facebook_privacy_level_value");
                    updateSummary(sharedPrefs, "auth_user_value");
                    updateSummary(sharedPrefs, "auth_pass_value");
                    updateSummary(sharedPrefs, "upnp_stream_format_value");
                    updateSummary(sharedPrefs, "tcp_stream_format_value");
                    updateSummary(sharedPrefs, "file_recording_format_value");
                    updateSummary(sharedPrefs, "start_countdown_value");

                    if (fileRecordingPathPref != null) {

                        // Opens the folder chooser at the stored recording path, or at
                        // PreferenceActivity.recordingsDirectory, showing folders only and without
                        // editing. Its result comes back to onActivityResult under request code 2,
                        // which stores the chosen directory.
                        fileRecordingPathPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Intent intent = new Intent(getActivity(), FileDirectoryActivity.class);
                                // sharedPrefs is read when the click happens, so the chooser
                                // starts at whatever path is stored at that moment, not the one
                                // stored when the screen was built.
                                intent.putExtra("extra_initial_path", sharedPrefs.getString("file_recording_path_value", PreferenceActivity.recordingsDirectory));
                                intent.putExtra("extra_allow_edit", false);
                                intent.putExtra("extra_navigate", true);
                                intent.putExtra("extra_show_folders_only", true);

                                startActivityForResult(intent, 2);

                                return true;
                            }
                        });
                    }

                    if (useUsbTetheredPref != null) {

                        // Linkify turns any web address in the XML summary into a clickable span
                        // before the summary is set back.
                        SpannableString s = new SpannableString(useUsbTetheredPref.getSummary());
                        Linkify.addLinks(s, Linkify.WEB_URLS);
                        useUsbTetheredPref.setSummary(s);
                        useUsbTetheredPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Context context = getActivity();
                                // Opens the system tethering screen by explicit component name. If
                                // that activity doesn't exist on the device, startActivity throws,
                                // the exception is swallowed and the click still counts as
                                // handled.
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                }

                                return true;
                            }
                        });
                    }

                    if (useUsbPref != null) {

                        // The summary is built from a format string with the download address
                        // string resource filled in, then linkified.
                        SpannableString s = new SpannableString(getString(R.string.summary_use_usb_value_preference, getString(R.string.usb_tool_download_url)));
                        Linkify.addLinks(s, Linkify.WEB_URLS);
                        useUsbPref.setSummary(s);
                    }

                    break;

                case "chat":

                    TwoStatePreference enableChatPref = findPreference("enable_chat_value");

                    chatLocationPref = findPreference("chat_location_value");
                    chatTextSizePref = findPreference("chat_text_size_value");
                    chatHeightPref = findPreference("chat_height_value");
                    chatWidthPref = findPreference("chat_width_value");

                    // The chat section only sets the starting titles here. Visibility of these
                    // four prefs follows enable_chat_value in updateChatPrefs, which the
                    // connection callback runs.
                    updateSummary(sharedPrefs, "chat_location_value");
                    updateSummary(sharedPrefs, "chat_text_size_value");
                    updateSummary(sharedPrefs, "chat_height_value");
                    updateSummary(sharedPrefs, "chat_width_value");

                    break;

                case "stream_control":

                    TwoStatePreference allowStreamControlPref = findPreference("allow_stream_control_value");
                    // Syncs the switch with the stored flag, falling back to
                    // PreferenceActivity.defaultAllowStreamControl. updateStreamControlPrefs shows
                    // or hides the transparency and location prefs from this flag.
                    allowStreamControlPref.setChecked(sharedPrefs.getBoolean("allow_stream_control_value", PreferenceActivity.defaultAllowStreamControl));

                    streamControlTransparencyPref = findPreference("stream_control_transparency_value");
                    streamControlLocationPref = findPreference("stream_control_location_value");

                    updateSummary(sharedPrefs, "stream_control_location_value");
                    updateSummary(sharedPrefs, "stream_control_transparency_value");

                    break;

                case "camera":

                    TwoStatePreference allowCameraPref = findPreference("allow_camera_value");
                    // Same pattern as the stream control switch, using
                    // PreferenceActivity.defaultAllowCamera. updateCameraPrefs later shows or
                    // hides the facing, location and effect prefs from it.
                    allowCameraPref.setChecked(sharedPrefs.getBoolean("allow_camera_value", PreferenceActivity.defaultAllowCamera));

                    cameraFacingPref = findPreference("camera_facing_value");
                    cameraLocationPref = findPreference("camera_location_value");
                    cameraEffectPref = findPreference("camera_effect_value");

                    updateSummary(sharedPrefs, "camera_effect_value");
                    updateSummary(sharedPrefs, "camera_location_value");
                    updateSummary(sharedPrefs, "camera_facing_value");

                    break;

                case "audio":

                    audioSourceFilePref = findPreference("audio_source_file_value");
                    audioSourceUriPref = findPreference("audio_source_uri_value");
                    internalAudioPluginPref = findPreference("internal_audio_plugin_value");
                    audioSourcePref = findPreference("audio_source_value");
                    bitrateMicrophoneAudioPref = findPreference("bitrate_microphone_audio_value");
                    bitrateUriAudioPref = findPreference("bitrate_uri_audio_value");
                    bitrateUriMixedAudioPref = findPreference("bitrate_uri_mixed_audio_value");
                    bitrateInternalAudioPref = findPreference("bitrate_internal_audio_value");
                    bitrateInternalMixedAudioPref = findPreference("bitrate_internal_mixed_audio_value");
                    volumeMicrophonePref = findPreference("volume_microphone_audio_value");
                    volumeFilePref = findPreference("volume_file_audio_value");
                    volumeUriPref = findPreference("volume_uri_audio_value");
                    volumeInternalPref = findPreference("volume_internal_audio_value");
                    keepInternalAudioPref = findPreference("keep_internal_audio_value");

                    // Gives the list the activity default and selects the stored source, so
                    // getEntry has a value when updateSummary builds the title below.
                    audioSourcePref.setDefaultValue(PreferenceActivity.defaultAudioSource);
                    String audioSource = sharedPrefs.getString("audio_source_value", PreferenceActivity.defaultAudioSource);

                    audioSourcePref.setValue(audioSource);
                    updateSummary(sharedPrefs, "audio_source_value");
                    updateSummary(sharedPrefs, "audio_source_file_value");
                    updateSummary(sharedPrefs, "audio_source_uri_value");

                    if (internalAudioPluginPref != null) {

                        // Opens the store page of the internal audio plugin package in the store
                        // ScreenStreamActivity names.
                        internalAudioPluginPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), getActivity(), "com.cyledex.internalaudioplugin");
                                return true;
                            }
                        });
                    }

                    if (audioSourceFilePref != null) {
                        audioSourceFilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                // From M, the storage permissions are requested at runtime under
                                // request code 1 when either is missing.
                                // onRequestPermissionsResult opens the file list once read access
                                // is granted. Below M, permissions are granted at install, so the
                                // list opens straight away. Both paths open the file list under
                                // request code 3.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        // No explanation needed, we can request the permission.
                                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    } else {
                                        Intent intent = new Intent(getActivity(), AudioFileSourceListActivity.class);

                                        startActivityForResult(intent, 3);
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), AudioFileSourceListActivity.class);

                                    startActivityForResult(intent, 3);
                                }

                                return true;
                            }
                        });
                    }

                    break;

                case "video":

                    // Caches all format, bitrate and display prefs of the video section, so
                    // applyVideoFormat and updateVideoFormatPrefs can swap them in and out.
                    useHardwareVideoEncodingPref = findPreference("use_hardware_video_encoding_value");
                    hardVideoFormatPref = findPreference("hard_video_format_value");
                    hardVideoFormatRtmpPref = findPreference("hard_video_format_for_rtmp_value");
                    hardVideoFormatHttpPref = findPreference("hard_video_format_for_http_value");
                    hardVideoFormatFilePref = findPreference("hard_video_format_for_file_value");
                    softVideoFormatPref = findPreference("soft_video_format_value");
                    softVideoFormatRtmpPref = findPreference("soft_video_format_for_rtmp_value");
                    softVideoFormatHttpPref = findPreference("soft_video_format_for_http_value");
                    softVideoFormatFilePref = findPreference("soft_video_format_for_file_value");
                    bitrateMpeg4SoftPref = findPreference("bitrate_mpeg4_soft_value");
                    bitrateMpeg4HardPref = findPreference("bitrate_mpeg4_hard_value");
                    bitrateMpeg4Hard2Pref = findPreference("bitrate_mpeg4_hard_2_value");
                    bitrateMpeg4Hard3Pref = findPreference("bitrate_mpeg4_hard_3_value");
                    bitrateH264SoftPref = findPreference("bitrate_h264_soft_value");
                    bitrateH264HardPref = findPreference("bitrate_h264_hard_value");
                    bitrateH264Hard2Pref = findPreference("bitrate_h264_hard_2_value");
                    bitrateH264Hard3Pref = findPreference("bitrate_h264_hard_3_value");
                    bitrateVp8SoftPref = findPreference("bitrate_vp8_soft_value");
                    bitrateVp8HardPref = findPreference("bitrate_vp8_hard_value");
                    qualityPref = findPreference("quality_value");
                    framerateSeekBar = findPreference("framerate_value");
                    videoEffectPref = findPreference("video_effect_value");
                    reverseColorPref = findPreference("reverse_color_value");
                    autoRotatePref = findPreference("auto_rotate_value");
                    fixAbnormalRotationPref = findPreference("fix_abnormal_rotation_value");
                    resolutionScalePref = findPreference("resolution_scale_value");
                    useAdaptiveBitratePref = findPreference("use_adaptive_bitrate_value");
                    showTouchesPref = findPreference("show_touches_value");

                    // One force-landscape switch per mode key in
                    // PreferenceActivity.defaultForceLandscape, looked up as
                    // force_landscape_value_<mode>. A key missing from the XML stores null in the
                    // map.
                    for (int resKey : PreferenceActivity.defaultForceLandscape.keySet())
                        forceLandscapePrefs.put(resKey, findPreference("force_landscape_value_" + resKey));

                    // On Lollipop and later the hardware-encoding switch is taken off the screen.
                    // The field still holds it, so setChecked below keeps working. The stored flag
                    // still decides between the hard and soft format lists in
                    // updateVideoFormatPrefs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        Preference hardwareEncodingPref = findPreference("use_hardware_video_encoding_value");

                        if (hardwareEncodingPref != null)
                            getPreferenceScreen().removePreference(hardwareEncodingPref);
                    }

                    // Limits the resolution choices to the device's shorter screen side, and adds
                    // that side itself when no entry reaches it. Example with entries 360, 480,
                    // 720, 1080 and 1440 on a 1200x1920 screen: minDimension is 1200, and the
                    // first entry above it is 1440 at index 4, so four entries remain. The top
                    // one, 1080, is below 1200, so 1200 is appended with the label 1200p.
                    if (resolutionScalePref != null) {

                        // Before JELLY_BEAN_MR1 the legacy display size helper is used, otherwise
                        // the real display size. Both come from AppContext as a Point.
                        Point size = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? AppContext.getDisplaySizeLegacy(getActivity()) : AppContext.getRealDisplaySize(getActivity());

                        int minDimension = Math.min(size.x, size.y);

                        CharSequence[] entryValues = resolutionScalePref.getEntryValues();
                        CharSequence[] entries = resolutionScalePref.getEntries();

                        // Stays -1 when no entry exceeds the shorter side. The cut below needs
                        // index > 0, so both -1 (all entries fit) and 0 (even the first entry is
                        // too large) keep the whole list.
                        int index = -1;

                        for (int i = 0; i < entryValues.length; i++) {

                            if (Integer.parseInt(entryValues[i].toString()) > minDimension) {

                                index = i;

                                break;
                            }
                        }

                        if (index > 0) {

                            // The length expression reduces to index, so exactly the entries
                            // before the first too-large one are kept.
                            entryValues = Arrays.copyOf(entryValues, entryValues.length - (entryValues.length - index));
                            entries = Arrays.copyOf(entries, entries.length - (entries.length - index));

                            resolutionScalePref.setEntryValues(entryValues);
                            resolutionScalePref.setEntries(entries);
                        }

                        // Re-read from the pref, so the check below sees the cut list when a cut
                        // happened and the original list when it didn't.
                        entryValues = resolutionScalePref.getEntryValues();
                        entries = resolutionScalePref.getEntries();

                        // Entry values must be decimal integer strings, because parseInt is
                        // applied to them here and in the search above.
                        int topValue = Integer.parseInt(entryValues[entryValues.length - 1].toString());

                        // Example: on a 1080x2340 screen with the list above, the cut leaves 360
                        // to 1080. 1080 is not below 1080, so nothing is appended.
                        if (topValue < minDimension) {

                            entryValues = Arrays.copyOf(entryValues, entryValues.length + 1);
                            entries = Arrays.copyOf(entries, entries.length + 1);
                            entryValues[entryValues.length - 1] = String.valueOf(minDimension);
                            entries[entries.length - 1] = String.valueOf(minDimension) + "p";

                            resolutionScalePref.setEntryValues(entryValues);
                            resolutionScalePref.setEntries(entries);
                        }
                    }

                    // A null value means the list has nothing stored yet. Then the encoding switch
                    // and the hardware format are given the activity defaults.
                    if (hardVideoFormatPref.getValue() == null) {

                        useHardwareVideoEncodingPref.setChecked(PreferenceActivity.defaultUseHardwareEncoding);

                        hardVideoFormatPref.setValue(PreferenceActivity.defaultHardVideoFormat);
                    }

                    // The switch is then synced with the stored flag, whether or not the defaults
                    // were applied just above.
                    boolean useHardwareVideoEncoding = sharedPrefs.getBoolean("use_hardware_video_encoding_value", PreferenceActivity.defaultUseHardwareEncoding);

                    useHardwareVideoEncodingPref.setChecked(useHardwareVideoEncoding);
                    useHardwareVideoEncodingPref.setDefaultValue(PreferenceActivity.defaultUseHardwareEncoding);

                    hardVideoFormatPref.setDefaultValue(PreferenceActivity.defaultHardVideoFormat);

                    // Each remaining format list gets the same treatment: its PreferenceActivity
                    // default becomes the value when nothing is stored, and is also set as the
                    // default value.
                    if (softVideoFormatPref != null) {

                        if (softVideoFormatPref.getValue() == null)
                            softVideoFormatPref.setValue(PreferenceActivity.defaultSoftVideoFormat);

                        softVideoFormatPref.setDefaultValue(PreferenceActivity.defaultSoftVideoFormat);
                    }

                    if (hardVideoFormatHttpPref != null) {

                        if (hardVideoFormatHttpPref.getValue() == null)
                            hardVideoFormatHttpPref.setValue(PreferenceActivity.defaultHardVideoFormatHttp);

                        hardVideoFormatHttpPref.setDefaultValue(PreferenceActivity.defaultHardVideoFormatHttp);
                    }

                    if (softVideoFormatHttpPref != null) {

                        if (softVideoFormatHttpPref.getValue() == null)
                            softVideoFormatHttpPref.setValue(PreferenceActivity.defaultSoftVideoFormatHttp);

                        softVideoFormatHttpPref.setDefaultValue(PreferenceActivity.defaultSoftVideoFormatHttp);
                    }

                    if (hardVideoFormatRtmpPref != null) {

                        if (hardVideoFormatRtmpPref.getValue() == null)
                            hardVideoFormatRtmpPref.setValue(PreferenceActivity.defaultHardVideoFormatRtmp);

                        hardVideoFormatRtmpPref.setDefaultValue(PreferenceActivity.defaultHardVideoFormatRtmp);
                    }

                    if (softVideoFormatRtmpPref != null) {

                        if (softVideoFormatRtmpPref.getValue() == null)
                            softVideoFormatRtmpPref.setValue(PreferenceActivity.defaultSoftVideoFormatRtmp);

                        softVideoFormatRtmpPref.setDefaultValue(PreferenceActivity.defaultSoftVideoFormatRtmp);
                    }

                    if (hardVideoFormatFilePref != null) {

                        if (hardVideoFormatFilePref.getValue() == null)
                            hardVideoFormatFilePref.setValue(PreferenceActivity.defaultHardVideoFormatFile);

                        hardVideoFormatFilePref.setDefaultValue(PreferenceActivity.defaultHardVideoFormatFile);
                    }

                    if (softVideoFormatFilePref != null) {

                        if (softVideoFormatFilePref.getValue() == null)
                            softVideoFormatFilePref.setValue(PreferenceActivity.defaultSoftVideoFormatFile);

                        softVideoFormatFilePref.setDefaultValue(PreferenceActivity.defaultSoftVideoFormatFile);
                    }

                    // The resolution list is seeded only after it was cut above, so its default is
                    // applied against the trimmed entries.
                    if (resolutionScalePref != null) {

                        if (resolutionScalePref.getValue() == null)
                            resolutionScalePref.setValue(PreferenceActivity.defaultResolutionScale);

                        resolutionScalePref.setDefaultValue(PreferenceActivity.defaultResolutionScale);
                    }

                    // On M and later the show-touches switch is removed. onSharedPreferenceChanged
                    // likewise writes the system setting only below M.
                    if (showTouchesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        getPreferenceScreen().removePreference(showTouchesPref);

                    // Titles for whatever is on the screen. Keys not on the screen are skipped by
                    // updateSummary's own findPreference check.
                    updateSummary(sharedPrefs, "hard_video_format_value");
                    updateSummary(sharedPrefs, "hard_video_format_for_rtmp_value");
                    updateSummary(sharedPrefs, "hard_video_format_for_http_value");
                    updateSummary(sharedPrefs, "hard_video_format_for_file_value");
                    updateSummary(sharedPrefs, "soft_video_format_value");
                    updateSummary(sharedPrefs, "soft_video_format_for_rtmp_value");
                    updateSummary(sharedPrefs, "soft_video_format_for_http_value");
                    updateSummary(sharedPrefs, "soft_video_format_for_file_value");
                    updateSummary(sharedPrefs, "video_effect_value");
                    updateSummary(sharedPrefs, "framerate_value");
                    updateSummary(sharedPrefs, "quality_value");
                    updateSummary(sharedPrefs, "resolution_scale_value");

                    break;

                case "about":

                    // On the about page, the no-root instructions entry is removed on Lollipop and
                    // later, so its click listener below is attached only on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Preference norootPref = findPreference("noroot_instructions_value");

                        if (norootPref != null)
                            getPreferenceScreen().removePreference(norootPref);
                    }

                    Preference aboutPref = findPreference("about_value");
                    if (aboutPref != null) {
                        try {
                            // The version name of this package is appended to the XML summary. A
                            // NameNotFoundException is only printed.
                            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                            if (pInfo != null) {
                                aboutPref.setSummary(aboutPref.getSummary() + " " + pInfo.versionName);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Shows the About text from the text/About.txt asset in a dialog titled
                        // with the app name.
                        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Context context = getActivity();

                                String message = AppContext.readAssetText(context, "text/About.txt");

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setTitle(String.format(context.getString(R.string.dialog_app_version_title), context.getString(R.string.app_name)));

                                // set dialog message
                                alertDialogBuilder.setMessage(message);
                                alertDialogBuilder.setPositiveButton(R.string.dialog_ok, null);

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                // AboutDialogShowListener is attached before show, so it is in
                                // place when the dialog appears.
                                alertDialog.setOnShowListener(new AboutDialogShowListener(alertDialog));
                                alertDialog.show();

                                // Make links clickable
                                TextView messageView = alertDialog.findViewById(android.R.id.message);
                                // The message view is looked up after show(), once the dialog has
                                // built its content. It is then enlarged, linkified for web
                                // addresses and passed to DialogHelper for app links.
                                messageView.setTextSize(15);
                                Linkify.addLinks(messageView, Linkify.WEB_URLS);
                                DialogHelper.activateAppLinkForDialog(alertDialog);

                                return true;
                            }
                        });
                    }

                    Preference contactusPref = findPreference("contactus_value");
                    if (contactusPref != null) {
                        contactusPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                // Opens a mail chooser with a subject built from the app name. No
                                // body is set.
                                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor.example"));
                                intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.contact_us_email_subject), getString(R.string.app_name)));
                                startActivity(Intent.createChooser(intent, getString(R.string.contact_us_email_chooser)));

                                return true;
                            }
                        });
                    }

                    Preference faqPref = findPreference("faq_value");
                    if (faqPref != null) {
                        faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                AppLinkHelper.openFaq(getActivity());
                                return true;
                            }
                        });
                    }

                    Preference forumPref = findPreference("forum_value");
                    if (forumPref != null) {
                        forumPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                // Opens the forum page in the in-app WebViewActivity rather than
                                // an external browser.
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.setData(Uri.parse("http://vendor.example/mirroring/forum.html"));
                                getActivity().startActivity(intent);
                                return true;
                            }
                        });
                    }

                    Preference norootPref = findPreference("noroot_instructions_value");
                    if (norootPref != null) {
                        norootPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                AppLinkHelper.openNoRootInstructions(getActivity());
                                return true;
                            }
                        });
                    }

                    Preference softLicensesPref = findPreference("soft_licenses_value");
                    if (softLicensesPref != null) {
                        softLicensesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Context context = getActivity();

                                String message = AppContext.readAssetText(context, "text/SoftLicenses.txt");

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setTitle(R.string.menu_soft_licenses);

                                // On N and later the two-argument fromHtml with
                                // FROM_HTML_MODE_LEGACY is used. The one-argument form, deprecated
                                // from N, serves older versions.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    alertDialogBuilder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                                else
                                    alertDialogBuilder.setMessage(Html.fromHtml(message));
                                alertDialogBuilder.setPositiveButton(R.string.dialog_ok, null);

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.setOnShowListener(new LicensesDialogShowListener(alertDialog));
                                alertDialog.show();

                                // Make links clickable
                                TextView messageView = alertDialog.findViewById(android.R.id.message);
                                messageView.setTextSize(15);
                                // LinkMovementMethod makes the HTML anchors clickable. The About
                                // dialog instead linkifies plain text.
                                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                                DialogHelper.activateAppLinkForDialog(alertDialog);

                                return true;
                            }
                        });
                    }

                    final Preference dataSettingsPref = findPreference("data_settings_value");
                    if (dataSettingsPref != null) {

                        // The data-settings entry stays only when c.d() returns true on the
                        // consent information object, and is removed otherwise. When kept, it
                        // opens ConsentActivity with canGoBackParam set, under request code 4.
                        ConsentInformation c = ConsentInformation.a(getActivity());

                        if (!c.d())
                            getPreferenceScreen().removePreference(dataSettingsPref);
                        else {

                            dataSettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                                @Override
                                public boolean onPreferenceClick(Preference preference) {

                                    Intent intent = new Intent(getActivity(), ConsentActivity.class);
                                    intent.putExtra(ConsentActivity.canGoBackParam, true);
                                    startActivityForResult(intent, 4);

                                    return true;
                                }
                            });
                        }
                    }

                    final Preference privacyPolicyPref = findPreference("privacy_policy_value");
                    if (privacyPolicyPref != null) {

                        privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.setData(Uri.parse("http://vendor.example/mirroring/ssm-free-private-policy.html"));
                                getActivity().startActivity(intent);
                                return true;
                            }
                        });
                    }

                    break;

                // On the other-apps page, each entry opens the store page of the package named in
                // its listener.
                case "other_apps":

                    Preference appLinkVideoCastPref = findPreference("app_link_videocast_value");
                    if (appLinkVideoCastPref != null) {
                        appLinkVideoCastPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), getActivity(), "com.cyledex.videocast");
                                return true;
                            }
                        });
                    }
                    Preference appLinkPixelArtPref = findPreference("app_link_pixel_art_value");
                    if (appLinkPixelArtPref != null) {
                        appLinkPixelArtPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), getActivity(), "com.cyledex.pixelart");
                                return true;
                            }
                        });
                    }
                    Preference appLinkScreenStreamPref = findPreference("app_link_screen_stream_value");
                    if (appLinkScreenStreamPref != null) {
                        appLinkScreenStreamPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), getActivity(), "com.cyledex.screenstream");
                                return true;
                            }
                        });
                    }
                    Preference appLinkCamStreamPref = findPreference("app_link_camstream_value");
                    if (appLinkCamStreamPref != null) {
                        appLinkCamStreamPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), getActivity(), "com.cyledex.camstream");
                                return true;
                            }
                        });
                    }
                    Preference appLinkStreamPlayPref = findPreference("app_link_stream_play_value");
                    if (appLinkStreamPlayPref != null) {
                        appLinkStreamPlayPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), getActivity(), "com.cyledex.streamplay");
                                return true;
                            }
                        });
                    }
                    Preference appLinkRecMeFreePref = findPreference("app_link_recme_free_value");
                    if (appLinkRecMeFreePref != null) {
                        appLinkRecMeFreePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), getActivity(), "com.cyledex.recme");
                                return true;
                            }
                        });
                    }
                    Preference appLinkVoiceFxPref = findPreference("app_link_voicefx_value");
                    if (appLinkVoiceFxPref != null) {
                        appLinkVoiceFxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), getActivity(), "com.cyledex.voicefx");
                                return true;
                            }
                        });
                    }

                    break;
            }
        }

        // The listener is registered only after every setValue, setChecked and setDefaultValue
        // call above. Those calls can write to the same SharedPreferences, and registering first
        // would send them through onSharedPreferenceChanged. That would set
        // PreferenceActivity.preferencesChanged and push native data just for opening a screen.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregisters the listener that onCreatePreferences registered, so a detached fragment no
     * longer receives changes. super runs first.
     */
    @Override
    public void onDetach() {

        super.onDetach();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Clears the default padding of the list view when a view with android.R.id.list exists.
        View listView = getView().findViewById(android.R.id.list);

        if (listView != null)
            listView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Releases the binding taken in onResume. The check uses the static field, which
        // onServiceDisconnected clears, so no unbind is attempted after the service's process is
        // lost.
        if (service != null)
            getActivity().unbindService(screenStreamConnection);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The service is started before the bind. The bind uses flags 0, which does not create the
        // service, so the connection comes up only because of this start. onServiceConnected then
        // refreshes the section.
        getActivity().startService(new Intent(getActivity(), ScreenStreamService.class));
        getActivity().bindService(new Intent(getActivity(), ScreenStreamService.class), screenStreamConnection, 0);

        // The overlay list is rebuilt on every resume, so overlays added or edited in
        // OverlayEditPreferenceFragment appear when the user comes back.
        if (settingsName != null && settingsName.equals("overlay")) {

            // The add-overlay pref is fetched before removeAll, so it can be put back at the end
            // of the rebuilt list.
            Preference overlayPref = findPreference("overlay_add_value");

            getPreferenceScreen().removeAll();

            int order = 0;

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // overlays_id_value holds overlay ids separated by commas. Example: "1,3,4" gives
            // switches keyed overlay_edit_value.1, .3 and .4 with orders 1, 3 and 4, and the add
            // pref gets order 5. An unset or empty value leaves only the add pref, with order 1.
            String overlaysIdValue = sharedPrefs.getString("overlays_id_value", null);
            if (overlaysIdValue != null && !overlaysIdValue.isEmpty()) {

                String[] ids = overlaysIdValue.split(",");

                for (String id : ids) {

                    // Empty pieces, such as the middle of "1,,3", are skipped.
                    if (id == null || id.isEmpty())
                        continue;

                    // Each id doubles as the display order. A non-numeric id makes parseInt throw.
                    order = Integer.parseInt(id);
                    // The type selects where the summary path comes from. Image and web overlays
                    // read their own path key. Any other type, including the default "none", has
                    // no path.
                    String type = sharedPrefs.getString("overlay_type_value." + id, "none");
                    String path = null;
                    if (type.equals("image"))
                        path = sharedPrefs.getString("overlay_image_path_value." + id, null);
                    else if (type.equals("web"))
                        path = sharedPrefs.getString("overlay_web_path_value." + id, null);

                    // Built in code because the number of overlays is known only at runtime. The
                    // title comes from the string resource named overlay_type_<type>.
                    SwitchClickPreference pref = new SwitchClickPreference(getActivity());
                    pref.setKey("overlay_edit_value." + id);
                    // The switch defaults to on for an overlay with no stored state under its key.
                    pref.setDefaultValue(true);
                    pref.setOrder(order);
                    pref.setTitle(AppContext.getStringByName(getActivity(), "overlay_type_" + type));
                    pref.setSummary(path);

                    // An image overlay shows the image file itself as its icon.
                    // Drawable.createFromPath returns null when the file can't be decoded, and the
                    // pref then shows no icon.
                    if (type.equals("image"))
                        pref.setIcon(Drawable.createFromPath(path));
                    else if (type.equals("web"))
                        pref.setIcon(R.drawable.ic_web_grey600_36dp);

                    // The click handler is handed this fragment and the pref, so it can act on
                    // both.
                    pref.clickListener = new OverlaySwitchListener(this, pref);

                    // Guards against adding a second pref with the same key. After removeAll this
                    // only matters when overlays_id_value lists an id twice.
                    if (findPreference(pref.getKey()) == null)
                        getPreferenceScreen().addPreference(pref);
                }
            }

            if (overlayPref != null) {

                // The order is one past the last id parsed, which puts the add pref after the
                // overlays when ids are stored in ascending order.
                overlayPref.setOrder(order + 1);
                overlayPref.setOnPreferenceClickListener(new OverlayAddClickListener(this, overlayPref));
            }

            if (findPreference(overlayPref.getKey()) == null)
                getPreferenceScreen().addPreference(overlayPref);
        }
    }

    /**
     * Handles the storage request made by the audio file pref under request code 1. If
     * READ_EXTERNAL_STORAGE was granted, the audio file list opens under request code 3, the same
     * code the click handler uses. The write permission's result is not consulted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0) {

                // Searches permissions for the read permission instead of assuming its position in
                // the arrays.
                int index = 0;
                while (index < permissions.length && !permissions[index].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                    ++index;
                if (index < permissions.length && permissions[index].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[index] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(new Intent(getActivity(), AudioFileSourceListActivity.class), 3);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Request code 2 is the folder chooser from the recording path pref. Only
        // RESULT_FIRST_USER counts as a selection. The path in result_selected_dir is written with
        // apply, which calls onSharedPreferenceChanged and so updates the summary and marks a
        // restart.
        if (requestCode == 2) {

            if (resultCode == Activity.RESULT_FIRST_USER) {

                SharedPreferences.Editor e = sharedPrefs.edit();
                e.putString("file_recording_path_value", data.getStringExtra("result_selected_dir"));
                e.apply();
            }
        } else if (requestCode == 3) {

            // Request code 3 returns from the audio file list. With no bound service nothing
            // happens. When the service reports its native pipeline unused, the stream is stopped.
            if (service != null) {

                if (!service.nativeIsPipelineUsed())
                    service.stopStream();
                else {
                    int audioSourceValue = Integer.parseInt(sharedPrefs.getString("audio_source_value", PreferenceActivity.defaultAudioSource));

                    if (audioSourceValue == 2 || audioSourceValue == 3) {

                        sharedPrefs.getString("audio_source_file_value", null);
                    }
                }
            }
        }
    }

    /**
     * Central reaction to any setting write. Dispatch on the key first updates visibility or
     * pushes the change to the service. Then the title is refreshed, then the key decides whether
     * PreferenceActivity.preferencesChanged is set, and finally a streaming service receives
     * pushNativeData.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Facebook SDK keys are ignored
        if (key.startsWith("com.facebook"))
            return;

        // A network mode change rebuilds the network page's visibility. The restart list below
        // also includes this key.
        if (key.equals("network_mode_value")) {

            updateNetworkModePrefs(sharedPreferences);
        } else if (key.equals("server_port_value")) {

            // Only a value that parseInt rejects is reset: "80a" becomes
            // PreferenceActivity.defaultServerPort, while "70000" parses and is kept. The reset
            // write re-enters this listener with a value that parses. Because apply updates memory
            // at once, updateSummary's parseInt at the end also reads the default.
            try {
                Integer.parseInt(sharedPreferences.getString("server_port_value", PreferenceActivity.defaultServerPort));
            } catch (NumberFormatException e) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("server_port_value", PreferenceActivity.defaultServerPort);
                editor.apply();

                // The edit field is reset too, so reopening its dialog shows the default rather
                // than the rejected text.
                if (serverPortPref != null) serverPortPref.setText(PreferenceActivity.defaultServerPort);
            }
        } else if (key.equals("use_browser_html5_method_value")) {

            // The HTML5 method switch decides whether the turbo pref is shown, which
            // updateNetworkModePrefs handles.
            updateNetworkModePrefs(sharedPreferences);
        } else if (key.equals("use_hardware_video_encoding_value")) {

            // hardware video encoding has changed

            int networkModeValue = Integer.parseInt(sharedPreferences.getString("network_mode_value", PreferenceActivity.defaultMode));

            // Flipping hardware encoding swaps the visible hard list for its soft counterpart, or
            // back, for the current mode.
            updateVideoFormatPrefs(networkModeValue, sharedPreferences);
        } else if (key.equals("hard_video_format_value")) {

            // Each of the eight format lists re-applies its own value, with its own
            // PreferenceActivity default as fallback. The bitrate pref, frame rate cap, effect and
            // reverse-colour prefs then match the format just chosen.
            int videoFormatValue = Integer.parseInt(sharedPreferences.getString("hard_video_format_value", PreferenceActivity.defaultHardVideoFormat));

            applyVideoFormat(videoFormatValue, sharedPreferences);
        } else if (key.equals("soft_video_format_value")) {

            int videoFormatValue = Integer.parseInt(sharedPreferences.getString("soft_video_format_value", PreferenceActivity.defaultSoftVideoFormat));

            applyVideoFormat(videoFormatValue, sharedPreferences);
        } else if (key.equals("hard_video_format_for_rtmp_value")) {

            int videoFormatValue = Integer.parseInt(sharedPreferences.getString("hard_video_format_for_rtmp_value", PreferenceActivity.defaultHardVideoFormatRtmp));

            applyVideoFormat(videoFormatValue, sharedPreferences);
        } else if (key.equals("soft_video_format_for_rtmp_value")) {

            int videoFormatValue = Integer.parseInt(sharedPreferences.getString("soft_video_format_for_rtmp_value", PreferenceActivity.defaultSoftVideoFormatRtmp));

            applyVideoFormat(videoFormatValue, sharedPreferences);
        } else if (key.equals("hard_video_format_for_http_value")) {

            int videoFormatValue = Integer.parseInt(sharedPreferences.getString("hard_video_format_for_http_value", PreferenceActivity.defaultHardVideoFormatHttp));

            applyVideoFormat(videoFormatValue, sharedPreferences);
        } else if (key.equals("soft_video_format_for_http_value")) {

            int videoFormatValue = Integer.parseInt(sharedPreferences.getString("soft_video_format_for_http_value", PreferenceActivity.defaultSoftVideoFormatHttp));

            applyVideoFormat(videoFormatValue, sharedPreferences);
        } else if (key.equals("hard_video_format_for_file_value")) {

            int videoFormatValue = Integer.parseInt(sharedPreferences.getString("hard_video_format_for_file_value", PreferenceActivity.defaultHardVideoFormatFile));

            applyVideoFormat(videoFormatValue, sharedPreferences);
        } else if (key.equals("soft_video_format_for_file_value")) {

            int videoFormatValue = Integer.parseInt(sharedPreferences.getString("soft_video_format_for_file_value", PreferenceActivity.defaultSoftVideoFormatFile));

            applyVideoFormat(videoFormatValue, sharedPreferences);
        } else if (key.equals("bitrate_mpeg4_hard_3_value") || key.equals("bitrate_h264_hard_3_value")) {

            // For the hard 3 bitrates, an isLollipop service gets the new rate without a restart.
            // The seek bar value is multiplied by 1024, so 2048 gives 2097152. videoCodec 9 reads
            // the MPEG-4 value and 11 the H.264 one. Any other codec leaves bitrate at 0, and
            // nothing is sent.
            if (service != null && service.isLollipop) {
                int bitrate = 0;

                if (service.videoCodec == 9) {
                    bitrate = sharedPreferences.getInt("bitrate_mpeg4_hard_3_value", PreferenceActivity.defaultBitrateMpeg4Hard3) * 1024;
                } else if (service.videoCodec == 11) {
                    bitrate = sharedPreferences.getInt("bitrate_h264_hard_3_value", PreferenceActivity.defaultBitrateH264Hard3) * 1024;
                }

                if (bitrate != 0)
                    service.updateJavaEncoderBitrate(bitrate);
            }
        } else if (key.equals("rtmp_stream_value")) {

            // The service is told first because updateStreamServicePrefs reads the service's
            // getRtmpService, not the stored value.
            if (service != null)
                service.setRtmpService(sharedPreferences.getString(key, "twitch"));
            updateStreamServicePrefs(sharedPreferences);
        } else if (key.equals("facebook_post_id_value")) {

            // Choosing a Facebook post target decides whether the privacy level pref is shown.
            updateStreamServicePrefs(sharedPreferences);
        } else if (key.equals("use_youtube_sign_in")) {

            // Toggling YouTube sign-in decides whether the info, URL and key prefs are built for
            // YouTube.
            updateStreamServicePrefs(sharedPreferences);
        } else if (key.equals("show_touches_value")) {

            // The system show_touches setting is written, as 1 or 0 from the switch, only while
            // the service state is PLAYING or PAUSED and the device is below M.
            if (service != null && service.state != null && (service.state.equals("PLAYING") || service.state.equals("PAUSED")) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                int value = sharedPreferences.getBoolean("show_touches_value", PreferenceActivity.defaultShowTouches) ? 1 : 0;

                // Settings.System holds device-wide values, so this changes the setting for every
                // app, not only this one.
                Settings.System.putInt(getActivity().getContentResolver(), "show_touches", value);
            }
        } else if (key.equals("stream_control_location_value")) {

            if (service != null) {

                // The saved position of the controls view is cleared first, so the controls
                // reappear at the newly chosen location rather than at a previously saved one.
                if (service.controlsView != null)
                    service.controlsView.clearSavedPosition();

                service.showStreamControls();
            }
        } else if (key.equals("stream_control_transparency_value")) {

            // Transparency is applied live through the service.
            if (service != null)
                service.updateControlsAlpha();
        } else if (key.equals("allow_stream_control_value")) {

            // Shows or hides the transparency and location prefs, then adds or removes the
            // on-screen controls.
            updateStreamControlPrefs(sharedPreferences);

            boolean allowStreamControl = sharedPreferences.getBoolean("allow_stream_control_value", PreferenceActivity.defaultAllowStreamControl);

            if (service != null) {

                if (allowStreamControl)
                    service.showStreamControls();
                else
                    service.removeStreamControls();
            }
        } else if (key.equals("audio_source_value")) {

            // A source change swaps the bitrate, volume and source prefs. The key is also in the
            // restart list below.
            updateAudioSourcePrefs(sharedPreferences);
        } else if (key.equals("volume_microphone_audio_value")) {

            // Each volume key is sent to the native side with the first argument this code pairs
            // with it: 1 for microphone, 2 for file, 4 for URI and 8 for internal. No restart is
            // marked.
            if (PreferenceFragment.service != null) {

                int volumeValue = sharedPreferences.getInt(key, PreferenceActivity.defaultVolume);

                PreferenceFragment.service.nativeUpdateAudioVolume(1, volumeValue);
            }
        } else if (key.equals("volume_file_audio_value")) {

            if (PreferenceFragment.service != null) {

                int volumeValue = sharedPreferences.getInt(key, PreferenceActivity.defaultVolume);

                PreferenceFragment.service.nativeUpdateAudioVolume(2, volumeValue);
            }
        } else if (key.equals("volume_uri_audio_value")) {

            if (PreferenceFragment.service != null) {

                int volumeValue = sharedPreferences.getInt(key, PreferenceActivity.defaultVolume);

                PreferenceFragment.service.nativeUpdateAudioVolume(4, volumeValue);
            }
        } else if (key.equals("volume_internal_audio_value")) {

            if (PreferenceFragment.service != null) {

                int volumeValue = sharedPreferences.getInt(key, PreferenceActivity.defaultVolume);

                PreferenceFragment.service.nativeUpdateAudioVolume(8, volumeValue);
            }
        } else if (key.equals("allow_camera_value")) {

            // Only visibility changes here. The facing and location changes below restart the
            // camera.
            updateCameraPrefs(sharedPreferences);
        } else if (key.equals("camera_facing_value")) {

            if (service != null) service.restartCamera();
        } else if (key.equals("camera_location_value")) {

            // Clears the saved preview position, so the restart places the preview at the new
            // location.
            if (service != null) {

                if (service.cameraPreviewView != null)
                    service.cameraPreviewView.clearSavedPosition();

                service.restartCamera();
            }
        } else if (key.equals("camera_effect_value")) {

            if (service != null) {

                service.updateCameraEffect();
            }
        } else if (key.equals("enable_chat_value")) {

            // enable_chat_value defaults to true, matching updateChatPrefs. A bound service starts
            // or stops the chat client to match.
            updateChatPrefs(sharedPreferences);

            boolean enableChat = sharedPreferences.getBoolean("enable_chat_value", true);

            if (service != null) {
                if (enableChat)
                    service.startChat();
                else
                    service.stopChatClient();
            }
        } else if (key.equals("chat_location_value") || key.equals("chat_text_size_value") || key.equals("chat_height_value") || key.equals("chat_width_value")) {

            // Any chat layout change starts the chat again when chat is enabled, which is how the
            // new location, size, height or width takes effect.
            boolean enableChat = sharedPreferences.getBoolean("enable_chat_value", true);

            if (service != null) {
                if (enableChat)
                    service.startChat();
                else
                    service.stopChatClient();
            }
        } else if (key.equals("authenticate_value")) {

            // Shows the user and password prefs while basic authentication is on.
            // updateNetworkModePrefs applies the same rule when the mode changes.
            boolean basicAuth = sharedPreferences.getBoolean("authenticate_value", false);

            if (basicAuth) {

                if (findPreference("auth_user_value") == null && authUserPref != null)
                    getPreferenceScreen().addPreference(authUserPref);
                if (findPreference("auth_pass_value") == null && authPassPref != null)
                    getPreferenceScreen().addPreference(authPassPref);
            } else {

                // removePreference is given the cached field, the same object the XML created, so
                // the check by key and the removal by object refer to one pref.
                if (findPreference("auth_user_value") != null)
                    getPreferenceScreen().removePreference(authUserPref);
                if (findPreference("auth_pass_value") != null)
                    getPreferenceScreen().removePreference(authPassPref);
            }
        } else if (key.startsWith("force_landscape_value_")) {

            // Re-evaluates which force-landscape switch is shown and whether auto-rotate is shown.
            updateForceLandscapePref(sharedPreferences);
        }

        // Runs for every key that got past the first check, including those handled above. Keys
        // with no pref on this screen return early inside updateSummary.
        updateSummary(sharedPreferences, key);

        boolean restartStream = false;

        // a holds the current video format from AppContext.getVideoFormat. Framerate and
        // resolution changes below require a restart only for formats 8 to 11.
        int a = AppContext.getVideoFormat(sharedPreferences);

        // Keys whose change cannot be applied to a running stream. Several entries match by
        // substring or prefix, so every RTMP service's URL and key, every mode's force-landscape
        // switch and the resolution_camera_* keys are covered, e.g. youtube_rtmp_stream_key_value
        // or force_landscape_value_3.
        if (key.equals("network_mode_value")
                || key.equals("audio_source_value")
                || key.equals("keep_internal_audio_value")
                || key.equals("server_port_value")
                || key.equals("reverse_color_value")
                || key.equals("use_hardware_video_encoding_value")
                || key.equals("hard_video_format_value")
                || key.equals("hard_video_format_for_rtmp_value")
                || key.equals("hard_video_format_for_http_value")
                || key.equals("hard_video_format_for_file_value")
                || key.equals("soft_video_format_value")
                || key.equals("soft_video_format_for_rtmp_value")
                || key.equals("soft_video_format_for_http_value")
                || key.equals("soft_video_format_for_file_value")
                || key.equals("rtmp_stream_value")
                || key.contains("_rtmp_stream_url_value")
                || key.contains("_rtmp_stream_key_value")
                || key.equals("bitrate_microphone_audio_value")
                || key.equals("bitrate_internal_audio_value")
                || key.equals("bitrate_internal_mixed_audio_value")
                || key.equals("bitrate_uri_audio_value")
                || key.equals("bitrate_uri_mixed_audio_value")
                || key.equals("authenticate_value")
                || key.equals("auth_user_value")
                || key.equals("auth_pass_value")
                || key.equals("file_recording_path_value")
                || key.equals("auto_rotate_value")
                || (key.equals("framerate_value") && (a == 8 || a == 9 || a == 10 || a == 11))
                || (key.equals("resolution_scale_value") && (a == 8 || a == 9 || a == 10 || a == 11))
                || key.equals("tcp_stream_format_value")
                || key.equals("file_recording_format_value")
                || key.equals("stream_multicast_value")
                || key.equals("audio_source_file_value")
                || key.equals("audio_source_uri_value")
                || key.startsWith("force_landscape_value_")
                || key.startsWith("resolution_camera_"))
            restartStream = true;

        // With a bound service whose isLollipop is false, the video bitrate keys also mark a
        // restart. With an isLollipop service, or no service, only the list above does. Example:
        // bitrate_h264_hard_3_value on an isLollipop service is sent live above and sets no flag
        // here.
        if ((service != null && !service.isLollipop) ? (restartStream || key.equals("bitrate_mpeg4_soft_value") || key.equals("bitrate_mpeg4_hard_value") || key.equals("bitrate_mpeg4_hard_2_value") || key.equals("bitrate_mpeg4_hard_3_value") || key.equals("bitrate_h264_soft_value") || key.equals("bitrate_h264_hard_value") || key.equals("bitrate_h264_hard_2_value") || key.equals("bitrate_h264_hard_3_value") || key.equals("bitrate_vp8_soft_value") || key.equals("bitrate_vp8_hard_value")) : restartStream) {

            // The flag lives on PreferenceActivity, so it outlasts this fragment.
            PreferenceActivity.preferencesChanged = true;
        }

        // While streaming, every key that got past the first check also triggers pushNativeData,
        // whether or not a restart was marked.
        if (service != null && service.streaming) {

            service.pushNativeData();
        }
    }

    /**
     * Puts the current value into the pref's title, or into its summary for paths and URIs, for
     * one key. List prefs use getEntry and are skipped when it is null. Secret fields are masked
     * with replaceAll on ".", so "abc" shows as "***".
     */
    public final void updateSummary(SharedPreferences settings, String key) {

        String rtmpServiceValue;

        // The RTMP service name comes from the bound service when there is one, else from
        // rtmp_stream_value with "twitch" as fallback, matching what updateNetworkModePrefs uses.
        if (PreferenceFragment.service != null)
            rtmpServiceValue = PreferenceFragment.service.getRtmpService();
        else
            rtmpServiceValue = settings.getString("rtmp_stream_value", "twitch");

        // Returns when the key has no pref on this screen, which makes it harmless to call this
        // for every changed key.
        if (findPreference(key) == null)
            return;

        // The title shows the label of the selected network mode entry.
        if (key.equals("network_mode_value")) {

            ListPreference networkModePref = findPreference(key);

            if (networkModePref != null && networkModePref.getEntry() != null)
                networkModePref.setTitle(getString(R.string.title_network_mode_value_preference) + ": " + networkModePref.getEntry());
        } else if (key.equals("server_port_value")) {

            // Parsed so the title shows a number. onSharedPreferenceChanged resets a non-numeric
            // port before calling here.
            int portValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultServerPort));
            findPreference(key).setTitle(getString(R.string.title_server_port_value_preference) + ": " + portValue);
        } else if (key.equals("file_recording_path_value")) {

            // The recording path goes into the summary, defaulting to
            // PreferenceActivity.recordingsDirectory.
            String pathValue = settings.getString(key, PreferenceActivity.recordingsDirectory);
            findPreference(key).setSummary(pathValue);
        } else if (key.equals("rtmp_stream_value")) {

            // The label is the string resource named rtmp_stream_<service>, e.g.
            // rtmp_stream_twitch.
            String rtmpStreamValue = AppContext.getStringByName(getActivity(), ("rtmp_stream_" + rtmpServiceValue));
            findPreference(key).setTitle(getString(R.string.title_rtmp_stream_value_preference) + ": " + rtmpStreamValue);
        } else if (key.equals(rtmpServiceValue + "_rtmp_stream_url_value")) {

            // Only the current service's URL key is matched, so URL keys of other services fall
            // through every branch and keep their title. YouTube falls back to its fixed ingest
            // address, Twitch shows the list label of the stored URL, and other services show the
            // raw URL.
            if (rtmpServiceValue.equals("youtube")) {

                String rtmpStreamUrl = settings.getString(key, "rtmp://a.rtmp.youtube.com/live2");
                findPreference(key).setTitle(getString(R.string.title_rtmp_stream_url_value_preference) + ": " + rtmpStreamUrl);
            } else if (rtmpServiceValue.equals("twitch")) {

                String rtmpStreamName = settings.getString(key, PreferenceActivity.defaultRtmpUrl);

                ListPreference rtmpStreamPref = findPreference(key);
                if (rtmpStreamPref != null) {

                    // findIndexOfValue returns -1 when the stored URL is not among the entries,
                    // e.g. before the ingest list loads. The raw URL is shown then.
                    int streamsIndex = rtmpStreamPref.findIndexOfValue(rtmpStreamName);
                    if (streamsIndex >= 0) {

                        String streamUrl = rtmpStreamPref.getEntries()[streamsIndex].toString();

                        rtmpStreamPref.setTitle(getString(R.string.title_rtmp_stream_url_value_preference) + ": " + streamUrl);
                    } else
                        rtmpStreamPref.setTitle(getString(R.string.title_rtmp_stream_url_value_preference) + ": " + rtmpStreamName);
                }
            } else {

                String rtmpStreamUrl = settings.getString(key, "rtmp://");
                findPreference(key).setTitle(getString(R.string.title_rtmp_stream_url_value_preference) + ": " + rtmpStreamUrl);
            }
        } else if (key.equals(rtmpServiceValue + "_rtmp_stream_key_value")) {

            // The stream key is always masked. Only the title and dialog wording differ between
            // YouTube, which uses the stream-name strings, and other services.
            String rtmpStreamName = settings.getString(key, "");

            EditTextPreference rtmpStreamKeyPref = findPreference(key);

            if (rtmpServiceValue.equals("youtube")) {

                rtmpStreamKeyPref.setTitle(getString(R.string.title_rtmp_stream_name_value_preference) + ": " + rtmpStreamName.replaceAll(".", "*"));
                rtmpStreamKeyPref.setDialogTitle(getString(R.string.dialog_title_rtmp_stream_name_value_preference));
            } else {

                rtmpStreamKeyPref.setTitle(getString(R.string.title_rtmp_stream_key_value_preference) + ": " + rtmpStreamName.replaceAll(".", "*"));
                rtmpStreamKeyPref.setDialogTitle(getString(R.string.dialog_title_rtmp_stream_key_value_preference));
            }
        } else if (key.equals("facebook_post_id_value")) {

            // Shows the label of the chosen post target, once the list has an entry matching the
            // stored value.
            ListPreference facebookPostIdValuePref = findPreference(key);
            if (facebookPostIdValuePref != null && facebookPostIdValuePref.getEntry() != null)
                facebookPostIdValuePref.setTitle(getString(R.string.title_facebook_post_id_value_preference) + ": " + facebookPostIdValuePref.getEntry());
        } else if (key.equals("facebook_title_value")) {

            String facebookTitleValue = settings.getString(key, "");
            findPreference(key).setTitle(getString(R.string.title_facebook_title_value_preference) + ": " + facebookTitleValue);
        } else if (key.equals("facebook_description_value")) {

            String facebookDescriptionValue = settings.getString(key, "");
            findPreference(key).setTitle(getString(R.string.title_facebook_description_value_preference) + ": " + facebookDescriptionValue);
        } else if (key.equals("facebook_privacy_level_value")) {

            ListPreference facebookPrivacyLevelValuePref = findPreference(key);
            if (facebookPrivacyLevelValuePref != null && facebookPrivacyLevelValuePref.getEntry() != null)
                facebookPrivacyLevelValuePref.setTitle(getString(R.string.title_facebook_privacy_level_value_preference) + ": " + facebookPrivacyLevelValuePref.getEntry());
        } else if (key.equals("auth_user_value")) {

            String userName = settings.getString(key, "");
            findPreference(key).setTitle(getString(R.string.title_auth_user_value_preference) + ": " + userName);
        } else if (key.equals("auth_pass_value")) {

            String userPass = settings.getString(key, "");
            // The password is shown as one '*' per character.
            findPreference(key).setTitle(getString(R.string.title_auth_pass_value_preference) + ": " + userPass.replaceAll(".", "*"));
        } else if (key.equals("hard_video_format_value")) {

            // All format lists go through updateVideoFormatTitle, each with its own
            // PreferenceActivity default.
            int videoFormatValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultHardVideoFormat));
            updateVideoFormatTitle(videoFormatValue, key);
        } else if (key.equals("soft_video_format_value")) {

            int videoFormatValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultSoftVideoFormat));
            updateVideoFormatTitle(videoFormatValue, key);
        } else if (key.equals("hard_video_format_for_rtmp_value")) {

            int videoFormatValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultHardVideoFormatRtmp));
            updateVideoFormatTitle(videoFormatValue, key);
        } else if (key.equals("soft_video_format_for_rtmp_value")) {

            int videoFormatValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultSoftVideoFormatRtmp));
            updateVideoFormatTitle(videoFormatValue, key);
        } else if (key.equals("hard_video_format_for_http_value")) {

            int videoFormatValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultHardVideoFormatHttp));
            updateVideoFormatTitle(videoFormatValue, key);
        } else if (key.equals("soft_video_format_for_http_value")) {

            int videoFormatValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultSoftVideoFormatHttp));
            updateVideoFormatTitle(videoFormatValue, key);
        } else if (key.equals("hard_video_format_for_file_value")) {

            int videoFormatValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultHardVideoFormatFile));
            updateVideoFormatTitle(videoFormatValue, key);
        } else if (key.equals("soft_video_format_for_file_value")) {

            int videoFormatValue = Integer.parseInt(settings.getString(key, PreferenceActivity.defaultSoftVideoFormatFile));
            updateVideoFormatTitle(videoFormatValue, key);
        } else if (key.equals("video_effect_value")) {

            // Effect labels come from string resources named video_effect_<value>, defaulting to
            // none.
            String videoEffectValue = settings.getString(key, "none");
            findPreference(key).setTitle(getString(R.string.title_video_effect_value_preference) + ": " + AppContext.getStringByName(getActivity(), ("video_effect_" + videoEffectValue)));
        } else if (key.equals("camera_effect_value")) {

            String cameraEffectValue = settings.getString(key, "vignette");
            findPreference(key).setTitle(getString(R.string.title_camera_effect_value_preference) + ": " + AppContext.getStringByName(getActivity(), ("camera_effect_" + cameraEffectValue)));
        } else if (key.equals("framerate_value")) {

            // The frame rate defaults to 30, the same cap applyVideoFormat enforces for formats
            // other than 9 and 11.
            int framerateValue = settings.getInt(key, 30);

            Preference framerate = findPreference(key);

            framerate.setTitle(new StringBuilder().append(getString(R.string.title_framerate_value_preference)).append(": ").append(framerateValue).append(" fps"));
        } else if (key.equals("bitrate_mpeg4_soft_value")) {

            // Each video bitrate title shows the stored seek bar value in Kbit/s, with its own
            // PreferenceActivity default.
            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateMpeg4Soft);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_mpeg4_hard_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateMpeg4Hard);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_mpeg4_hard_2_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateMpeg4Hard2);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_mpeg4_hard_3_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateMpeg4Hard3);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_h264_soft_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateH264Soft);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_h264_hard_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateH264Hard);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_h264_hard_2_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateH264Hard2);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_h264_hard_3_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateH264Hard3);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_vp8_soft_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateVp8Soft);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_vp8_hard_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateVp8Hard);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("quality_value")) {

            // The stored quality is multiplied by 10 for display, so the default 8 shows as 80.
            int qualityValue = settings.getInt(key, 8) * 10;
            findPreference(key).setTitle(getString(R.string.title_quality_value_preference) + ": " + qualityValue);
        } else if (key.equals("resolution_scale_value")) {

            if (resolutionScalePref != null) {

                // Uses the cached field's entry, which the video section may have trimmed or
                // extended. On other sections the field is null and the title stays as it was.
                findPreference(key).setTitle(getString(R.string.title_resolution_scale_value_preference) + ": " + resolutionScalePref.getEntry());
            }
        } else if (key.equals("audio_source_value")) {

            ListPreference audioSourcePref = findPreference(key);
            if (audioSourcePref != null && audioSourcePref.getEntry() != null)
                audioSourcePref.setTitle(getString(R.string.title_audio_source_value_preference) + ": " + audioSourcePref.getEntry());
        } else if (key.equals("audio_source_uri_value")) {

            // With a URI stored, the summary gets it appended on a new line after an arrow.
            // Without one, the plain summary is restored.
            String audioUri = settings.getString(key, null);
            if (audioUri != null)
                findPreference(key).setSummary(getString(R.string.summary_audio_source_uri_preference) + "\n ==> " + audioUri);
            else
                findPreference(key).setSummary(getString(R.string.summary_audio_source_uri_preference));
        } else if (key.equals("bitrate_microphone_audio_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateMicrophoneAudio);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_audio_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_uri_audio_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateUriAudio);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_audio_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_uri_mixed_audio_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateMixedAudio);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_audio_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_internal_audio_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateInternalAudio);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_audio_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("bitrate_internal_mixed_audio_value")) {

            int bitrateValue = settings.getInt(key, PreferenceActivity.defaultBitrateMixedAudio);

            Preference bitrate = findPreference(key);

            bitrate.setTitle(new StringBuilder().append(getString(R.string.title_audio_bitrate_value_preference)).append(": ").append(bitrateValue).append(" Kbit/s"));
        } else if (key.equals("volume_microphone_audio_value")) {

            int volumeValue = settings.getInt(key, PreferenceActivity.defaultVolume);

            Preference bitrate = findPreference(key);

            // Volume titles are prefixed with the source label in brackets and show the stored
            // percentage.
            bitrate.setTitle("[" + getString(R.string.audio_source_mic) + "] " + getString(R.string.title_volume_value_preference) + ": " + volumeValue + " %");
        } else if (key.equals("volume_file_audio_value")) {

            int volumeValue = settings.getInt(key, PreferenceActivity.defaultVolume);

            Preference bitrate = findPreference(key);

            bitrate.setTitle("[" + getString(R.string.audio_source_file) + "] " + getString(R.string.title_volume_value_preference) + ": " + volumeValue + " %");
        } else if (key.equals("volume_uri_audio_value")) {

            int volumeValue = settings.getInt(key, PreferenceActivity.defaultVolume);

            Preference bitrate = findPreference(key);

            bitrate.setTitle("[" + getString(R.string.audio_source_uri) + "] " + getString(R.string.title_volume_value_preference) + ": " + volumeValue + " %");
        } else if (key.equals("volume_internal_audio_value")) {

            int volumeValue = settings.getInt(key, PreferenceActivity.defaultVolume);

            Preference bitrate = findPreference(key);

            bitrate.setTitle("[" + getString(R.string.audio_source_sys) + "] " + getString(R.string.title_volume_value_preference) + ": " + volumeValue + " %");
        } else if (key.equals("tcp_stream_format_value")) {

            // Stream and recording formats are shown upper-cased, e.g. mpeg-ts as MPEG-TS.
            String streamFormatValue = settings.getString(key, "mpeg-ts");
            findPreference(key).setTitle(getString(R.string.title_tcp_stream_format_value_preference) + ": " + streamFormatValue.toUpperCase());
        } else if (key.equals("upnp_stream_format_value")) {

            String streamFormatValue = settings.getString(key, "mpeg-ts");
            findPreference(key).setTitle(getString(R.string.title_upnp_stream_format_value_preference) + ": " + streamFormatValue.toUpperCase());
        } else if (key.equals("file_recording_format_value")) {

            String streamFormatValue = settings.getString(key, "mp4");
            findPreference(key).setTitle(getString(R.string.title_file_recording_format_value_preference) + ": " + streamFormatValue.toUpperCase());
        } else if (key.equals("camera_location_value")) {

            // Location labels come from string resources named location_<key>, here defaulting to
            // bottom_right.
            String cameraLocationKey = settings.getString(key, "bottom_right");
            findPreference(key).setTitle(getString(R.string.title_camera_location_value_preference) + ": " + AppContext.getStringByName(getActivity(), ("location_" + cameraLocationKey)));
        } else if (key.equals("camera_facing_value")) {

            ListPreference cameraFacingPref = findPreference(key);
            if (cameraFacingPref != null && cameraFacingPref.getEntry() != null)
                cameraFacingPref.setTitle(getString(R.string.title_camera_facing_value_preference) + ": " + cameraFacingPref.getEntry());
        } else if (key.equals("stream_control_location_value")) {

            String controlLocationKey = settings.getString(key, "left");
            findPreference(key).setTitle(getString(R.string.title_stream_control_location_value_preference) + ": " + AppContext.getStringByName(getActivity(), ("location_" + controlLocationKey)));
        } else if (key.equals("stream_control_transparency_value")) {

            // Transparency is stored in tenths and shown as a percentage, so the default 4 reads
            // 40 %.
            int controlTransparencyKey = settings.getInt(key, 4);
            findPreference(key).setTitle(getString(R.string.title_stream_control_transparency_value_preference) + ": " + (controlTransparencyKey * 10) + " %");
        } else if (key.equals("start_countdown_value")) {

            // The countdown is stored as a string and parsed, with a default of 0.
            int countdownValue = Integer.parseInt(settings.getString(key, "0"));
            findPreference(key).setTitle(getString(R.string.title_start_countdown_value_preference) + ": " + countdownValue);
        } else if (key.equals("chat_location_value")) {

            String chatLocationKey = settings.getString(key, "top");
            findPreference(key).setTitle(getString(R.string.title_chat_location_value_preference) + ": " + AppContext.getStringByName(getActivity(), ("location_" + chatLocationKey)));
        } else if (key.equals("chat_text_size_value")) {

            String chatTextSizeKey = settings.getString(key, "small");
            findPreference(key).setTitle(getString(R.string.title_chat_text_size_value_preference) + ": " + AppContext.getStringByName(getActivity(), ("chat_text_" + chatTextSizeKey)));
        } else if (key.equals("chat_height_value")) {

            // Chat height and width are stored as strings and shown with a percent sign, with
            // defaults of 20 and 100.
            String chatHeightKey = settings.getString(key, "20");

            Preference chatHeightPref = findPreference(key);

            chatHeightPref.setTitle(new StringBuilder().append(getString(R.string.title_chat_height_value_preference)).append(": ").append(chatHeightKey).append("%"));
        } else if (key.equals("chat_width_value")) {

            String chatWidthKey = settings.getString(key, "100");

            Preference chatWidthPref = findPreference(key);

            chatWidthPref.setTitle(new StringBuilder().append(getString(R.string.title_chat_width_value_preference)).append(": ").append(chatWidthKey).append("%"));
        }
    }

    /**
     * Keeps exactly one video bitrate or quality pref on the screen. Each of the eleven is removed
     * unless it is pref, compared by reference to the cached fields. Then pref is added if missing
     * and its title is refreshed. A null pref leaves none of them. Example: format 5 leaves only
     * bitrate_h264_hard_value.
     */
    public final void showBitratePref(SharedPreferences sharedPrefs, Preference pref) {

        if (pref != bitrateMpeg4SoftPref && findPreference("bitrate_mpeg4_soft_value") != null)
            getPreferenceScreen().removePreference(bitrateMpeg4SoftPref);
        if (pref != bitrateMpeg4HardPref && findPreference("bitrate_mpeg4_hard_value") != null)
            getPreferenceScreen().removePreference(bitrateMpeg4HardPref);
        if (pref != bitrateMpeg4Hard2Pref && findPreference("bitrate_mpeg4_hard_2_value") != null)
            getPreferenceScreen().removePreference(bitrateMpeg4Hard2Pref);
        if (pref != bitrateMpeg4Hard3Pref && findPreference("bitrate_mpeg4_hard_3_value") != null)
            getPreferenceScreen().removePreference(bitrateMpeg4Hard3Pref);
        if (pref != bitrateH264SoftPref && findPreference("bitrate_h264_soft_value") != null)
            getPreferenceScreen().removePreference(bitrateH264SoftPref);
        if (pref != bitrateH264HardPref && findPreference("bitrate_h264_hard_value") != null)
            getPreferenceScreen().removePreference(bitrateH264HardPref);
        if (pref != bitrateH264Hard2Pref && findPreference("bitrate_h264_hard_2_value") != null)
            getPreferenceScreen().removePreference(bitrateH264Hard2Pref);
        if (pref != bitrateH264Hard3Pref && findPreference("bitrate_h264_hard_3_value") != null)
            getPreferenceScreen().removePreference(bitrateH264Hard3Pref);
        if (pref != bitrateVp8SoftPref && findPreference("bitrate_vp8_soft_value") != null)
            getPreferenceScreen().removePreference(bitrateVp8SoftPref);
        if (pref != bitrateVp8HardPref && findPreference("bitrate_vp8_hard_value") != null)
            getPreferenceScreen().removePreference(bitrateVp8HardPref);
        if (pref != qualityPref && findPreference("quality_value") != null)
            getPreferenceScreen().removePreference(qualityPref);

        if (pref != null && findPreference(pref.getKey()) == null)
            getPreferenceScreen().addPreference(pref);

        if (pref != null)
            updateSummary(sharedPrefs, pref.getKey());
    }

    /**
     * Shows the network page's prefs that apply to the current network mode, RTMP service and
     * bound device. Each block both adds and removes, so the result depends on stored values and
     * service fields, not on what was visible before. Example: mode 4, a bound service with no
     * device name, format 5 and the HTML5 method on give the port, HTML5 method, turbo and both
     * USB prefs. Authentication, multicast, file and countdown prefs are hidden.
     */
    public final void updateNetworkModePrefs(SharedPreferences sharedPrefs) {

        int networkModeValue = Integer.parseInt(sharedPrefs.getString("network_mode_value", PreferenceActivity.defaultMode));

        String rtmpServiceValue;

        if (PreferenceFragment.service != null)
            rtmpServiceValue = PreferenceFragment.service.getRtmpService();
        else
            rtmpServiceValue = sharedPrefs.getString("rtmp_stream_value", "twitch");

        // Authentication appears for mode 2, and for mode 3 only with the custom RTMP service, so
        // mode 3 with twitch hides it. When it appears, the user and password prefs follow
        // authenticate_value.
        if (networkModeValue != 2 &&
                (networkModeValue != 3 || !rtmpServiceValue.equals("custom"))) {
            if (findPreference("authenticate_value") != null)
                getPreferenceScreen().removePreference(authenticatePref);
            if (findPreference("auth_user_value") != null)
                getPreferenceScreen().removePreference(authUserPref);
            if (findPreference("auth_pass_value") != null)
                getPreferenceScreen().removePreference(authPassPref);
        } else {
            if (findPreference("authenticate_value") == null && authenticatePref != null)
                getPreferenceScreen().addPreference(authenticatePref);

            if (sharedPrefs.getBoolean("authenticate_value", false)) {

                if (findPreference("auth_user_value") == null && authUserPref != null)
                    getPreferenceScreen().addPreference(authUserPref);
                if (findPreference("auth_pass_value") == null && authPassPref != null)
                    getPreferenceScreen().addPreference(authPassPref);
            } else {
                if (findPreference("auth_user_value") != null)
                    getPreferenceScreen().removePreference(authUserPref);
                if (findPreference("auth_pass_value") != null)
                    getPreferenceScreen().removePreference(authPassPref);
            }
        }

        // Multicast is shown only in mode 2.
        if (networkModeValue == 2) {

            if (findPreference("stream_multicast_value") == null && streamMulticastPref != null)
                getPreferenceScreen().addPreference(streamMulticastPref);
        } else {

            if (findPreference("stream_multicast_value") != null)
                getPreferenceScreen().removePreference(streamMulticastPref);
        }

        // Mode 3 hides the port and hands the service-specific RTMP prefs to
        // updateStreamServicePrefs, which needs a bound service.
        if (networkModeValue == 3) {

            if (findPreference("server_port_value") != null)
                getPreferenceScreen().removePreference(serverPortPref);

            updateStreamServicePrefs(sharedPrefs);
        } else if (networkModeValue == 4) {

            // Modes 4 and 6, and the modes in the final branch, remove the URL and key prefs of
            // every service listed in R.array.rtmp_stream_opts_values. Mode 6 also hides the port,
            // while the others show it and refresh its title.
            String[] rtmpStreams = getResources().getStringArray(R.array.rtmp_stream_opts_values);

            for (String s : rtmpStreams) {

                if (findPreference(s + "_rtmp_stream_url_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_url_value"));
                if (findPreference(s + "_rtmp_stream_key_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_key_value"));
            }

            if (serverPortPref != null && findPreference(serverPortPref.getKey()) == null) {
                getPreferenceScreen().addPreference(serverPortPref);

                updateSummary(sharedPrefs, "server_port_value");
            }
        } else if (networkModeValue == 6) {

            String[] rtmpStreams = getResources().getStringArray(R.array.rtmp_stream_opts_values);

            for (String s : rtmpStreams) {

                if (findPreference(s + "_rtmp_stream_url_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_url_value"));
                if (findPreference(s + "_rtmp_stream_key_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_key_value"));
            }

            if (findPreference("server_port_value") != null)
                getPreferenceScreen().removePreference(serverPortPref);
        } else {
            String[] rtmpStreams = getResources().getStringArray(R.array.rtmp_stream_opts_values);

            for (String s : rtmpStreams) {

                if (findPreference(s + "_rtmp_stream_url_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_url_value"));
                if (findPreference(s + "_rtmp_stream_key_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_key_value"));
            }

            if (serverPortPref != null && findPreference(serverPortPref.getKey()) == null) {
                getPreferenceScreen().addPreference(serverPortPref);

                updateSummary(sharedPrefs, "server_port_value");
            }
        }

        // "DLNA".equals also handles a null device name. The UPnP format pref is shown only for
        // that device name.
        if (PreferenceFragment.service != null && "DLNA".equals(PreferenceFragment.service.deviceName)) {

            if (upnpStreamFormatPref != null && findPreference("upnp_stream_format_value") == null)
                getPreferenceScreen().addPreference(upnpStreamFormatPref);
        } else {

            if (upnpStreamFormatPref != null && findPreference("upnp_stream_format_value") != null)
                getPreferenceScreen().removePreference(upnpStreamFormatPref);
        }

        // The TCP format pref is shown only in mode 1, and its title is refreshed when it is added
        // back.
        if (networkModeValue == 1) {

            if (tcpStreamFormatPref != null && findPreference(tcpStreamFormatPref.getKey()) == null) {
                getPreferenceScreen().addPreference(tcpStreamFormatPref);

                updateSummary(sharedPrefs, tcpStreamFormatPref.getKey());
            }
        } else {

            if (findPreference("tcp_stream_format_value") != null)
                getPreferenceScreen().removePreference(tcpStreamFormatPref);
        }

        // Recording path and format are shown only in mode 6.
        if (networkModeValue == 6) {

            if (fileRecordingPathPref != null && findPreference(fileRecordingPathPref.getKey()) == null) {
                getPreferenceScreen().addPreference(fileRecordingPathPref);

                updateSummary(sharedPrefs, fileRecordingPathPref.getKey());
            }

            if (fileRecordingFormatPref != null && findPreference(fileRecordingFormatPref.getKey()) == null) {
                getPreferenceScreen().addPreference(fileRecordingFormatPref);

                updateSummary(sharedPrefs, fileRecordingFormatPref.getKey());
            }
        } else {

            if (fileRecordingPathPref != null && findPreference(fileRecordingPathPref.getKey()) != null)
                getPreferenceScreen().removePreference(fileRecordingPathPref);

            if (fileRecordingFormatPref != null && findPreference(fileRecordingFormatPref.getKey()) != null)
                getPreferenceScreen().removePreference(fileRecordingFormatPref);
        }

        // The countdown, stop-on-lock and hide-controls prefs are shown in modes 3 and 6.
        if (networkModeValue == 3 || networkModeValue == 6) {

            if (startCountdownPref != null && findPreference(startCountdownPref.getKey()) == null) {
                getPreferenceScreen().addPreference(startCountdownPref);

                updateSummary(sharedPrefs, startCountdownPref.getKey());
            }

            if (stopWithScreenLockPref != null && findPreference(stopWithScreenLockPref.getKey()) == null) {
                getPreferenceScreen().addPreference(stopWithScreenLockPref);
            }

            if (hideControlsWithRecordingPref != null && findPreference(hideControlsWithRecordingPref.getKey()) == null) {
                getPreferenceScreen().addPreference(hideControlsWithRecordingPref);
            }
        } else {

            if (startCountdownPref != null && findPreference(startCountdownPref.getKey()) != null)
                getPreferenceScreen().removePreference(startCountdownPref);

            if (stopWithScreenLockPref != null && findPreference(stopWithScreenLockPref.getKey()) != null)
                getPreferenceScreen().removePreference(stopWithScreenLockPref);

            if (hideControlsWithRecordingPref != null && findPreference(hideControlsWithRecordingPref.getKey()) != null)
                getPreferenceScreen().removePreference(hideControlsWithRecordingPref);
        }

        int streamFormatValue = AppContext.getVideoFormat(sharedPrefs);

        // The HTML5 method prefs need mode 4, a bound service without a device name, and a format
        // other than 2, 6 and 7, which the table above applyVideoFormat lists as JPEG soft and the
        // two VP8 formats.
        if (networkModeValue == 4 && streamFormatValue != 6 && streamFormatValue != 7 && streamFormatValue != 2 && PreferenceFragment.service != null && PreferenceFragment.service.deviceName == null) {

            if (browserHtml5MethodPref != null && findPreference(browserHtml5MethodPref.getKey()) == null)
                getPreferenceScreen().addPreference(browserHtml5MethodPref);

            // Turbo is shown while the method switch, default true, is on.
            if (sharedPrefs.getBoolean("use_browser_html5_method_value", true)) {

                if (browserHtml5TurboPref != null && findPreference(browserHtml5TurboPref.getKey()) == null)
                    getPreferenceScreen().addPreference(browserHtml5TurboPref);
            } else {

                if (findPreference("use_browser_html5_turbo_value") != null)
                    getPreferenceScreen().removePreference(browserHtml5TurboPref);
            }
        } else {

            if (findPreference("use_browser_html5_method_value") != null)
                getPreferenceScreen().removePreference(browserHtml5MethodPref);

            if (findPreference("use_browser_html5_turbo_value") != null)
                getPreferenceScreen().removePreference(browserHtml5TurboPref);
        }

        // The USB prefs are shown for modes 1, 2 and 4, and only with a bound service that has no
        // device name.
        if ((networkModeValue == 1 || networkModeValue == 2 || networkModeValue == 4) && PreferenceFragment.service != null && PreferenceFragment.service.deviceName == null) {

            if (useUsbPref != null && findPreference(useUsbPref.getKey()) == null)
                getPreferenceScreen().addPreference(useUsbPref);

            if (useUsbTetheredPref != null && findPreference(useUsbTetheredPref.getKey()) == null)
                getPreferenceScreen().addPreference(useUsbTetheredPref);
        } else {

            if (findPreference("use_usb_value") != null)
                getPreferenceScreen().removePreference(useUsbPref);

            if (findPreference("use_usb_tethered_value") != null)
                getPreferenceScreen().removePreference(useUsbTetheredPref);
        }
    }

    /**
     * Rebuilds the per-service prefs at the top of the network page in mode 3, and does nothing in
     * other modes. Everything service-specific is removed first, then the current service's prefs
     * are created in code with orders 0 to 3. It reads PreferenceFragment.service without a null
     * check, so in mode 3 the service must be bound.
     */
    public final void updateStreamServicePrefs(SharedPreferences sharedPrefs) {

        int networkModeValue = Integer.parseInt(sharedPrefs.getString("network_mode_value", PreferenceActivity.defaultMode));

        if (networkModeValue == 3) {

            // Final so the Graph, ingest and click callbacks below can use it.
            final String rtmpStreamServiceValue = PreferenceFragment.service.getRtmpService();

            // Removing every service's prefs first means switching service never leaves another
            // service's entries behind.
            if (findPreference("use_youtube_sign_in") != null)
                getPreferenceScreen().removePreference(findPreference("use_youtube_sign_in"));

            String[] rtmpStreams = getResources().getStringArray(R.array.rtmp_stream_opts_values);

            for (String s : rtmpStreams) {

                if (findPreference(s + "_rtmp_stream_info_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_info_value"));
                if (findPreference(s + "_rtmp_stream_url_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_url_value"));
                if (findPreference(s + "_rtmp_stream_key_value") != null)
                    getPreferenceScreen().removePreference(findPreference(s + "_rtmp_stream_key_value"));
            }

            if (findPreference("facebook_post_id_value") != null)
                getPreferenceScreen().removePreference(findPreference("facebook_post_id_value"));

            if (findPreference("facebook_privacy_level_value") != null)
                getPreferenceScreen().removePreference(findPreference("facebook_privacy_level_value"));

            if (findPreference("facebook_title_value") != null)
                getPreferenceScreen().removePreference(findPreference("facebook_title_value"));

            if (findPreference("facebook_description_value") != null)
                getPreferenceScreen().removePreference(findPreference("facebook_description_value"));

            // Facebook gets a post-target list, a privacy list, and title and description fields.
            // The target list starts with one entry, value "0", labelled with the user-target
            // string. Page and group entries are appended by the Graph callbacks below.
            if (rtmpStreamServiceValue.equals("facebook")) {

                // Because the removal above always runs first, this list and its Graph requests
                // are rebuilt on each call for facebook.
                if (findPreference("facebook_post_id_value") == null) {

                    final ListPreference postIdPref = new ListPreference(getActivity());
                    postIdPref.setKey("facebook_post_id_value");
                    postIdPref.setOrder(0);
                    postIdPref.setTitle(R.string.title_facebook_post_id_value_preference);
                    postIdPref.setSummary(R.string.summary_facebook_post_id_value_preference);
                    postIdPref.setDefaultValue("0");

                    postIdPref.setEntries(new String[]{getString(R.string.facebook_user_target_label)});
                    postIdPref.setEntryValues(new String[]{"0"});

                    getPreferenceScreen().addPreference(postIdPref);

                    // Appends one entry per group after whatever the list holds when the response
                    // arrives. Each entry has the value group/<id> and a label built from the
                    // group name. Example: a list of [user, page A] plus two groups gives four
                    // entries, and positions 2 and 3 read groups 0 and 1. An exception while
                    // reading the JSON is printed and leaves the entries unchanged.
                    GraphRequest.e groupCallback = new GraphRequest.e() {

                        @Override
                        public void a(FacebookResponse response) {

                            try {
                                if (response.error == null) {

                                    JSONArray groups = response.jsonObject.getJSONArray("data");
                                    if (groups != null && groups.length() > 0) {

                                        // Both arrays are grown by the group count with
                                        // Arrays.copyOf, which pads the new slots with null until
                                        // the loop fills them.
                                        CharSequence[] entries = Arrays.copyOf(postIdPref.getEntries(), postIdPref.getEntries().length + groups.length());
                                        CharSequence[] entryValues = Arrays.copyOf(postIdPref.getEntryValues(), postIdPref.getEntryValues().length + groups.length());

                                        // The loop starts at the old length, so existing entries
                                        // keep their positions.
                                        for (int i = postIdPref.getEntries().length; i < entries.length; ++i) {

                                            JSONObject group = groups.getJSONObject(i - postIdPref.getEntries().length);
                                            entries[i] = getString(R.string.facebook_group_target_label, group.getString("name"));
                                            entryValues[i] = "group/" + group.getString("id");
                                        }

                                        postIdPref.setEntries(entries);
                                        postIdPref.setEntryValues(entryValues);

                                        // Refreshes the title in case the stored target now
                                        // matches one of the new entries.
                                        updateSummaryOf(PreferenceFragment.this, sharedPrefs, "facebook_post_id_value");
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    };

                    // Same appending for pages, with values page/<id>. After that, whether or not
                    // the page response succeeded, groups are requested when accessToken.b
                    // contains publish_to_groups. Chaining here keeps the user, pages and groups
                    // in that order in the list.
                    GraphRequest.e pageCallback = new GraphRequest.e() {

                        @Override
                        public void a(FacebookResponse response) {

                            try {
                                if (response.error == null) {

                                    JSONArray pages = response.jsonObject.getJSONArray("data");
                                    if (pages != null && pages.length() > 0) {

                                        CharSequence[] entries = Arrays.copyOf(postIdPref.getEntries(), postIdPref.getEntries().length + pages.length());
                                        CharSequence[] entryValues = Arrays.copyOf(postIdPref.getEntryValues(), postIdPref.getEntryValues().length + pages.length());

                                        for (int i = postIdPref.getEntries().length; i < entries.length; ++i) {

                                            JSONObject page = pages.getJSONObject(i - postIdPref.getEntries().length);
                                            entries[i] = getString(R.string.facebook_page_target_label, page.getString("name"));
                                            entryValues[i] = "page/" + page.getString("id");
                                        }

                                        postIdPref.setEntries(entries);
                                        postIdPref.setEntryValues(entryValues);

                                        updateSummaryOf(PreferenceFragment.this, sharedPrefs, "facebook_post_id_value");
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            AccessToken accessToken = AccessToken.c();

                            if (accessToken != null && accessToken.b.contains("publish_to_groups")) {

                                GraphRequest groupRequest = GraphRequest.a(AccessToken.c(), "/me/groups", groupCallback);
                                Bundle groupParameters = new Bundle();
                                groupParameters.putString("limit", "100");
                                groupRequest.f = groupParameters;
                                groupRequest.c();
                            }
                        }
                    };

                    // The first request goes to /me/accounts with pageCallback and a limit of 100
                    // in its parameter Bundle. The group request is made only from inside
                    // pageCallback.
                    GraphRequest pageRequest = GraphRequest.a(AccessToken.c(), "/me/accounts", pageCallback);
                    Bundle pageParameters = new Bundle();
                    pageParameters.putString("limit", "100");
                    pageRequest.f = pageParameters;
                    pageRequest.c();
                }

                // The privacy level is offered only for target "0", the user entry. Any page or
                // group target removes it.
                if (sharedPrefs.getString("facebook_post_id_value", "0").equals("0")) {

                    if (findPreference("facebook_privacy_level_value") == null) {

                        ListPreference privacyLevelPref = new ListPreference(getActivity());
                        privacyLevelPref.setKey("facebook_privacy_level_value");
                        privacyLevelPref.setOrder(1);
                        privacyLevelPref.setTitle(R.string.title_facebook_privacy_level_value_preference);
                        privacyLevelPref.setSummary(R.string.summary_facebook_privacy_level_value_preference);
                        privacyLevelPref.setDefaultValue("EVERYONE");
                        privacyLevelPref.setEntries(R.array.facebook_privacy_level_opts);
                        privacyLevelPref.setEntryValues(R.array.facebook_privacy_level_opts_values);

                        getPreferenceScreen().addPreference(privacyLevelPref);
                    }
                } else {

                    if (findPreference("facebook_privacy_level_value") != null)
                        getPreferenceScreen().removePreference(findPreference("facebook_privacy_level_value"));
                }

                // Title and description edit prefs, at orders 2 and 3, with an empty default.
                if (findPreference("facebook_title_value") == null) {

                    EditTextPreference titlePref = new EditTextPreference(getActivity());
                    titlePref.setKey("facebook_title_value");
                    titlePref.setOrder(2);
                    titlePref.setDialogTitle(R.string.title_facebook_title_value_preference);
                    titlePref.setTitle(R.string.title_facebook_title_value_preference);
                    titlePref.setSummary(R.string.summary_facebook_title_value_preference);
                    titlePref.setDefaultValue("");

                    getPreferenceScreen().addPreference(titlePref);
                }

                if (findPreference("facebook_description_value") == null) {

                    EditTextPreference descriptionPref = new EditTextPreference(getActivity());
                    descriptionPref.setKey("facebook_description_value");
                    descriptionPref.setOrder(3);
                    descriptionPref.setDialogTitle(R.string.title_facebook_description_value_preference);
                    descriptionPref.setTitle(R.string.title_facebook_description_value_preference);
                    descriptionPref.setSummary(R.string.summary_facebook_description_value_preference);
                    descriptionPref.setDefaultValue("");

                    getPreferenceScreen().addPreference(descriptionPref);
                }

                // Titles for the four Facebook prefs. updateSummary skips any not on the screen,
                // such as the privacy list for a page target.
                updateSummary(sharedPrefs, "facebook_post_id_value");
                updateSummary(sharedPrefs, "facebook_privacy_level_value");
                updateSummary(sharedPrefs, "facebook_title_value");
                updateSummary(sharedPrefs, "facebook_description_value");
            } else if (rtmpStreamServiceValue.equals("twitch")) {

                // Twitch gets a list of ingest servers built from bundled name and URL arrays,
                // then replaced by the list IngestListFetcher loads.
                if (findPreference(rtmpStreamServiceValue + "_rtmp_stream_url_value") == null) {

                    // Names become entries and URLs become entry values, so the two arrays need
                    // the same length and order.
                    String[] rtmpStreamKeys = getResources().getStringArray(R.array.twitch_ingests_name_values);
                    String[] rtmpStreamValues = getResources().getStringArray(R.array.twitch_ingests_url_values);

                    ListPreference rtmpStreamPref = new ListPreference(getActivity());
                    rtmpStreamPref.setKey(rtmpStreamServiceValue + "_rtmp_stream_url_value");
                    rtmpStreamPref.setOrder(2);

                    rtmpStreamPref.setEntries(rtmpStreamKeys);
                    rtmpStreamPref.setEntryValues(rtmpStreamValues);
                    rtmpStreamPref.setDefaultValue(PreferenceActivity.defaultRtmpUrl);
                    rtmpStreamPref.setSummary(R.string.summary_rtmp_stream_url_value_preference);

                    getPreferenceScreen().addPreference(rtmpStreamPref);

                    // The title shows the bundled label for the stored URL until the fetch
                    // finishes.
                    updateSummary(sharedPrefs, rtmpStreamServiceValue + "_rtmp_stream_url_value");

                    // Runs when the fetch finishes and rebuilds the list from
                    // TwitchApiHelper.ingestsJson. A null result or a JSON error shows a toast and
                    // leaves the bundled list.
                    TwitchApiHelper.IngestCallback callback = new TwitchApiHelper.IngestCallback() {

                        @Override
                        public void onIngestsLoaded() {

                            // The screen was left while the fetch ran: there is nothing to update.
                            if (getActivity() == null) {
                                return;
                            }

                            if (TwitchApiHelper.ingestsJson != null) {

                                try {

                                    final JSONArray jsonIngests = TwitchApiHelper.ingestsJson.getJSONArray("ingests");

                                    final List<String> _entries = new ArrayList<>();
                                    final List<String> _entryValues = new ArrayList<>();

                                    for (int i = 0; i < jsonIngests.length(); i++) {

                                        if (jsonIngests.getJSONObject(i).getDouble("availability") > 0) {
                                            _entries.add(jsonIngests.getJSONObject(i).getString("name"));

                                            String ingest = jsonIngests.getJSONObject(i).getString("url_template");
                                            ingest = ingest.replace("/{stream_key}", "");
                                            _entryValues.add(ingest);

                                            // The ingest marked default replaces the static
                                            // PreferenceActivity.defaultRtmpUrl, which becomes the
                                            // list's default below and the fallback in
                                            // updateSummary.
                                            if (jsonIngests.getJSONObject(i).getBoolean("default"))
                                                PreferenceActivity.defaultRtmpUrl = ingest;
                                        }
                                    }

                                    // The list may have been removed while the fetch ran, for
                                    // example by a later call that switched service. Then a new
                                    // one is created and added.
                                    ListPreference rtmpStreamPref1 = findPreference(rtmpStreamServiceValue + "_rtmp_stream_url_value");
                                    if (rtmpStreamPref1 == null) {

                                        rtmpStreamPref1 = new ListPreference(getActivity());
                                        getPreferenceScreen().addPreference(rtmpStreamPref1);
                                    }

                                    // Key and order are set again, so a list created in this
                                    // callback matches the one made above.
                                    rtmpStreamPref1.setKey(rtmpStreamServiceValue + "_rtmp_stream_url_value");
                                    rtmpStreamPref1.setOrder(2);

                                    rtmpStreamPref1.setEntries(_entries.toArray(new String[_entries.size()]));
                                    rtmpStreamPref1.setEntryValues(_entryValues.toArray(new String[_entryValues.size()]));
                                    rtmpStreamPref1.setDefaultValue(PreferenceActivity.defaultRtmpUrl);
                                    rtmpStreamPref1.setSummary(R.string.summary_rtmp_stream_url_value_preference);
                                } catch (JSONException e) {

                                    e.printStackTrace();

                                    Toast.makeText(getActivity().getApplicationContext(), R.string.twitch_servers_error, Toast.LENGTH_LONG).show();
                                }
                            } else {

                                Toast.makeText(getActivity().getApplicationContext(), R.string.twitch_servers_error, Toast.LENGTH_LONG).show();
                            }

                            // Runs after both success and failure, so the title shows the list
                            // label when the stored URL is among the entries, and the raw URL
                            // otherwise.
                            updateSummaryOf(PreferenceFragment.this, sharedPrefs, rtmpStreamServiceValue + "_rtmp_stream_url_value");
                        }
                    };

                    // The fetch runs only when the URL list had to be created, which after the
                    // removal above is every call for twitch.
                    new IngestListFetcher(callback).execute();
                }

            } else {

                // For other services, YouTube gets a sign-in switch at order 1, defaulting to on.
                if (rtmpStreamServiceValue.equals("youtube") && findPreference("use_youtube_sign_in") == null) {

                    Preference useYouTubeSignInPref = new SwitchPreference(getActivity());
                    useYouTubeSignInPref.setKey("use_youtube_sign_in");
                    useYouTubeSignInPref.setOrder(1);
                    useYouTubeSignInPref.setDefaultValue(true);
                    useYouTubeSignInPref.setTitle(R.string.title_use_youtube_sign_in_value_preference);
                    useYouTubeSignInPref.setSummary(R.string.summary_use_youtube_sign_in_value_preference);

                    getPreferenceScreen().addPreference(useYouTubeSignInPref);
                }

                // URL and key fields are built for every service except YouTube. For YouTube they
                // are built only when AppLinkHelper reports sign-in as disabled. YouTube and
                // ustream also get an info entry.
                if (!rtmpStreamServiceValue.equals("youtube") || !AppLinkHelper.isYouTubeSignInEnabled(getActivity())) {

                    if (rtmpStreamServiceValue.equals("youtube") || rtmpStreamServiceValue.equals("ustream")) {

                        if (findPreference(rtmpStreamServiceValue + "_rtmp_stream_info_value") == null) {

                            Preference rtmpStreamInfoPref = new Preference(getActivity());
                            rtmpStreamInfoPref.setKey(rtmpStreamServiceValue + "_rtmp_stream_info_value");
                            rtmpStreamInfoPref.setOrder(2);
                            // The info title, summary and target page all come from string
                            // resources named <service>_rtmp_stream_info_*, so a service listed
                            // here needs those three strings.
                            rtmpStreamInfoPref.setTitle(AppContext.getStringByName(getActivity(), rtmpStreamServiceValue + "_rtmp_stream_info_title"));
                            rtmpStreamInfoPref.setSummary(AppContext.getStringByName(getActivity(), rtmpStreamServiceValue + "_rtmp_stream_info_summary"));
                            rtmpStreamInfoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                                @Override
                                public boolean onPreferenceClick(Preference preference) {

                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    // Opens the service's info page in WebViewActivity.
                                    intent.setData(Uri.parse(AppContext.getStringByName(getActivity(), rtmpStreamServiceValue + "_rtmp_stream_info_url")));
                                    startActivity(intent);
                                    return true;
                                }
                            });

                            getPreferenceScreen().addPreference(rtmpStreamInfoPref);
                        }
                    }

                    if (findPreference(rtmpStreamServiceValue + "_rtmp_stream_url_value") == null) {

                        EditTextPreference rtmpStreamUrlPref = new EditTextPreference(getActivity());
                        rtmpStreamUrlPref.setKey(rtmpStreamServiceValue + "_rtmp_stream_url_value");
                        rtmpStreamUrlPref.setOrder(2);

                        // The input type is applied each time the edit dialog binds its field.
                        rtmpStreamUrlPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {

                            @Override
                            public void onBindEditText(@NonNull EditText editText) {

                                editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                            }
                        });

                        if (rtmpStreamServiceValue.equals("youtube"))
                            rtmpStreamUrlPref.setDefaultValue("rtmp://a.rtmp.youtube.com/live2");
                        else
                            rtmpStreamUrlPref.setDefaultValue("rtmp://");

                        rtmpStreamUrlPref.setDialogTitle(R.string.dialog_title_rtmp_stream_url_value_preference);
                        rtmpStreamUrlPref.setTitle(R.string.title_rtmp_stream_url_value_preference);

                        getPreferenceScreen().addPreference(rtmpStreamUrlPref);
                    }

                    if (findPreference(rtmpStreamServiceValue + "_rtmp_stream_key_value") == null) {

                        EditTextPreference rtmpStreamKeyPref = new EditTextPreference(getActivity());
                        rtmpStreamKeyPref.setKey(rtmpStreamServiceValue + "_rtmp_stream_key_value");
                        rtmpStreamKeyPref.setOrder(3);

                        rtmpStreamKeyPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {

                            @Override
                            public void onBindEditText(@NonNull EditText editText) {

                                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            }
                        });

                        rtmpStreamKeyPref.setDefaultValue("");

                        rtmpStreamKeyPref.setDialogTitle(R.string.dialog_title_rtmp_stream_key_value_preference);
                        rtmpStreamKeyPref.setTitle(R.string.title_rtmp_stream_key_value_preference);

                        getPreferenceScreen().addPreference(rtmpStreamKeyPref);
                    }

                    // Titles reflect the stored values, with the key masked.
                    updateSummary(sharedPrefs, rtmpStreamServiceValue + "_rtmp_stream_url_value");
                    updateSummary(sharedPrefs, rtmpStreamServiceValue + "_rtmp_stream_key_value");
                }
            }
        }
    }

    /**
     * Shows exactly one of the eight format lists. Mode 3 uses the RTMP pair, and mode 4 with a
     * bound service and no device name uses the HTTP pair. Mode 6 uses the file pair, and any
     * other case the general pair. Within the pair, the hardware flag picks hard or soft. Example:
     * mode 6 with hardware off leaves only soft_video_format_for_file_value.
     */
    public final void updateVideoFormatPrefs(int networkModeValue, SharedPreferences sharedPrefs) {

        // The hardware flag defaults to PreferenceActivity.defaultUseHardwareEncoding, the same
        // default the switch was given.
        boolean useHardwareVideoEncoding = sharedPrefs.getBoolean("use_hardware_video_encoding_value", PreferenceActivity.defaultUseHardwareEncoding);

        if (networkModeValue == 3) {

            if (hardVideoFormatPref != null && findPreference("hard_video_format_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatPref);
            if (softVideoFormatPref != null && findPreference("soft_video_format_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatPref);
            if (hardVideoFormatHttpPref != null && findPreference("hard_video_format_for_http_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatHttpPref);
            if (softVideoFormatHttpPref != null && findPreference("soft_video_format_for_http_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatHttpPref);
            if (hardVideoFormatFilePref != null && findPreference("hard_video_format_for_file_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatFilePref);
            if (softVideoFormatFilePref != null && findPreference("soft_video_format_for_file_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatFilePref);

            if (useHardwareVideoEncoding) {

                if (hardVideoFormatRtmpPref != null && findPreference("hard_video_format_for_rtmp_value") == null) {
                    getPreferenceScreen().addPreference(hardVideoFormatRtmpPref);

                    updateSummary(sharedPrefs, "hard_video_format_for_rtmp_value");
                }
                if (softVideoFormatRtmpPref != null && findPreference("soft_video_format_for_rtmp_value") != null)
                    getPreferenceScreen().removePreference(softVideoFormatRtmpPref);
            } else {

                if (softVideoFormatRtmpPref != null && findPreference("soft_video_format_for_rtmp_value") == null) {
                    getPreferenceScreen().addPreference(softVideoFormatRtmpPref);

                    updateSummary(sharedPrefs, "soft_video_format_for_rtmp_value");
                }
                if (hardVideoFormatRtmpPref != null && findPreference("hard_video_format_for_rtmp_value") != null)
                    getPreferenceScreen().removePreference(hardVideoFormatRtmpPref);
            }
        } else if (networkModeValue == 4 && PreferenceFragment.service != null && PreferenceFragment.service.deviceName == null) {

            // Mode 4 with a device name, or without a bound service, falls through to the general
            // pair instead.
            if (hardVideoFormatPref != null && findPreference("hard_video_format_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatPref);
            if (softVideoFormatPref != null && findPreference("soft_video_format_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatPref);
            if (hardVideoFormatRtmpPref != null && findPreference("hard_video_format_for_rtmp_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatRtmpPref);
            if (softVideoFormatRtmpPref != null && findPreference("soft_video_format_for_rtmp_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatRtmpPref);
            if (hardVideoFormatFilePref != null && findPreference("hard_video_format_for_file_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatFilePref);
            if (softVideoFormatFilePref != null && findPreference("soft_video_format_for_file_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatFilePref);

            if (useHardwareVideoEncoding) {

                if (hardVideoFormatHttpPref != null && findPreference("hard_video_format_for_http_value") == null) {
                    getPreferenceScreen().addPreference(hardVideoFormatHttpPref);

                    updateSummary(sharedPrefs, "hard_video_format_for_http_value");
                }
                if (softVideoFormatHttpPref != null && findPreference("soft_video_format_for_http_value") != null)
                    getPreferenceScreen().removePreference(softVideoFormatHttpPref);
            } else {

                if (softVideoFormatHttpPref != null && findPreference("soft_video_format_for_http_value") == null) {
                    getPreferenceScreen().addPreference(softVideoFormatHttpPref);

                    updateSummary(sharedPrefs, "soft_video_format_for_http_value");
                }
                if (hardVideoFormatHttpPref != null && findPreference("hard_video_format_for_http_value") != null)
                    getPreferenceScreen().removePreference(hardVideoFormatHttpPref);
            }
        } else if (networkModeValue == 6) {

            if (hardVideoFormatPref != null && findPreference("hard_video_format_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatPref);
            if (softVideoFormatPref != null && findPreference("soft_video_format_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatPref);
            if (hardVideoFormatRtmpPref != null && findPreference("hard_video_format_for_rtmp_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatRtmpPref);
            if (softVideoFormatRtmpPref != null && findPreference("soft_video_format_for_rtmp_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatRtmpPref);
            if (hardVideoFormatHttpPref != null && findPreference("hard_video_format_for_http_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatHttpPref);
            if (softVideoFormatHttpPref != null && findPreference("soft_video_format_for_http_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatHttpPref);

            if (useHardwareVideoEncoding) {

                if (hardVideoFormatFilePref != null && findPreference("hard_video_format_for_file_value") == null) {
                    getPreferenceScreen().addPreference(hardVideoFormatFilePref);

                    updateSummary(sharedPrefs, "hard_video_format_for_file_value");
                }
                if (softVideoFormatFilePref != null && findPreference("soft_video_format_for_file_value") != null)
                    getPreferenceScreen().removePreference(softVideoFormatFilePref);
            } else {

                if (softVideoFormatFilePref != null && findPreference("soft_video_format_for_file_value") == null) {
                    getPreferenceScreen().addPreference(softVideoFormatFilePref);

                    updateSummary(sharedPrefs, "soft_video_format_for_file_value");
                }
                if (hardVideoFormatFilePref != null && findPreference("hard_video_format_for_file_value") != null)
                    getPreferenceScreen().removePreference(hardVideoFormatFilePref);
            }
        } else {

            if (hardVideoFormatRtmpPref != null && findPreference("hard_video_format_for_rtmp_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatRtmpPref);
            if (softVideoFormatRtmpPref != null && findPreference("soft_video_format_for_rtmp_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatRtmpPref);
            if (hardVideoFormatHttpPref != null && findPreference("hard_video_format_for_http_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatHttpPref);
            if (softVideoFormatHttpPref != null && findPreference("soft_video_format_for_http_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatHttpPref);
            if (hardVideoFormatFilePref != null && findPreference("hard_video_format_for_file_value") != null)
                getPreferenceScreen().removePreference(hardVideoFormatFilePref);
            if (softVideoFormatFilePref != null && findPreference("soft_video_format_for_file_value") != null)
                getPreferenceScreen().removePreference(softVideoFormatFilePref);
            if (useHardwareVideoEncoding) {

                if (hardVideoFormatPref != null && findPreference("hard_video_format_value") == null) {
                    getPreferenceScreen().addPreference(hardVideoFormatPref);

                    updateSummary(sharedPrefs, "hard_video_format_value");
                }
                if (softVideoFormatPref != null && findPreference("soft_video_format_value") != null)
                    getPreferenceScreen().removePreference(softVideoFormatPref);
            } else {

                if (softVideoFormatPref != null && findPreference("soft_video_format_value") == null) {
                    getPreferenceScreen().addPreference(softVideoFormatPref);

                    updateSummary(sharedPrefs, "soft_video_format_value");
                }
                if (hardVideoFormatPref != null && findPreference("hard_video_format_value") != null)
                    getPreferenceScreen().removePreference(hardVideoFormatPref);
            }
        }

        // The format comes from AppContext.getVideoFormat rather than from the list just shown, so
        // the bitrate pref follows whatever that helper resolves from the stored settings.
        applyVideoFormat(AppContext.getVideoFormat(sharedPrefs), sharedPrefs);
    }

    // video formats: 1 MPEG-4 soft, 2 JPEG soft, 3 MPEG-4 hard, 4 H.264 soft, 5 H.264 hard,
    // 6 VP8 soft, 7 VP8 hard, 8 MPEG-4 hard 2, 9 MPEG-4 hard 3, 10 H.264 hard 2, 11 H.264 hard 3
    public final void applyVideoFormat(int videoFormat, SharedPreferences sharedPrefs) {

        // Picks the bitrate pref for the format, or the quality pref for format 2. A value outside
        // 1 to 11 leaves the bitrate prefs untouched.
        if (videoFormat == 1) {

            showBitratePref(sharedPrefs, bitrateMpeg4SoftPref);
        } else if (videoFormat == 2) {

            showBitratePref(sharedPrefs, qualityPref);
        } else if (videoFormat == 3) {

            showBitratePref(sharedPrefs, bitrateMpeg4HardPref);
        } else if (videoFormat == 4) {

            showBitratePref(sharedPrefs, bitrateH264SoftPref);
        } else if (videoFormat == 5) {

            showBitratePref(sharedPrefs, bitrateH264HardPref);
        } else if (videoFormat == 6) {

            showBitratePref(sharedPrefs, bitrateVp8SoftPref);
        } else if (videoFormat == 7) {

            showBitratePref(sharedPrefs, bitrateVp8HardPref);
        } else if (videoFormat == 8) {

            showBitratePref(sharedPrefs, bitrateMpeg4Hard2Pref);
        } else if (videoFormat == 9) {

            showBitratePref(sharedPrefs, bitrateMpeg4Hard3Pref);
        } else if (videoFormat == 10) {

            showBitratePref(sharedPrefs, bitrateH264Hard2Pref);
        } else if (videoFormat == 11) {

            showBitratePref(sharedPrefs, bitrateH264Hard3Pref);
        }

        // Formats 9 and 11 allow frame rates up to the display refresh rate, rounded, e.g. 60 for
        // 59.94 Hz.
        if (videoFormat == 9 || videoFormat == 11) {

            if (framerateSeekBar != null) {
                framerateSeekBar.setMax(Math.round(getActivity().getWindowManager().getDefaultDisplay().getRefreshRate()));
            }
        } else {
            // Other formats cap the frame rate at 30. A stored rate above 30 is written back as
            // 30, and that write comes back through onSharedPreferenceChanged as framerate_value.
            int framerateValue = sharedPrefs.getInt("framerate_value", 30);
            if (framerateValue > 30) {

                SharedPreferences.Editor e = sharedPrefs.edit();
                e.putInt("framerate_value", 30);
                e.apply();
            }

            if (framerateSeekBar != null)
                framerateSeekBar.setMax(30);
        }

        // The video effect pref is hidden for formats 8 to 11, and shown with its title refreshed
        // for the rest.
        if (videoFormat == 8
                || videoFormat == 9
                || videoFormat == 10
                || videoFormat == 11) {
            if (videoEffectPref != null && findPreference(videoEffectPref.getKey()) != null)
                getPreferenceScreen().removePreference(videoEffectPref);
        } else {
            if (videoEffectPref != null && findPreference(videoEffectPref.getKey()) == null) {
                getPreferenceScreen().addPreference(videoEffectPref);

                updateSummary(sharedPrefs, videoEffectPref.getKey());
            }
        }

        // Reverse colour is hidden only for formats 9 and 11 below Lollipop.
        if ((videoFormat != 9 && videoFormat != 11) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (reverseColorPref != null && findPreference(reverseColorPref.getKey()) == null)
                getPreferenceScreen().addPreference(reverseColorPref);
        } else {
            if (reverseColorPref != null && findPreference(reverseColorPref.getKey()) != null)
                getPreferenceScreen().removePreference(reverseColorPref);
        }
    }

    /**
     * Writes the format label into the title of key. Values outside 1 to 11 leave the title
     * unchanged. The pref must be on the screen, which updateSummary checks before calling here.
     */
    public final void updateVideoFormatTitle(int videoFormatValue, String key) {

        if (videoFormatValue == 1) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_mpeg4_soft));
        } else if (videoFormatValue == 2) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_jpeg_soft));
        } else if (videoFormatValue == 3) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_mpeg4_hard));
        } else if (videoFormatValue == 4) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_h264_soft));
        } else if (videoFormatValue == 5) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_h264_hard));
        } else if (videoFormatValue == 6) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_vp8_soft));
        } else if (videoFormatValue == 7) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_vp8_hard));
        } else if (videoFormatValue == 8) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_mpeg4_hard_2));
        } else if (videoFormatValue == 9) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_mpeg4_hard_3));
        } else if (videoFormatValue == 10) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_h264_hard_2));
        } else if (videoFormatValue == 11) {

            findPreference(key).setTitle(getString(R.string.title_video_format_value_preference) + ": " + getString(R.string.video_format_h264_hard_3));
        }
    }

    /**
     * Shows the prefs that belong to the stored audio source. Bitrate: 0 none, 1 microphone, 2 and
     * 4 URI, 3 and 5 URI mixed, 8 internal, 9 internal mixed; any other value leaves the bitrate
     * prefs as they were. Volumes: 0 none, 1 microphone, 2 file, 3 file and microphone, 4 URI, 5
     * URI and microphone, 8 internal, 9 internal and microphone.
     */
    public final void updateAudioSourcePrefs(SharedPreferences sharedPrefs) {

        int audioSourceValue = Integer.parseInt(sharedPrefs.getString("audio_source_value", PreferenceActivity.defaultAudioSource));

        if (audioSourceValue == 0) {

            showAudioBitratePref(sharedPrefs, null);
        } else if (audioSourceValue == 1) {

            showAudioBitratePref(sharedPrefs, bitrateMicrophoneAudioPref);
        } else if (audioSourceValue == 2 || audioSourceValue == 4) {

            showAudioBitratePref(sharedPrefs, bitrateUriAudioPref);
        } else if (audioSourceValue == 3 || audioSourceValue == 5) {

            showAudioBitratePref(sharedPrefs, bitrateUriMixedAudioPref);
        } else if (audioSourceValue == 8) {

            showAudioBitratePref(sharedPrefs, bitrateInternalAudioPref);
        } else if (audioSourceValue == 9) {

            showAudioBitratePref(sharedPrefs, bitrateInternalMixedAudioPref);
        }

        // Volume prefs that are shown get their titles refreshed each time, even when they were
        // already on the screen.
        if (audioSourceValue == 0) {

            if (findPreference("volume_microphone_audio_value") != null)
                getPreferenceScreen().removePreference(volumeMicrophonePref);
            if (findPreference("volume_file_audio_value") != null)
                getPreferenceScreen().removePreference(volumeFilePref);
            if (findPreference("volume_uri_audio_value") != null)
                getPreferenceScreen().removePreference(volumeUriPref);
            if (findPreference("volume_internal_audio_value") != null)
                getPreferenceScreen().removePreference(volumeInternalPref);
        } else if (audioSourceValue == 1) {

            if (findPreference("volume_file_audio_value") != null)
                getPreferenceScreen().removePreference(volumeFilePref);
            if (findPreference("volume_uri_audio_value") != null)
                getPreferenceScreen().removePreference(volumeUriPref);
            if (findPreference("volume_internal_audio_value") != null)
                getPreferenceScreen().removePreference(volumeInternalPref);

            if (volumeMicrophonePref != null) {
                if (findPreference(volumeMicrophonePref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeMicrophonePref);

                updateSummary(sharedPrefs, volumeMicrophonePref.getKey());
            }
        } else if (audioSourceValue == 2) {

            if (findPreference("volume_microphone_audio_value") != null)
                getPreferenceScreen().removePreference(volumeMicrophonePref);
            if (findPreference("volume_uri_audio_value") != null)
                getPreferenceScreen().removePreference(volumeUriPref);
            if (findPreference("volume_internal_audio_value") != null)
                getPreferenceScreen().removePreference(volumeInternalPref);

            if (volumeFilePref != null) {
                if (findPreference(volumeFilePref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeFilePref);

                updateSummary(sharedPrefs, volumeFilePref.getKey());
            }
        } else if (audioSourceValue == 3) {

            if (findPreference("volume_uri_audio_value") != null)
                getPreferenceScreen().removePreference(volumeUriPref);
            if (findPreference("volume_internal_audio_value") != null)
                getPreferenceScreen().removePreference(volumeInternalPref);

            if (volumeFilePref != null) {
                if (findPreference(volumeFilePref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeFilePref);

                updateSummary(sharedPrefs, volumeFilePref.getKey());
            }

            if (volumeMicrophonePref != null) {
                if (findPreference(volumeMicrophonePref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeMicrophonePref);

                updateSummary(sharedPrefs, volumeMicrophonePref.getKey());
            }
        } else if (audioSourceValue == 4) {

            if (findPreference("volume_microphone_audio_value") != null)
                getPreferenceScreen().removePreference(volumeMicrophonePref);
            if (findPreference("volume_file_audio_value") != null)
                getPreferenceScreen().removePreference(volumeFilePref);
            if (findPreference("volume_internal_audio_value") != null)
                getPreferenceScreen().removePreference(volumeInternalPref);

            if (volumeUriPref != null) {
                if (findPreference(volumeUriPref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeUriPref);

                updateSummary(sharedPrefs, volumeUriPref.getKey());
            }
        } else if (audioSourceValue == 5) {

            if (findPreference("volume_file_audio_value") != null)
                getPreferenceScreen().removePreference(volumeFilePref);
            if (findPreference("volume_internal_audio_value") != null)
                getPreferenceScreen().removePreference(volumeInternalPref);

            if (volumeUriPref != null) {
                if (findPreference(volumeUriPref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeUriPref);

                updateSummary(sharedPrefs, volumeUriPref.getKey());
            }

            if (volumeMicrophonePref != null) {
                if (findPreference(volumeMicrophonePref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeMicrophonePref);

                updateSummary(sharedPrefs, volumeMicrophonePref.getKey());
            }
        } else if (audioSourceValue == 8) {

            if (findPreference("volume_microphone_audio_value") != null)
                getPreferenceScreen().removePreference(volumeMicrophonePref);
            if (findPreference("volume_file_audio_value") != null)
                getPreferenceScreen().removePreference(volumeFilePref);
            if (findPreference("volume_uri_audio_value") != null)
                getPreferenceScreen().removePreference(volumeUriPref);

            if (volumeInternalPref != null) {
                if (findPreference(volumeInternalPref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeInternalPref);

                updateSummary(sharedPrefs, volumeInternalPref.getKey());
            }
        } else if (audioSourceValue == 9) {

            if (findPreference("volume_file_audio_value") != null)
                getPreferenceScreen().removePreference(volumeFilePref);
            if (findPreference("volume_uri_audio_value") != null)
                getPreferenceScreen().removePreference(volumeUriPref);

            if (volumeInternalPref != null) {
                if (findPreference(volumeInternalPref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeInternalPref);

                updateSummary(sharedPrefs, volumeInternalPref.getKey());
            }

            if (volumeMicrophonePref != null) {
                if (findPreference(volumeMicrophonePref.getKey()) == null)
                    getPreferenceScreen().addPreference(volumeMicrophonePref);

                updateSummary(sharedPrefs, volumeMicrophonePref.getKey());
            }
        }

        // The file picker is shown for sources 2 and 3, the URI field for 4 and 5, and neither for
        // other sources.
        if (audioSourceValue == 2 || audioSourceValue == 3) {

            if (audioSourceFilePref != null && findPreference(audioSourceFilePref.getKey()) == null)
                getPreferenceScreen().addPreference(audioSourceFilePref);

            if (findPreference("audio_source_uri_value") != null)
                getPreferenceScreen().removePreference(audioSourceUriPref);
        } else if (audioSourceValue == 4 || audioSourceValue == 5) {

            if (audioSourceUriPref != null && findPreference(audioSourceUriPref.getKey()) == null)
                getPreferenceScreen().addPreference(audioSourceUriPref);

            if (findPreference("audio_source_file_value") != null)
                getPreferenceScreen().removePreference(audioSourceFilePref);
        } else {

            if (findPreference("audio_source_file_value") != null)
                getPreferenceScreen().removePreference(audioSourceFilePref);
            if (findPreference("audio_source_uri_value") != null)
                getPreferenceScreen().removePreference(audioSourceUriPref);
        }

        // The keep-internal-audio pref is shown for sources 8 and 9 below Q.
        if ((audioSourceValue == 8 || audioSourceValue == 9) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            if (keepInternalAudioPref != null && findPreference(keepInternalAudioPref.getKey()) == null)
                getPreferenceScreen().addPreference(keepInternalAudioPref);
        } else {

            if (findPreference("keep_internal_audio_value") != null)
                getPreferenceScreen().removePreference(keepInternalAudioPref);
        }
    }

    /**
     * Same one-of rule as showBitratePref, over the five audio bitrate prefs. A null pref removes
     * them all.
     */
    public final void showAudioBitratePref(SharedPreferences sharedPrefs, Preference pref) {

        if (pref != bitrateMicrophoneAudioPref && findPreference("bitrate_microphone_audio_value") != null)
            getPreferenceScreen().removePreference(bitrateMicrophoneAudioPref);
        if (pref != bitrateUriAudioPref && findPreference("bitrate_uri_audio_value") != null)
            getPreferenceScreen().removePreference(bitrateUriAudioPref);
        if (pref != bitrateUriMixedAudioPref && findPreference("bitrate_uri_mixed_audio_value") != null)
            getPreferenceScreen().removePreference(bitrateUriMixedAudioPref);
        if (pref != bitrateInternalAudioPref && findPreference("bitrate_internal_audio_value") != null)
            getPreferenceScreen().removePreference(bitrateInternalAudioPref);
        if (pref != bitrateInternalMixedAudioPref && findPreference("bitrate_internal_mixed_audio_value") != null)
            getPreferenceScreen().removePreference(bitrateInternalMixedAudioPref);

        if (pref != null && findPreference(pref.getKey()) == null)
            getPreferenceScreen().addPreference(pref);

        if (pref != null)
            updateSummary(sharedPrefs, pref.getKey());
    }

    /**
     * The facing, location and effect prefs follow the allow-camera flag.
     */
    public final void updateCameraPrefs(SharedPreferences sharedPrefs) {

        boolean allowCamera = sharedPrefs.getBoolean("allow_camera_value", PreferenceActivity.defaultAllowCamera);

        if (allowCamera) {

            if (cameraFacingPref != null && findPreference(cameraFacingPref.getKey()) == null)
                getPreferenceScreen().addPreference(cameraFacingPref);

            if (cameraLocationPref != null && findPreference(cameraLocationPref.getKey()) == null)
                getPreferenceScreen().addPreference(cameraLocationPref);

            if (cameraEffectPref != null && findPreference(cameraEffectPref.getKey()) == null)
                getPreferenceScreen().addPreference(cameraEffectPref);
        } else {

            if (cameraFacingPref != null && findPreference(cameraFacingPref.getKey()) != null)
                getPreferenceScreen().removePreference(cameraFacingPref);

            if (cameraLocationPref != null && findPreference(cameraLocationPref.getKey()) != null)
                getPreferenceScreen().removePreference(cameraLocationPref);

            if (cameraEffectPref != null && findPreference(cameraEffectPref.getKey()) != null)
                getPreferenceScreen().removePreference(cameraEffectPref);
        }
    }

    /**
     * The transparency and location prefs follow the allow-stream-control flag.
     */
    public final void updateStreamControlPrefs(SharedPreferences sharedPrefs) {

        boolean allowStreamControl = sharedPrefs.getBoolean("allow_stream_control_value", PreferenceActivity.defaultAllowStreamControl);

        if (allowStreamControl) {

            if (streamControlTransparencyPref != null && findPreference(streamControlTransparencyPref.getKey()) == null)
                getPreferenceScreen().addPreference(streamControlTransparencyPref);

            if (streamControlLocationPref != null && findPreference(streamControlLocationPref.getKey()) == null)
                getPreferenceScreen().addPreference(streamControlLocationPref);
        } else {

            if (streamControlTransparencyPref != null && findPreference(streamControlTransparencyPref.getKey()) != null)
                getPreferenceScreen().removePreference(streamControlTransparencyPref);

            if (streamControlLocationPref != null && findPreference(streamControlLocationPref.getKey()) != null)
                getPreferenceScreen().removePreference(streamControlLocationPref);
        }
    }

    /**
     * The chat prefs follow enable_chat_value, which defaults to true.
     */
    public final void updateChatPrefs(SharedPreferences sharedPrefs) {

        boolean enableChat= sharedPrefs.getBoolean("enable_chat_value", true);

        if (enableChat) {

            if (chatLocationPref != null && findPreference(chatLocationPref.getKey()) == null)
                getPreferenceScreen().addPreference(chatLocationPref);

            if (chatTextSizePref != null && findPreference(chatTextSizePref.getKey()) == null)
                getPreferenceScreen().addPreference(chatTextSizePref);

            if (chatHeightPref != null && findPreference(chatHeightPref.getKey()) == null)
                getPreferenceScreen().addPreference(chatHeightPref);

            if (chatWidthPref != null && findPreference(chatWidthPref.getKey()) == null)
                getPreferenceScreen().addPreference(chatWidthPref);
        } else {

            if (chatLocationPref != null && findPreference(chatLocationPref.getKey()) != null)
                getPreferenceScreen().removePreference(chatLocationPref);

            if (chatTextSizePref != null && findPreference(chatTextSizePref.getKey()) != null)
                getPreferenceScreen().removePreference(chatTextSizePref);

            if (chatHeightPref != null && findPreference(chatHeightPref.getKey()) != null)
                getPreferenceScreen().removePreference(chatHeightPref);

            if (chatWidthPref != null && findPreference(chatWidthPref.getKey()) != null)
                getPreferenceScreen().removePreference(chatWidthPref);
        }
    }

    /**
     * Removes every force-landscape switch. Then, with an isLollipop service, it shows the switch
     * for the current mode and hides auto-rotate while that mode forces landscape. Example: mode 3
     * with force_landscape_value_3 on shows only that switch and no auto-rotate. Without a bound
     * isLollipop service, all switches stay removed and auto-rotate is left as it was.
     */
    public final void updateForceLandscapePref(SharedPreferences prefs) {

        int networkModeValue = Integer.parseInt(prefs.getString("network_mode_value", PreferenceActivity.defaultMode));

        for (TwoStatePreference pref : forceLandscapePrefs.values()) {

            if (findPreference(pref.getKey()) != null)
                getPreferenceScreen().removePreference(pref);
        }

        if (PreferenceFragment.service != null && PreferenceFragment.service.isLollipop) {

            // get returns null for modes that have no switch, and then nothing is added.
            if (forceLandscapePrefs.get(networkModeValue) != null && findPreference(forceLandscapePrefs.get(networkModeValue).getKey()) == null) {

                getPreferenceScreen().addPreference(forceLandscapePrefs.get(networkModeValue));
            }

            boolean forceLandscape = false;

            // A mode missing from PreferenceActivity.defaultForceLandscape counts as not forced,
            // so auto-rotate is shown.
            if (PreferenceActivity.defaultForceLandscape != null && PreferenceActivity.defaultForceLandscape.get(networkModeValue) != null)
                forceLandscape = prefs.getBoolean("force_landscape_value_" + networkModeValue, PreferenceActivity.defaultForceLandscape.get(networkModeValue));

            if (forceLandscape) {
                if (findPreference("auto_rotate_value") != null)
                    getPreferenceScreen().removePreference(autoRotatePref);
            } else {
                if (autoRotatePref != null && findPreference(autoRotatePref.getKey()) == null)
                    getPreferenceScreen().addPreference(autoRotatePref);
            }
        }
    }

    /**
     * Replaces the activity's content with OverlayEditPreferenceFragment for one overlay. The
     * overlay number travels as OVERLAY_NUMBER_FRAGMENT_ARG, and this fragment becomes the
     * editor's target. The back stack entry lets back return here, where onResume rebuilds the
     * overlay list.
     */
    public static void openOverlayEditor(PreferenceFragment root, int overlayNumber) {

        // The fragment is created through the activity's FragmentFactory, using the activity's
        // class loader and the class's canonical name.
        Fragment fragment = root.getActivity().getSupportFragmentManager().getFragmentFactory().instantiate(root.getActivity().getClassLoader(), OverlayEditPreferenceFragment.class.getCanonicalName());

        root.getActivity().setTitle(R.string.overlay_edit_preferences);

        final Bundle args = new Bundle();
        args.putInt("OVERLAY_NUMBER_FRAGMENT_ARG", overlayNumber);

        fragment.setArguments(args);
        fragment.setTargetFragment(root, 0);

        // android.R.id.content is the activity's root content view, so the editor covers the whole
        // settings page. addToBackStack(null) lets back remove it.
        root.getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * Static route to updateSummary, called from the anonymous Graph and ingest callbacks with
     * PreferenceFragment.this.
     */
    public static void updateSummaryOf(PreferenceFragment fragment, SharedPreferences sharedPrefs, String key) {

        fragment.updateSummary(sharedPrefs, key);
    }
}
