// Stand-in for the Matisse image picker (not served by any registry): only the members this app calls.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Minimal picture picker: lists the images of a folder (set with {@link #setSourceDir}), else of the
 * device's MediaStore, else of the app's external Pictures folder; the user ticks up to the maximum and
 * taps OK. The ListView has id android.R.id.list and the OK button android.R.id.button1.
 */
public class MatisseActivity extends Activity {
    public static final String EXTRA_EXTENSIONS = "extra_extensions";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_COUNTABLE = "extra_countable";
    public static final String EXTRA_ORIENTATION = "extra_orientation";
    public static final String EXTRA_THEME = "extra_theme";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private static File sourceDir;

    private final List<String> paths = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> ticked = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private Button okButton;
    private int maxSelectable;
    private boolean countable;

    /** Names the folder to list instead of the device's picture store (null restores the default). */
    public static void setSourceDir(File dir) {
        sourceDir = dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        maxSelectable = Math.max(1, intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1));
        countable = intent.getBooleanExtra(EXTRA_COUNTABLE, false);
        String[] extensions = intent.getStringArrayExtra(EXTRA_EXTENSIONS);
        findImages(extensions == null ? null : new HashSet<>(Arrays.asList(extensions)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemTicked(position));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        okButton = new Button(this);
        okButton.setId(android.R.id.button1);
        okButton.setOnClickListener(v -> confirm());
        root.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        refresh();
    }

    /** Hands the chosen images back; the default puts them in the result Intent. */
    protected void onPicked(ArrayList<String> pickedPaths, ArrayList<Uri> pickedUris) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, pickedUris);
        data.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, pickedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onItemTicked(int position) {
        if (listView.isItemChecked(position)) {
            if (ticked.size() >= maxSelectable) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "At most " + maxSelectable + " images", Toast.LENGTH_SHORT).show();
                return;
            }
            ticked.add(position);
        } else {
            ticked.remove(Integer.valueOf(position));
        }
        refresh();
    }

    private void confirm() {
        if (ticked.isEmpty()) {
            return;
        }
        ArrayList<String> pickedPaths = new ArrayList<>();
        ArrayList<Uri> pickedUris = new ArrayList<>();
        for (int position : ticked) {
            pickedPaths.add(paths.get(position));
            pickedUris.add(uris.get(position));
        }
        onPicked(pickedPaths, pickedUris);
    }

    private void refresh() {
        labels.clear();
        for (int i = 0; i < paths.size(); i++) {
            String name = new File(paths.get(i)).getName();
            int order = ticked.indexOf(i);
            labels.add(countable && order >= 0 ? (order + 1) + ". " + name : name);
        }
        adapter.notifyDataSetChanged();
        okButton.setText("OK (" + ticked.size() + "/" + maxSelectable + ")");
        okButton.setEnabled(!ticked.isEmpty());
    }

    private void findImages(Set<String> extensions) {
        if (sourceDir != null) {
            listFolder(sourceDir, extensions);
            return;
        }
        queryMediaStore(extensions);
        if (paths.isEmpty()) {
            listFolder(getExternalFilesDir(Environment.DIRECTORY_PICTURES), extensions);
        }
    }

    private void queryMediaStore(Set<String> extensions) {
        Uri store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(store, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path != null && matches(path, extensions)) {
                    paths.add(path);
                    uris.add(ContentUris.withAppendedId(store, cursor.getLong(0)));
                }
            }
        } catch (RuntimeException e) {
            // No readable picture store (no provider or no permission): fall back to the app's folder.
            paths.clear();
            uris.clear();
        }
    }

    private void listFolder(File dir, Set<String> extensions) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        for (File file : files) {
            if (file.isFile() && matches(file.getName(), extensions)) {
                paths.add(file.getAbsolutePath());
                // Images from a folder come back as file: Uris, whereas Matisse returns MediaStore
                // content: Uris for the pictures it lists.
                uris.add(Uri.fromFile(file));
            }
        }
    }

    private static boolean matches(String name, Set<String> extensions) {
        if (extensions == null) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
