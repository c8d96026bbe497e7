/*
 * Stand-in for the update server. /index/upgrade answers a package's update from what a test puts in the
 * state: "update.apk.<package>" the new APK (byte[]), "update.patch.<package>" a bsdiff patch from the
 * installed APK to it (byte[], optional), "update.md5.<package>" an md5 to announce instead of the new APK's.
 * No new APK, or an installed APK whose md5 is already the new one's: an empty list (no update). The
 * files are served under /update/files/ (with Range).
 */
package standin.server;

import java.security.MessageDigest;
import java.util.Arrays;

final class UpdateEndpoints {
    private UpdateEndpoints() {
    }

    static void register(StandInServer s) {
        s.on("/index/upgrade", r -> upgrade(s, r));
    }

    private static StandInServer.Response upgrade(StandInServer s, StandInServer.Request r) throws Exception {
        String pkg = r.param("package");
        byte[] apk = (byte[]) s.state.get("update.apk." + pkg);
        StringBuilder list = new StringBuilder();
        if (apk != null && !md5(apk).equalsIgnoreCase(String.valueOf(r.param("md5")))) {
            String md5 = (String) s.state.getOrDefault("update.md5." + pkg, md5(apk));
            list.append("{\"package\":\"").append(pkg).append("\",\"name\":\"").append(pkg)
                    .append("\",\"version_name\":\"").append(Integer.parseInt(r.param("version")) + 1)
                    .append("\",\"url\":\"").append(serve(s, pkg + ".apk", apk)).append("\",\"size\":").append(apk.length)
                    .append(",\"md5\":\"").append(md5).append("\",\"auto_install\":1,\"download_type\":1");
            byte[] patch = (byte[]) s.state.get("update.patch." + pkg);
            if (patch != null) {
                list.append(",\"patch_url\":\"").append(serve(s, pkg + ".patch", patch))
                        .append("\",\"patch_size\":").append(patch.length);
            }
            list.append('}');
        }
        return StandInServer.Response.json("{\"errno\":0,\"data\":{\"config\":{\"keepLive\":0},\"list\":[" + list + "]}}");
    }

    /** Serves data at /update/files/name and returns its URL. */
    private static String serve(StandInServer s, String name, byte[] data) {
        String path = "/update/files/" + name;
        s.on(path, r -> {
            String range = r.headers.get("range");
            if (range == null || !range.startsWith("bytes=")) {
                return StandInServer.Response.bytes(data);
            }
            // Only the start of a Range header is read: the rest of the file comes back as 206
            // with no Content-Range header, whereas HTTP answers just the asked span and names it
            // in Content-Range.
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            return new StandInServer.Response(206, "application/octet-stream", Arrays.copyOfRange(data, from, data.length));
        });
        return s.baseUrl() + path;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
