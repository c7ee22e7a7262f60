/*
 * Pins how the path helpers merge mixed separators, strip or keep a protocol, pick out a file name
 * and add a trailing separator.
 */
package kd.bos.ops.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Path helpers, on a system whose separator is /. */
class FileUtilsTest {

    @Test
    void getFilenameIsLastPartWithADot() {
        // Backslashes and doubled slashes both split parts, and the last part is kept because it
        // has a dot.
        assertEquals("Test.zip", FileUtils.getFilename("http://localhost:8080\\Download//Test.zip"));
        // The last part, Download, has no dot, so the result is empty.
        assertEquals("", FileUtils.getFilename("http://localhost:8080/Download"));
        // Null gives an empty string rather than an exception.
        assertEquals("", FileUtils.getFilename(null));
    }

    @Test
    void getDirPathDropsProtocolAndEndsWithSeparator() {
        assertEquals("localhost:8080/Download/", FileUtils.getDirPath("http://localhost:8080//Download"));
        assertEquals("/opt/lib/", FileUtils.getDirPath("/opt//lib/"));
    }

    @Test
    void getUrlPathKeepsProtocolAndMergesSeparators() {
        assertEquals("https://host/a/b.zip", FileUtils.getUrlPath("https://host//a\\b.zip"));
        assertEquals("http://host/a/", FileUtils.getUrlPathWithSeparator("http://host/a"));
        assertEquals("http://host/a/", FileUtils.getUrlPathWithSeparator("http://host//a/"));
        // without a protocol the path is left as it is, with no separator added
        assertEquals("/store//a", FileUtils.getUrlPathWithSeparator("/store//a"));
    }

    @Test
    void getCorrectPathMergesMixedSeparators() {
        // The second argument picks the output separator, and each mixed run such as \\\\/
        // collapses to one.
        assertEquals("a\\b\\c", FileUtils.getCorrectPath("a//b\\\\/c", "\\"));
        // With a null separator, the result uses /.
        assertEquals("/a/b", FileUtils.getCorrectPath("\\a/\\b", null));
    }
}
