/*
 * Handles the cancel button of the resolution picker by dismissing the dialog; the owner reference
 * is never read here.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final ResolutionClickListener owner;

    DismissDialogListener(ResolutionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
