/*
 * Custom view that reads all its state from the activity set in the activity field and redraws
 * everything on each onDraw; CompassListener calls invalidate after changing that state. One
 * anti-aliased stroke paint is recoloured before each element. The elements are drawn in a fixed
 * order: grid, horizon, compass, then focus box, with later ones on top.
 */
package com.solmero.camerax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws over the viewfinder what the settings switch on: the grid, the compass heading, the
 * virtual horizon and the focus rectangle.
 */
public class OverlayView extends View {
	/**
	 * While null, onDraw paints nothing, so the view stays blank until this is assigned.
	 */
	CameraProActivity activity = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke style makes the circle and the focus box outlines, and the heading text is
		// stroked too.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setTextSize(24);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (activity == null) {
			return;
		}
		CameraProSettings settings = activity.settings;
		final int w = getWidth();
		final int h = getHeight();
		if (settings.enableGrid && settings.nrGridCells > 1) {
			paint.setColor(0x80FFFFFF);
			for (int i = 1; i < settings.nrGridCells; i++) {
				// Integer division places the lines. Example: w = 1080 and 3 cells give vertical
				// lines at 360 and 720.
				canvas.drawLine(w * i / settings.nrGridCells, 0, w * i / settings.nrGridCells, h, paint);
				canvas.drawLine(0, h * i / settings.nrGridCells, w, h * i / settings.nrGridCells, paint);
			}
		}
		if (settings.enableVirtualHorizon) {
			// the line stays level with the ground while the device turns
			paint.setColor(Color.GREEN);
			canvas.save();
			// Rotates by -orientation degrees about the centre; save and restore keep the rotation
			// from reaching the compass and the focus box.
			canvas.rotate(-activity.orientation, w / 2, h / 2);
			canvas.drawLine(w / 4, h / 2, w * 3 / 4, h / 2, paint);
			canvas.restore();
		}
		if (settings.enableCompass) {
			// Accuracy 0, SensorManager's unreliable status, draws the compass in red.
			paint.setColor(activity.compassAccuracy > 0 ? Color.CYAN : Color.RED);
			canvas.drawCircle(w - 60, 60, 40, paint);
			// Needle of length 40 from the circle centre: heading 0 points straight up; heading 90
			// gives sin(-90°) = -1, so the tip lands at (w - 100, 60), to the left.
			canvas.drawLine(w - 60, 60, w - 60 + 40 * (float) Math.sin(Math.toRadians(-activity.compassHeading)),
					60 - 40 * (float) Math.cos(Math.toRadians(-activity.compassHeading)), paint);
			// The cast drops the fraction, so 359.8 shows as 359.
			canvas.drawText(String.valueOf((int) activity.compassHeading), w - 80, 130, paint);
		}
		if (activity.touchFocusEnabled && (activity.focusing || activity.focusX >= 0)) {
			// white while focusing, green when sharp, red when it failed
			paint.setColor(activity.focusing ? Color.WHITE : activity.focusSuccess ? Color.GREEN : Color.RED);
			// A negative focusX or focusY stands for "no point", and the 100-pixel box is then
			// centred on the view.
			float x = activity.focusX >= 0 ? activity.focusX : w / 2;
			float y = activity.focusY >= 0 ? activity.focusY : h / 2;
			canvas.drawRect(x - 50, y - 50, x + 50, y + 50, paint);
		}
	}
}
