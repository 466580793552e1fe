/*
 * Forwards every move of the zoom slider to CameraProActivity.setZoomFromProgress, whether the
 * user or the code moved it; the start and end of a touch are ignored.
 */
package com.solmero.camerax;

import android.widget.SeekBar;

final class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraProActivity activity;

    ZoomSeekBarListener(CameraProActivity a) {
        activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // On a camera without zoom the slider still moves but changes nothing.
        if(activity.settings.zoomSupported) {
            activity.setZoomFromProgress(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
