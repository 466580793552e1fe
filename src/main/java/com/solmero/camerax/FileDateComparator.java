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
	public final int compare(Object paramObject1, Object paramObject2)
	{
		// Newest first: a larger lastModified sorts earlier, and equal times compare as 0.
		if (((File)paramObject1).lastModified() > ((File)paramObject2).lastModified())
			return -1;
		if (((File)paramObject1).lastModified() < ((File)paramObject2).lastModified())
			return 1;
		return 0;
	}
}
