/*
 * Checks the audio file list activity. Files picked through the directory chooser are stored in
 * one preference, joined by semicolons. A row's delete button removes its file from both the
 * preference and the list.
 */
package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyledex.screenstream.free.R;
import com.cyledex.utils.filedirectorychooser.FileDirectoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import unnamed.FileDirectoryFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioFileSourceListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Picks a file in the chooser the list opened and hands the chooser's result back to the list.
    static void addThroughChooser(AudioFileSourceListActivity list, File file) {
        // The add button must start the chooser with a format list that includes .mp3; the same
        // intent is then reused to build the chooser, opening in the file's folder.
        list.findViewById(R.id.add_file).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        assertEquals(FileDirectoryActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(Arrays.asList(request.getStringArrayExtra("extra_format")).contains(".mp3"));
        FileDirectoryActivity chooser = Robolectric.buildActivity(FileDirectoryActivity.class,
                request.putExtra("extra_initial_path", file.getParent())).setup().get();
        ((FileDirectoryFragment) chooser.getSupportFragmentManager().getFragments().get(0)).open(file);
        shadowOf(list).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void addsAndDeletesFilesKeptAsJoinedSetting() throws Exception {
        File a = tmp.newFile("a.mp3");
        File b = tmp.newFile("b.ogg");
        AudioFileSourceListActivity list = Robolectric.buildActivity(AudioFileSourceListActivity.class).setup().get();
        addThroughChooser(list, a);
        addThroughChooser(list, b);
        String stored = PreferenceManager.getDefaultSharedPreferences(list).getString("audio_source_file_value", null);
        // Paths keep the order in which they were added, and the .ogg file is stored as well.
        assertEquals(a.getAbsolutePath() + ";" + b.getAbsolutePath(), stored);

        ListView listView = list.findViewById(R.id.audioFileSourceList);
        // The list is measured and laid out so the ListView creates its row views; with no rows,
        // getChildAt(0) would be null.
        listView.measure(0, 0);
        listView.layout(0, 0, 480, 800);
        ViewGroup row = (ViewGroup) listView.getChildAt(0);
        // The third child of the first row is taken as its delete control; removing the first file
        // leaves only b.
        View delete = row.getChildAt(2);
        delete.performClick();
        assertEquals(b.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(list).getString("audio_source_file_value", null));
        assertEquals(1, listView.getAdapter().getCount());
    }
}
