package com.solmero.camerax;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Static helpers that edit or merge image metadata; every failure is printed and swallowed, so
 * callers get no error signal.
 */
public final class MetadataRewriter {
    /**
     * Rewrites metadata tags in image data.
     * @param inputArray Image data.
     * @param outputStream Stream to write the output data.
     * @param removeTags Whether to remove the first tag.
     * @param cycleModelTags Whether to remove the second tag.
     * @param newVersion Value written to three tags; null leaves them unchanged.
     */
    public static void rewriteTags(byte[] inputArray, OutputStream outputStream, boolean removeTags, boolean cycleModelTags, String newVersion) {
        try {
            b.a.a.b.b.c.m metadata = parseMetadata(inputArray);

            List directories = metadata.a();
            // Every directory is visited, so each enabled change applies in all of them.
            for (int i = 0; i < directories.size(); i++) {
                b.a.a.b.b.c.h directory = (b.a.a.b.b.c.h)directories.get(i);
                if (removeTags) {
                    directory.a(b.a.a.b.b.a.b_2.G);
                }
                if (cycleModelTags) {
                    directory.a(b.a.a.b.b.a.b_2.dk);
                }
                if (newVersion != null) {
                    // All three tags are cleared before any new value is added, and all three get
                    // the same string.
                    directory.a(b.a.a.b.b.a.b_2.cH);
                    directory.a(b.a.a.b.b.a.b_2.af);
                    directory.a(b.a.a.b.b.a.b_2.cI);
                    directory.a(b.a.a.b.b.c.j.a(b.a.a.b.b.a.b_2.cH, newVersion));
                    directory.a(b.a.a.b.b.c.j.a(b.a.a.b.b.a.b_2.af, newVersion));
                    directory.a(b.a.a.b.b.c.j.a(b.a.a.b.b.a.b_2.cI, newVersion));
                }
            }

            // Writes the original image bytes with the edited metadata; if parsing throws first,
            // nothing reaches the stream.
            new b.a.a.b.a.a.a_2().b(inputArray, outputStream, metadata);
        } catch (b.a.a.d e) {
            e.printStackTrace();
        } catch (b.a.a.e e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse metadata from a byte array, or return an empty set if none is found.
     */
    private static b.a.a.b.b.c.m parseMetadata(byte[] imageData)
            throws b.a.a.d, b.a.a.e, IOException {
        b.a.a.b.a.b_2 jpegImageMetadata = (b.a.a.b.a.b_2) b.a.a.f.a(imageData);
        b.a.a.b.b.l jpegMetadata = null;
        if (jpegImageMetadata != null) {
            jpegMetadata = jpegImageMetadata.a();
        }

        b.a.a.b.b.c.m metaData = null;
        if (jpegMetadata != null) {
            metaData = jpegMetadata.b();
        }
        // Never returns null: missing metadata at either level yields a fresh empty set, so
        // callers iterate without checks.
        if (metaData == null) {
            metaData = new b.a.a.b.b.c.m();
        }

        return metaData;
    }

    /**
     * Merge metadata fields from source into target and write the result.
     */
    public static void mergeTags(byte[] sourceMetaData, byte[] target, OutputStream outputStream) {
        try {
            b.a.a.b.b.c.m source = parseMetadata(sourceMetaData);
            b.a.a.b.b.c.m targetMeta = parseMetadata(target);
            targetMeta.c();

            List directories = source.a();
            for (int i = 0; i < directories.size(); i++) {
                b.a.a.b.b.c.h directory = (b.a.a.b.b.c.h)directories.get(i);
                b.a.a.b.b.c.h target2 = findOrCreateEntry(targetMeta, directory);
                // A directory that cannot be added to the target is skipped instead of ending the
                // merge.
                if (target2 == null) {
                    continue;
                }
                List items = directory.a();
                for (int i1 = 0; i1 < items.size(); i1++) {
                    b.a.a.b.b.c.j item = (b.a.a.b.b.c.j)items.get(i1);
                    // For each item, its b key is passed to the target directory before the item
                    // itself is added.
                    target2.a(item.b);
                    target2.a(item);
                }
            }

            new b.a.a.b.a.a.a_2().a(target, outputStream, targetMeta);
        } catch (b.a.a.d e) {
            e.printStackTrace();
        } catch (b.a.a.e e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument is the metadata searched and extended; the second only supplies the key.
     * Returns null only when adding the new directory throws.
     */
    private static b.a.a.b.b.c.h findOrCreateEntry(b.a.a.b.b.c.m source, b.a.a.b.b.c.h target) {
        b.a.a.b.b.c.h target2 = source.a(target.a);
        if (target2 == null) {
            target2 = new b.a.a.b.b.c.h(target.a);
            try {
                source.a(target2);
            } catch (b.a.a.e e) {
                target2 = null;
            }
        }
        return target2;
    }
}
