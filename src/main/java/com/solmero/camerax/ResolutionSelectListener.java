/*
 * Applies the picked picture size. It stores the index in the settings, refreshes the resolution
 * label, writes that size into the camera parameters and then closes the dialog.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.hardware.Camera;

final class ResolutionSelectListener implements DialogInterface.OnClickListener {
    final ResolutionClickListener owner;

    ResolutionSelectListener(ResolutionClickListener o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	// which indexes supportedPictureSizes, matching the label order built on click.
    	owner.activity.settings.imageResolutionIdx = which;
    	owner.activity.updateResolutionText();
        // The size is read back through the stored index, so the index must be within
        // supportedPictureSizes.
        Camera.Size size = (Camera.Size)owner.activity.settings.supportedPictureSizes.get(owner.activity.settings.imageResolutionIdx);
        Camera.Parameters parameters = owner.activity.camera.getParameters();
        parameters.setPictureSize(size.width, size.height);
        owner.activity.camera.setParameters(parameters);
        dialog.dismiss();
    }
}
