// Stand-in for the LFilePicker library (not served by any registry): only the members this app calls.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Minimal file browser: starts at the given folder (the external storage root when it is missing),
 * "../" goes up, a folder entry opens it, a file entry is ticked (up to the maximum). OK returns the
 * ticked paths as an ArrayList<String> extra "paths". Views: title android.R.id.title, current folder
 * android.R.id.text1, list android.R.id.list, OK button android.R.id.button1.
 */
public class LFilePickerActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_STYLE = "title_style";
    public static final String EXTRA_MAX_NUM = "max_num";
    public static final String EXTRA_START_PATH = "start_path";
    public static final String RESULT_PATHS = "paths";

    private final List<File> entries = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final Set<String> selected = new LinkedHashSet<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView folderView;
    private Button okButton;
    private int maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxNum = Math.max(1, intent.getIntExtra(EXTRA_MAX_NUM, Integer.MAX_VALUE));
        String title = intent.getStringExtra(EXTRA_TITLE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setId(android.R.id.title);
        titleView.setText(title == null ? "Select file" : title);
        int titleStyle = intent.getIntExtra(EXTRA_TITLE_STYLE, 0);
        if (titleStyle != 0) {
            titleView.setTextAppearance(titleStyle);
        }
        root.addView(titleView);
        folderView = new TextView(this);
        folderView.setId(android.R.id.text1);
        root.addView(folderView);
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClicked(position));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        okButton = new Button(this);
        okButton.setId(android.R.id.button1);
        okButton.setOnClickListener(v -> confirm());
        root.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        String startPath = intent.getStringExtra(EXTRA_START_PATH);
        File start = startPath == null ? null : new File(startPath);
        show(start != null && start.isDirectory() ? start : Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        entries.clear();
        labels.clear();
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            labels.add("../");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory())
                    .thenComparing(f -> f.getName().toLowerCase()));
            for (File file : files) {
                if (!file.getName().startsWith(".")) {
                    entries.add(file);
                    labels.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
        listView.clearChoices();
        for (int i = 0; i < entries.size(); i++) {
            listView.setItemChecked(i, selected.contains(entries.get(i).getAbsolutePath()));
        }
        folderView.setText(dir.getAbsolutePath());
        refreshButton();
    }

    private void onEntryClicked(int position) {
        File entry = entries.get(position);
        if (entry.isDirectory()) {
            listView.setItemChecked(position, false);
            show(entry);
            return;
        }
        String path = entry.getAbsolutePath();
        if (listView.isItemChecked(position)) {
            if (selected.size() >= maxNum) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "At most " + maxNum + " files", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        } else {
            selected.remove(path);
        }
        refreshButton();
    }

    private void refreshButton() {
        okButton.setText("OK (" + selected.size() + ")");
        okButton.setEnabled(!selected.isEmpty());
    }

    private void confirm() {
        if (selected.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_PATHS, new ArrayList<>(selected));
        setResult(RESULT_OK, data);
        finish();
    }
}
