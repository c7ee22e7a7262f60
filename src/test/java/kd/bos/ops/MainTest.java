/*
 * Drives the loader end to end: each test starts Main through run, points APPSTORE_URL at the stub
 * app store, and then checks what landed under the temp home's lib, db and tools folders and what
 * the captured log says. The store is reached either as a plain folder path or through a local
 * HTTP or HTTPS server started by runServed. JUnit gives each test a fresh home, so only a test
 * that calls run twice sees files left by an earlier run.
 */
package kd.bos.ops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Main as it is started from a service's bin folder. The loaders keep their settings in
 * static fields, so each run is a child JVM with its own environment.
 */
class MainTest {
    /**
     * Absolute because the child's working directory is home/bin, so a relative path would resolve
     * against that folder instead.
     */
    private static final Path APPSTORE = Paths.get("stubs", "appstore").toAbsolutePath();
    /**
     * Folder form of the store location, ending in a separator as the loader receives it.
     */
    private static final String APPSTORE_URL = APPSTORE + File.separator;

    /**
     * Main runs in home/bin but the assertions read home/lib, home/db and home/tools, so the
     * loader writes beside its bin folder.
     */
    @TempDir
    Path home;

    /** Runs Main in home/bin with the given key, value pairs as environment; returns its log. */
    private String run(String... settings) throws Exception {
        // createDirectories does not fail when bin already exists, which the second run in the MC
        // test relies on.
        Path bin = Files.createDirectories(home.resolve("bin"));
        Path log = home.resolve("run.log");
        // The child uses the same java binary and class path as the test JVM, so it finds Main and
        // its libraries; stderr is merged in, and each run truncates the log file.
        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName())
                .directory(bin.toFile()).redirectErrorStream(true).redirectOutput(log.toFile());
        // Drops any of these variables inherited from the machine running the tests, so only the
        // settings passed in reach the loader; runWithoutAppStoreUrlFails depends on this.
        builder.environment().keySet().removeAll(Arrays.asList("APPSTORE_URL", "BOSLIBS", "BIZLIBS", "CUSLIBS",
                "TRDLIBS", "TRANSLIBS", "libs", "isMC", "unReloadDBFiles"));
        // Settings come in pairs, so run("isMC", "true") puts isMC=true; an odd count fails at
        // settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) {
            builder.environment().put(settings[i], settings[i + 1]);
        }
        // The exit code goes unchecked; the tests judge a run only by its files and its log.
        builder.start().waitFor();
        return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    }

    /**
     * Files.list throws when the folder is missing, so an assertion of an empty set also shows
     * that the folder was created.
     */
    private Set<String> list(String dir) throws Exception {
        try (Stream<Path> files = Files.list(home.resolve(dir))) {
            return files.map(f -> f.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    void plainRunUnpacksEachFolderAndClearsStaleFiles() throws Exception {
        // A leftover jar planted beforehand shows whether lib/bos is emptied before unpacking.
        Files.createDirectories(home.resolve("lib/bos"));
        Files.createFile(home.resolve("lib/bos/stale.jar"));
        // Only BIZLIBS and CUSLIBS are given, yet bos and trd are filled as well, so those folders
        // have a default source.
        run("APPSTORE_URL", APPSTORE_URL, "BIZLIBS", "biz-app", "CUSLIBS", "cus.xml");
        assertEquals(set("bos-core.jar"), list("lib/bos"));
        assertEquals(set("biz-app.jar"), list("lib/biz"));
        assertEquals(set("cus-app.jar"), list("lib/cus"));
        assertEquals(set("trd-lib.jar"), list("lib/trd"));
        // Without isMC, no db folder is created.
        assertFalse(Files.exists(home.resolve("db")));
    }

    @Test
    void mcModeFillsDbAndToolsUnlessUnReloadDbFiles() throws Exception {
        // MC mode adds mc-core to lib/bos and fills db and tools.
        run("APPSTORE_URL", APPSTORE_URL, "isMC", "true");
        assertEquals(set("bos-core.jar", "mc-core.jar"), list("lib/bos"));
        assertEquals(set("ierp.sql"), list("db/ierp"));
        assertEquals(set("mc.sql"), list("db/mc"));
        Path script = home.resolve("tools/run.sh");
        // chmod runs in a process of its own that the loader does not wait for
        for (int i = 0; i < 50 && !Files.getPosixFilePermissions(script).contains(PosixFilePermission.OWNER_EXECUTE); i++) {
            // Polls for at most 50 × 100 ms, which is 5 seconds.
            Thread.sleep(100);
        }
        assertTrue(Files.getPosixFilePermissions(script).contains(PosixFilePermission.OWNER_EXECUTE));

        // The renamed file is a marker: if the second run reloaded db, ierp.sql would come back.
        Files.move(home.resolve("db/ierp/ierp.sql"), home.resolve("db/ierp/kept.sql"));
        run("APPSTORE_URL", APPSTORE_URL, "isMC", "true", "unReloadDBFiles", "true");
        // Only kept.sql remains, so with unReloadDBFiles db is neither cleared nor refilled.
        assertEquals(set("kept.sql"), list("db/ierp"));
        assertEquals(set("run.sh"), list("tools"));
    }

    @Test
    void cloudLibsSendEachLoaderToItsMapEntryOnly() throws Exception {
        // libs names one xml that supplies every loader, and the BIZLIBS setting has no effect
        // next to it.
        run("APPSTORE_URL", APPSTORE_URL, "libs", "cloud.xml", "BIZLIBS", "biz-app");
        assertEquals(set("mc-core.jar"), list("lib/bos"));
        assertEquals(set("cus-app.jar"), list("lib/cus"));
        // biz and trd get their folders but no files.
        assertEquals(set(), list("lib/biz"));
        assertEquals(set(), list("lib/trd"));
    }

    @Test
    void transLibsTryBosThenRootThenBiz() throws Exception {
        // ghost exists in none of the places tried, while lang-zh is found and unpacked into
        // lib/bos.
        String log = run("APPSTORE_URL", APPSTORE_URL, "TRANSLIBS", "ghost,lang-zh");
        // The error names the biz path, the last place tried for ghost.
        assertTrue(log.contains("Got jar error: Download file error: /biz/ghost.zip"), log);
        assertEquals(set("bos-core.jar", "lang-zh.jar"), list("lib/bos"));
    }

    @Test
    void runWithoutAppStoreUrlFails() throws Exception {
        // No settings at all, so APPSTORE_URL is missing.
        String log = run();
        assertTrue(log.contains("Please set the environment APPSTORE_URL"), log);
        // The check fails the run before any lib folder is made.
        assertFalse(Files.exists(home.resolve("lib")));
    }

    @Test
    void httpAppStoreSkipsZipThatAnswers404() throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        runServed(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
    }

    @Test
    void httpsAppStoreWithSelfSignedCertificateForAnotherHost() throws Exception {
        Path keystore = home.resolve("appstore.p12");
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "appstore", "-keyalg", "RSA", "-dname", "CN=appstore.example",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", "changeit").inheritIO().start();
        // Exit code 0 means the keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No trust managers are given, so the server does not verify clients.
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        runServed(server, "https");
    }

    /** Serves stubs/appstore over the given server. */
    private void runServed(HttpServer server, String scheme) throws Exception {
        // Maps the request path to a stub file by dropping the leading slash, so /bos/bos-core.zip
        // serves stubs/appstore/bos/bos-core.zip.
        server.createContext("/", exchange -> {
            Path file = APPSTORE.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(200, Files.size(file));
                Files.copy(file, exchange.getResponseBody());
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            // The URL ends in a slash, like the folder form in APPSTORE_URL.
            String url = scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/";
            // BOSLIBS mixes an xml with the bare name ghost, whose zip the server answers with
            // 404.
            String log = run("APPSTORE_URL", url, "BOSLIBS", "bos.xml,ghost");
            assertEquals(set("bos-core.jar"), list("lib/bos"));
            // trd is filled even though only BOSLIBS is set.
            assertEquals(set("trd-lib.jar"), list("lib/trd"));
            assertTrue(log.contains("Got jar error: Download file error: /ghost.zip"), log);
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
