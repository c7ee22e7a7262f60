/*
 * Checks that readByUrls takes the first readable xml from a comma list, that TRANSLIBS mode
 * resolves names through language folders, and how getLibs turns zip elements into paths.
 */
package kd.bos.ops.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class XmlUtilsTest {
    /**
     * Absolute with a trailing separator, so appending a name gives a full file path.
     */
    private static final String APPSTORE = Paths.get("stubs", "appstore").toAbsolutePath() + File.separator;

    @Test
    void readByUrlsTakesFirstReadableXml() {
        // missing.xml is skipped and mc.xml is read, so bos.xml is never used; with no path
        // element, the zip name gets a leading slash.
        assertEquals(Collections.singletonList("/mc-core"),
                XmlUtils.getLibs(XmlUtils.readByUrls(APPSTORE + "missing.xml," + APPSTORE + "mc.xml," + APPSTORE + "bos/bos.xml")));
    }

    @Test
    void readByUrlsForTransLibsLooksInLanguageFoldersOfLangXml() {
        // lang.xml is read from APPSTORE_URL
        System.setProperty(SystemUtils.BASE_URL, APPSTORE);
        // Without the TRANSLIBS mode, trans.xml is not found and the result is null.
        assertNull(XmlUtils.readByUrls(APPSTORE + "trans.xml"));
        // In TRANSLIBS mode, the same name is found and yields /lang-zh.
        assertEquals(Collections.singletonList("/lang-zh"),
                XmlUtils.getLibs(XmlUtils.readByUrls(APPSTORE + "trans.xml", SystemUtils.TRANSLIBS)));
    }

    @Test
    void getLibsReadsZipsAsRootOrAsChildrenOfRoot() throws Exception {
        // The empty zip element is dropped.
        assertEquals(Arrays.asList("/a", "/b"),
                XmlUtils.getLibs(DocumentHelper.parseText("<zips><zip>a</zip><zip></zip><zip>b</zip></zips>")));
        // Zips blocks under the root are merged in order, and the zip c placed directly under trd
        // is ignored.
        assertEquals(Arrays.asList("/a", "/b"), XmlUtils.getLibs(DocumentHelper.parseText(
                "<trd><zips><zip>a</zip></zips><zip>c</zip><zips><zip>b</zip></zips></trd>")));
        // The path sub in the second block prefixes both names, including a from the first block.
        assertEquals(Arrays.asList("sub/a", "sub/b"), XmlUtils.getLibs(DocumentHelper.parseText(
                "<trd><zips><zip>a</zip></zips><zips><path>sub</path><zip>b</zip></zips></trd>")));
    }
}
