/*
 * Reads XML documents from https, http or local paths with SAXReader, returning null instead of
 * throwing, and extracts lists from them. readByUrls tries comma-separated locations in order; for
 * the TRANSLIBS key, it retries a missing file inside each language folder named in the app
 * store's lang.xml. getLibs turns a zips document into relative zip paths.
 */
package kd.bos.ops.utils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.ops.CustomX509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class XmlUtils {
    private static final String SCHEMA_HTTPS = "https";
    private static final String SCHEMA_HTTP = "http";
    private static final Logger LOGGER = LoggerFactory.getLogger(XmlUtils.class);

    /**
     * 基于单个xml的url路径读取xml文件
     *
     * @param urls 一个或多个xml路径，多个用逗号隔开
     * @return 得到的xml文件
     */
    public static Document readByUrls(String urls) {
        return readByUrls(urls, "");
    }

    /**
     * 基于单个xml的url路径读取xml文件
     *
     * @param urls 一个或多个xml路径，多个用逗号隔开
     * @return 得到的xml文件
     */
    public static Document readByUrls(String urls, String configKey) {
        Document doc = null;
        // The first location yielding a document wins; if none does, the result is null.
        String[] urlsArray = urls.split(",");
        for (String url : urlsArray) {
            doc = read(url);

            if (SystemUtils.TRANSLIBS.equals(configKey)) {
                // For TRANSLIBS, each url needs a '/' or '\'; with none, substring(0, -1) throws.
                int indexOfLastSeparator = FileUtils.indexOfLastSeparator(url);
                String dir = url.substring(0, indexOfLastSeparator);
                String xml = url.substring(indexOfLastSeparator + 1);

                if (Objects.isNull(doc)) {
                    List<String> langList = getTransDirsByXml();
                    for (String lang : langList) {
                        // E.g. "base/libs/t.xml" with language "en" is retried as
                        // "base/libs/en/t.xml"; lang.xml is re-read for every url that fails.
                        doc = read(String.format("%s/%s/%s", dir, lang, xml));
                        if (Objects.nonNull(doc)) {
                            break;
                        }
                    }
                }
            }

            if (Objects.nonNull(doc)) {
                break;
            }
        }
        return doc;
    }

    /**
     * 获取给定xml路径的xml文档
     *
     * @param path xml文件路径，支持http,https,filePath
     * @return xml文件，读取失败返回null
     */
    public static Document read(String path) {
        SAXReader reader = new SAXReader();
        // 不解析外部实体
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = null;
        // 与下载zip一致，去掉拼接产生的重复分隔符
        path = FileUtils.getUrlPath(path);

        // Any exception from opening or parsing is caught without logging, so failure shows only
        // as a null result.
        try {
            LOGGER.info("Trying to read xml, path: " + path);
            if (path.startsWith(SCHEMA_HTTPS)) {
                doc = reader.read(CustomX509TrustManager.getHttpsInputStream(path));
            } else if (path.startsWith(SCHEMA_HTTP)) {
                doc = reader.read(path);
            } else {
                // Anything else is treated as a local path: getFilePath drops a file: prefix and
                // uses the platform separator.
                doc = reader.read(FileUtils.getFilePath(path));
            }
        } catch (Exception e) {}

        if (Objects.nonNull(doc)) {
            LOGGER.info("Read xml success: " + path);
        }

        return doc;
    }

    /**
     * 从具体的xml中获取要下载的jar包列表的httpUrl
     *
     * @param doc 包含jar包的xml文档
     * @return 需要下载的zip的httpUrl集合
     */
    public static List<String> getLibs(Document doc) {
        List<String> result = new ArrayList<>();
        Element root = doc.getRootElement();
        String rootName = root.getName();
        List<Element> zipsElements = root.elements("zips");
        // The zips blocks are the root's zips children, or the root itself when it is named zips.
        if (rootName.equals("zips")) {
            zipsElements = Collections.singletonList(root);
        }
        String path = "";
        // Only the first zips block with a path element sets the prefix, and that prefix applies
        // to every block's zip entries; with none, the prefix is empty.
        for (Element zipsElement : zipsElements) {
            if (zipsElement.element("path") != null) {
                path += zipsElement.elementText("path");
                break;
            }
        }
        for (Element zipsElement : zipsElements) {
            List<Element> zipElements = zipsElement.elements("zip");
            for (Element e : zipElements) {
                String name = e.getName();
                String text = e.getText();
                if (name.equals("zip") && StringUtils.isNotEmpty(text)) {
                    // E.g. path "bos/pkg" and zip "a.zip" give "bos/pkg/a.zip"; with no path the
                    // result is "/a.zip". Empty zip texts are skipped.
                    result.add(path + "/" + text);
                }
            }
        }

        return result;
    }

    /**
     * 读取APPSTORE_URL下的lang.xml，获取语言目录列表
     *
     * @return 语言目录列表
     */
    private static List<String> getTransDirsByXml() {
        // Uses the raw APPSTORE_URL value rather than the normalised one, joined with
        // File.separator and passed to SAXReader.read(String) as a system id.
        String url = SystemUtils.getValue(SystemUtils.BASE_URL);
        String xmlPath = url + File.separator + SystemUtils.TRANS_DIR_XML;
        SAXReader reader = new SAXReader();
        // 不解析外部实体
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        List<String> res = new ArrayList<>();
        try {
            Document doc = reader.read(xmlPath);
            List<Element> elements = doc.getRootElement().elements();

            // Among the root's children, a languages element contributes each child's text and a
            // language element its own text; other elements are ignored. On any failure, the list
            // gathered so far, usually empty, is returned.
            for (Element el : elements) {
                String name = el.getName();
                if (name.equals("languages")) {
                    List<Element> langElements = el.elements();
                    for (Element lang : langElements) {
                        res.add(lang.getText());
                    }
                } else if (name.equals("language")) {
                    res.add(el.getText());
                }
            }
            LOGGER.info("Read xml success：" + xmlPath);
        } catch (Exception e) {
            LOGGER.info("Read xml error：" + xmlPath);
            LOGGER.error(e.getMessage());
        }
        return res;
    }
}
