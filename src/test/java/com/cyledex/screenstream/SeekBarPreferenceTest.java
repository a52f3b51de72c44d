package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h3000dp")
public class SeekBarPreferenceTest {
    public static class AudioScreen extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences_audio);
        }
    }

    static void type(SeekBarPreference pref, String text) {
        pref.editButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // The edit button next to the bar sets the typed number, capped at the maximum; other text is ignored.
    @Test
    public void editButtonSetsTypedValueCappedAtMax() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AudioScreen screen = new AudioScreen();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitNow();
        ShadowLooper.idleMainLooper();
        SeekBarPreference volume = screen.findPreference("volume_microphone_audio_value");
        type(volume, "150");
        assertEquals(150, volume.getValue());
        assertEquals(150, volume.getSharedPreferences().getInt("volume_microphone_audio_value", 0));
        type(volume, "900");
        assertEquals(200, volume.getValue());
        type(volume, "loud");
        assertEquals(200, volume.getValue());
    }
}
