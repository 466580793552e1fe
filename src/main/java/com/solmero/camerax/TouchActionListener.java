/*
 * While a menu is open (non-negative id), hides it and consumes the touch. Otherwise it returns
 * false so the touch is passed on.
 */
package com.solmero.camerax;

import android.view.MotionEvent;
import android.view.View;

final class TouchActionListener implements View.OnTouchListener {
    final CameraProActivity activity;

    TouchActionListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.activity.currentMenuId < 0) {
            return false;
        }
        this.activity.hideMenu();
        return true;
    }
}
