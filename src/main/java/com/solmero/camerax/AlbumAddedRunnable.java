/*
 * Runs once the album step of an upload has finished. On success it stores the returned album id
 * as the last album of the Facebook or Picasa service in the shared settings. It then always
 * starts the photo upload from the activity's picture path.
 */
package com.solmero.camerax;

/**
 * Applies the id of an added album, if the service returned one. The upload starts either way.
 */
final class AlbumAddedRunnable implements Runnable {
    /**
     * Supplies the service type, the activity's settings, the uploader and the picture path that
     * run reads.
     */
    final UploadCallbacks owner;
    private final String albumId;
    private final boolean success;

    AlbumAddedRunnable(UploadCallbacks o, boolean s, String albumId) {
        owner = o;
        success = s;
        this.albumId = albumId;
    }

    @Override
    public final void run() {
        // success
        if (success) {
            // Other service types keep their last album id unchanged.
            switch(owner.serviceType) {
            	case Facebook:
            		owner.activity.settings.facebookLastAlbumId = albumId;
            		break;
            	case Picasa:
            		owner.activity.settings.picasaLastAlbumId = albumId;
            		break;
        	}        	
        }
        // Runs even when success is false. Only the saved album id depends on the flag.
        owner.activity.uploader.startUploadPhoto(owner.activity.picturePath);    	    	
    }
}
