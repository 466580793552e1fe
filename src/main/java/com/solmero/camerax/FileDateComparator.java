/*
 * Orders File objects by last-modified time, newest first. For times 2000 and 1000 it returns -1,
 * which puts the 2000 file ahead; equal times give 0.
 */
package com.solmero.camerax;

import java.io.File;
import java.util.Comparator;

final class FileDateComparator implements Comparator {
	final PreviewGalleryAdapter adapter;

	FileDateComparator(PreviewGalleryAdapter paramPreviewGalleryAdapter)
	{
		this.adapter = paramPreviewGalleryAdapter;
	}

	@Override
	public final int compare(Object file1, Object file2)
	{
		if (((File)file1).lastModified() > ((File)file2).lastModified())
			return -1;
		if (((File)file1).lastModified() < ((File)file2).lastModified())
			return 1;
		return 0;
	}
}
