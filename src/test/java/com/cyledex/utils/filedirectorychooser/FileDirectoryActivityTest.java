/*
 * Tests the file and folder chooser activity against a temporary folder tree. Each test starts the
 * activity with an intent that carries the initial path and either a format filter or the
 * folders-only flag. It then takes the first fragment, browses by calling `open`, and checks the
 * adapter's visible names and the result the activity finishes with.
 */
package com.cyledex.utils.filedirectorychooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileDirectoryFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDirectoryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the names the adapter currently shows, in adapter order. An empty folder gives an
     * empty list.
     */
    static List<String> names(FileDirectoryFragment fragment) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            names.add(fragment.adapter.getItem(i).getName());
        }
        return names;
    }

    /**
     * `setup` runs the activity through create, start and resume, so the fragment and its adapter
     * are filled before the test reads them.
     */
    static ActivityController<FileDirectoryActivity> start(Intent intent) {
        return Robolectric.buildActivity(FileDirectoryActivity.class, intent).setup();
    }

    // Browses into a folder, lists only the filtered files, and returns the tapped file's path.
    @Test
    public void choosesFileThroughFoldersWithFilter() throws Exception {
        File music = tmp.newFolder("Music");
        File song = new File(music, "song.MP3");
        song.createNewFile();
        new File(music, "notes.txt").createNewFile();
        Intent intent = new Intent().putExtra("extra_initial_path", tmp.getRoot().getAbsolutePath())
                .putExtra("extra_format", new String[]{".mp3"});
        FileDirectoryActivity activity = start(intent).get();
        FileDirectoryFragment fragment = (FileDirectoryFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(names(fragment).contains("Music"));

        // Opening a folder both changes the path view and reloads the adapter with that folder's
        // filtered contents.
        fragment.open(music);
        assertEquals(music.getAbsolutePath(), fragment.pathView.getText().toString());
        assertTrue(names(fragment).contains("song.MP3"));
        assertFalse(names(fragment).contains("notes.txt"));

        // Opening a file, rather than a folder, ends the chooser with that file's absolute path as
        // the result.
        fragment.open(song);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(song.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("result_selected_dir"));
    }

    // Folders only: files are hidden and the select button returns the folder shown.
    @Test
    public void choosesFolder() throws Exception {
        File rec = tmp.newFolder("rec");
        new File(tmp.getRoot(), "a.mp4").createNewFile();
        Intent intent = new Intent().putExtra("extra_initial_path", tmp.getRoot().getAbsolutePath())
                .putExtra("extra_show_folders_only", true);
        FileDirectoryActivity activity = start(intent).get();
        FileDirectoryFragment fragment = (FileDirectoryFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertFalse(names(fragment).contains("a.mp4"));
        // After opening `rec`, the second child of the fragment's root view is clicked as the
        // select button. It returns the folder being shown, not the start folder.
        fragment.open(rec);
        ((android.view.ViewGroup) fragment.getView()).getChildAt(1).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(rec.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("result_selected_dir"));
    }
}
