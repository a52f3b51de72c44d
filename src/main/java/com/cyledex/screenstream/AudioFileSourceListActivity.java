/*
 * Keeps a persistent list of audio and video files chosen by the user and shows each with its
 * album art. On creation the activity reads a semicolon-joined path string from default shared
 * preferences and feeds each path through addAudioFile, which fills the adapter-backed list. The
 * floating button opens the file chooser, whose result adds one entry, and a row's delete control
 * removes one. After every add or delete made through the UI, saveSourceFiles rewrites the whole
 * stored string from the in-memory list, so that list alone decides what is stored.
 */
package com.cyledex.screenstream;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyledex.screenstream.free.R;
import com.cyledex.utils.filedirectorychooser.FileDirectoryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioFileSourceListActivity extends AppCompatActivity {
    /**
     * Each map is one row: "audiofile_title" holds the file name, "audiofile_path" the absolute
     * path, and "audiofile_image" either an album art path or a drawable id written in decimal;
     * list order is the order of adding.
     */
    public List<HashMap<String, String>> audioFiles = new ArrayList<>();
    public SimpleAdapter adapter;
    public ListView listView;

    /**
     * Rebuilds the stored value from the list in order, e.g. entries /sdcard/a.mp3 and
     * /sdcard/b.ogg give "/sdcard/a.mp3;/sdcard/b.ogg", and an empty list stores an empty string;
     * paths skipped at load because their file no longer exists disappear from storage here.
     */
    public final void saveSourceFiles() {
        String[] paths = new String[audioFiles.size()];
        int idx = 0;
        for(HashMap<String, String> audioFile : audioFiles) {
            paths[idx] = audioFile.get("audiofile_path");
            idx++;
        }
        String stringSourceFile = TextUtils.join(";", paths);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
        sharedPrefEdit.putString("audio_source_file_value", stringSourceFile);
        sharedPrefEdit.apply();
    }

    /**
     * Adds a row only when the file exists, so missing files are dropped without notice;
     * duplicates are not checked. The adapter must already be set, since every add notifies it.
     */
    public final void addAudioFile(String filePath) {
        HashMap<String, String> item = new HashMap<>();
        File file = new File(filePath);
        if(file.exists()) {
            item.put("audiofile_title", file.getName());
            if(file.getAbsolutePath().startsWith("/")) {
                item.put("audiofile_path", file.getAbsolutePath());
            } else {
                item.put("audiofile_path",file.getAbsolutePath());
            }
            String albumArtPath = null;
            ContentResolver contentResolver = getContentResolver();
            // Looks up the file in the media store by the path string as given and reads its album
            // id; a second query on the albums table then fetches the album art path for that id.
            // A file the media store has not indexed, or an album without art, leaves albumArtPath
            // null.
            String selection = MediaStore.Audio.Media.DATA + "=?";
            String[] selectionArgs = {filePath};
            String[] projection = {MediaStore.Audio.Media.ALBUM_ID};
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    long albumId = cursor.getLong(0);
                    projection = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
                    selection = MediaStore.Audio.Albums._ID + "=" + albumId;
                    Cursor allalbumscursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                    if(allalbumscursor != null) {
                        if(allalbumscursor.moveToFirst()) {
                            int albumArt = allalbumscursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART);
                            albumArtPath = allalbumscursor.getString(albumArt);
                        }
                        allalbumscursor.close();
                    }
                }
                cursor.close();
            }
            if(albumArtPath != null) {
                item.put("audiofile_image", albumArtPath);
            } else {
                // SimpleAdapter treats a numeric string bound to an ImageView as a resource id, so
                // the fallback drawable id is stored as text to fit the map's String values.
                item.put("audiofile_image", Integer.toString(R.drawable.ic_audiotrack_light));
            }
            audioFiles.add(item);
            adapter.notifyDataSetChanged();
        }
    }

    public void deleteAudioFile(View view) {
        // The clicked view must be a direct child of the row layout: its parent is the row, whose
        // list position matches the index in audioFiles because the adapter shows that list in
        // order.
        int position = listView.getPositionForView((View) view.getParent());
        audioFiles.remove(position);
        adapter.notifyDataSetChanged();
        saveSourceFiles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one openFileChooser uses; the chooser reports a selection with
        // RESULT_FIRST_USER and puts the chosen path under "result_selected_dir".
        if(requestCode == 1 && resultCode == RESULT_FIRST_USER) {
            String filePath = data.getStringExtra("result_selected_dir");
            addAudioFile(filePath);
            saveSourceFiles();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_file_source_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        listView = findViewById(R.id.audioFileSourceList);
        TextView emptyView = findViewById(R.id.emptyListText);
        listView.setEmptyView(emptyView);
        // The adapter must exist before the saved paths are loaded below, because addAudioFile
        // notifies it on every add.
        adapter = new SimpleAdapter(this,
                audioFiles,
                R.layout.content_audio_file_source_item,
                new String[]{"audiofile_image", "audiofile_title"},
                new int[]{R.id.audiofile_image, R.id.audiofile_title});
        listView.setAdapter(adapter);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored, the default empty string splits into no paths, so the list starts
        // empty and the empty view shows.
        String stringSourceFiles = sharedPrefs.getString("audio_source_file_value","");
        String[] sourceFiles = TextUtils.split(stringSourceFiles, ";");
        for (int i = 0; i < sourceFiles.length; i++) {
            addAudioFile(sourceFiles[i]);
        }

        FloatingActionButton addFile = findViewById(R.id.add_file);
        addFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioFileSourceListActivity.openFileChooser(AudioFileSourceListActivity.this);
            }
        });

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Opens the file chooser, starting in the folder of the last added file if any
    public static void openFileChooser(AudioFileSourceListActivity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity);
        Intent filePicker = new Intent(activity, FileDirectoryActivity.class);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(activity.audioFiles.size() > 0) {
            HashMap<String, String> audioFile = activity.audioFiles.get(activity.audioFiles.size() - 1);
            path = new File(audioFile.get("audiofile_path")).getParent();
        }
        filePicker.putExtra("extra_initial_path", path);
        filePicker.putExtra("extra_allow_edit", false);
        filePicker.putExtra("extra_navigate", true);
        filePicker.putExtra("extra_show_folders_only", false);
        // The chooser offers only these extensions; the icon map gives the audio formats the audio
        // track icon and the mp4, mkv and avi containers the movie icon.
        filePicker.putExtra("extra_format", new String[]{".wav", ".flac", ".mp3", ".ogg", ".aac", ".mp4", ".mkv", ".avi"});
        HashMap<String, Integer> formatIcons = new HashMap<>();
        formatIcons.put(".wav", R.drawable.ic_audiotrack_light);
        formatIcons.put(".flac", R.drawable.ic_audiotrack_light);
        formatIcons.put(".mp3", R.drawable.ic_audiotrack_light);
        formatIcons.put(".ogg", R.drawable.ic_audiotrack_light);
        formatIcons.put(".aac", R.drawable.ic_audiotrack_light);
        formatIcons.put(".mp4", R.drawable.ic_movie_black_36dp);
        formatIcons.put(".mkv", R.drawable.ic_movie_black_36dp);
        formatIcons.put(".avi", R.drawable.ic_movie_black_36dp);
        filePicker.putExtra("extra_format_icons", formatIcons);
        // Request code 1 links the chooser's answer to onActivityResult.
        activity.startActivityForResult(filePicker, 1);
    }
}
