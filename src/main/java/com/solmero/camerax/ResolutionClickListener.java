package com.solmero.camerax;

import android.hardware.Camera;
import android.view.View;

final class ResolutionClickListener implements View.OnClickListener {
    final CameraProActivity activity;

    ResolutionClickListener(CameraProActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        // In video mode a click does nothing.
        if(!activity.settings.cameraMode.equals("video")) {
	        android.app.AlertDialog.Builder alertBuilder;
    	    // One label per entry of supportedPictureSizes in the same order, so the chosen index maps
    	    // back to that list. Each label is the megapixels, then the size such as 3264x2448,
    	    // then the aspect label.
    	    String[] resolutions = new String[activity.settings.supportedPictureSizes.size()];
        	for(int i=0; i < activity.settings.supportedPictureSizes.size(); i++) {
        		Camera.Size size = (Camera.Size)activity.settings.supportedPictureSizes.get(i);
        		resolutions[i] = new StringBuilder(String.valueOf(CameraProActivity.formatMegapixels(size))).append(": ").append(size.width).append("x").append(size.height).append(" (").append(CameraProSettings.getAspectRatioLabel(size.width, size.height)).append(")").toString();
        	}
            alertBuilder = new android.app.AlertDialog.Builder(activity);
            alertBuilder.setCancelable(true);
	        alertBuilder.setTitle(new StringBuilder(String.valueOf(activity.getResources().getString(R.string.cam_select_resolution))).append(":").toString());
	        // imageResolutionIdx marks the current choice. It must be an index into the list, or
	        // -1 for no mark.
	        alertBuilder.setSingleChoiceItems(resolutions, activity.settings.imageResolutionIdx, new ResolutionSelectListener(this)).setNegativeButton(activity.getResources().getString(R.string.gen_cancel), new DismissDialogListener(this));
	        alertBuilder.create().show();
        }
    }
}
