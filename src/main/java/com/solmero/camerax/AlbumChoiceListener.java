package com.solmero.camerax;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Handles a pick in the album list dialog. For Flickr, which indexes the albums directly. For
 * other services, entries 0 and 1 are fixed choices and albums start at entry 2.
 */
final class AlbumChoiceListener implements DialogInterface.OnClickListener {
    final AlbumListResultRunnable owner;

    AlbumChoiceListener(AlbumListResultRunnable o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String albumId="";

        if (owner.owner.serviceType == UploadService.Flickr) {
            owner.owner.activity.settings.flickrLastAlbumId = (String)owner.owner.activity.uploader.getAlbumIds().get(which);
            owner.owner.activity.uploader.setAlbumId((String)owner.owner.activity.uploader.getAlbumIds().get(which));
            owner.owner.activity.uploader.startUploadPhoto(owner.owner.activity.picturePath);
        }
        else {
        	// This branch only opens the name dialog. The upload continues from AlbumNameListener
        	// or ends in AlbumNameCancelListener.
        	if (which == 1) {
        		// user selected "new album"
        		EditText nameBox = new EditText(owner.owner.activity);
        		nameBox.setText("New album name");
                new AlertDialog.Builder(owner.owner.activity).setCancelable(false).setTitle("Picture upload album").setMessage(
                        "Please enter a new name for the album:").setView(nameBox).setPositiveButton("Ok", new AlbumNameListener(AlbumChoiceListener.this, nameBox)).setNegativeButton("Cancel", new AlbumNameCancelListener(AlbumChoiceListener.this)).show();
        	}
        	else {
        		if (which == 0) {
        			// upload without selecting an album
            		owner.owner.activity.uploader.startUploadPhoto(owner.owner.activity.picturePath);
        		}
        		else {
        			// Shift past the two fixed entries: which 2 reads album 0.
        			albumId = (String)owner.owner.activity.uploader.getAlbumIds().get(which-2);
                    owner.owner.activity.uploader.setAlbumId((String)owner.owner.activity.uploader.getAlbumIds().get(which-2));
                    owner.owner.activity.uploader.startUploadPhoto(owner.owner.activity.picturePath);    			
        		}
                // albumId is still empty when which is 0, so a no-album upload stores an empty last
                // album id.
                switch(owner.owner.serviceType) {
                	case Facebook:
                		owner.owner.activity.settings.facebookLastAlbumId = albumId;
                		break;
                	case Picasa:
                		owner.owner.activity.settings.picasaLastAlbumId = albumId;
                		break;
            	}        		
        	}
        }
        // Runs in every branch, including right after the name dialog is shown.
        dialog.dismiss();
    }
}
