/*
 * Click handler that closes the parent FileDialog with RESULT_OK, putting its selectedPath into
 * the dialog's own intent under RESULT_PATH.
 */
package com.solmero.camerax;

import android.app.Activity;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener{
    final FileDialog dialog;

    /**
     * @param dialog Parent dialog.
     */
    ConfirmClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The path is read at click time, so the latest selection is returned.
        this.dialog.getIntent().putExtra("RESULT_PATH", this.dialog.selectedPath);
        // The chosen path goes back under RESULT_PATH.
        this.dialog.setResult(Activity.RESULT_OK, this.dialog.getIntent());
        this.dialog.finish();
    }
}
