/*
 * Shows the just-taken photo with save, delete, web-upload and external-app buttons and a
 * thumbnail gallery. onCreate reads the shared CameraProSettings, decodes settings.lastImagePath
 * scaled to the screen and rotated from its EXIF tag, and posts an ImagePreviewCountdownRunnable
 * through the handler, with the seconds shown in timerView. A touch or a pause cancels that
 * countdown. Hardware camera, focus and volume keys close the preview with RESULT_CANCELED. The
 * bitmap is recycled in onDestroy.
 */
package com.solmero.camerax;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

public class ImagePreviewActivity extends Activity {
	CameraProSettings settings			= null;
	private ImageButton saveButton  	= null;
	private ImageButton deleteButton 	= null;
	private ImageButton webUploadButton = null;
	private ImageButton galleryButton 	= null;
	
	TextView timerView	= null;
	private TextView notReadyText = null;
	private Gallery gallery = null;
	
	Bitmap previewBitmap = null;
	/**
	 * Returns the decoded, rotated bitmap, or null when decoding fails before a bitmap exists;
	 * failures are only logged. When forceSize is given, its dimensions replace the file's own in
	 * the sampling step, which skips the bounds-only decode.
	 */
	final Bitmap decodePreview(String filename, Camera.Size forceSize) {
		int imageRotation = 0;
		Bitmap b = null;
		try {
			// first check if we really need to rotate the image
			ExifInterface exif = new ExifInterface(filename);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: imageRotation = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: imageRotation = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: imageRotation = 270; break;
			}
			// For a cameraId above 0, 90 becomes -90 and 270 becomes 90, while 180 is kept.
			if (imageRotation > 0 && settings.cameraId > 0 && imageRotation != 180) {
				// make sure the front camera is rotated the right way for the preview
				imageRotation = imageRotation-180;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inScaled = true;
			options.inSampleSize = 1;
			
			int width = 0;
			int height = 0;
			if (forceSize != null) {
				width = forceSize.width;
				height = forceSize.height;
			} else {
				// get the size first
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
				width = options.outWidth;
				height = options.outHeight;				
				options.inJustDecodeBounds = false;
			}
			
			// get the optimal size
			Display display = getWindowManager().getDefaultDisplay();		
			int scaledHeight = height;
			int scaledWidth = width;
			// Raises the sample size until either side fits the display. Example: 3264x2448 on an
			// 800x480 display stops at 5, giving 652x489, because 816x612 at 4 still exceeds both
			// sides.
			while (scaledWidth > display.getWidth() && scaledHeight > display.getHeight()) {			
				options.inSampleSize++;
				scaledWidth = width/options.inSampleSize;
				scaledHeight = height/options.inSampleSize;
			}

			b = BitmapFactory.decodeFile(filename, options);
			
			if (imageRotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(imageRotation);
				
				// The rotated copy replaces the decoded bitmap, which is recycled right away to
				// free its memory.
				final Bitmap tmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
				b.recycle();
				b = tmp;
			}
		}
		catch (Exception e) {
			Log.e("CameraPro", "Error loading preview image " + filename + " " + e.getMessage());
		}
		
		// Hides the not-ready label once an image exists; notReadyText must already be looked up
		// before this runs.
		if (b != null) {
			notReadyText.setVisibility(View.GONE);
		}
		return b;
	}
	
