/*
 * Builds a map from directory name to ordered, de-duplicated library file names. It reads each XML
 * listed in the "libs" setting from baseUrl and collects the text of every libs/lib element.
 */
package kd.bos.ops.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibsUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(LibsUtils.class);

    public static Map<String, List<String>> getLibsMap(String baseUrl) {
        Map<String, List<String>> libsMap = new HashMap<>();
        List<String> libNames = SystemUtils.getLibs();
        if (libNames.isEmpty()) {
            return libsMap;
        }

        for (String libName : libNames) {
            LOGGER.info("Reading lib from " + libName);
            Document doc = XmlUtils.read(baseUrl + File.separator + libName);
            // XmlUtils.read returns null when a file cannot be read, so each listed XML must be
            // readable or getRootElement throws a NullPointerException.
            Element root = doc.getRootElement();
            List<Element> libsElements = root.elements("libs");

            for (Element libsElement : libsElements) {
                List<Element> libElements = libsElement.elements("lib");
                for (Element libElement : libElements) {
                    setLibsMap(libsMap, libElement.getTextTrim());
                }
            }
        }

        LOGGER.info("Got libs from " + String.join(",", libNames));
        for (Map.Entry<String, List<String>> e : libsMap.entrySet()) {
            LOGGER.info(e.getKey() + " -> " + String.join(",", e.getValue()));
        }
        return libsMap;
    }

    /**
     * value must contain '/': the part before the first slash is the key and the second part holds
     * comma-separated names, so "bos/a.xml,b.xml" adds a.xml and b.xml under "bos"; later parts
     * are ignored and a name already present is skipped.
     */
    public static void setLibsMap(Map<String, List<String>> libsMap, String value) {
        String[] paths = value.split("/");
        String dirName = paths[0];
        String xmlName = paths[1];
        if(Objects.isNull(libsMap.get(dirName))) {
            libsMap.put(dirName, new ArrayList<>());
        }
        List<String> libs = libsMap.get(dirName);
        for(String lib : xmlName.split(",")) {
            if(!libs.contains(lib)) {
                libs.add(lib);
            }
        }
    }
}
