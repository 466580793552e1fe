/*
 * Activity that lets the user pick a folder by walking the file system one level at a time.
 * onCreate wires the confirm and cancel buttons and opens the start folder. showFolder lists one
 * folder and records it in selectedPath, and onListItemClick resolves the tapped row against
 * selectedPath and calls showFolder again.
 */
package com.solmero.camerax;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser: lists the sub-folders of the folder shown, starting at the START_PATH extra.
 * Tapping a folder enters it, ".." goes up; confirm returns the folder shown as RESULT_PATH.
 */
public class FileDialog extends ListActivity {
    /** The folder shown, returned on confirm. */
    String selectedPath = null;

    private TextView pathView = null;

    /**
     * Row names in list order; each new adapter wraps this same list, so it is only changed inside
     * showFolder, right before setListAdapter.
     */
    private final List<String> folders = new ArrayList<String>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.filedialog);
	pathView = (TextView) findViewById(R.id.fdPath);
	findViewById(R.id.fdConfirm).setOnClickListener(
		new ConfirmClickListener(this));
	findViewById(R.id.fdCancel).setOnClickListener(
		new CancelClickListener(this));

	String startPath = getIntent().getStringExtra("START_PATH");
	// A missing extra, or a path that is not a directory, falls back to the root.
	if (startPath == null || !new File(startPath).isDirectory()) {
	    startPath = "/";
	}
	showFolder(new File(startPath));
    }

    /** Shows the sub-folders of dir; a folder that cannot be read is reported and not entered. */
    private void showFolder(final File dir) {
	final File[] files = dir.listFiles();
	// listFiles returns null when the folder cannot be listed; the early return leaves
	// selectedPath and the rows on the previous folder.
	if (files == null) {
	    new AlertDialog.Builder(this)
		    .setTitle(R.string.set_folder_unreadable)
		    .setMessage(dir.getAbsolutePath())
		    .setPositiveButton(R.string.gen_ok,
			    new NoOpDialogListener(this)).show();
	    return;
	}
	selectedPath = dir.getAbsolutePath();
	pathView.setText(selectedPath);

	folders.clear();
	for (final File file : files) {
	    if (file.isDirectory()) {
		folders.add(file.getName());
	    }
	}
	// String order puts upper-case names before lower-case ones. ".." is inserted after sorting so
	// it stays the first row, and only when a parent exists, so "/" has none.
	Collections.sort(folders);
	if (dir.getParentFile() != null) {
	    folders.add(0, "..");
	}
	setListAdapter(new ArrayAdapter<String>(this,
		android.R.layout.simple_list_item_1, folders));
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
	    final int position, final long id) {
	// Example: at /sdcard showing "..", "DCIM" and "Music", position 1 opens /sdcard/DCIM and
	// position 0 opens /.
	final File current = new File(selectedPath);
	if ("..".equals(folders.get(position))) {
	    showFolder(current.getParentFile());
	} else {
	    showFolder(new File(current, folders.get(position)));
	}
    }
}
