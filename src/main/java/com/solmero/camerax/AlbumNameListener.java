/*
 * Handles Ok in the new-album name dialog opened by AlbumChoiceListener. The typed text is passed
 * unchanged to the uploader's startAddAlbum.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.widget.EditText;

final class AlbumNameListener implements DialogInterface.OnClickListener {
    private final EditText nameField;
    final AlbumChoiceListener owner;

    AlbumNameListener(AlbumChoiceListener o, EditText t) {
        owner = o;
        nameField = t;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String albumName = nameField.getText().toString();
        owner.owner.owner.activity.uploader.startAddAlbum(albumName);
    }
}
