/*
 * List-dialog handler that assigns the chosen menu id to one slot of settings.menuIds, then
 * redraws the menu buttons and closes the dialog.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

import java.util.List;

final class OptionSelectListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;
    private final int index;
    /**
     * Boxed Integer menu ids in the same order as the dialog items, so the clicked position
     * indexes this list directly.
     */
    List options;

    OptionSelectListener(CameraProActivity cameraProActivity, List list, int i) {
        this.activity = cameraProActivity;
        this.index = i;
        this.options = list;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // Id 117 resets all eight slots to a fixed order instead of filling only this slot.
        if (((Integer) this.options.get(i)).intValue() == 117) {
            this.activity.settings.menuIds[0] = 100;
            this.activity.settings.menuIds[1] = 102;
            this.activity.settings.menuIds[2] = 101;
            this.activity.settings.menuIds[3] = 104;
            this.activity.settings.menuIds[4] = 103;
            this.activity.settings.menuIds[5] = 105;
            this.activity.settings.menuIds[6] = 106;
            this.activity.settings.menuIds[7] = 107;
        } else {
            this.activity.settings.menuIds[this.index] = ((Integer) this.options.get(i)).intValue();
        }
        this.activity.refreshMenuButtons();
        dialogInterface.dismiss();
    }
}
