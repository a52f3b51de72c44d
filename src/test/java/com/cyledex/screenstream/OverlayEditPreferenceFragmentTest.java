package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import com.cyledex.screenstream.free.R;
import com.cyledex.utils.filedirectorychooser.FileDirectoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import unnamed.AppContext;
import unnamed.FileDirectoryFragment;
import unnamed.Overlay;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverlayEditPreferenceFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Overlay 2 from scratch while the encoder runs: type, image through the chooser, position,
    // size and background reach its renderer; the web type replaces it; delete removes it all.
    @Test
    public void editsOverlayLiveAndDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("overlays_id_value", "1").apply();
        AppContext.createOverlays(1280, 720, 30, app);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OverlayEditPreferenceFragment editor = new OverlayEditPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt("OVERLAY_NUMBER_FRAGMENT_ARG", 2);
        editor.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, editor).commitNow();

        ((ListPreference) editor.findPreference("overlay_type_value.2")).setValue("image");
        assertEquals("1,2", prefs.getString("overlays_id_value", null));
        Overlay overlay = AppContext.overlays.get(2);
        assertEquals("image", overlay.type);
        assertNull(editor.findPreference("overlay_web_path_value.2"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findPreference("overlay_image_path_value.2").performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Arrays.asList(request.getStringArrayExtra("extra_format")).contains(".png"));
        File image = tmp.newFile("logo.png");
        FileDirectoryActivity chooser = Robolectric.buildActivity(FileDirectoryActivity.class,
                request.putExtra("extra_initial_path", tmp.getRoot().getAbsolutePath())).setup().get();
        ((FileDirectoryFragment) chooser.getSupportFragmentManager().getFragments().get(0)).open(image);
        shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(image.getAbsolutePath(), prefs.getString("overlay_image_path_value.2", null));
        assertEquals(image.getAbsolutePath(), overlay.path);

        ((ListPreference) editor.findPreference("overlay_position_value.2")).setValue("bottom_left");
        ((ListPreference) editor.findPreference("overlay_width_value.2")).setValue("50");
        ((ListPreference) editor.findPreference("overlay_height_value.2")).setValue("25");
        ((TwoStatePreference) editor.findPreference("overlay_is_background_value.2")).setChecked(true);
        assertEquals(3, overlay.location);
        assertEquals(50, overlay.width);
        assertEquals(25, overlay.height);
        assertTrue(overlay.background);

        ((ListPreference) editor.findPreference("overlay_type_value.2")).setValue("web");
        assertTrue(overlay.released);
        ((EditTextPreference) editor.findPreference("overlay_web_path_value.2")).setText("http://localhost:8080/chat");
        ShadowLooper.idleMainLooper();
        assertEquals("web", AppContext.overlays.get(2).type);
        assertEquals("http://localhost:8080/chat", AppContext.overlays.get(2).path);
        assertEquals("1,2", prefs.getString("overlays_id_value", null));

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        assertEquals("1", prefs.getString("overlays_id_value", null));
        assertFalse(AppContext.overlays.containsKey(2));
        assertFalse(prefs.contains("overlay_type_value.2"));
    }
}
