package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The operate SDK's downloads on the stand-in server: the APK of the version check-upgrade offers
 * (a plain package made here, the same bytes for the same version), a patch from the installed APK
 * to it, made with Debian's xdelta3, and the game box app's package (a plain one). check-upgrade
 * gives the first two's URLs, MD5s and sizes; the game config gives the game box's URL.
 * A patch is offered when a test (or the start's -Dstandin.installedApk) names the installed APK and
 * the client's md5File is its MD5. A test may make the upgrade compelled or the downloads damaged.
 */
public final class UpgradeRoutes {
    public static final String DOWNLOAD = "/download/";
    public static final String HOST = "https://m.sdk-api.example";
    /** The game box app's package (the game config's gamestore_apk_download_url). */
    public static final String GAME_BOX = "gamecenter.apk";

    /** The APK the client runs was installed from (null: no patch is offered). */
    public static String installedApk;
    /** is_compel of the offered version. */
    public static boolean compel;
    /** Whether downloads arrive with one byte changed, so that their MD5 does not match. */
    public static boolean damaged;

    /** version ":" installed APK's MD5 -> patch. */
    private static final Map<String, byte[]> patches = new ConcurrentHashMap<>();

    private UpgradeRoutes() {
    }

    /** The start's -Dstandin.upgrade=VERSION offers that version (auto check on), as a test may. */
    static void reset() {
        installedApk = System.getProperty("standin.installedApk");
        compel = false;
        damaged = false;
        String version = System.getProperty("standin.upgrade");
        if (version != null) {
            OperateRoutes.autoUpdate = 1;
            OperateRoutes.upgradeVersion = Integer.parseInt(version);
        }
    }

    static void register() {
        reset();
        StandinServer.route(DOWNLOAD, UpgradeRoutes::download);
    }

    /** check-upgrade's download fields for version, and a patch when clientMd5 is the installed APK's. */
    static void describe(JSONObject result, int version, String clientMd5) throws JSONException {
        byte[] apk = apk(version);
        result.put("is_compel", compel ? "1" : "0")
                .put("md5_file", md5(apk))
                .put("size_byte", apk.length)
                .put("size", size(apk.length));
        byte[] patch = patch(version, clientMd5);
        if (patch != null) {
            result.put("patch", HOST + DOWNLOAD + "game-" + version + ".apk.patch?from=" + clientMd5)
                    .put("patchMd5", md5(patch))
                    .put("patchSizeByte", patch.length)
                    .put("patchSize", size(patch.length));
        }
    }

    /** /download/game-VERSION.apk, game-VERSION.apk.patch?from=MD5 of the installed APK, or gamecenter.apk. */
    private static StandinServer.Answer download(StandinServer.Request request) {
        String name = request.path.substring(DOWNLOAD.length());
        byte[] body = null;
        try {
            if (name.equals(GAME_BOX)) {
                body = pack("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nPackage: com.m4399.gamecenter\n");
            } else if (name.matches("game-\\d+\\.apk")) {
                body = apk(Integer.parseInt(name.replaceAll("\\D", "")));
            } else if (name.matches("game-\\d+\\.apk\\.patch")) {
                body = patch(Integer.parseInt(name.replaceAll("\\D", "")), request.param("from"));
            }
        } catch (NumberFormatException ignored) {
        }
        if (body == null) {
            return new StandinServer.Answer(404, "text/plain", ("no file: " + name).getBytes(StandardCharsets.UTF_8));
        }
        if (damaged) {
            body = body.clone();
            body[body.length / 2] ^= 1;
        }
        return new StandinServer.Answer(200, "application/vnd.android.package-archive", body);
    }

    /** The new version's package: its manifest's version and a payload. */
    static byte[] apk(int version) {
        return pack("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nVersion-Code: " + version + "\n",
                "assets/version.txt", "1." + version + "\n");
    }

    /** A package of the given entries (name, text, ...), with fixed entry times: the same bytes each time. */
    private static byte[] pack(String... entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                ZipEntry e = new ZipEntry(entries[i]);
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** xdelta3's patch from the installed APK to version's, when clientMd5 is the installed APK's MD5. */
    private static byte[] patch(int version, String clientMd5) {
        if (installedApk == null || !new File(installedApk).isFile()) {
            return null;
        }
        try {
            byte[] installed = Files.readAllBytes(new File(installedApk).toPath());
            if (!md5(installed).equals(clientMd5)) {
                return null;
            }
            String key = version + ":" + clientMd5;
            if (!patches.containsKey(key)) {
                File dir = Files.createTempDirectory("standin-patch").toFile();
                File target = new File(dir, "new.apk");
                File patch = new File(dir, "new.apk.patch");
                Files.write(target.toPath(), apk(version));
                Process xdelta3 = new ProcessBuilder("xdelta3", "-e", "-f", "-s", installedApk,
                        target.getPath(), patch.getPath()).inheritIO().start();
                if (xdelta3.waitFor() != 0) {
                    throw new IllegalStateException("xdelta3 failed: " + xdelta3.exitValue());
                }
                patches.put(key, Files.readAllBytes(patch.toPath()));
                target.delete();
                patch.delete();
                dir.delete();
            }
            return patches.get(key);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String size(long bytes) {
        return String.format("%.1fM", bytes / (1024f * 1024f));
    }
}
