// Stand-in for the colour-picker library: a dialog with red, green and blue seek bars and a swatch.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class a_2 implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {
	private final h listener;
	private final SeekBar[] bars = new SeekBar[3];
	private final TextView swatch;
	private final AlertDialog dialog;

	public a_2(Context context, int initialColor, h listener) {
		this.listener = listener;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new TextView(context);
		swatch.setMinHeight(96);
		layout.addView(swatch);
		int[] start = { Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor) };
		for (int i = 0; i < 3; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			bars[i].setProgress(start[i]);
			bars[i].setOnSeekBarChangeListener(this);
			layout.addView(bars[i]);
		}
		swatch.setBackgroundColor(color());
		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	private int color() {
		return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
	}

	/** Shows the dialog. */
	public void c() {
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		listener.a(color());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		swatch.setBackgroundColor(color());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
