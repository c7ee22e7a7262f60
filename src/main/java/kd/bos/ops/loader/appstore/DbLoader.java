/*
 * Replaces the inherited run to fetch three fixed archives instead of collected names, so both
 * collection hooks stay empty. It acts only on MC systems and only when
 * SystemUtils.unReloadDbFiles() is false. It then empties the db and tools directories beside the
 * library directory, downloads the ierp and mc archives into db subfolders and the tools archive
 * into tools, and marks the tools executable.
 */
package kd.bos.ops.loader.appstore;

import java.io.File;

import kd.bos.ops.utils.FileUtils;
import kd.bos.ops.utils.LoadUtils;
import kd.bos.ops.utils.SystemUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbLoader extends AbstractAppStoreLoader {

    private static final String DIR_DB = "db";

    private static final String FILE_COSMIC_SQL = "ierp";
    private static final String FILE_MC_SQL = "mc";

    private static final String FILE_TOOLS = "tools";

    private static final Logger LOGGER = LoggerFactory.getLogger(DbLoader.class);


    public DbLoader() {
        // The src "../db" places the target one level above the library directory.
        super(".." + File.separator + DIR_DB);
    }

    @Override
    public void fromSingleLibs() {
    }

    @Override
    public void fromCloudLibs() {
    }

    @Override
    public void run() {
        
    		if(!SystemUtils.isMC()){
    			return;
    		} 
    		
        if (SystemUtils.unReloadDbFiles()) {
            return;
        }

        String dbPath = FileUtils.getDirPath(LIB_PATH) + getSrc();
        FileUtils.clear(dbPath);
        String toolsPath = FileUtils.getDirPath(LIB_PATH) + ".." + File.separator + FILE_TOOLS;
        FileUtils.clear(toolsPath);

        try {
            LOGGER.info("Begin to download zips...");
            // An exception from any download skips the remaining downloads and the chmod, and is
            // only logged.
            LoadUtils.getJar(DIR_DB + File.separator + FILE_COSMIC_SQL + SUFFIX_ZIP, ".." + File.separator + DIR_DB + File.separator + FILE_COSMIC_SQL);
            LoadUtils.getJar(DIR_DB + File.separator + FILE_MC_SQL + SUFFIX_ZIP, ".." + File.separator + DIR_DB + File.separator + FILE_MC_SQL);
            LoadUtils.getJar(DIR_DB + File.separator + FILE_TOOLS + SUFFIX_ZIP,  ".." + File.separator + FILE_TOOLS);
            setAuth4Tools();
        } catch (Exception e) {
            LOGGER.error("Got db error: " + e.getMessage());
        }

    }

    private static void setAuth4Tools() {
        try {
            String toolsPath = SystemUtils.getLibPath() + File.separator + ".." + File.separator + FILE_TOOLS + File.separator;
            // Recursively grants the owner execute permission; where chmod cannot be started, the
            // exception is logged at info level and ignored.
            Runtime.getRuntime().exec(new String[] {"chmod", "-R", "u+x", toolsPath});
        } catch (Exception e) {
            LOGGER.info("Exec chmod failed, current system is not suitable.");
        }
    }
}
