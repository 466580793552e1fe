/*
 * Receives uploader events and posts a runnable for each one onto activity.handler, so dialogs and
 * progress updates run on that handler's thread. The runnables read serviceType to pick
 * service-specific steps.
 */
package com.solmero.camerax;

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
		// Overwritten on the next line, so a null argument leaves serviceType null.
		this.serviceType = UploadService.Facebook;
		this.serviceType = paramUploadService;
	}

	public final void onLoginRequired(String loginUrl)
	{
		// The login URL is passed to WebUploadDialogRunnable unchanged.
		this.activity.handler.post(new WebUploadDialogRunnable(this, loginUrl));
	}

	public final void onStarted()
	{
		this.activity.handler.post(new ShowProgressRunnable(this));
	}

	public final void onProgress(long bytesSent, long totalBytes)
	{
		// Byte counts are passed on as given, with no check here.
		this.activity.handler.post(new UpdateProgressRunnable(this, bytesSent, totalBytes));
	}

	/**
	 * Called when authentication check has been performed.
	 */
	public final void onAuthChecked(boolean success)
	{
		this.activity.handler.post(new AuthResultRunnable(this, success));
	}

	public final void onAlbumAdded(boolean success, String albumId)
	{
		this.activity.handler.post(new AlbumAddedRunnable(this, success, albumId));
	}

	/**
	 * Called when loading the album list has finished.
	 */
	public final void onAlbumsLoaded(boolean success)
	{
		this.activity.handler.post(new AlbumListResultRunnable(this, success));
	}

	public final void onPosted(boolean success)
	{
		this.activity.handler.post(new UploadFinishedRunnable(this, success));
	}
}
