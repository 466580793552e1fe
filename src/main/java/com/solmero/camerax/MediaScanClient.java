/*
 * A media-scanner client tied to a CameraProActivity; both callbacks, for connection and for scan
 * completion, are empty, so scan results are ignored here.
 */
package com.solmero.camerax;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
{
	final CameraProActivity activity;
	
	MediaScanClient(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onMediaScannerConnected(){}
	
	@Override
	public final void onScanCompleted(final String path, final Uri uri){}
}
