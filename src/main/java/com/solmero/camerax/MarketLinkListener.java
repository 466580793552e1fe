/*
 * OK handler for the alert built by LicenseDialogRunnable. It reaches the activity through both
 * owner links and opens a fixed web URI with an ACTION_VIEW intent.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkListener implements DialogInterface.OnClickListener {
    final LicenseDialogRunnable owner;

    MarketLinkListener(LicenseDialogRunnable licenseDialogRunnable) {
        this.owner = licenseDialogRunnable;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.owner.activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://market.android.com/details?id=com.solmero.camerax")));
    }
}
