/*
 * Button listener for the album-name dialog: any click ends the upload through the activity
 * reached over the owner chain.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class AlbumNameCancelListener implements DialogInterface.OnClickListener {
    final AlbumChoiceListener owner;

    AlbumNameCancelListener(AlbumChoiceListener o) {
        owner = o;
    }

    /**
     * Cancelling the album name ends the whole upload, not just this dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.owner.activity.closeUpload();
    }
}
