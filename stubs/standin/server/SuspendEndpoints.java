/*
 * Stand-in for the float icon's and the help servers: the float icon's info and menu, the forum
 * URL, the certificate update, the FAQ and the images they name. The answers come from the state a
 * test or the example puts in.
 *
 * State keys: suspend.floatinfo (JSONObject {icon_url, items[]}), suspend.menu (JSONArray of menu
 * items {type, title, pkg_name, icon_url, url, params, package_name, activity_name}; default: the
 * wallet and the board), suspend.bbs (String), suspend.cert (JSONObject {version, certificate{}};
 * certificates are sent only to a client whose version differs), suspend.faq (JSONArray of
 * {question, answer}), suspend.image (byte[] served for every /float/ image; default: a solid PNG).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

final class SuspendEndpoints {

    private SuspendEndpoints() {
    }

    static void register(StandInServer s) {
        s.on("/popup/floatinfo", r -> keyed(r, new JSONObject().put("errno", 0).put("data",
                s.state.getOrDefault("suspend.floatinfo", new JSONObject()
                        .put("icon_url", "https://img.gamecenter.example/float/icon.png").put("items", new JSONArray())))));
        s.on("/popup/floatmenu", r -> keyed(r, new JSONObject().put("errno", 0).put("data",
                new JSONObject().put("menu", s.state.getOrDefault("suspend.menu", new JSONArray()
                        .put(new JSONObject().put("type", "float_wallet").put("title", "钱包"))
                        .put(new JSONObject().put("type", "float_board").put("title", "公告")))))));
        s.on("/popup/bbs", r -> keyed(r, new JSONObject().put("errno", 0).put("data", new JSONObject()
                .put("bbs", s.state.getOrDefault("suspend.bbs", "https://bbs.gamecenter.example/forum.html")))));
        s.on("/system/updatecertificate", r -> {
            CommonEndpoints.Keyed request = CommonEndpoints.readKeyed(r);
            JSONObject cert = (JSONObject) s.state.getOrDefault("suspend.cert", new JSONObject().put("version", ""));
            JSONObject result = new JSONObject().put("version", cert.optString("version"));
            if (!cert.optString("version").equals(request.params.get("version"))) {
                result.put("certificate", cert.optJSONObject("certificate"));
            }
            return CommonEndpoints.answerKeyed(new JSONObject().put("errno", 0).put("ip", "127.0.0.1")
                    .put("data", new JSONObject().put("result", result)).toString(), request.key);
        });
        s.on("/feedback/faq.json", r -> StandInServer.Response.json(new JSONObject().put("errno", 0)
                .put("data", s.state.getOrDefault("suspend.faq", new JSONArray())).toString()));
        s.on("/float/icon.png", r -> new StandInServer.Response(200, "image/png",
                (byte[]) s.state.getOrDefault("suspend.image", solidPng(new Color(0x2E, 0x9E, 0x48)))));
    }

    private static StandInServer.Response keyed(StandInServer.Request r, JSONObject answer) throws Exception {
        return CommonEndpoints.answerKeyed(answer.toString(), CommonEndpoints.readKeyed(r).key);
    }

    private static byte[] solidPng(Color color) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
