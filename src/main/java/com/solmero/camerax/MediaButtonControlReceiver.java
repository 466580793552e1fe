/*
 * Forwards key events from ACTION_MEDIA_BUTTON broadcasts to the KeyEventHandler held in the
 * static keyHandler; events are dropped while it is null.
 */
package com.solmero.camerax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonControlReceiver extends BroadcastReceiver {
	/**
	 * Static, so that each receiver instance the system creates reaches the same handler.
	 */
	public static KeyEventHandler keyHandler = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			if (intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT) != null) {				
				KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (keyHandler != null) {
					keyHandler.dispatchKey(keyEvent);
				}
			}
		}
	}
}
