// The stand-in backend's message endpoints: unread counts, paged lists, read marks and detail of
// the personal messages (list "personalMsgs", one user's each, own isRead "0"/"1") and the platform
// messages (list "platformMsgs", one unit's each; read state per user in "readBy", a list of user
// ids). Data in data.json.
package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class MessageRoutes {
    static final String PERSONAL = "personalMsgs";
    static final String PLATFORM = "platformMsgs";
    static final int DEFAULT_PAGE_SIZE = 10;

    private MessageRoutes() {
    }

    static void install(Backend b) {
        b.route("/app/getPersonalMsgStatus", req -> withUser(b, req, u ->
                Backend.map("flg", "1", "msg", "获取成功", "unread", unreadPersonal(b, u))));
        b.route("/app/getPlatformMsgStatus", req -> withUser(b, req, u ->
                Backend.map("flg", "1", "msg", "获取成功", "unread", unreadPlatform(b, u))));
        b.route("/app/getPersonalMes", req -> withUser(b, req, u -> page(req, personal(b, u), m -> row(m, isRead(m)))));
        b.route("/app/getPlatformMes", req -> withUser(b, req, u -> page(req, platform(b, u), m -> row(m, readBy(m, u)))));
        b.route("/app/isReadPersonal", req -> withUser(b, req, u -> {
            Map<String, Object> m = ownPersonal(b, u, Backend.str(req, "msgId"));
            if (m == null) return fail("消息不存在");
            m.put("isRead", "1");
            return Backend.map("flg", "1", "msg", "已读");
        }));
        b.route("/app/isReadPlatform", req -> withUser(b, req, u -> {
            Map<String, Object> m = ownPlatform(b, u, Backend.str(req, "msgId"));
            if (m == null) return fail("消息不存在");
            markRead(m, u);
            return Backend.map("flg", "1", "msg", "已读");
        }));
        b.route("/app/allReadPersonal", req -> withUser(b, req, u -> {
            int n = 0;
            for (Map<String, Object> m : personal(b, u)) {
                if (!isRead(m)) {
                    m.put("isRead", "1");
                    n++;
                }
            }
            return Backend.map("flg", "1", "msg", "全部已读", "count", n);
        }));
        b.route("/app/allReadPlatform", req -> withUser(b, req, u -> {
            int n = 0;
            for (Map<String, Object> m : platform(b, u)) {
                if (!readBy(m, u)) {
                    markRead(m, u);
                    n++;
                }
            }
            return Backend.map("flg", "1", "msg", "全部已读", "count", n);
        }));
        // showing a message in full counts as reading it
        b.route("/app/getPersonalMsg", req -> withUser(b, req, u -> {
            Map<String, Object> m = ownPersonal(b, u, Backend.str(req, "msgId"));
            if (m == null) return fail("消息不存在");
            m.put("isRead", "1");
            return Backend.map("flg", "1", "msg", "获取成功", "biz_response", row(m, true));
        }));
        b.route("/app/getPlatformMsg", req -> withUser(b, req, u -> {
            Map<String, Object> m = ownPlatform(b, u, Backend.str(req, "msgId"));
            if (m == null) return fail("消息不存在");
            markRead(m, u);
            return Backend.map("flg", "1", "msg", "获取成功", "biz_response", row(m, true));
        }));
    }

    // ---- counts (also for other endpoints, e.g. the home page's message number) ----

    /** The user's unread personal messages. */
    static int unreadPersonal(Backend b, Map<String, Object> u) {
        int n = 0;
        for (Map<String, Object> m : personal(b, u)) if (!isRead(m)) n++;
        return n;
    }

    /** The platform messages of the user's unit that this user has not read. */
    static int unreadPlatform(Backend b, Map<String, Object> u) {
        int n = 0;
        for (Map<String, Object> m : platform(b, u)) if (!readBy(m, u)) n++;
        return n;
    }

    // ---- the store ----

    /** The user's personal messages, newest first. */
    static List<Map<String, Object>> personal(Backend b, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : b.list(PERSONAL)) {
            if (Backend.str(m, "userId").equals(Backend.str(u, "userid"))) out.add(m);
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    /** The platform messages of the user's unit, newest first. */
    static List<Map<String, Object>> platform(Backend b, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : b.list(PLATFORM)) {
            if (Backend.str(m, "schoolid").equals(Backend.str(u, "schoolid"))) out.add(m);
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    private static final Comparator<Map<String, Object>> NEWEST_FIRST =
            Comparator.comparing((Map<String, Object> m) -> Backend.str(m, "createTime")).reversed()
                    .thenComparing(Comparator.comparingLong((Map<String, Object> m) -> id(m)).reversed());

    private static long id(Map<String, Object> m) {
        try {
            return Long.parseLong(Backend.str(m, "id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> ownPersonal(Backend b, Map<String, Object> u, String msgId) {
        for (Map<String, Object> m : personal(b, u)) if (Backend.str(m, "id").equals(msgId)) return m;
        return null;
    }

    private static Map<String, Object> ownPlatform(Backend b, Map<String, Object> u, String msgId) {
        for (Map<String, Object> m : platform(b, u)) if (Backend.str(m, "id").equals(msgId)) return m;
        return null;
    }

    static boolean isRead(Map<String, Object> m) {
        return "1".equals(Backend.str(m, "isRead"));
    }

    /** A platform message is read by a user once the user's id is in its "readBy" list. */
    @SuppressWarnings("unchecked")
    static boolean readBy(Map<String, Object> m, Map<String, Object> u) {
        Object l = m.get("readBy");
        return l instanceof List && ((List<Object>) l).contains(Backend.str(u, "userid"));
    }

    @SuppressWarnings("unchecked")
    private static void markRead(Map<String, Object> m, Map<String, Object> u) {
        Object l = m.get("readBy");
        if (!(l instanceof List)) {
            l = new ArrayList<>();
            m.put("readBy", l);
        }
        if (!((List<Object>) l).contains(Backend.str(u, "userid"))) ((List<Object>) l).add(Backend.str(u, "userid"));
    }

    /** A message as the app gets it, with the reader's own read state. */
    private static Map<String, Object> row(Map<String, Object> m, boolean read) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"id", "title", "content", "createTime", "pushedProjectSource"}) {
            r.put(k, m.containsKey(k) ? m.get(k) : "");
        }
        r.put("isRead", read ? "1" : "0");
        Object extras = m.get("extras");
        r.put("extras", extras instanceof Map ? new LinkedHashMap<>((Map<?, ?>) extras) : new LinkedHashMap<>());
        return r;
    }

    /** One page (1-based, "page", size "pageSize", 10 when absent) of the list; empty past the end. */
    private static Object page(Map<String, Object> req, List<Map<String, Object>> all,
                               Function<Map<String, Object>, Map<String, Object>> toRow) {
        int page = number(Backend.str(req, "page"), 1);
        int size = number(Backend.str(req, "pageSize"), DEFAULT_PAGE_SIZE);
        if (page < 1) return fail("页码不正确");
        if (size < 1 || size > 100) return fail("每页条数不正确");
        List<Object> rows = new ArrayList<>();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(all.size(), from + size); i++) rows.add(toRow.apply(all.get((int) i)));
        return Backend.map("flg", "1", "msg", "获取成功", "biz_response", rows, "total", all.size(), "page", page);
    }

    private static int number(String s, int absent) {
        if (s.isEmpty()) return absent;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- checks ----

    /** Runs body for the user the request names, once its token (if the user has one) matches. */
    private static Object withUser(Backend b, Map<String, Object> req,
                                   Function<Map<String, Object>, Object> body) {
        Map<String, Object> u;
        try {
            u = b.user(req);
        } catch (IllegalArgumentException e) {
            return fail("用户不存在");
        }
        String token = Backend.str(u, "token");
        if (!token.isEmpty() && !token.equals(Backend.str(req, "token"))) return fail("登录已失效，请重新登录");
        return body.apply(u);
    }

    private static Map<String, Object> fail(String msg) {
        return Backend.map("flg", "0", "msg", msg);
    }
}
