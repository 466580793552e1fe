package com.solmero.camerax;

import android.content.DialogInterface;

final class AlbumCancelListener2 implements DialogInterface.OnClickListener {
    final AlbumChoiceListener owner;

    AlbumCancelListener2(AlbumChoiceListener o) {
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
