/*
 * Touch handler that, while a menu is open, hides it and consumes the touch. With no menu open
 * (negative id), or with menu 104 or 107 open, the touch is passed on.
 */
package com.solmero.camerax;

import android.view.MotionEvent;
import android.view.View;

final class CaptureTouchListener implements View.OnTouchListener {
    final CameraProActivity activity;

    CaptureTouchListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.activity.currentMenuId < 0 || this.activity.currentMenuId == 104 || this.activity.currentMenuId == 107) {
            return false;
        }
        this.activity.hideMenu();
        return true;
    }
}
