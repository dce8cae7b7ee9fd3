/*
 * AppUtils.readZip drives it: accepts filters each entry, then parseWords receives that entry's
 * full bytes.
 */
package app.zip;

import java.util.zip.ZipEntry;

/**
 * Picks the entries of a zip and takes the bytes of each entry it accepts.
 */
public interface ZipEntryCallback {
    boolean accepts(ZipEntry zipEntry);

    /**
     * Returns false to stop reading the rest of the zip.
     */
    boolean parseWords(ZipEntry zipEntry, byte[] wordsBuffer);
}
