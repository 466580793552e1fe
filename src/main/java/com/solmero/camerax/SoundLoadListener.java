/*
 * A SoundPool load listener tied to a CameraProActivity; onLoadComplete ignores the sample id and
 * status, so finished loads trigger nothing.
 */
package com.solmero.camerax;

import android.media.SoundPool;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener
{
	final CameraProActivity activity;
	
	SoundLoadListener(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onLoadComplete(SoundPool soundPool, int sampleId, int status){}
}
