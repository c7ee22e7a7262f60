/*
 * Downloads a library package from the first working app-store address and, when it is a zip,
 * unpacks it and flattens the files of its same-named folder into the target lib subfolder.
 */
package kd.bos.ops.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadUtils {
    /**
     * Both constants are computed when the class loads, which fails if APPSTORE_URL is unset.
     */
    private static final String APP_STORE_URL = SystemUtils.getAppStoreUrl();
    private static final String LIB_PATH = SystemUtils.getLibPath();
    private static final String SUFFIX_ZIP = ".zip";
    private static final Logger LOGGER = LoggerFactory.getLogger(LoadUtils.class);

    /**
     * 根据infoUrl下载文件到指定目录
     *
     * @param infoUrl  素材库路径集合Url
     * @param savePath 保存到本地的子路径
     */
    public static void getJar(String infoUrl, String savePath) throws Exception {
        long start = System.currentTimeMillis();
        String desDir = FileUtils.getDirPath(LIB_PATH + savePath);

        String[] urls = infoUrl.split(",");
        String des = "";
        for (String url : urls) {
            des = HttpUtils.download(FileUtils.getUrlPath(APP_STORE_URL + url), desDir);
            if (StringUtils.isNotEmpty(des)) {
                LOGGER.info("Download file success: " + des);
                break;
            }
        }

        if (StringUtils.isEmpty(des)) {
            throw new IOException("Download file error: " + infoUrl);
        }

        // The zip is unpacked beside itself and deleted, and then the folder named like it without
        // ".zip" is flattened into desDir; if no such folder exists, the move does nothing.
        if (des.endsWith(SUFFIX_ZIP)) {
            ZipUtils.unZip(des);
            FileUtils.delete(new File(des));
            FileUtils.move(new File(des.replace(SUFFIX_ZIP, "")), new File(desDir));
        }

        LOGGER.info("Used time for download: " + (System.currentTimeMillis() - start) + " millis");
    }
}
