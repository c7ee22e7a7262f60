/*
 * Supplies the archive and manifest names for the biz subdirectory, taken from the comma-separated
 * BIZLIBS value or from the cloud map's biz entry.
 */
package kd.bos.ops.loader.appstore;

import java.util.List;
import java.util.Objects;

import kd.bos.ops.utils.SystemUtils;

import org.apache.commons.lang3.StringUtils;

public class BizLoader extends AbstractAppStoreLoader{

    private static final String DIR_BIZ = "biz";

    public BizLoader() {
        super(DIR_BIZ);
    }

    @Override
    public void fromSingleLibs() {
        String bizLibs = SystemUtils.getValue(SystemUtils.BIZLIBS);
        if(StringUtils.isEmpty(bizLibs)) {
            return;
        }
        // Names ending in .xml become manifests for fromXmlZips and all others archive names; an
        // empty value adds nothing.
        for (String s : bizLibs.split(",")) {
            if (s.endsWith(SUFFIX_XML)) {
                setXmlList(s);
            } else {
                setLibs(s);
            }
        }
    }

    @Override
    public void fromCloudLibs() {
        List<String> cloudLibs = SystemUtils.getLibsMap().get(DIR_BIZ);
        if(Objects.isNull(cloudLibs)) {
            return;
        }
        for (String s : cloudLibs) {
            if (s.endsWith(SUFFIX_XML)) {
                setXmlList(s);
            } else {
                setLibs(s);
            }
        }
    }
}
