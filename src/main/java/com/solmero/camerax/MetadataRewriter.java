package com.solmero.camerax;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Static helpers that edit or merge image metadata; every failure is printed and swallowed, so
 * callers get no error signal.
 */
public final class MetadataRewriter {
    /**
     * Rewrites metadata tags in image data.
     * @param inputArray Image data.
     * @param outputStream Stream to write the output data.
     * @param removeOrientation Whether to remove the orientation tag.
     * @param removeUserComment Whether to remove the user comment tag.
     * @param dateTime Value written to the three date tags; null leaves them unchanged.
     */
    public static void rewriteTags(byte[] inputArray, OutputStream outputStream, boolean removeOrientation, boolean removeUserComment, String dateTime) {
        try {
            TiffOutputSet metadata = parseMetadata(inputArray);

            List directories = metadata.getDirectories();
            // Every directory is visited, so each enabled change applies in all of them.
            for (int i = 0; i < directories.size(); i++) {
                TiffOutputDirectory directory = (TiffOutputDirectory)directories.get(i);
                if (removeOrientation) {
                    directory.removeField(ExifTagConstants.EXIF_TAG_ORIENTATION);
                }
                if (removeUserComment) {
                    directory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
                }
                if (dateTime != null) {
                    // All three tags are cleared before any new value is added, and all three get
                    // the same string.
                    directory.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                    directory.removeField(ExifTagConstants.EXIF_TAG_MODIFY_DATE);
                    directory.removeField(ExifTagConstants.EXIF_TAG_CREATE_DATE);
                    directory.add(createTextField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, dateTime));
                    directory.add(createTextField(ExifTagConstants.EXIF_TAG_MODIFY_DATE, dateTime));
                    directory.add(createTextField(ExifTagConstants.EXIF_TAG_CREATE_DATE, dateTime));
                }
            }

            // Writes the original image bytes with the edited metadata; if parsing throws first,
            // nothing reaches the stream.
            new ExifRewriter().updateExifMetadataLossless(inputArray, outputStream, metadata);
        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (ImageWriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ASCII field; Sanselan's TiffOutputField.create(TagInfo, int, String) refuses the
     * date tags ("Tag has unexpected data type"), which would leave the stream empty.
     */
    private static TiffOutputField createTextField(TagInfo tagInfo, String value) throws ImageWriteException {
        byte[] bytes = TiffFieldTypeConstants.FIELD_TYPE_ASCII.writeData(value, TiffConstants.DEFAULT_TIFF_BYTE_ORDER);
        return new TiffOutputField(tagInfo, TiffFieldTypeConstants.FIELD_TYPE_ASCII, bytes.length, bytes);
    }

    /**
     * Parse metadata from a byte array, or return an empty set if none is found.
     */
    private static TiffOutputSet parseMetadata(byte[] imageData)
            throws ImageReadException, ImageWriteException, IOException {
        JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) Sanselan.getMetadata(imageData);
        TiffImageMetadata exif = null;
        if (jpegImageMetadata != null) {
            exif = jpegImageMetadata.getExif();
        }

        TiffOutputSet outputSet = null;
        if (exif != null) {
            outputSet = exif.getOutputSet();
        }
        // Never returns null: missing metadata at either level yields a fresh empty set, so
        // callers iterate without checks.
        if (outputSet == null) {
            outputSet = new TiffOutputSet();
        }

        return outputSet;
    }

    /**
     * Merge metadata fields from source into target and write the result.
     */
    public static void mergeTags(byte[] sourceImage, byte[] targetImage, OutputStream outputStream) {
        try {
            TiffOutputSet source = parseMetadata(sourceImage);
            TiffOutputSet targetMeta = parseMetadata(targetImage);
            // The copied fields keep their encoded bytes, so a target without metadata takes the
            // source's byte order (else an orientation of 6 reads back as 1536).
            if (targetMeta.getDirectories().isEmpty()) {
                targetMeta = new TiffOutputSet(source.byteOrder);
            }
            targetMeta.getOrCreateExifDirectory();

            List directories = source.getDirectories();
            for (int i = 0; i < directories.size(); i++) {
                TiffOutputDirectory directory = (TiffOutputDirectory)directories.get(i);
                TiffOutputDirectory targetDirectory = findOrCreateEntry(targetMeta, directory);
                // A directory that cannot be added to the target is skipped instead of ending the
                // merge.
                if (targetDirectory == null) {
                    continue;
                }
                List fields = directory.getFields();
                for (int j = 0; j < fields.size(); j++) {
                    TiffOutputField field = (TiffOutputField)fields.get(j);
                    // For each field, its tag is removed from the target directory before the field
                    // itself is added.
                    targetDirectory.removeField(field.tagInfo);
                    targetDirectory.add(field);
                }
            }

            new ExifRewriter().updateExifMetadataLossy(targetImage, outputStream, targetMeta);
        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (ImageWriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * outputSet is searched and extended; template only supplies the directory type.
     * Returns null only when adding the new directory throws.
     */
    private static TiffOutputDirectory findOrCreateEntry(TiffOutputSet outputSet, TiffOutputDirectory template) {
        TiffOutputDirectory directory = outputSet.findDirectory(template.type);
        if (directory == null) {
            directory = new TiffOutputDirectory(template.type);
            try {
                outputSet.addDirectory(directory);
            } catch (ImageWriteException e) {
                directory = null;
            }
        }
        return directory;
    }
}
