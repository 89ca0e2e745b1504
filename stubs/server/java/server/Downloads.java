// Part of the API server stand-in (see ApiServer): the files the app downloads under /downloads/, namely the update
// package of the latest version and the documents of data/xbzc.json.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Downloads {

    /** The maker releases a version: from then on the update check offers it and its package is served. */
    public static void publish(ApiServer s, String ver) {
        s.data.getJSONObject("version").put("ver", ver);
    }

    static String packageName(String ver) {
        return "xbzc_" + ver + ".apk";
    }

    /** The package of a version: a small file of its own (no real APK can be built here), so each version's MD5 differs. */
    static byte[] updatePackage(String ver) {
        return ("xbzc update package " + ver + "\n").getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void handle(ApiServer s, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/downloads/".length());
        String latest = s.data.getJSONObject("version").getString("ver");
        String document = s.data.getJSONObject("documents").getString(name);
        byte[] out = name.equals(packageName(latest)) ? updatePackage(latest)
                : document != null ? document.getBytes(StandardCharsets.UTF_8) : null;
        System.out.println("[download] " + name + " -> " + (out == null ? 404 : out.length + " bytes"));
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (out != null) os.write(out);
        }
    }
}
