/*
 * Central configuration lookup: each key is resolved from a JVM system property, then an
 * environment variable, then /conf.properties on the classpath. The class initialiser loads the
 * properties first, because getValue reads them, and then builds the library map once through
 * LibsUtils, which calls back into getLibs. A missing APPSTORE_URL therefore makes class
 * initialisation fail.
 */
package kd.bos.ops.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtils {
    public static final String BASE_URL = "APPSTORE_URL";
    public static final String BOSLIBS = "BOSLIBS";
    public static final String TRDLIBS = "TRDLIBS";
    public static final String BIZLIBS = "BIZLIBS";
    public static final String CUSLIBS = "CUSLIBS";
    public static final String TRANSLIBS = "TRANSLIBS";
    public static final String TRANS_DIR_XML = "lang.xml";
    public static final String UN_RELOAD_DB_FILES = "unReloadDBFiles";
    public static final String ONLY_RELOAD_BOS_FILES = "onlyReloadBosFiles";

    private static Map<String, List<String>> libsMap;
    private static Properties prop = new Properties();
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemUtils.class);

    static {
        try (InputStream is = SystemUtils.class.getResourceAsStream("/conf.properties")) {
            // A missing resource gives a null stream; the NullPointerException from load is
            // caught, so lookups fall back to system properties and the environment only.
            prop.load(is);
            LOGGER.info("Load properties from conf.properties success: " + prop.toString());
        } catch (IOException | NullPointerException e) {
            LOGGER.error("Load properties error, maybe not configured: ", e);
        }

        libsMap = LibsUtils.getLibsMap(getAppStoreUrl());
    }

    public static String getAppStoreUrl() {
        String url = getValue(BASE_URL);
        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException("Please set the environment APPSTORE_URL");
        }
        // Returns the value with '/' separators and a trailing '/' when it starts with a file,
        // http or https prefix; other values come back unchanged.
        return FileUtils.getUrlPathWithSeparator(url);
    }

    public static String getLibPath() {
        String userDir = getUserDir();
        // E.g. user.dir "/opt/app/bin" gives "/opt/app/bin/../lib/"; the ".." is kept, not
        // resolved.
        return FileUtils.getDirPath(userDir + File.separator + ".." + File.separator + "lib");
    }

    public static String getUserDir() {
        return System.getProperty("user.dir");
    }

    public static boolean isMC() {
        String isMc = getValue("isMC");
        // True only for the exact lowercase "true", unlike the Boolean.parseBoolean flags below,
        // which ignore case and treat null as false.
        return StringUtils.isNotEmpty(isMc) && isMc.equals(Boolean.TRUE.toString());
    }

    public static List<String> getLibs() {
        String libStr = getValue("libs");
        if (StringUtils.isEmpty(libStr)) {
            return new ArrayList<>();
        } else {
            return Arrays.asList(libStr.split(","));
        }
    }

    public static Map<String, List<String>> getLibsMap() {
        return libsMap;
    }

    public static boolean onlyReloadBosFiles() {
        return Boolean.parseBoolean(getValue(ONLY_RELOAD_BOS_FILES));
    }

    public static boolean unReloadDbFiles() {
        return Boolean.parseBoolean(getValue(UN_RELOAD_DB_FILES));
    }

    public static String getValue(String key) {
        String val = System.getProperty(key);
        // Empty values count as unset, so an empty system property falls through to the
        // environment.
        if (StringUtils.isEmpty(val)) {
            val = System.getenv(key);
        }
        if (StringUtils.isEmpty(val)) {
            val = prop.getProperty(key);
        }
        return val;
    }
}
