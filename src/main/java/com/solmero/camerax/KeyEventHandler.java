package com.solmero.camerax;

import android.view.KeyEvent;

/**
 * Handler for key events; does nothing by default.
 */
public class KeyEventHandler {
	/**
	 * Override to react; here every KeyEvent, even null, is ignored.
	 */
	public void dispatchKey(KeyEvent event) {}
}
