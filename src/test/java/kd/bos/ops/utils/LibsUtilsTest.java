/*
 * Checks that setLibsMap builds a folder-to-names map across repeated calls.
 */
package kd.bos.ops.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LibsUtilsTest {

    @Test
    void setLibsMapSplitsCommaListsPerFolderWithoutRepeats() {
        Map<String, List<String>> libsMap = new HashMap<>();
        // The text before the slash is the folder, and the comma list after it holds the names.
        LibsUtils.setLibsMap(libsMap, "bos/a,b");
        LibsUtils.setLibsMap(libsMap, "trd/t");
        // The call adds c.xml but skips b, which is already present, so the list keeps the order
        // in which names were first seen.
        LibsUtils.setLibsMap(libsMap, "bos/b,c.xml");
        assertEquals(Arrays.asList("a", "b", "c.xml"), libsMap.get("bos"));
        assertEquals(Collections.singletonList("t"), libsMap.get("trd"));
    }
}
