/*
 * Checks MetadataRewriter's two byte-level operations on JPEGs built in memory. cameraJpeg makes a
 * 16-pixel-wide picture with orientation 6, a user comment and the same old value in all three
 * date tags. rewrite passes it through rewriteTags and reads the output back. mergeTags gets a
 * 32-wide target, so the width shows which picture's image data survived.
 */
package com.solmero.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataRewriterTest {
	private static final String OLD_DATE = "2000:01:01 10:00:00";
	private static final String NEW_DATE = "2012:03:04 05:06:07";

	/**
	 * Eight rows high, with only the width varying, so that source and target can be told apart
	 * after a merge.
	 */
	private static byte[] jpeg(int width) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * ExifInterface here works on file paths, so bytes pass through a temp file to be read or
	 * edited.
	 */
	private static File write(byte[] data) throws Exception {
		File f = File.createTempFile("exif", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** A camera picture as the device gives it: rotated, with a user comment and the three dates. */
	private static byte[] cameraJpeg() throws Exception {
		File f = write(jpeg(16));
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "hello");
		exif.setAttribute(ExifInterface.TAG_DATETIME, OLD_DATE);
		exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, OLD_DATE);
		exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, OLD_DATE);
		exif.saveAttributes();
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * A null date leaves the three date tags as the camera wrote them, as the first test checks.
	 */
	private static ExifInterface rewrite(boolean removeOrientation, boolean removeUserComment, String date) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MetadataRewriter.rewriteTags(cameraJpeg(), out, removeOrientation, removeUserComment, date);
		return new ExifInterface(write(out.toByteArray()).getPath());
	}

	@Test
	public void rewriteTagsRemovesOnlyTheChosenTag() throws Exception {
		ExifInterface exif = rewrite(true, false, null);
		// NORMAL is passed as the default, so the check passes only when the tag is still present
		// and holds UNDEFINED, not when it is absent.
		assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
		assertNotNull(exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
		assertEquals(OLD_DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));

		exif = rewrite(false, true, null);
		// The user comment, by contrast, must be gone entirely, while orientation keeps the
		// camera's 6.
		assertNull(exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
		assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
	}

	@Test
	public void rewriteTagsSetsTheThreeDates() throws Exception {
		ExifInterface exif = rewrite(false, false, NEW_DATE);
		assertEquals(NEW_DATE, exif.getAttribute(ExifInterface.TAG_DATETIME));
		assertEquals(NEW_DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
		assertEquals(NEW_DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED));
		// Setting the dates must leave other tags alone.
		assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
	}

	@Test
	public void rewriteTagsWritesNothingForDataItCannotParse() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Three bytes are no JPEG, so the call must return without throwing and write nothing.
		MetadataRewriter.rewriteTags(new byte[] { 1, 2, 3 }, out, true, true, NEW_DATE);
		assertEquals(0, out.size());
	}

	@Test
	public void mergeTagsCarriesTheSourceTagsIntoTheTargetImage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MetadataRewriter.mergeTags(cameraJpeg(), jpeg(32), out);
		byte[] merged = out.toByteArray();

		// Width 32 shows that the image data comes from the target, while the tags checked below
		// come from the camera picture.
		assertEquals(32, BitmapFactory.decodeByteArray(merged, 0, merged.length).getWidth());
		ExifInterface exif = new ExifInterface(write(merged).getPath());
		assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		assertNotNull(exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
		assertEquals(OLD_DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
	}
}
