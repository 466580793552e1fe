/*
 * Holds the attribute list that PreviewGalleryAdapter passes to obtainStyledAttributes.
 */
package com.solmero.camerax;

public final class GalleryAttrs {
	public static final int[] galleryAttrs = { android.R.attr.galleryItemBackground };
}
