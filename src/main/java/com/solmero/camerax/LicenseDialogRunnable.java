/*
 * Shows a blocking alert with the app name and the app_not_valid message. It is run through the
 * activity's handler, so the dialog is built on that handler's looper.
 */
package com.solmero.camerax;

import android.app.AlertDialog;

final class LicenseDialogRunnable implements Runnable {
    final LicenseCheckListener owner;

    LicenseDialogRunnable(LicenseCheckListener licenseCheckListener) {
        this.owner = licenseCheckListener;
    }

    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
        builder.setMessage(this.owner.activity.getResources().getString(R.string.app_not_valid));
        builder.setTitle(this.owner.activity.getResources().getString(R.string.app_name));
        // Not cancelable, so the back key cannot close the dialog; only its OK button, handled by
        // MarketLinkListener, ends it.
        builder.setCancelable(false);
        builder.setPositiveButton(this.owner.activity.getResources().getString(R.string.gen_ok), new MarketLinkListener(this));
        builder.create().show();
    }
}
