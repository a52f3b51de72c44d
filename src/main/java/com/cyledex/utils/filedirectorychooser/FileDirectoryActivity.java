/*
 * Hosts a FileDirectoryFragment and turns its choice into an activity result. onCreate copies the
 * launch-intent extras (title, start path, edit, navigation, folders-only, format filter and
 * icons) into the fragment's arguments and adds the fragment to R.id.main. The fragment reports
 * back through the Listener methods. Picking a directory returns RESULT_FIRST_USER with the path
 * under "result_selected_dir", and the home button returns RESULT_CANCELED.
 */
package com.cyledex.utils.filedirectorychooser;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.HashMap;

import unnamed.FileDirectoryFragment;

public class FileDirectoryActivity extends AppCompatActivity implements
        FileDirectoryFragment.Listener {

    @Override
    public boolean onFileSelected(File file, String extension) {
        // File picks are not handled here: no result is set and false is returned.
        return false;
    }

    @Override
    public void onDirectorySelected(@NonNull String path) {
        Intent data = new Intent();
        data.putExtra("result_selected_dir", path);
        // A successful pick is signalled with RESULT_FIRST_USER rather than RESULT_OK, so callers
        // must check for that code.
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filedirectory);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        String title = getIntent().getStringExtra("extra_title");
        if (title != null)
            setTitle(title);
        String startDirectoryPath = getIntent().getStringExtra("extra_initial_path");
        boolean allowEdit = getIntent().getBooleanExtra("extra_allow_edit", false);
        // Navigation is on when the extra is absent; editing and folders-only are off by default.
        boolean navigate = getIntent().getBooleanExtra("extra_navigate", true);
        boolean showFoldersOnly = getIntent().getBooleanExtra("extra_show_folders_only", false);

        String[] format = getIntent().getStringArrayExtra("extra_format");
        // Raw HashMap cast; it is null when the extra is absent and is passed on to the fragment
        // unchanged.
        HashMap formatIcons = (HashMap) getIntent().getSerializableExtra("extra_format_icons");

        // On recreation the fragment manager restores the fragment already added, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null)
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fileDirectoryFragment = new FileDirectoryFragment();
        Bundle args = new Bundle();
        args.putString("ARG_START_PATH", startDirectoryPath);
        args.putBoolean("ARG_ALLOW_EDIT", allowEdit);
        args.putBoolean("ARG_ALLOW_NAVIGATE", navigate);
        args.putBoolean("ARG_SHOW_FOLDERS_ONLY", showFoldersOnly);
        args.putStringArray("ARG_FORMAT_FILTER", format);
        args.putSerializable("ARG_FORMAT_ICONS_FILTER", formatIcons);
        fileDirectoryFragment.setArguments(args);

        fragmentManager.beginTransaction()
                .add(R.id.main, fileDirectoryFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow cancels the activity instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
