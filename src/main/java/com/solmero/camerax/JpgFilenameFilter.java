/*
 * Accepts file names ending in jpg in any case, such as a.JPG; names ending in jpeg are rejected.
 */
package com.solmero.camerax;

import java.io.File;
import java.io.FilenameFilter;

final class JpgFilenameFilter implements FilenameFilter {
	final PreviewGalleryAdapter adapter;

	JpgFilenameFilter(PreviewGalleryAdapter paramPreviewGalleryAdapter)
	{
		this.adapter = paramPreviewGalleryAdapter;
	}

	@Override
	public final boolean accept(File dir, String name)
	{
		return name.toLowerCase().endsWith("jpg");
	}
}
