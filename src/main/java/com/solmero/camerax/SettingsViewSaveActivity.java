/*
 * Shows the save options as a plain layout: storage paths and file name patterns for images and
 * videos, a folder-per-date option and a superimposed text option. onCreate loads these from the
 * shared CameraProSettings and attaches a listener, built with this activity, to each of the six
 * buttons. onPause copies the field contents back and calls saveSettings. openFileDialog starts
 * FileDialog with a start path, and onActivityResult writes the returned path into the image or
 * video path field, chosen by request code.
 */
package com.solmero.camerax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;

/** Restores and saves save-related settings. */
public class SettingsViewSaveActivity extends Activity {
    CameraProSettings cameraSettings = null;

    private Button storageImgButton = null;

    private Button fileNameImgButton = null;

    /**
     * Package-visible, unlike the buttons, so other classes in this package that hold this
     * activity can reach the field.
     */
    EditText pathImgEdit = null;

    EditText fileImgEdit = null;

    private CheckBox dateDirImgCheck = null;

    private Button storageVideoButton = null;

    private Button fileNameVideoButton = null;

    EditText pathVideoEdit = null;

    EditText fileVideoEdit = null;

    private CheckBox superimposeTextCheck = null;

    private Button superimposeButton = null;

    EditText superimposeEdit = null;

    private Button superimposeColorButton = null;

    /** Opens the path picker; the chosen path arrives in onActivityResult. */
    static void openFileDialog(final SettingsViewSaveActivity activity,
	    final int requestCode, final String startPath) {
	// START_PATH gives the dialog its starting folder. The request code comes back unchanged in
	// onActivityResult and selects the field to fill.
	final Intent intent = new Intent(activity, FileDialog.class);
	intent.putExtra("START_PATH", startPath);
	activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public synchronized void onActivityResult(final int requestCode,
	    final int resultCode, final Intent data) {
	// Request code 0 fills the image path and 1 the video path. Any other code, or a result other
	// than RESULT_OK, changes nothing.
	if (resultCode == RESULT_OK) {
	    final String exitPath = data.getStringExtra("RESULT_PATH");
	    if (requestCode == 0) {
		pathImgEdit.setText(exitPath);
	    } else if (requestCode == 1) {
		pathVideoEdit.setText(exitPath);
	    }
	}
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.settingssave);

	cameraSettings = CameraProSettings.getInstance(this);
	// 3 is the save tab's position in SettingsViewTabActivity, which reads this index to decide
	// which tab to show on its next start.
	cameraSettings.settingsTabIndex = 3;

	storageImgButton = (Button) findViewById(R.id.save_btnStorageImg);
	fileNameImgButton = (Button) findViewById(R.id.save_btnFnImg);
	pathImgEdit = (EditText) findViewById(R.id.save_edtPathImg);
	fileImgEdit = (EditText) findViewById(R.id.save_edtFileImg);
	dateDirImgCheck = (CheckBox) findViewById(R.id.save_cbxDateDirImg);
	storageVideoButton = (Button) findViewById(R.id.save_btnStorageVideo);
	fileNameVideoButton = (Button) findViewById(R.id.save_btnFnVideo);
	pathVideoEdit = (EditText) findViewById(R.id.save_edtPathVideo);
	fileVideoEdit = (EditText) findViewById(R.id.save_edtFileVideo);
	superimposeEdit = (EditText) findViewById(R.id.save_edtSuperimpose);
	superimposeTextCheck = (CheckBox) findViewById(R.id.save_cbxSuperimposeText);
	superimposeButton = (Button) findViewById(R.id.save_btnSuperimpose);
	superimposeColorButton = (Button) findViewById(R.id.save_btnSuperimposeColor);

	// Test if path exists for image storage.
	final File imgPath = new File(cameraSettings.imgStoragePath);
	try {
	    if (!imgPath.mkdirs() || !imgPath.canWrite()) {
		new Exception();
	    }
	} catch (Exception e) {
	    cameraSettings.imgStoragePath = "/";
	}

	// Test if path exists for video storage.
	final File videoPath = new File(cameraSettings.videoStoragePath);
	try {
	    if (!videoPath.mkdirs() || !videoPath.canWrite()) {
		new Exception();
	    }
	} catch (Exception e) {
	    cameraSettings.videoStoragePath = "/";
	}

	// The fields show the stored values after the path checks above have run.
	pathImgEdit.setText(cameraSettings.imgStoragePath);
	fileImgEdit.setText(cameraSettings.imgStorageFn);
	dateDirImgCheck.setChecked(cameraSettings.imgCreateNewDirForEachDate);

	pathVideoEdit.setText(cameraSettings.videoStoragePath);
	fileVideoEdit.setText(cameraSettings.videoStorageFn);

	superimposeTextCheck
		.setChecked(cameraSettings.enableSuperimposeString);
	superimposeEdit.setText(cameraSettings.superimposeString);

	storageImgButton.setOnClickListener(new ImagePathBrowseListener(this));
	storageVideoButton.setOnClickListener(new VideoPathBrowseListener(this));
	fileNameImgButton.setOnClickListener(new FilenamePresetDialogListener(
		this));
	fileNameVideoButton.setOnClickListener(new VideoFilenamePresetDialogListener(
		this));
	superimposeButton.setOnClickListener(new DateFormatDialogListener(this));
	superimposeColorButton
		.setOnClickListener(new ColorPickerClickListener(this));
    }

    @Override
    protected void onPause() {
	super.onPause();

	// The text is stored exactly as typed. The path is checked again only on the next onCreate.
	cameraSettings.imgStoragePath = pathImgEdit.getText().toString();
	cameraSettings.imgStorageFn = fileImgEdit.getText().toString();
	cameraSettings.imgCreateNewDirForEachDate = dateDirImgCheck
		.isChecked();

	cameraSettings.videoStoragePath = pathVideoEdit.getText().toString();
	cameraSettings.videoStorageFn = fileVideoEdit.getText().toString();

	cameraSettings.superimposeString = superimposeEdit.getText().toString();
	cameraSettings.enableSuperimposeString = superimposeTextCheck
		.isChecked();

	// Runs after every field above is copied, so each pause persists the current contents of the
	// screen.
	cameraSettings.saveSettings(this);
    }
}
