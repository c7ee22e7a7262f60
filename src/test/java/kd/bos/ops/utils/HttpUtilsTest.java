/*
 * Checks that downloading the same local zip twice into one folder yields the same path both
 * times.
 */
package kd.bos.ops.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpUtilsTest {

    @Test
    void downloadFromFolderReplacesEarlierCopy(@TempDir Path dir) {
        // A plain local file path is used as the source, with no URL scheme.
        String zip = Paths.get("stubs", "appstore", "bos", "bos-core.zip").toAbsolutePath().toString();
        String first = HttpUtils.download(zip, dir.toString());
        assertTrue(first.endsWith("bos-core.zip"));
        // The second copy replaces the first under the same name instead of getting a new one.
        assertEquals(first, HttpUtils.download(zip, dir.toString()));
    }
}
