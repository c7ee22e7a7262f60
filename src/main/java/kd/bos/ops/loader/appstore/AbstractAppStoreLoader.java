/*
 * Collects the names of zip archives for one subdirectory of the app store and downloads each into
 * a local directory of the same name. run fills the lists from fromSingleLibs when
 * SystemUtils.getLibs() is empty and from fromCloudLibs otherwise. It then expands the collected
 * XML manifests into more archive names, optionally empties the target directory, and finally
 * downloads. Subclasses supply only the two collection hooks.
 */
package kd.bos.ops.loader.appstore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.ops.utils.FileUtils;
import kd.bos.ops.utils.LoadUtils;
import kd.bos.ops.utils.SystemUtils;
import kd.bos.ops.utils.XmlUtils;

import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAppStoreLoader implements Runnable {
    private List<String> libs = new ArrayList<>();

    private List<String> xmlList = new ArrayList<>();

    /**
     * Prefixes tried in order for both manifests and archives; the constructor puts the src
     * subdirectory first and the store root second.
     */
    private List<String> tryDirs = new ArrayList<>();

    private String src;
    private String des;
    private boolean clearDir;

    public static final String SUFFIX_XML = ".xml";
    public static final String SUFFIX_ZIP = ".zip";
    public static final String LIB_PATH = SystemUtils.getLibPath();
    public static final String APP_STORE_URL = SystemUtils.getAppStoreUrl();

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAppStoreLoader.class);

    /**
     * Trims the name and ignores it if already present, so a name listed both directly and in a
     * manifest is downloaded once.
     */
    public void setLibs(String lib) {
        lib = lib.trim();
        if (libs.contains(lib)) {
            return;
        }
        libs.add(lib);
    }

    public void setXmlList(String xml) {
        xml=xml.trim();
        if (xmlList.contains(xml)) {
            return;
        }
        xmlList.add(xml);
    }

    public void setTryDirs(String tryDir) {
        this.tryDirs.add(tryDir);
    }

    public String getSrc() {
        return src;
    }

    public List<String> getXmlList() {
        return xmlList;
    }

    public abstract void fromSingleLibs();

    public abstract void fromCloudLibs();

    public void fromXmlZips() {
        for (String xml : getXmlList()) {
            Document doc = null;
            // The first prefix that yields a document wins; a manifest found under no prefix is
            // skipped without error.
            for (String dir : tryDirs) {
                doc = XmlUtils.read(APP_STORE_URL + dir + xml);
                if (Objects.nonNull(doc)) {
                    break;
                }
            }
            if (Objects.isNull(doc)) {
                continue;
            }
            List<String> xmlZips = XmlUtils.getLibs(doc);
            for (String zip : xmlZips) {
                setLibs(zip);
            }
        }
    }

    public AbstractAppStoreLoader(String srcRelatePath) {
    	this(srcRelatePath, true);
    }
    
    public AbstractAppStoreLoader(String srcRelatePath, boolean clearDir) {
    	this.src = srcRelatePath;
        this.des = srcRelatePath;
        this.clearDir = clearDir;
        // With src "biz" on a system using "/", the prefixes are "/biz/" then "/", so x.xml is
        // read from APP_STORE_URL/biz/x.xml before APP_STORE_URL/x.xml.
        tryDirs.add(File.separator + this.src + File.separator);
        tryDirs.add(File.separator);
    }

    @Override
    public void run() {
        List<String> cloudLibs = SystemUtils.getLibs();
        if(cloudLibs.isEmpty()) {
            fromSingleLibs();
        } else {
            fromCloudLibs();
        }
        fromXmlZips();

        if(clearDir) {
        		String libPath = FileUtils.getDirPath(LIB_PATH) + src;
        		FileUtils.clear(libPath);
        }
        LOGGER.info("Begin to download zips...");
        // Each archive is tried under each prefix until getJar returns without throwing. Every
        // failure is logged, even one followed by success, and an archive that fails everywhere is
        // skipped.
        for (String lib : libs) {
            for (String dir : tryDirs) {
                try {
                    LoadUtils.getJar(dir + lib + SUFFIX_ZIP, des);
                    break;
                } catch (Exception e) {
                    LOGGER.error("Got jar error: " + e.getMessage());
                }
            }
        }
    }
}