	private void applyButtonStyle(ImageButton b) {
		b.setBackgroundResource(settings.getDesignButtonResource());
		b.getBackground().setAlpha(settings.menuAlpha);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isKeyEventHandled = false;
		event.getAction();

		// These keys are handled on any action, down or up, and end the preview instead of
		// reaching the default key handling.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:	
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
				setResult(RESULT_CANCELED);
				onBackPressed();
				isKeyEventHandled = true;
				break;
		}
		if (!isKeyEventHandled) {
			isKeyEventHandled = super.dispatchKeyEvent(event);
		}
		return isKeyEventHandled;
	}

	/**
	 * Created with the activity, so it posts countdown ticks to the thread that built the
	 * activity.
	 */
	Handler handler = new Handler();
	int timerSeconds = 0;
	
	Runnable timerRunnable = null;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch removes the pending countdown tick and hides the timer text.
		handler.removeCallbacks(timerRunnable);
		timerView.setVisibility(View.GONE);
		return super.dispatchTouchEvent(event);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepreview);
		
		// Settings and notReadyText must be in place before the preview is decoded below, because
		// decodePreview reads settings.cameraId and hides notReadyText. The size passed in is the
		// entry of settings.supportedPictureSizes at settings.imageResolutionIdx, so no bounds
		// decode happens.
		settings = CameraProSettings.getInstance(this);
		saveButton = (ImageButton)findViewById(R.id.prev_btnSave);
	    deleteButton = (ImageButton)findViewById(R.id.prev_btnDelete);
	    webUploadButton = (ImageButton)findViewById(R.id.prev_btnWebUpload);
	    galleryButton = (ImageButton)findViewById(R.id.prev_btnGallery);
	    timerView = (TextView)findViewById(R.id.prev_edtTimer);
	    notReadyText = (TextView)findViewById(R.id.prev_txtNotReady);
	    notReadyText.setVisibility(View.GONE);
		
		applyButtonStyle(saveButton);
	    applyButtonStyle(deleteButton);
	    applyButtonStyle(webUploadButton);
	    applyButtonStyle(galleryButton);
	    
	    // settings.useWhiteIcons picks the _01 icon set, otherwise the _02 set.
	    saveButton.setImageDrawable(this.getResources().getDrawable(settings.useWhiteIcons ? R.drawable.btn_savefile_01 : R.drawable.btn_savefile_02));
	    deleteButton.setImageDrawable(this.getResources().getDrawable(settings.useWhiteIcons ? R.drawable.btn_delete_01 : R.drawable.btn_delete_02));
	    webUploadButton.setImageDrawable(this.getResources().getDrawable(settings.useWhiteIcons ? R.drawable.btn_webupload_01 : R.drawable.btn_webupload_02));
	    galleryButton.setImageDrawable(this.getResources().getDrawable(settings.useWhiteIcons ? R.drawable.btn_externalapp_01 : R.drawable.btn_externalapp_02));
	    
	    saveButton.setOnClickListener(new ImagePreviewBackListener(this));
	    deleteButton.setOnClickListener(new ImagePreviewDeleteListener(this));
	    webUploadButton.setOnClickListener(new WebUploadClickListener(this));
	    galleryButton.setOnClickListener(new GalleryClickListener(this));

	    // Load the preview image
	    previewBitmap = decodePreview(settings.lastImagePath, (Camera.Size)settings.supportedPictureSizes.get(settings.imageResolutionIdx));
	    
	    timerSeconds = settings.imagePreviewTime;
	    timerView.setText(timerSeconds + "s");
	    timerRunnable = new ImagePreviewCountdownRunnable(this);
	    
	    // A preview time of zero or less shows no timer and posts no tick; otherwise the first
	    // tick runs one second later.
	    if (timerSeconds > 0) {
	    	handler.postDelayed(timerRunnable, 1000);
	    } else {
	    	timerView.setVisibility(View.GONE);
	    }

		gallery = (Gallery)findViewById(R.id.prev_gallery);
	    gallery.setAdapter(new PreviewGalleryAdapter(this, this));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// previewBitmap is null when decoding failed.
		if (previewBitmap != null) {
			previewBitmap.recycle();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The removed tick is not posted again in onResume, so the countdown does not restart
		// after a pause.
		if (timerRunnable != null) {
			handler.removeCallbacks(timerRunnable);
		}
		timerView.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		notReadyText.setVisibility(View.GONE);
		// Locks the screen to landscape unless settings.enableUiOrientation allows rotation.
		if (!settings.enableUiOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
}
