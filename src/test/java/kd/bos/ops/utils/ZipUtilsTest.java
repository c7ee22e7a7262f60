/*
 * Builds a zip with one entry that climbs out through ../ and one normal entry, unzips it, and
 * checks that only the normal one is written.
 */
package kd.bos.ops.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

    @Test
    void unZipSkipsEntryThatWouldLandOutsideItsFolder(@TempDir Path dir) throws Exception {
        // The zip sits in dir/lib, so ../evil.jar would resolve to dir/evil.jar.
        Path zip = Files.createDirectories(dir.resolve("lib")).resolve("a.zip");
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Each entry holds a single byte.
            for (String name : new String[] {"../evil.jar", "a/in.jar"}) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write('x');
                zos.closeEntry();
            }
        }
        // Entries are unpacked into the folder holding the zip, here dir/lib.
        ZipUtils.unZip(zip.toString());
        // The climbing entry is skipped without an exception.
        assertFalse(Files.exists(dir.resolve("evil.jar")));
        assertTrue(Files.exists(dir.resolve("lib/a/in.jar")));
    }
}
