package com.solmero.camerax;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final FileDialog dialog;

    /**
     * @param dialog Parent dialog.
     */
    CancelClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.getIntent().putExtra("RESULT_PATH", this.dialog.selectedPath);
        // The path is still attached, so check the result code first.
        this.dialog.setResult(Activity.RESULT_CANCELED, this.dialog.getIntent());
        this.dialog.finish();
    }
}
