/*
 * Handles the camera-button broadcast: when settings.setCameraProAsDefault is on, it stops the
 * broadcast and opens CameraProActivity instead.
 */
package com.solmero.camerax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CameraButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CameraProSettings settings = CameraProSettings.getInstance(context);
		Log.e("CameraPro", "Received camera button");
		if (settings.setCameraProAsDefault) {
			// Aborting only affects an ordered broadcast, where it keeps lower-priority receivers
			// from also reacting.
			abortBroadcast();
			Intent cameraIntent = new Intent(context, CameraProActivity.class);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(cameraIntent);
		}
	}
}
