/*
 * The constructor fills paths once, and getView builds an ImageView for each index from it. Index
 * 0 takes the activity's current preview bitmap; every other index decodes its stored path through
 * activity.decodePreview.
 */
package com.solmero.camerax;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Gallery adapter where position 0 is the preview bitmap and the rest are JPEG files from
 * the last picture's folder, newest first.
 */
public final class PreviewGalleryAdapter extends BaseAdapter {
	/**
	 * Resource id of the theme's galleryItemBackground, or 0 when the theme gives none.
	 */
	int galleryBackgroundId;
	private Context context;
	private Vector paths;
	final ImagePreviewActivity activity;

	public PreviewGalleryAdapter(ImagePreviewActivity activity, Context context)
	{
		this.activity = activity;
		this.paths = new Vector();
		this.context = context;
		TypedArray attributes = this.context.obtainStyledAttributes(GalleryAttrs.galleryAttrs);
		this.galleryBackgroundId = attributes.getResourceId(0, 0);
		attributes.recycle();
		// Placeholder so that file paths start at index 1, matching what getView expects.
		this.paths.add("self");
		try
		{
			File[] files = new File(activity.settings.lastImagePath).getParentFile().listFiles(new JpgFilenameFilter(this));
			Arrays.sort(files, new FileDateComparator(this));
			int i = 0;
			while (i < files.length)
			{
				// The last saved image is skipped because index 0 already shows it.
				if (!files[i].getAbsolutePath().equals(activity.settings.lastImagePath))
					this.paths.add(files[i].getAbsolutePath());
				i++;
			}
		}
		catch (Exception localException)
		{
			// Any exception, such as the last path having no parent folder, leaves only the
			// entries added so far, which is at least the placeholder.
			Log.e("CameraPro", "Error fetching image files for preview.");
		}
	}

	@Override
	public final int getCount()
	{
		return this.paths.size();
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the position itself, not the path.
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent)
	{
		// A new ImageView is built on every call; convertView is never reused.
		ImageView imageView = new ImageView(this.context);
		if (index == 0)
			imageView.setImageBitmap(this.activity.previewBitmap);
		else
			try
			{
				imageView.setImageBitmap(this.activity.decodePreview((String)this.paths.elementAt(index), null));
			}
			catch (Exception localException)
			{
				// A file that fails to decode still yields an ImageView, just with no image set.
				Log.e("CameraPro", "Error loading preview file: " + this.paths.elementAt(index));
			}
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return imageView;
	}
}
