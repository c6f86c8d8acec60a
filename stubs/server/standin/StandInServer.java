package standin;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the app's version and APK server, which can't be had: Jetty serves one folder over
 * HTTPS on this machine, with byte ranges (206 for a range, 416 for a range past the end), which a
 * test can turn off. Its certificate is the keystore the build makes, which the JVM running the app
 * trusts (javax.net.ssl.trustStore). The APKs it serves are packed by Debian's aapt from a small
 * manifest of the managed package.
 */
public final class StandInServer {
    public static final String PACKAGE = "com.dvex.movp";
    public static final String[] APKS = {"all", "arm64-v8a", "armeabi-v7a", "x86", "x86_64"};
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    private final Server server;
    private volatile boolean acceptRanges = true;

    public StandInServer(File folder, int port) throws Exception {
        System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        server = new Server();
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(System.getProperty("javax.net.ssl.trustStore"));
        ssl.setKeyStorePassword(System.getProperty("javax.net.ssl.trustStorePassword"));
        ServerConnector connector = new ServerConnector(server, ssl);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        ResourceHandler files = new ResourceHandler();
        files.setResourceBase(folder.getAbsolutePath());
        files.setDirectoriesListed(false);
        HandlerWrapper ranges = new HandlerWrapper() {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response)
                    throws IOException, ServletException {
                if (!acceptRanges) base.getHttpFields().remove(HttpHeader.RANGE);
                super.handle(target, base, request, response);
            }
        };
        ranges.setHandler(files);
        server.setHandler(ranges);
        server.start();
    }

    /** With false, a Range request gets the whole file (200), as from a server that ignores ranges. */
    public void acceptRanges(boolean accept) {
        acceptRanges = accept;
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Writes a release into folder: the APK for each architecture (NAME.apk, and NAME.BETA.apk
     * when there is a beta) and version.json, the version answer that names them under baseUrl.
     */
    public static void writeRelease(File folder, String baseUrl, String version, String versionBeta)
            throws IOException, InterruptedException {
        folder.mkdirs();
        File release = writeApk(new File(folder, "release.tmp"), version);
        File beta = versionBeta.isEmpty() ? null : writeApk(new File(folder, "beta.tmp"), versionBeta);
        StringBuilder json = new StringBuilder("{\"version\": \"" + version + "\", \"versionBeta\": \"" + versionBeta + "\"");
        String[] keys = {"apkAll", "apkArm64", "apkArmeabi", "apkX86", "apkX86_64"};
        for (int i = 0; i < APKS.length; i++) {
            Files.copy(release.toPath(), new File(folder, APKS[i] + ".apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (beta != null) {
                Files.copy(beta.toPath(), new File(folder, APKS[i] + ".BETA.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            json.append(", \"").append(keys[i]).append("\": \"").append(baseUrl).append(APKS[i]).append(".apk\"");
        }
        release.delete();
        if (beta != null) beta.delete();
        Files.write(new File(folder, "version.json").toPath(), json.append("}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Packs an APK of the managed package, at that version, from a manifest alone. */
    public static File writeApk(File apk, String versionName) throws IOException, InterruptedException {
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        String code = versionName.replaceAll("[^0-9]", "");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + PACKAGE + "\" android:versionCode=\"" + (code.isEmpty() ? "1" : code) + "\""
                + " android:versionName=\"" + versionName + "\">"
                + "<application android:label=\"Managed App\" /></manifest>").getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                "-F", apk.getPath()).inheritIO().start();
        if (!aapt.waitFor(60, TimeUnit.SECONDS) || aapt.exitValue() != 0) throw new IOException("aapt failed");
        manifest.delete();
        manifest.getParentFile().delete();
        return apk;
    }
}
