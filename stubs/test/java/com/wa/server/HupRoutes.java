/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * WA server stand-in routes of the hot update (test scope): one published patch, a zip built at
 * start, offered to clients whose saved patch version is older and served with its MD5.
 */
public final class HupRoutes {

    public static final int PATCH_ID = 7;
    public static final int PATCH_VERSION = 3;
    private static final String DOWNLOAD_PATH = "/v1/game/patch/download/" + PATCH_ID + "_" + PATCH_VERSION + ".zip";

    private HupRoutes() {
    }

    /** The published patch's bytes. */
    public static byte[] patch() {
        return WAServer.FILES.get(DOWNLOAD_PATH);
    }

    static void register() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("src/patch.js"));
                zip.write(("cc.log('patch " + PATCH_ID + " v" + PATCH_VERSION + "');\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            WAServer.FILES.put(DOWNLOAD_PATH, bytes.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        WAServer.route("/v1/game/patch/check_update.do", params -> {
            int clientVersion = Integer.parseInt(params.getOrDefault("patchVersion", "0"));
            JSONObject answer = new JSONObject().put("hasUpdate", clientVersion < PATCH_VERSION);
            if (clientVersion < PATCH_VERSION) {
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(patch())) md5.append(String.format("%02x", b));
                answer.put("forceUpdate", false)
                        .put("md5", md5.toString())
                        .put("patchId", PATCH_ID)
                        .put("patchVersion", PATCH_VERSION)
                        .put("moduleId", "main")
                        .put("downloadUrl", WAServer.baseUrl() + DOWNLOAD_PATH);
            }
            return WAServer.ok(answer);
        });
    }
}
