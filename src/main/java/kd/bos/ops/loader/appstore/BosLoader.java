/*
 * Supplies the names for the bos subdirectory from the BOSLIBS value or the cloud map's bos entry,
 * sorting .xml names into manifests and the rest into archive names.
 */
package kd.bos.ops.loader.appstore;

import java.util.List;
import java.util.Objects;

import kd.bos.ops.utils.SystemUtils;

import org.apache.commons.lang3.StringUtils;

public class BosLoader extends AbstractAppStoreLoader {

    private static final String DIR_BOS = "bos";
    private static final String BOS_XML_DEFAULT = "bos.xml";
    private static final String MC_XML_DEFAULT = "mc.xml";

    public BosLoader() {
        super(DIR_BOS);
    }

    @Override
    public void fromSingleLibs() {
        String bosLibs = SystemUtils.getValue(SystemUtils.BOSLIBS);
        // When BOSLIBS is empty, the bos.xml manifest alone is used.
        if (StringUtils.isEmpty(bosLibs)) {
            bosLibs = BOS_XML_DEFAULT;
        }
        for (String s : bosLibs.split(",")) {
            if (s.endsWith(SUFFIX_XML)) {
                setXmlList(s);
            } else {
                setLibs(s);
            }
        }
        // The mc.xml manifest is added only in this single-library path; the cloud path never adds
        // it.
        if (SystemUtils.isMC()) {
            setXmlList(MC_XML_DEFAULT);
        }
    }

    @Override
    public void fromCloudLibs() {
        List<String> cloudLibs = SystemUtils.getLibsMap().get(DIR_BOS);
        if (Objects.isNull(cloudLibs)) {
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
