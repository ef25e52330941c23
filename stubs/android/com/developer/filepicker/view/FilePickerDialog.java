// Stand-in for the file picker library com.developer.filepicker (no registry serves it), written from
// its callers (UploadAttachments): a small file chooser dialog. It lists the folders and files of the
// external storage directory, opens a folder on a tap ("..", the parent folder), and hands a tapped
// file's path to the DialogSelectionListener, then closes. "Cancel" cancels the dialog.
package com.developer.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerDialog extends Dialog {

    private static final String PARENT = "..";

    private final TextView pathView;
    private final ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();
    private DialogSelectionListener listener;

    public FilePickerDialog(Context context, DialogProperties properties) {
        super(context);
        // Only SINGLE_MODE with FILE_SELECT exists, so properties holds nothing to vary on.

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        pathView = new TextView(context);
        root.addView(pathView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                choose(entries.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                cancel();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        open(Environment.getExternalStorageDirectory());
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }

    /** A folder (or "..") is opened; a file is handed to the listener and the dialog closes. */
    private void choose(File file) {
        if (file.isDirectory()) {
            open(file);
            return;
        }
        if (listener != null) {
            listener.onSelectedFilePaths(new String[]{file.getAbsolutePath()});
        }
        dismiss();
    }

    /** Lists a folder: its parent first, then its folders, then its files, each by name. */
    private void open(File dir) {
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        List<String> names = new ArrayList<>();
        File parent = dir.getParentFile();
        if (parent != null && parent.canRead()) {
            entries.add(parent);
            names.add(PARENT);
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory() && !f.isHidden()) {
                    entries.add(f);
                    names.add(f.getName() + "/");
                }
            }
            for (File f : files) {
                if (f.isFile() && !f.isHidden()) {
                    entries.add(f);
                    names.add(f.getName());
                }
            }
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }
}
