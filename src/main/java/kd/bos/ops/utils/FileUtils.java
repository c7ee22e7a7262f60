/*
 * Path-string helpers and local file operations for the download and unpack code. The path helpers
 * split on runs of either '/' or '\', strip or keep a file/http/https prefix, and finish in
 * getCorrectPath, which collapses each run of separators into one chosen separator. The file
 * helpers delete trees depth-first, move a directory's files flat into a target folder, reset a
 * folder to empty and copy between caller-owned streams. Failures of delete, mkdir and mkdirs are
 * logged, not thrown.
 */
package kd.bos.ops.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    public static final String PREV = "..";
    private static final int BUFFER_SIZE = 10 * 1024;
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    /**
     * 从含有文件名的路径中获取文件名
     * httpUrl: http://localhost:8080/Download/20200503/Test.txt
     * return -> Test.txt
     *
     * @param path 文件路径
     * @return 文件名（路径末尾不含“.”时返回空字符串）
     */
    public static String getFilename(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        // Splitting on a run of either separator avoids empty inner segments for doubled or mixed
        // separators, and split drops a trailing empty segment, so "a/b.txt/" still gives "b.txt".
        String[] paths = path.split("[\\\\/]+");
        String filename = paths[paths.length - 1];
        // Only a last segment containing a dot counts as a file name: "D/Test.txt" gives
        // "Test.txt", while "D/20200503" gives "".
        return filename.contains(".") ? filename : "";
    }

    /**
     * 获取不含协议的文件路径，分隔符统一为系统分隔符
     * httpUrl: http://localhost:8080/Download/20200503/Test.txt
     * return -> localhost:8080/Download/20200503/Test.txt
     *
     * @param path 文件绝对路径
     * @return 路径
     */
    public static String getFilePath(String path) {
        return getPath(path, true, false);
    }

    /**
     * 获取不含协议的目录路径，以分隔符结尾
     * httpUrl: http://localhost:8080/Download/20200503
     * return -> localhost:8080/Download/20200503/
     *
     * @param path 文件/路径的绝对路径
     */
    public static String getDirPath(String path) {
        return getPath(path, false, false);
    }

    /**
     * 获取带协议的路径，分隔符统一为/，并以/结尾
     * httpUrl: http://localhost:8080/Download/20200503/Test.txt
     * return -> http://localhost:8080/Download/20200503/Test.txt/
     *
     * @param path 文件/路径的绝对路径
     */
    public static String getUrlPathWithSeparator(String path) {
        // The suffix is only added when getUrlPath finds a protocol, so a plain local path comes
        // back without a trailing slash.
        return path.endsWith("/") ? getUrlPath(path) : getUrlPath(path, "/");
    }

    /**
     * 获取带协议的路径，分隔符统一为/
     * httpUrl: http://localhost:8080/Download/20200503/Test.txt
     * return -> http://localhost:8080/Download/20200503/Test.txt
     *
     * @param path 文件/路径的绝对路径
     */
    public static String getUrlPath(String path) {
        return getUrlPath(path, "");
    }

    /**
     * 保留协议，将分隔符统一为/并拼接后缀；不含协议时原样返回
     *
     * @param path   文件/路径的绝对路径
     * @param suffix 需要额外拼接的后缀，比如“/”
     * @return 路径
     */
    public static String getUrlPath(String path, String suffix) {
        if(StringUtils.isEmpty(path)) {
            return path;
        }

        // The pattern is unanchored and case-sensitive, so find() locates the first lowercase
        // file:, http: or https: prefix anywhere, together with its run of separators.
        Pattern pattern = Pattern.compile("(file|http|https):[\\\\/]+");
        Matcher matcher = pattern.matcher(path);

        if(!matcher.find()) {
            return path;
        }

        String protocol = matcher.group();
        return protocol + getCorrectPath(matcher.replaceFirst(""), "/") + suffix;
    }

    /**
     * 获取路径，分隔符统一为系统分隔符
     *
     * @param path     文件/路径的绝对路径
     * @param isFile   路径中是否带文件名，否则以分隔符结尾
     * @param withProtocol 是否保留协议
     * @return 路径
     */
    public static String getPath(String path, boolean isFile, boolean withProtocol) {
        if (StringUtils.isEmpty(path)) {
            return path;
        }

        if (!withProtocol) {
            path = path.replaceAll("(file|http|https):[\\\\/]+", "");
        }

        if (!isFile && !path.endsWith("/") && !path.endsWith("\\")) {
            path = path + File.separator;
        }

        return getCorrectPath(path, null);
    }

    /**
     * 获取正确的路径，不论输入的字符串中包含/还是\\,都能去掉重复的分隔符
     *
     * @param path   路径
     * @param separator 要替换的分隔符，比如 / 或者 \\
     * @return 正确的路径
     */
    public static String getCorrectPath(String path, String separator) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }

        if (StringUtils.isEmpty(separator)) {
            separator = File.separator;
        }

        // quoteReplacement is needed because a backslash in a replaceAll replacement is an escape
        // character; an unquoted "\" separator would throw instead of being inserted.
        return path.replaceAll("[\\\\/]+", Matcher.quoteReplacement(separator));
    }

    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * 删除文件/夹
     *
     * @param file 文件/夹路径
     */
    public static void delete(File file) {
        if (!file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory; if listFiles
        // returns null, the directory itself is left in place.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null == files) {
                return;
            }
            for (File f : files) {
                delete(f);
            }
        }
        if (!file.delete()) {
            LOGGER.info("Delete file error: " + file.getAbsolutePath());
        }
    }

    public static void move(File source, File targetDir) throws IOException {
        if (!targetDir.exists()) {
            if (!targetDir.mkdir()) {
                LOGGER.error("Create dir error: " + targetDir);
            }
        }
        if (source.isFile()) {
            // Files.move without REPLACE_EXISTING throws if the target exists, hence the explicit
            // delete first; if that delete fails, the move below throws.
            File targetFile = new File(targetDir.getAbsolutePath() + File.separator + source.getName());
            if (targetFile.exists()) {
                if (!targetFile.delete()) {
                    LOGGER.error("Target file delete error: " + targetFile);
                }
            }
            Files.move(source.toPath(), targetFile.toPath());
        } else {
            // Every child, nested folders included, is moved with the same targetDir, so the tree
            // is flattened and a later file with an already used name replaces the earlier one.
            File[] children = source.listFiles();
            if (children != null) {
                for (File file : children) {
                    move(file, targetDir);
                }
            }
            source.deleteOnExit();
        }
    }

    public static void clear(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            delete(dir);
            LOGGER.info("Deleted directory: " + dir);
        }
        if (!dir.mkdirs()) {
            LOGGER.info("Can not make directory: " + dir);
        }
    }

    /**
     * Copies until end of stream without closing or flushing either stream, so the caller owns
     * both; a null input is a no-op.
     */
    public static void copy(InputStream is, OutputStream os) throws Exception {
        if(Objects.isNull(is)) {
            return;
        }
        byte[] dataByte = new byte[BUFFER_SIZE];
        int count;

        while ((count = is.read(dataByte, 0, BUFFER_SIZE)) != -1) {
            os.write(dataByte, 0, count);
        }
    }
}
