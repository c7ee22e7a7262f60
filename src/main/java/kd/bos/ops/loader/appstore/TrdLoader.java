/*
 * Supplies the names for the trd subdirectory from the TRDLIBS value or the cloud map's trd entry;
 * names ending in .xml become manifests for fromXmlZips and the rest archive names.
 */
package kd.bos.ops.loader.appstore;

import java.util.List;
import java.util.Objects;

import kd.bos.ops.utils.SystemUtils;

import org.apache.commons.lang3.StringUtils;

public class TrdLoader extends AbstractAppStoreLoader {

    private static final String DIR_TRD = "trd";
    private static final String TRD_XML_DEFAULT = "trd.xml";

    public TrdLoader() {
        super(DIR_TRD);
    }

    @Override
    public void fromSingleLibs() {
        String trdLibs = SystemUtils.getValue(SystemUtils.TRDLIBS);
        // An empty TRDLIBS falls back to the trd.xml manifest, so single mode always has at least
        // one manifest to read.
        if (StringUtils.isEmpty(trdLibs)) {
            trdLibs = TRD_XML_DEFAULT;
        }
        for (String s : trdLibs.split(",")) {
            if (s.endsWith(SUFFIX_XML)) {
                setXmlList(s);
            } else {
                setLibs(s);
            }
        }
    }

    @Override
    public void fromCloudLibs() {
        List<String> cloudLibs = SystemUtils.getLibsMap().get(DIR_TRD);
        // A missing trd entry in cloud mode adds nothing.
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
