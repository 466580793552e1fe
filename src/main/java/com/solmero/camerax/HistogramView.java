/*
 * Draws a 64-bin brightness histogram as vertical white bars over a half-transparent black fill.
 * updateHistogram turns the leading width*height bytes of a frame into line segments, and onDraw
 * paints them. The needsUpdate flag lets a new frame be processed only after a draw has finished,
 * so frames that arrive between draws are skipped. updateHistogram does not request a redraw
 * itself.
 */
package com.solmero.camerax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class HistogramView extends SurfaceView {
	private Paint paint			= null;
	private boolean needsUpdate	= false;
	private int[] histogram		= new int[HISTOGRAM_BINS]; 
	private float[] lines		= null;

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		needsUpdate = true;
	}
	
	public final void updateHistogram(byte[] data, int width, int height) {
		if (!needsUpdate) return;
		needsUpdate = false;
		
		final int pixels = width * height;

		for (int i=0; i<histogram.length; i++) {
			histogram[i] = 0;
		}
		for (int i = 0; i < pixels; i++) {
			int yVal = data[i] & 0xFF;
			if (yVal < 0) {
				yVal = 0;
			} else if (yVal > 255) {
				yVal = 255;
			}
			// Each bin covers four brightness levels, so value 200 lands in bin 50.
			histogram[yVal / 4]++; 
		}

		int max = 0;
		for (int i=0; i<histogram.length; i++) {
			if (histogram[i] > max) max = histogram[i];
		}

		if (lines == null) {
			lines = new float[256];
		}
		final float xScaleFactor = (float)getWidth()/(float)histogram.length;
		// The tallest bin spans the full height: with view height 200 and max 1000, a bin of 500
		// gets its top at y=100.
		final float yScaleFactor = (float)getHeight()/(float)max;
		int index = 0;
		for (int i=0; i<histogram.length; i++) {
			final int yVal = getHeight()-(int)((float)histogram[i] * yScaleFactor);
			lines[index++] = (float)i * xScaleFactor;
			lines[index++] = (float)yVal;
			lines[index++] = (float)i * xScaleFactor;
			lines[index++] = (float)getHeight();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawARGB(128, 0, 0, 0);
		// Draw the line
		if (lines != null) {
			needsUpdate = false;
			// The bar width equals the bin spacing, so neighbouring bars touch.
			paint.setStrokeWidth((float)getWidth()/(float)HISTOGRAM_BINS);
			canvas.drawLines(lines, paint);
			needsUpdate = true;
		}
	}

	private final static int HISTOGRAM_BINS		= 64;
}
