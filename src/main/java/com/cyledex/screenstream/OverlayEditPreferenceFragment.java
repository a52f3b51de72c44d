/*
 * Lets the user edit one overlay's settings: its type, image path, web address, position, width,
 * height and background flag. Each setting is stored in the default SharedPreferences, and the
 * fragment listens for changes there. Each change is pushed into the live Overlay held in
 * AppContext.overlays under overlayNumber, and then the row's title or summary is refreshed. For
 * overlay numbers other than 0, every key gets a "." plus the number as a suffix, so each overlay
 * keeps its own values. Picking an image goes through a storage-permission check and then a
 * file-chooser activity, whose result is written back to preferences and so reaches the listener.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.cyledex.screenstream.free.R;
import com.cyledex.utils.filedirectorychooser.FileDirectoryActivity;

import java.util.Arrays;
import java.util.SortedMap;

import unnamed.MessageBuilder;
import unnamed.Overlay;
import unnamed.AppContext;

public class OverlayEditPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code for the file chooser; onActivityResult only acts when it sees this value.
     */
    private static final int FILE_PICKER_REQUEST_CODE = 3;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult only acts on this
     * value.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    public ListPreference overlayTypePreference;
    public Preference imagePathPreference;
    public Preference webPathPreference;
    public ListPreference positionPreference;
    public ListPreference widthPreference;
    public ListPreference heightPreference;
    public TwoStatePreference backgroundPreference;

    /**
     * Read from the "OVERLAY_NUMBER_FRAGMENT_ARG" argument and defaults to 0 when no arguments are
     * given. It is both the key suffix for this overlay's preferences and the key into
     * AppContext.overlays. The value 0 means the keys are left unsuffixed and the delete menu does
     * nothing.
     */
    public int overlayNumber;

    @Override
    public void onSharedPreferenceChanged(@NonNull SharedPreferences sharedPreferences, @NonNull String key) {
        // Keys starting with "com.facebook" are skipped entirely, including the summary refresh at
        // the end.
        if (!key.startsWith("com.facebook")) {
            // Changing the type rebuilds the overlay from scratch. The rows are first shown or
            // hidden for the new type, then any live overlay is removed and released. A new one is
            // added only when this overlay is enabled and its type is not "none".
            if (key.equals(overlayTypePreference.getKey())) {
                updatePreferenceVisibility(sharedPreferences);

                // Remove overlay.
                SortedMap<Integer, Overlay> overlays = AppContext.overlays;
                if (overlays != null) {
                    // Removing before re-adding means a type switch, for example from "image" to
                    // "web", never leaves the old overlay in the map next to the new one.
                    Overlay overlay = overlays.remove(Integer.valueOf(overlayNumber));
                    if (overlay != null) {
                        overlay.release();
                    }
                }

                String overlayTypeValue = sharedPreferences.getString(overlayTypePreference.getKey(), "none");
                // The enable flag "overlay_edit_value." plus the number defaults to true. So for
                // overlay 2, switching the type to "image" with no stored flag goes on to register
                // and add the overlay.
                if (sharedPreferences.getBoolean(MessageBuilder.newBuilder("overlay_edit_value.").append(overlayNumber).toString(), true)
                        && !overlayTypeValue.equals("none")) {
                    // Register the overlay number in the list of overlay ids.
                    FragmentActivity activity = getActivity();
                    SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
                    // "overlays_id_value" is a comma-separated list of overlay numbers. The
                    // contains check stops duplicates: with "1,2" and overlay 3 it becomes
                    // "1,2,3", and selecting 3 again leaves it unchanged.
                    String overlayIds = defaultSharedPreferences.getString("overlays_id_value", "");
                    if (!Arrays.asList(overlayIds.split(",")).contains(String.valueOf(overlayNumber))) {
                        // An empty list splits into a single empty string, so it never contains
                        // the number. That case takes the branch without a leading comma.
                        String newOverlayIds = overlayIds.isEmpty() ? MessageBuilder.concat(overlayIds, overlayNumber) : overlayIds + "," + overlayNumber;
                        defaultSharedPreferences.edit().putString("overlays_id_value", newOverlayIds).apply();
                    }

                    // Add overlay.
                    AppContext.addOverlay(overlayNumber, getActivity());
                }
            } else if (key.equals(imagePathPreference.getKey())) {
                // The path can be null, because a cancelled file chooser stores null under this
                // key.
                String path = sharedPreferences.getString(imagePathPreference.getKey(), null);

                if (AppContext.overlays != null) {
                    Overlay overlay = AppContext.overlays.get(overlayNumber);
                    if (overlay != null) {
                        // Only an overlay already in the map is updated; if none exists for this
                        // number the new path is only stored.
                        overlay.setPath(path);
                    }
                }
            } else if (key.equals(webPathPreference.getKey())) {
                String path = sharedPreferences.getString(webPathPreference.getKey(), null);

                if (AppContext.overlays != null) {
                    Overlay overlay = AppContext.overlays.get(overlayNumber);
                    if (overlay != null) {
                        overlay.setPath(path);
                    }
                }
            } else if (key.equals(positionPreference.getKey())) {
                // Maps the stored name to the location index that Overlay.setLocation takes. The
                // default "top_right" gives 1, and any unrecognised name falls back to 0, the same
                // as "top_left".
                String positionValue = sharedPreferences.getString(positionPreference.getKey(), "top_right");

                int location;
                if (positionValue.equals("top_left")) {
                    location = 0;
                } else if (positionValue.equals("top_right")) {
                    location = 1;
                } else if (positionValue.equals("bottom_right")) {
                    location = 2;
                } else if (positionValue.equals("bottom_left")) {
                    location = 3;
                } else if (positionValue.equals("center")) {
                    location = 4;
                } else if (positionValue.equals("full_screen")) {
                    location = 5;
                } else {
                    location = 0;
                }

                if (AppContext.overlays != null) {
                    Overlay overlay = AppContext.overlays.get(overlayNumber);
                    if (overlay != null) {
                        overlay.setLocation(location);
                    }
                }
            } else if (key.equals(widthPreference.getKey())) {
                // The value is a percentage string, "100" when unset. Integer.parseInt throws
                // NumberFormatException if the stored string is not an integer.
                String widthValue = sharedPreferences.getString(key, "100");
                int width = Integer.parseInt(widthValue);
                if (AppContext.overlays != null) {
                    Overlay overlay = AppContext.overlays.get(overlayNumber);
                    if (overlay != null) {
                        overlay.setWidth(width);
                    }
                }
            } else if (key.equals(heightPreference.getKey())) {
                String heightValue = sharedPreferences.getString(key, "100");
                int height = Integer.parseInt(heightValue);
                if (AppContext.overlays != null) {
                    Overlay overlay = AppContext.overlays.get(overlayNumber);
                    if (overlay != null) {
                        overlay.setHeight(height);
                    }
                }
            } else if (key.equals(backgroundPreference.getKey())) {
                // The background flag defaults to false when it has never been stored.
                boolean isBackground = sharedPreferences.getBoolean(key, false);
                if (AppContext.overlays != null) {
                    Overlay overlay = AppContext.overlays.get(overlayNumber);
                    if (overlay != null) {
                        overlay.setBackground(isBackground);
                    }
                }
            }

            // Runs for every key that was not skipped, even ones this fragment does not own.
            // updatePreferenceSummary ignores keys with no matching row on screen.
            updatePreferenceSummary(sharedPreferences, key);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Obtain the shared SharedPreferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The XML resource defines the seven rows under their base keys; the lookups below fetch
        // them by those keys.
        addPreferencesFromResource(R.xml.preferences_overlay_edit);

        // Get a reference to preferences
        overlayTypePreference = findPreference("overlay_type_value");
        imagePathPreference = findPreference("overlay_image_path_value");
        webPathPreference = findPreference("overlay_web_path_value");
        positionPreference = findPreference("overlay_position_value");
        widthPreference = findPreference("overlay_width_value");
        heightPreference = findPreference("overlay_height_value");
        backgroundPreference = findPreference("overlay_is_background_value");

        if (getArguments() != null) {
            this.overlayNumber = getArguments().getInt("OVERLAY_NUMBER_FRAGMENT_ARG");
            // Overlay 0 keeps the base keys. Any other number moves its rows to suffixed keys, for
            // example "overlay_width_value" becomes "overlay_width_value.2".
            if (overlayNumber != 0) {
                // Re-Add preferences to evaluate the new ones
                if (overlayTypePreference != null)
                    getPreferenceScreen().removePreference(overlayTypePreference);
                // Rows are detached before their keys change and attached again afterwards. On
                // attach, androidx preferences load their stored value, so they pick up the value
                // under the new suffixed key.
                if (imagePathPreference != null)
                    getPreferenceScreen().removePreference(imagePathPreference);
                if (webPathPreference != null)
                    getPreferenceScreen().removePreference(webPathPreference);
                if (positionPreference != null)
                    getPreferenceScreen().removePreference(positionPreference);
                if (widthPreference != null)
                    getPreferenceScreen().removePreference(widthPreference);
                if (heightPreference != null)
                    getPreferenceScreen().removePreference(heightPreference);
                if (backgroundPreference != null)
                    getPreferenceScreen().removePreference(backgroundPreference);

                // Update keys to match the indexed one
                if (overlayTypePreference != null)
                    overlayTypePreference.setKey(overlayTypePreference.getKey() + "." + overlayNumber);
                if (imagePathPreference != null)
                    imagePathPreference.setKey(imagePathPreference.getKey() + "." + overlayNumber);
                if (webPathPreference != null)
                    webPathPreference.setKey(webPathPreference.getKey() + "." + overlayNumber);
                if (positionPreference != null)
                    positionPreference.setKey(positionPreference.getKey() + "." + overlayNumber);
                if (widthPreference != null)
                    widthPreference.setKey(widthPreference.getKey() + "." + overlayNumber);
                if (heightPreference != null)
                    heightPreference.setKey(heightPreference.getKey() + "." + overlayNumber);
                if (backgroundPreference != null)
                    backgroundPreference.setKey(backgroundPreference.getKey() + "." + overlayNumber);

                // Re-Add updated ones
                if (overlayTypePreference != null)
                    getPreferenceScreen().addPreference(overlayTypePreference);
                if (imagePathPreference != null)
                    getPreferenceScreen().addPreference(imagePathPreference);
                if (webPathPreference != null)
                    getPreferenceScreen().addPreference(webPathPreference);
                if (positionPreference != null)
                    getPreferenceScreen().addPreference(positionPreference);
                if (widthPreference != null)
                    getPreferenceScreen().addPreference(widthPreference);
                if (heightPreference != null)
                    getPreferenceScreen().addPreference(heightPreference);
                if (backgroundPreference != null)
                    getPreferenceScreen().addPreference(backgroundPreference);
            }
        }

        // Runs after the keys have their final suffix, so titles and summaries reflect this
        // overlay's stored values and not those of overlay 0.
        updatePreferenceSummary(sharedPreferences, overlayTypePreference.getKey());
        updatePreferenceSummary(sharedPreferences, imagePathPreference.getKey());
        updatePreferenceSummary(sharedPreferences, webPathPreference.getKey());
        updatePreferenceSummary(sharedPreferences, positionPreference.getKey());
        updatePreferenceSummary(sharedPreferences, widthPreference.getKey());
        updatePreferenceSummary(sharedPreferences, heightPreference.getKey());
        updatePreferenceSummary(sharedPreferences, backgroundPreference.getKey());

        if (imagePathPreference != null) {
            imagePathPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // Since && binds tighter than ||, below API 23 the chooser opens at once. From
                    // API 23 on, both read and write storage must already be granted; otherwise
                    // both are requested.
                    if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getActivity(),
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        launchFileChooser(OverlayEditPreferenceFragment.this);
                    } else {
                        // The answer arrives in onRequestPermissionsResult, which opens the
                        // chooser itself if reading was granted.
                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }

                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        // Runs after the summaries so rows that do not apply to the stored type are hidden. Only
        // then is the listener registered, so setup does not trigger change callbacks here.
        updatePreferenceVisibility(sharedPreferences);

        // Setup the shared preferences listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregistering here pairs with the registration in onCreatePreferences. Without it, a
        // detached fragment would keep receiving changes and touching a screen it no longer owns.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Remove the shared preferences listener.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the delete item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_overlay_edit_preference, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Overlay 0 is never deleted through AppContext. The screen still closes as if back had
        // been pressed.
        if (item.getItemId() == R.id.menu_delete) {
            if (overlayNumber != 0) {
                AppContext.deleteOverlay(getActivity(), overlayNumber);
            }

            // Behave as a back press.
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the rows that apply to the stored type and hides the rest. "image" shows the image
     * path and the four layout rows and hides the web path; "web" is the reverse for the two path
     * rows. Any other value, including "none", hides every row except the type. The findPreference
     * checks keep a row from being added twice or removed when it is absent.
     */
    public final void updatePreferenceVisibility(@NonNull SharedPreferences sharedPreferences) {
        String overlayTypeValue = sharedPreferences.getString(overlayTypePreference.getKey(), "none");
        if (overlayTypeValue.equals("image")) {
            if (imagePathPreference != null && findPreference(imagePathPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(imagePathPreference);
            }

            if (positionPreference != null && findPreference(positionPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(positionPreference);
            }

            if (widthPreference != null && findPreference(widthPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(widthPreference);
            }

            if (heightPreference != null && findPreference(heightPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(heightPreference);
            }

            if (backgroundPreference != null && findPreference(backgroundPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(backgroundPreference);
            }

            // Image overlays use their own title and summary strings. The title carries the stored
            // percentage, for example "…: 50%", with "100" used when nothing is stored.
            if (widthPreference != null) {
                String widthValue = sharedPreferences.getString(widthPreference.getKey(), "100");
                widthPreference.setTitle(getString(R.string.title_image_overlay_width_value_preference) + ": " + widthValue + "%");
            }
            if (widthPreference != null) {
                widthPreference.setSummary(R.string.summary_image_overlay_width_value_preference);
            }

            if (heightPreference != null) {
                String heightValue = sharedPreferences.getString(heightPreference.getKey(), "100");
                heightPreference.setTitle(getString(R.string.title_image_overlay_height_value_preference) + ": " + heightValue + "%");
            }
            if (heightPreference != null) {
                heightPreference.setSummary(R.string.summary_image_overlay_height_value_preference);
            }

            // Hiding the web path keeps only the path row that matches the current type on screen.
            if (webPathPreference != null && findPreference(webPathPreference.getKey()) != null) {
                getPreferenceScreen().removePreference(webPathPreference);
            }
        } else if (overlayTypeValue.equals("web")) {
            if (webPathPreference != null && findPreference(webPathPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(webPathPreference);
            }

            if (positionPreference != null && findPreference(positionPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(positionPreference);
            }

            if (widthPreference != null && findPreference(widthPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(widthPreference);
            }

            if (heightPreference != null && findPreference(heightPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(heightPreference);
            }

            if (backgroundPreference != null && findPreference(backgroundPreference.getKey()) == null) {
                getPreferenceScreen().addPreference(backgroundPreference);
            }

            // Web overlays use the general width and height strings instead of the image-specific
            // ones.
            if (widthPreference != null) {
                String widthValue = sharedPreferences.getString(widthPreference.getKey(), "100");
                widthPreference.setTitle(getString(R.string.title_overlay_width_value_preference) + ": " + widthValue + "%");
            }
            if (widthPreference != null) {
                widthPreference.setSummary(R.string.summary_overlay_width_value_preference);
            }

            if (heightPreference != null) {
                String heightValue = sharedPreferences.getString(heightPreference.getKey(), "100");
                heightPreference.setTitle(getString(R.string.title_overlay_height_value_preference) + ": " + heightValue + "%");
            }
            if (heightPreference != null) {
                heightPreference.setSummary(R.string.summary_overlay_height_value_preference);
            }

            if (imagePathPreference != null && findPreference(imagePathPreference.getKey()) != null) {
                getPreferenceScreen().removePreference(imagePathPreference);
            }
        } else {
            if (imagePathPreference != null && findPreference(imagePathPreference.getKey()) != null) {
                getPreferenceScreen().removePreference(imagePathPreference);
            }

            if (webPathPreference != null && findPreference(webPathPreference.getKey()) != null) {
                getPreferenceScreen().removePreference(webPathPreference);
            }

            if (positionPreference != null && findPreference(positionPreference.getKey()) != null) {
                getPreferenceScreen().removePreference(positionPreference);
            }

            if (widthPreference != null && findPreference(widthPreference.getKey()) != null) {
                getPreferenceScreen().removePreference(widthPreference);
            }

            if (heightPreference != null && findPreference(heightPreference.getKey()) != null) {
                getPreferenceScreen().removePreference(heightPreference);
            }

            if (backgroundPreference != null && findPreference(backgroundPreference.getKey()) != null) {
                getPreferenceScreen().removePreference(backgroundPreference);
            }
        }
    }

    /**
     * Does nothing when the key has no row on screen, so hidden rows and foreign keys are skipped.
     * The type and position titles use a string resource looked up by name: type "image" becomes
     * "overlay_type_image", and position "top_right" becomes "location_top_right".
     */
    public final void updatePreferenceSummary(@NonNull SharedPreferences sharedPreferences, String key) {
        if (findPreference(key) != null) {
            if (key.equals(overlayTypePreference.getKey())) {
                String translationKey = "overlay_type_" + sharedPreferences.getString(key, "none");
                findPreference(key).setTitle(getString(R.string.title_overlay_type_value_preference) + ": " + AppContext.getStringByName(getActivity(), translationKey));
            } else if (key.equals(imagePathPreference.getKey())) {
                String value = sharedPreferences.getString(key, null);
                if (value == null) {
                    // With no stored path the summary falls back to the default prompt text;
                    // otherwise it shows the path itself.
                    findPreference(key).setSummary(R.string.summary_overlay_image_path_preference);
                } else {
                    findPreference(key).setSummary(value);
                }

                // The chosen image file becomes the row's icon. createFromPath returns null when
                // the file cannot be decoded, which leaves the row with no icon.
                findPreference(key).setIcon(Drawable.createFromPath(value));
            } else if (key.equals(webPathPreference.getKey())) {
                String value = sharedPreferences.getString(key, null);
                if (value == null) {
                    findPreference(key).setSummary(R.string.summary_overlay_web_path_preference);
                } else {
                    findPreference(key).setSummary(value);
                }

                // Web rows always show the same fixed icon, whatever the address.
                findPreference(key).setIcon(R.drawable.ic_web_grey600_36dp);
            } else if (key.equals(positionPreference.getKey())) {
                String translationKey = "location_" + sharedPreferences.getString(key, "top_right");
                findPreference(key).setTitle(getString(R.string.title_overlay_position_value_preference) + ": " + AppContext.getStringByName(getActivity(), translationKey));
            } else if (key.equals(widthPreference.getKey())) {
                String widthValue = sharedPreferences.getString(key, "100");
                String overlayTypeValue = sharedPreferences.getString(overlayTypePreference.getKey(), "none");
                // The width summary is set only for "image" or "web"; for other types it is left
                // unchanged. Either way it is the title text plus the value, with "%" given as the
                // unit.
                if (overlayTypeValue.equals("image")) {
                    MessageBuilder.setSummaryWithUnit(new StringBuilder().append(getString(R.string.title_image_overlay_width_value_preference)).append(": ").append(widthValue), "%", findPreference(key));
                } else if (overlayTypeValue.equals("web")) {
                    MessageBuilder.setSummaryWithUnit(new StringBuilder().append(getString(R.string.title_overlay_width_value_preference)).append(": ").append(widthValue), "%", findPreference(key));
                }
            } else if (key.equals(heightPreference.getKey())) {
                String heightValue = sharedPreferences.getString(key, "100");
                String overlayTypeValue = sharedPreferences.getString(overlayTypePreference.getKey(), "none");
                // Height follows the same rule as width, choosing strings by the stored overlay
                // type.
                if (overlayTypeValue.equals("image")) {
                    MessageBuilder.setSummaryWithUnit(new StringBuilder().append(getString(R.string.title_image_overlay_height_value_preference)).append(": ").append(heightValue), "%", findPreference(key));
                } else if (overlayTypeValue.equals("web")) {
                    MessageBuilder.setSummaryWithUnit(new StringBuilder().append(getString(R.string.title_overlay_height_value_preference)).append(": ").append(heightValue), "%", findPreference(key));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    // Get index for READ_EXTERNAL_STORAGE.
                    int index = 0;
                    // Finds where READ_EXTERNAL_STORAGE sits in the returned array. Only that
                    // grant is checked, even though write access was requested alongside it.
                    while (index < permissions.length && !permissions[index].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        index++;
                    }

                    if (index < permissions.length && permissions[index].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        // Now ready to access storage.
                        openFileChooser();
                    }
                }
                // Returning here means any other request code is ignored.
                return;
            }
        }
    }

    /**
     * Static entry point used by the click listener to reach the enclosing fragment's chooser.
     */
    public static void launchFileChooser(OverlayEditPreferenceFragment fragment) {

        fragment.openFileChooser();
    }

    public final void openFileChooser() {

        // Obtain the shared SharedPreferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Intent chooserIntent = new Intent(getActivity(), FileDirectoryActivity.class);
        // The chooser starts at the stored image path. When nothing is stored, it starts at the
        // external storage root.
        chooserIntent.putExtra("extra_initial_path", sharedPreferences.getString(imagePathPreference.getKey(), Environment.getExternalStorageDirectory().getAbsolutePath()));
        chooserIntent.putExtra("extra_allow_edit", false);
        chooserIntent.putExtra("extra_navigate", true);
        chooserIntent.putExtra("extra_show_folders_only", false);
        // Only files with these image extensions are offered to the user.
        String[] formats = new String[]{".png", ".bmp",".jpg", ".jpeg", ".gif", ".tif"};
        chooserIntent.putExtra("extra_format", formats);
        // The result comes back to onActivityResult under FILE_PICKER_REQUEST_CODE.
        startActivityForResult(chooserIntent, FILE_PICKER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Obtain the shared SharedPreferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        switch (requestCode) {
            case FILE_PICKER_REQUEST_CODE: {
                // Only RESULT_FIRST_USER counts as a selection, with the path read from
                // "result_selected_dir". Any other result stores null, clearing the path. Either
                // write reaches onSharedPreferenceChanged, which updates the live overlay and
                // resets the summary and icon.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(imagePathPreference.getKey(), data.getStringExtra("result_selected_dir"));
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(imagePathPreference.getKey(), null);
                    editor.apply();
                }
                break;
            }
        }
    }
}
