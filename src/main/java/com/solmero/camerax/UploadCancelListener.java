/*
 * Click handler tied to an AlbumListResultRunnable that ends the upload through the activity's
 * closeUpload without starting one.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class UploadCancelListener implements DialogInterface.OnClickListener {
    final AlbumListResultRunnable owner;

    UploadCancelListener(AlbumListResultRunnable o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	owner.owner.activity.closeUpload();
    }
}
