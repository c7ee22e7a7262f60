/*
 * Fetches a file by URL or local path into a folder and returns the saved absolute path, or an
 * empty string on any failure. Addresses starting with "http" (https included) are streamed
 * through getHttpInputStream and FileUtils.copy. Anything else is treated as a local path and
 * copied with Files.copy, replacing an existing file.
 */
package kd.bos.ops.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.bos.ops.CustomX509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtils {
    private static final String SCHEMA_HTTPS = "https";
    private static final String SCHEMA_HTTP = "http";
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpUtils.class);

    public static String download(String url, String savePath) {
        // The saved name is FileUtils.getFilename of the URL, which is empty when the last segment
        // has no dot.
        return download(url, savePath, FileUtils.getFilename(url));
    }

    /**
     * 从给定的httpUrl中下载给定文件名的文件到给定的本地路径
     * @param url          包含文件名的url或者filepath
     * @param savePath  要保存的文件夹路径
     * @param fileName     保存的文件名
     * @return 下载失败返回空字符串，成功返回文件绝对路径
     */
    public static String download(String url, String savePath, String fileName) {
        File des = new File(savePath);
        if (!des.exists()) {
            if (!des.mkdirs()) {
                LOGGER.info("Creating directory error: " + des.getAbsolutePath());
            }
        }
        File file = new File(des + File.separator + fileName);

        LOGGER.info("Trying to download zip, url: " + url);
        try {
            // The "http" prefix test also matches https; the scheme is told apart inside
            // getHttpInputStream.
            if (url.startsWith(SCHEMA_HTTP)) {
                try (InputStream is = getHttpInputStream(url)) {
                    // 资源不存在时视为下载失败
                    if (is == null) {
                        return "";
                    }
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        FileUtils.copy(is, fos);
                    }
                }
            } else {
                // getFilePath strips any protocol prefix and normalises separators; a missing
                // source is logged, then Files.copy throws and the catch returns "".
                File src = new File(FileUtils.getFilePath(url));
                if (!src.exists()) {
                    LOGGER.info("File not exists: " + src.getAbsolutePath());
                }
                Files.copy(src.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            LOGGER.info("Download failed: " + e);
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns null only for HTTP 404; for plain http, other error statuses make
     * HttpURLConnection.getInputStream throw, which download turns into "". Only the connect
     * timeout of 5 * 1000 = 5000 ms is set.
     */
    private static InputStream getHttpInputStream(String url) throws Exception {
        if (url.startsWith(SCHEMA_HTTPS)) {
            return CustomX509TrustManager.getHttpsInputStream(url);
        } else {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            if (conn.getResponseCode() == 404) {
                return null;
            } else {
                return conn.getInputStream();
            }
        }
    }
}
