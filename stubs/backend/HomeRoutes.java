// The stand-in backend's home-tab endpoints: the unit's menu tiles and banner, the unread message
// count, the app version check, the identities of a person in several units with the switch
// between them, and the push regId per user. Data in data.json: "homeMenus" (tiles, each naming its unit by xxid; xxmkzt "1" = shown; sorted by
// mkpx), "homeBanners" (per unit by xxid; image and page are served here too), "identities"
// (personId → userid: records of one person in several units; each person's records are
// in "users") and "appVersion" (the newest build; edit buildVersion to make the app's
// version older or newer than it).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void install(Backend b) {
        b.route("/app/getMenuList", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            String unit = Backend.str(u, "schoolid");
            List<Map<String, Object>> tiles = new ArrayList<>();
            for (Map<String, Object> m : b.list("homeMenus")) {
                if (unit.equals(Backend.str(m, "xxid")) && !"0".equals(Backend.str(m, "xxmkzt"))) {
                    tiles.add(new LinkedHashMap<>(m));
                }
            }
            tiles.sort((x, y) -> Long.compare(order(x), order(y)));
            return Backend.map("flg", "1", "msg", "获取成功", "menuList", tiles);
        });
        b.route("/app/getBanner", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            String unit = Backend.str(u, "schoolid");
            List<Object> pics = new ArrayList<>();
            for (Map<String, Object> p : b.list("homeBanners")) {
                if (unit.equals(Backend.str(p, "xxid"))) {
                    pics.add(Backend.map("id", p.get("id"), "image", Backend.str(p, "image"),
                            "title", Backend.str(p, "title"), "url", Backend.str(p, "url")));
                }
            }
            return Backend.map("flg", "1", "msg", "获取成功", "biz_response", pics);
        });
        b.route("/app/getAPPMsgNum", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            int personal = unread(b, "personalMsgs", u);
            int platform = unread(b, "platformMsgs", u);
            return Backend.map("flg", "1", "num", personal + platform, "personal", personal, "platform", platform);
        });
        b.route("/app/checkVersion", req -> {
            Map<String, Object> v = b.data.get("appVersion") instanceof Map
                    ? castMap(b.data.get("appVersion")) : null;
            if (v == null) return Backend.map("flg", "0", "msg", "没有版本信息");
            String current = Backend.str(req, "versionName");
            String newest = Backend.str(v, "buildVersion");
            boolean newer = compareVersions(newest, current) > 0;
            return Backend.map("flg", "1", "data", Backend.map(
                    "buildHaveNewVersion", newer,
                    "buildVersion", newest,
                    "buildUpdateDescription", Backend.str(v, "buildUpdateDescription"),
                    "downloadURL", Backend.str(v, "downloadURL"),
                    "currentVersion", current));
        });
        b.route("/app/getIdentity", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> other : identities(b, u)) {
                Map<String, Object> unit = b.find("units", "xxid", Backend.str(other, "schoolid"));
                out.add(Backend.map("schoolName", unit == null ? "" : Backend.str(unit, "xxmc"),
                        "rybh", Backend.str(other, "rybh"), "schoolid", Backend.str(other, "schoolid")));
            }
            return Backend.map("flg", "1", "data", out);
        });
        // The app has put the chosen identity's rybh and schoolid into the request; userId and
        // token are still those of the identity in use.
        b.route("/app/swtichInfo", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            String rybh = Backend.str(req, "rybh");
            String schoolid = Backend.str(req, "schoolid");
            for (Map<String, Object> other : identities(b, u)) {
                if (Backend.str(other, "rybh").equals(rybh) && Backend.str(other, "schoolid").equals(schoolid)) {
                    Map<String, Object> unit = b.find("units", "xxid", schoolid);
                    if (unit != null && "0".equals(Backend.str(unit, "xxzt"))) {
                        return Backend.map("flg", "0", "msg", "该单位已停用",
                                "ryxx", Backend.map("isSuccess", "0", "message", "该单位已停用"));
                    }
                    return Backend.map("flg", "1", "ryxx", b.ryxx(other));
                }
            }
            return Backend.map("flg", "0", "msg", "不是您的身份",
                    "ryxx", Backend.map("isSuccess", "0", "message", "不是您的身份"));
        });
        b.route("/app/updateRegId", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            String regId = Backend.str(req, "regId").trim();
            String type = Backend.str(req, "type").trim();
            if (regId.isEmpty()) {
                u.remove("regId");
                u.remove("pushType");
                return Backend.map("flg", "1", "msg", "已清除");
            }
            if (!type.matches("[1-4]")) return Backend.map("flg", "0", "msg", "未知的推送类型：" + type);
            u.put("regId", regId);
            u.put("pushType", type);
            return Backend.map("flg", "1", "msg", "保存成功");
        });
        installBannerFiles(b);
    }

    private static Map<String, Object> denied() {
        return Backend.map("flg", "0", "msg", "登录已失效，请重新登录");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static long order(Map<String, Object> m) {
        try {
            return Long.parseLong(Backend.str(m, "mkpx"));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /** All user records of the person u is (u first); just u when it has no identity entry. */
    private static List<Map<String, Object>> identities(Backend b, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(u);
        Map<String, Object> me = b.find("identities", "userid", Backend.str(u, "userid"));
        if (me == null) return out;
        String person = Backend.str(me, "personId");
        for (Map<String, Object> id : b.list("identities")) {
            if (!person.equals(Backend.str(id, "personId"))) continue;
            Map<String, Object> other = b.find("users", "userid", Backend.str(id, "userid"));
            if (other != null && !out.contains(other)) out.add(other);
        }
        return out;
    }

    /**
     * Unread messages of the user in a message list (written by the message endpoints): a message
     * addressed to a user (userid / userId / rybh) counts for that user only, one addressed to a
     * unit (schoolid / xxid) for its users, one with neither for everybody. A message with its own
     * isRead is unread until that is "1"; one without (a platform message, read per user) until
     * the user's id is in its readBy list.
     */
    private static int unread(Backend b, String key, Map<String, Object> u) {
        Object raw = b.data.get(key);
        if (!(raw instanceof List)) return 0;
        int n = 0;
        for (Object o : (List<?>) raw) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> m = castMap(o);
            if (!addressedTo(m, u)) continue;
            if (m.containsKey("isRead")) {
                String r = Backend.str(m, "isRead");
                if (!r.equals("1") && !r.equals("true")) n++;
            } else {
                Object readBy = m.get("readBy");
                if (!(readBy instanceof Collection) || !((Collection<?>) readBy).contains(Backend.str(u, "userid"))) n++;
            }
        }
        return n;
    }

    private static boolean addressedTo(Map<String, Object> m, Map<String, Object> u) {
        for (String k : new String[]{"userid", "userId"}) {
            if (m.containsKey(k)) return Backend.str(m, k).equals(Backend.str(u, "userid"));
        }
        if (m.containsKey("rybh")) return Backend.str(m, "rybh").equals(Backend.str(u, "rybh"));
        for (String k : new String[]{"schoolid", "xxid"}) {
            if (m.containsKey(k)) return Backend.str(m, k).equals(Backend.str(u, "schoolid"));
        }
        return true;
    }

    /** Compares dotted version names number by number ("1.10" > "1.9"); a blank one is 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().isEmpty() ? new String[0] : a.trim().split("[^0-9]+");
        String[] y = b.trim().isEmpty() ? new String[0] : b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    /**
     * Serves each banner's picture (a PNG in its colour) and page (an HTML page with its title and
     * text) at the paths its image and url name.
     */
    private static void installBannerFiles(Backend b) {
        for (Map<String, Object> p : b.list("homeBanners")) {
            String imagePath = path(Backend.str(p, "image"));
            if (imagePath != null) {
                String color = Backend.str(p, "color");
                b.routeRaw(imagePath, body -> new Backend.Raw("image/png", png(color)));
            }
            String pagePath = path(Backend.str(p, "url"));
            if (pagePath != null) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(Backend.str(p, "title"))
                        + "</title></head><body><h2>" + escape(Backend.str(p, "title")) + "</h2><p>"
                        + escape(Backend.str(p, "text")) + "</p></body></html>";
                b.routeRaw(pagePath, body -> new Backend.Raw("text/html; charset=utf-8",
                        html.getBytes(StandardCharsets.UTF_8)));
            }
        }
    }

    /** The path of an address on this server (http://127.0.0.1…/x → /x), else null. */
    private static String path(String url) {
        if (url.isEmpty()) return null;
        try {
            URI uri = URI.create(url);
            String host = uri.getHost();
            if (host != null && !host.equals("127.0.0.1") && !host.equals("localhost")) return null;
            String path = uri.getPath();
            return path == null || path.isEmpty() || path.startsWith("/app/") ? null : path;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A 64x32 PNG of one colour ("#RRGGBB"), written by hand (no AWT needed). */
    static byte[] png(String color) {
        int rgb;
        try {
            rgb = Integer.decode(color.isEmpty() ? "#1E6FD9" : color) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            rgb = 0x1E6FD9;
        }
        int w = 64, h = 32;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
