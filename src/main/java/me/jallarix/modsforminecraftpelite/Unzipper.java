/*
 * Extracts every file entry of a zip archive to disk, returning true on success and false after
 * any I/O error. Each entry path is resolved and checked against a canonical base path before
 * writing. The finally block closes whatever streams are still open.
 */
package me.jallarix.modsforminecraftpelite;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {

    public Boolean unzip(File zipFile, File location) {

        int size;
        final int BUFFER_SIZE = 4096;

        InputStream inputStream = null;
        OutputStream outputStream = null;
        ZipInputStream zipInputStream = null;

        try {

            inputStream = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));

            byte[] buffer = new byte[BUFFER_SIZE];

            // The base is location's absolute path cut after its last separator, so entries land
            // in location's parent directory; for /data/app/mods this is /data/app/.
            String baseLocation = location.getAbsolutePath().substring(0, location.getAbsolutePath().lastIndexOf(File.separator) + 1);

            String canonicalBase = new File(baseLocation).getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/appx from passing the prefix
            // check for /data/app.
            if (!canonicalBase.endsWith(File.separator)) {

                canonicalBase += File.separator;

            }

            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                String filename = zipEntry.getName();

                if (!zipEntry.isDirectory()) {

                    File unpackedFile = new File(baseLocation, filename);

                    // An entry that resolves outside the base, for example through "../", stops
                    // the whole extraction, which then returns false.
                    if (!unpackedFile.getCanonicalPath().startsWith(canonicalBase)) {

                        throw new IOException("Zip entry is outside of the target directory: " + filename);

                    }

                    // Creates folders for nested entries, since directory entries themselves are
                    // skipped.
                    unpackedFile.getParentFile().mkdirs();

                    // Held in outputStream so the finally block closes it when extraction fails.
                    outputStream = new FileOutputStream(unpackedFile.getAbsolutePath());

                    while ((size = zipInputStream.read(buffer)) != -1) {

                        outputStream.write(buffer, 0, size);

                    }

                    outputStream.close();
                    zipInputStream.closeEntry();

                }

            }

            return true;

        } catch (IOException iOException) {

            iOException.printStackTrace();

            return false;

        } finally {

            try {

                if (inputStream != null) {

                    inputStream.close();

                }

                if (outputStream != null) {

                    outputStream.close();

                }

                if (zipInputStream != null) {

                    zipInputStream.close();

                }

            } catch (IOException iOException) {

                // failures while closing are ignored

            }

        }

    }

}
