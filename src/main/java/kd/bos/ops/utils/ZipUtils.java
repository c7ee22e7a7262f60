/*
 * Extracts a zip archive into a folder, by default the archive's own folder, creating directories
 * as needed and overwriting existing files.
 */
package kd.bos.ops.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZipUtils.class);

    /**
     * 将压缩包解压到当前压缩包相同的路径
     *
     * @param zipPath 压缩包文件路径
     */
    public static void unZip(String zipPath) throws Exception {
        File zip = new File(zipPath);
        unZip(zip, zip.getParent());
    }

    /**
     * 将zip解压至给定文件夹
     *
     * @param zip 被解压的zip文件
     * @param des 给定的文件夹
     */
    public static void unZip(File zip, String des) throws Exception {
        // The canonical root ends with a separator: an entry such as "../bos2/x" resolves to
        // "/lib/bos2/x" and fails the check against "/lib/bos/", which it would pass without that
        // separator.
        String desRoot = new File(des + File.separator).getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip);
             FileInputStream fis = new FileInputStream(zip);
             ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry entry;
            // Entries are listed by the streaming reader, while each file's bytes are read through
            // the ZipFile for that entry.
            while ((entry = zis.getNextEntry()) != null) {
                File desFile = new File(des + File.separator + entry.getName());
                // 跳过解压后会落在目标文件夹之外的条目
                if (!desFile.getCanonicalPath().startsWith(desRoot)) {
                    LOGGER.error("Skip entry outside target dir: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!desFile.exists()) {
                        // mkdir makes one level only; a deeper directory entry whose parents do
                        // not exist yet fails and is only logged, though later file entries create
                        // their parents via mkdirs.
                        if (!desFile.mkdir()) {
                            LOGGER.error("Unable to create dir: " + desFile);
                        }
                    }
                } else {
                    File parent = desFile.getParentFile();
                    if (!parent.exists()) {
                        if (!parent.mkdirs()) {
                            LOGGER.error("Unable to create dir: " + parent);
                        }
                    }
                    // FileOutputStream truncates any existing file, so re-extracting overwrites
                    // earlier content.
                    try (InputStream is = zipFile.getInputStream(entry);
                         FileOutputStream fos = new FileOutputStream(desFile)) {
                        FileUtils.copy(is, fos);
                    }
                }
            }
        }
    }
}
