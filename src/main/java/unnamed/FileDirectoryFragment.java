/*
 * Builds its whole UI in code: a path label, an OK button and a list, configured from the fragment
 * arguments read in onCreateView. show replaces the list contents for one folder and records it in
 * directory, which the button, the row renderer and open all read later. The host activity is cast
 * to Listener on every tap, so it must implement that interface.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Browses folders from a start path. Tapping a folder opens it (when navigation is allowed); tapping a file hands it
 * to the listener, and when the listener does not take it, its path is the choice. "Select" chooses the folder shown.
 * Files are filtered by extension, each shown with the icon given for its extension.
 */
public class FileDirectoryFragment extends Fragment {

    public interface Listener {
        boolean onFileSelected(File file, String extension);

        void onDirectorySelected(@NonNull String path);
    }

    public File directory;
    public boolean navigate;
    public boolean foldersOnly;
    public List<String> formats;
    public Map<String, Integer> formatIcons;
    public ArrayAdapter<File> adapter;
    public TextView pathView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String start = args.getString("ARG_START_PATH");
        // With no ARG_START_PATH, the external storage root is the starting folder.
        directory = new File(start != null ? start : Environment.getExternalStorageDirectory().getAbsolutePath());
        navigate = args.getBoolean("ARG_ALLOW_NAVIGATE", true);
        foldersOnly = args.getBoolean("ARG_SHOW_FOLDERS_ONLY", false);
        String[] filter = args.getStringArray("ARG_FORMAT_FILTER");
        // A null list lets every file through in show. An empty list shows only folders, plus the
        // parent entry when navigation is on.
        formats = filter != null ? Arrays.asList(filter) : null;
        // Unchecked cast. Keys use extensionOf's form, such as ".mp3", and values are drawable
        // resource ids.
        formatIcons = (Map<String, Integer>) args.getSerializable("ARG_FORMAT_ICONS_FILTER");

        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        root.addView(pathView);
        Button select = new Button(context);
        select.setText(android.R.string.ok);
        select.setOnClickListener(v -> ((Listener) getActivity()).onDirectorySelected(directory.getAbsolutePath()));
        root.addView(select);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<File>(context, android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                // The parent row is recognised by comparing it with directory's parent, so it
                // reads ".." instead of its own name.
                view.setText(file.equals(directory.getParentFile()) ? ".." : file.getName());
                Integer icon = formatIcons != null ? formatIcons.get(extensionOf(file)) : null;
                // Only files get an icon. Passing 0 clears the drawable, which also resets a
                // recycled row that had one.
                view.setCompoundDrawablesWithIntrinsicBounds(file.isFile() && icon != null ? icon : 0, 0, 0, 0);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(adapter.getItem(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // This must come after pathView and adapter exist, since show writes to both.
        show(directory);
        return root;
    }

    public void open(File file) {
        if (file.isDirectory()) {
            if (navigate) {
                show(file);
            }
        } else if (!((Listener) getActivity()).onFileSelected(file, extensionOf(file))) {
            ((Listener) getActivity()).onDirectorySelected(file.getAbsolutePath());
        }
    }

    public void show(File folder) {
        directory = folder;
        pathView.setText(folder.getAbsolutePath());
        List<File> entries = new ArrayList<>();
        // The parent entry goes first, ahead of the sorted listing, and only when navigation is on
        // and the folder has a parent.
        if (navigate && folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
        }
        // listFiles gives null for an unreadable or missing folder, which leaves at most the
        // parent entry.
        File[] files = folder.listFiles();
        if (files != null) {
            // Folders sort before files, then names compare ignoring case, for example Docs,
            // music, a.txt, B.mp3.
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (file.isDirectory() || (!foldersOnly && (formats == null || formats.contains(extensionOf(file))))) {
                    entries.add(file);
                }
            }
        }
        adapter.clear();
        adapter.addAll(entries);
    }

    /** The extension with its dot, in lower case (".mp3"), or "" for none. */
    public static String extensionOf(File file) {
        // Uses the last dot: "song.tar.gz" gives ".gz", ".hidden" gives itself, and "README" gives
        // "".
        int dot = file.getName().lastIndexOf('.');
        return dot < 0 ? "" : file.getName().substring(dot).toLowerCase();
    }
}
