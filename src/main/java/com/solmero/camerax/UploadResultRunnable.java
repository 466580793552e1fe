package com.solmero.camerax;

/**
 * Applies a result with a flag and url. The upload starts either way.
 */
final class UploadResultRunnable implements Runnable {
    final UploadCallbacks owner;
    private final String url;
    private final boolean success;

    UploadResultRunnable(UploadCallbacks o, boolean s, String u) {
        owner = o;
        success = s;
        url = u;
    }

    @Override
    public final void run() {
        // success
        if (success) {
            // Other service types keep their last album id unchanged.
            switch(owner.serviceType) {
            	case Facebook:
            		owner.activity.settings.facebookLastAlbumId = url;
            		break;
            	case Picasa:
            		owner.activity.settings.picasaLastAlbumId = url;
            		break;
        	}        	
        }
        // Runs even when success is false. Only the saved album id depends on the flag.
        owner.activity.uploader.startUploadPhoto(owner.activity.pickMode);    	    	
    }
}
