/*
 * Dialog button handler that opens a fixed web address through an ACTION_VIEW intent, whichever
 * button triggered it.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenWebsiteListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;

    OpenWebsiteListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/camerapro")));
    }
}
