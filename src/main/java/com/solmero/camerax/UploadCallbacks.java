package com.solmero.camerax;

/**
 * Each callback only posts a Runnable to activity.handler, so UI work runs on that handler's
 * thread, not the caller's.
 */
public final class UploadCallbacks {

	/** Service these callbacks belong to. */
	protected UploadService serviceType;
	final WebuploaderActivity activity;

	/**
	 * Callbacks instance for handling upload progress / results.
	 */
	public UploadCallbacks(WebuploaderActivity paramWebuploaderActivity, UploadService paramUploadService)
	{
		this.activity = paramWebuploaderActivity;
		this.serviceType = UploadService.Facebook;
		// The Facebook default is always replaced by the argument, so a null argument leaves
		// serviceType null.
		this.serviceType = paramUploadService;
	}

	public final void onLoginRequired(String paramString)
	{
		this.activity.handler.post(new WebUploadDialogRunnable(this, paramString));
	}

	public final void onStarted()
	{
		this.activity.handler.post(new ShowProgressRunnable(this));
	}

	public final void onProgress(long parm1, long parm2)
	{
		this.activity.handler.post(new UpdateProgressRunnable(this, parm1, parm2));
	}

	/**
	 * Called when authentication check has been performed.
	 */
	public final void onAuthChecked(boolean paramBoolean)
	{
		this.activity.handler.post(new AuthResultRunnable(this, paramBoolean));
	}

	public final void onAlbumAdded(boolean paramBoolean, String paramString)
	{
		this.activity.handler.post(new AlbumAddedRunnable(this, paramBoolean, paramString));
	}

	/**
	 * Called when loading the album list has finished.
	 */
	public final void onAlbumsLoaded(boolean paramBoolean)
	{
		this.activity.handler.post(new AlbumListResultRunnable(this, paramBoolean));
	}

	public final void onPosted(boolean paramBoolean)
	{
		this.activity.handler.post(new UploadFinishedRunnable(this, paramBoolean));
	}
}
