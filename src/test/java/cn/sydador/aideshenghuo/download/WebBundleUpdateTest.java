/*
 * Tests the web bundle update. A zip served by a local HTTP server is fetched when a newer version
 * number is offered, checked against its MD5, unpacked into the cache as webApp and then loaded by
 * a new WebActivity. Both the bridge's checkVersion and the start-up VersionChecker are covered;
 * the latter asks an HTTPS server on port 443 for version, MD5 and URL. The stored version is read
 * from PrefsUtil with a default of 1. The install runs in the background, so tests wait for it by
 * polling.
 */
package cn.sydador.aideshenghuo.download;

import static cn.sydador.aideshenghuo.web.WebActivityTest.bridge;
import static cn.sydador.aideshenghuo.web.WebActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sydador.aideshenghuo.AppTestRunner;
import cn.sydador.aideshenghuo.util.AppUtils;
import cn.sydador.aideshenghuo.util.FileMd5;
import cn.sydador.aideshenghuo.util.PrefsUtil;
import cn.sydador.aideshenghuo.util.VersionChecker;
import cn.sydador.aideshenghuo.web.WebActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class WebBundleUpdateTest {
    private File cache;
    /**
     * Every test gets a new zip and server; url points at that server's bundle.
     */
    private File zip;
    private HttpServer server;
    private String url;

    @Before
    public void serveABundle() throws IOException {
        cache = RuntimeEnvironment.getApplication().getCacheDir();
        zip = File.createTempFile("bundle", ".zip");
        // The second entry has non-ASCII folder and file names, to check that they survive
        // unpacking.
        makeZip(zip, "webApp/index.html", "<p>v2</p>", "webApp/图片/说明.txt", "说明");
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webApp.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Serves the zip as it is on disk when the request arrives, so a test that
                // rewrites zip changes what is served.
                exchange.sendResponseHeaders(200, zip.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(zip.toPath(), body);
                }
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/webApp.zip";
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Entries as name, content pairs; names stored as GBK. */
    private static void makeZip(File file, String... entries) throws IOException {
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(file))) {
            // Entry names are written as GBK, and the install test expects the non-ASCII names
            // back, so unzip must read them in that encoding.
            output.setEncoding("GBK");
            // Arguments come in name and content pairs; an odd count throws on the missing
            // content.
            for (int i = 0; i < entries.length; i += 2) {
                output.putNextEntry(new ZipEntry(entries[i]));
                // Contents are always UTF-8, whatever the encoding of the names.
                output.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                output.closeEntry();
            }
        }
    }

    @Test
    public void checkVersionInstallsANewerBundleAndThePageUsesIt() throws Exception {
        // The version arrives as a string; "2" is newer than the stored default of 1.
        bridge(Robolectric.setupActivity(WebActivity.class)).checkVersion("2", FileMd5.md5(zip), url);
        assertInstalled();
        // A second, new activity must load the unpacked index from the cache.
        assertEquals("file:///data/data/cn.sydador.aideshenghuo/cache/webApp/index.html",
                shadowOf(webView(Robolectric.setupActivity(WebActivity.class))).getLastLoadedUrl());
    }

    private void assertInstalled() throws Exception {
        // Polls every 100 ms for up to about 10 s, until version 2 is stored and the downloaded
        // zip is gone, since both happen off the test thread.
        for (int i = 0; i < 100 && (PrefsUtil.getInt("version", 1) != 2 || new File(cache, "webApp.zip").exists()); i++) {
            Thread.sleep(100);
        }
        assertEquals(2, PrefsUtil.getInt("version", 1));
        File index = new File(cache, "webApp/index.html");
        assertEquals("<p>v2</p>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(cache, "webApp/图片/说明.txt").exists());
        // The downloaded zip must be deleted once it has been unpacked.
        assertFalse(new File(cache, "webApp.zip").exists());
    }

    /** The start-up check asks app.example, which the tests' hosts file and trust store put here. */
    @Test
    public void theStartUpCheckInstallsTheServersNewerBundle() throws Exception {
        // Loads the server key and certificate from the test resource and serves TLS with them.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = getClass().getResourceAsStream("/app.example.p12")) {
            keys.load(input, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // Bound to port 443 on the loopback address, so the test needs that port free and allowed.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The answer carries version 2, the zip's real MD5 and the plain HTTP URL of the bundle.
        final byte[] answer = ("{\"version\":2,\"md5\":\"" + FileMd5.md5(zip) + "\",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8);
        https.createContext("/api/index/checkVersion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(answer);
                }
            }
        });
        https.start();
        try {
            VersionChecker.checkVersion();
            assertInstalled();
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void aBundleWithAWrongMd5IsNotInstalled() throws IOException {
        try (FileInputStream input = new FileInputStream(zip)) {
            // Feeds the zip straight to the downloader with an MD5 that does not match it.
            new ZipDownloader(2, "0123456789abcdef0123456789abcdef").saveStream(input);
        }
        // A mismatch leaves the stored version at the default, unpacks nothing and deletes the
        // saved zip.
        assertEquals(1, PrefsUtil.getInt("version", 1));
        assertFalse(new File(cache, "webApp/index.html").exists());
        assertFalse(new File(cache, "webApp.zip").exists());
    }

    @Test
    public void onlyANewerNumberedVersionIsDownloaded() {
        // With 3 stored, "3" is not newer and "v4" is not a number, so neither shows the update
        // toast; "4" shows it, even though its URL will fail.
        PrefsUtil.putInt("version", 3);
        bridge(Robolectric.setupActivity(WebActivity.class)).checkVersion("3", FileMd5.md5(zip), url);
        bridge(Robolectric.setupActivity(WebActivity.class)).checkVersion("v4", FileMd5.md5(zip), url);
        assertNull(ShadowToast.getTextOfLatestToast());
        bridge(Robolectric.setupActivity(WebActivity.class)).checkVersion("4", FileMd5.md5(zip), url + ".missing");
        assertEquals("检测到更新,后台自动更新中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unzipSkipsEntriesThatClimbOutOfTheFolder() throws IOException {
        File dest = new File(cache, "unzip");
        // "../x" would resolve to cache/x, outside dest, so unzip must skip it while still writing
        // in.txt.
        makeZip(zip, "../x", "out", "in.txt", "in");
        AppUtils.unzip(zip, dest.getPath());
        assertTrue(new File(dest, "in.txt").exists());
        assertFalse(new File(cache, "x").exists());
    }

    @Test
    public void md5KeepsLeadingZeros() throws IOException {
        Files.write(zip.toPath(), "bundle-123".getBytes(StandardCharsets.UTF_8));
        // The expected digest starts with two zeros, so the hex text must be padded to 32
        // characters instead of losing them.
        assertEquals("00ac2a690767fc20699bb47a96d7b579", FileMd5.md5(zip));
    }
}
