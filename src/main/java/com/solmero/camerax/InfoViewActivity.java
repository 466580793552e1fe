/*
 * Shows the static info screen from the infoview layout and does nothing else.
 */
package com.solmero.camerax;

import android.app.Activity;
import android.os.Bundle;

public class InfoViewActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoview);
	}
}
