/*
 * Adds the archives listed in TRANSLIBS to the bos directory, passing false so the directory is
 * not emptied and the files BosLoader placed there earlier remain.
 */
package kd.bos.ops.loader.appstore;

import java.io.File;

import kd.bos.ops.utils.SystemUtils;

import org.apache.commons.lang3.StringUtils;

public class TransLoader extends AbstractAppStoreLoader {

    private static final String DIR_BOS = "bos";
    private static final String DIR_BIZ = "biz";

    public TransLoader() {
        super(DIR_BOS, false);
        // The prefixes become /bos/, / and then /biz/, so the biz subdirectory is tried last.
        setTryDirs(File.separator + DIR_BIZ + File.separator);
    }

    @Override
    public void fromSingleLibs() {
        String transLibs = SystemUtils.getValue(SystemUtils.TRANSLIBS);
        if (StringUtils.isEmpty(transLibs)) {
            return;
        }
        for (String s : transLibs.split(",")) {
            if (s.endsWith(SUFFIX_XML)) {
                setXmlList(s);
            } else {
                setLibs(s);
            }
        }

    }

    /**
     * Empty, so in cloud mode this loader downloads nothing.
     */
    @Override
    public void fromCloudLibs() {
    }
}
