/*
 * Dialog click handler that does nothing on any button; it only holds a reference to its parent
 * FileDialog.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final FileDialog dialog;

    /**
     * @param dialog Parent dialog.
     */
    NoOpDialogListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
