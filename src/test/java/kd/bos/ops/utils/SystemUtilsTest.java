/*
 * Initialises SystemUtils in a separate class loader that hides conf.properties, so the test
 * passes only if its static setup copes without that file.
 */
package kd.bos.ops.utils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SystemUtilsTest {

    @Test
    void startsWhenConfPropertiesIsMissing() throws Exception {
        // Turns each class path entry into a URL for the isolated loader.
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Paths.get(entry).toUri().toURL());
        }
        // The property is set before the class is initialised, pointing at the stub store.
        System.setProperty(SystemUtils.BASE_URL, Paths.get("stubs", "appstore").toAbsolutePath() + File.separator);
        // A null parent means classes come only from these URLs, so SystemUtils is loaded and
        // initialised anew, not reused from the test's loader.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), null) {
            @Override
            public URL findResource(String name) {
                // Returning null makes conf.properties look absent.
                return "conf.properties".equals(name) ? null : super.findResource(name);
            }
        }) {
            // Passing true runs the static initialisers, and any exception there fails the test.
            Class.forName(SystemUtils.class.getName(), true, loader);
        }
    }
}
