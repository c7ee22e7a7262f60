/*
 * Supplies the names for the cus subdirectory from the comma-separated CUSLIBS value or, in cloud
 * mode, from the cloud map's cus entry; names ending in .xml become manifests and the rest archive
 * names.
 */
package kd.bos.ops.loader.appstore;

import java.util.List;
import java.util.Objects;

import kd.bos.ops.utils.SystemUtils;

import org.apache.commons.lang3.StringUtils;

public class CusLoader extends AbstractAppStoreLoader {

    private static final String DIR_CUS = "cus";

    public CusLoader() {
        super(DIR_CUS);
    }


    @Override
    public void fromSingleLibs() {
        String cusLibs = SystemUtils.getValue(SystemUtils.CUSLIBS);
        // Unlike the bos and trd loaders there is no default, so an empty value leaves this loader
        // nothing to download.
        if(StringUtils.isEmpty(cusLibs)) {
            return;
        }
        for (String s : cusLibs.split(",")) {
            if (s.endsWith(SUFFIX_XML)) {
                setXmlList(s);
            } else {
                setLibs(s);
            }
        }
    }

    @Override
    public void fromCloudLibs() {
        List<String> cloudLibs = SystemUtils.getLibsMap().get(DIR_CUS);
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
