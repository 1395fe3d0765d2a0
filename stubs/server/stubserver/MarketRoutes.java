// Replacement for the app's REST server (test scope only): the carport market.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.SVC;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

/**
 * The carport market of the replacement server: carports for sale by the day (publishType "0") or
 * by the hour ("1", both published through PublishRoutes), collections, purchases (orders paid
 * through PayRoutes) and buy logs.
 * Carport state: "0" for sale, "1" sold. Collection state: "1" active, "0" cancelled.
 * Buy-log state: "1" sharing by the day, "6" in use by the hour.
 */
class MarketRoutes {

    static void register(StubServer s) {
        s.on(SVC + "/carportInfo/pageList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.table("carports")) {
                JsonObject c = e.getAsJsonObject();
                if (matches(c, r, "id", "state", "publishType", "userId")
                        && (r.get("fId") == null || c.get("id").getAsLong() < r.getLong("fId"))) {
                    rows.add(c);
                }
            }
            Comparator<JsonObject> byId = Comparator.comparingLong(c -> c.get("id").getAsLong());
            String order = String.valueOf(r.get("pagerOrder"));
            rows.sort(order.contains("create_time") ? Comparator.<JsonObject, String>comparing(c -> str(c, "createTime")).thenComparing(byId).reversed() : byId.reversed());
            int size = r.get("pageSize") == null ? 10 : Integer.parseInt(r.get("pageSize"));
            int from = r.get("pageNum") == null ? 0 : (Integer.parseInt(r.get("pageNum")) - 1) * size;
            JsonArray out = new JsonArray();
            for (JsonObject c : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
                if (r.get("id") != null) {
                    add(c, "visits", 1);
                }
                JsonObject o = carport(s, c);
                JsonObject log = lastBuy(s, c);
                if ("true".equals(r.get("showBuyer")) && log != null) {
                    o.add("buyer", user(s, log.get("userId")));
                    o.add("buyLog", buyLog(s, log));
                }
                out.add(o);
            }
            return page(out);
        });
        s.on(SVC + "/carportInfo/get", r -> {
            JsonObject c = s.find("carports", "id", r.get("id"));
            return c == null ? fail("车位不存在") : ok(carport(s, c));
        });
        s.on(SVC + "/carportInfo/buy", r -> {
            JsonObject u = s.find("users", "id", r.get("userId"));
            JsonObject c = s.find("carports", "id", r.get("carportId"));
            if (u == null || !str(u, "token").equals(r.headers.get("token"))) {
                return fail("请重新登录");
            }
            if (c == null || !"0".equals(str(c, "state"))) {
                return fail("该车位已被分享");
            }
            if (str(c, "userId").equals(r.get("userId"))) {
                return fail("无法购买自己发布的车位");
            }
            if (!str(c, "publishType").equals(r.get("publishType"))) {
                return fail("车位类型不符");
            }
            long total;
            if ("1".equals(r.get("publishType"))) {
                long hours = (millis(str(c, "effTime")) - millis(str(c, "openTime")) + 3599999) / 3600000;
                total = Math.min(Long.parseLong(str(c, "maxAmount")), hours * Long.parseLong(str(c, "minutePrice")));
            } else {
                long days = Long.parseLong(r.get("time"));
                if (days <= 0) {
                    return fail("可用天数为0");
                }
                total = Long.parseLong(str(c, "price")) * days;
            }
            JsonObject o = PayRoutes.order(s, "carport", u.get("id").getAsLong(), c.get("id").getAsLong(), total);
            for (String k : new String[]{"plateNum", "publishType", "time", "remark"}) {
                o.addProperty(k, r.get(k));
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", o.get("id").getAsString());
            data.addProperty("totalPrice", String.valueOf(total));
            return ok(data);
        });
        s.onPaid.put("carport", order -> {
            JsonObject c = s.find("carports", "id", order.get("refId").getAsString());
            c.addProperty("state", "1");
            c.addProperty("updateTime", now());
            JsonObject log = new JsonObject();
            log.add("carportId", c.get("id"));
            log.add("userId", order.get("userId"));
            log.add("orderId", order.get("id"));
            log.add("plateNum", order.get("plateNum"));
            log.add("publishType", c.get("publishType"));
            log.add("totalPrice", order.get("totalPrice"));
            log.addProperty("state", "1".equals(str(c, "publishType")) ? "6" : "1");
            log.addProperty("createTime", now());
            log.add("endTime", c.get("effTime"));
            s.insert("carportBuyLogs", log);
        });
        s.on(SVC + "/carportCollect/isCollect", r -> ok(collect(s, r.get("userId"), r.get("carportId"), true) == null ? "0" : "1"));
        s.on(SVC + "/carportCollect/add", r -> {
            JsonObject c = s.find("carports", "id", r.get("carportId"));
            JsonObject u = s.find("users", "id", r.get("userId"));
            if (c == null || u == null || str(c, "userId").equals(r.get("userId"))) {
                return fail("无法收藏该车位");
            }
            if (collect(s, r.get("userId"), r.get("carportId"), true) != null) {
                return fail("已收藏");
            }
            JsonObject k = collect(s, r.get("userId"), r.get("carportId"), false);
            if (k == null) {
                k = new JsonObject();
                k.add("carportId", c.get("id"));
                k.add("userId", u.get("id"));
                k.add("userName", u.get("nickName"));
                k.add("publishType", c.get("publishType"));
                k.addProperty("createTime", now());
                s.insert("carportCollects", k);
            }
            k.addProperty("state", "1");
            k.addProperty("updateTime", now());
            add(c, "collectNum", 1);
            return ok(k);
        });
        s.on(SVC + "/carportCollect/cancel", r -> {
            JsonObject k = collect(s, r.get("userId"), r.get("carportId"), true);
            if (k == null) {
                return fail("未收藏该车位");
            }
            k.addProperty("state", "0");
            k.addProperty("updateTime", now());
            JsonObject c = s.find("carports", "id", r.get("carportId"));
            add(c, "collectNum", -1);
            return ok(k);
        });
        s.on(SVC + "/carportCollect/pageList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.filter("carportCollects", "userId", r.get("userId"))) {
                JsonObject k = e.getAsJsonObject();
                JsonObject c = s.find("carports", "id", k.get("carportId").getAsString());
                if (matches(k, r, "state") && matches(c, r, "publishType")) {
                    JsonObject o = k.deepCopy();
                    o.add("carportInfo", carport(s, c));
                    o.add("seller", user(s, c.get("userId")));
                    out.add(o);
                }
            }
            return page(reversed(out));
        });
        s.on(SVC + "/carportBuyLog/pageList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.filter("carportBuyLogs", "userId", r.get("userId"))) {
                if (matches(e.getAsJsonObject(), r, "publishType")) {
                    out.add(buyLog(s, e.getAsJsonObject()));
                }
            }
            return page(reversed(out));
        });
        // whether the car park system of this code is known (and so reachable)
        s.on(SVC + "/parkSysInfo/check", r -> ok(s.find("parkSystems", "parkCode", r.get("parkCode")) == null ? "0" : "1"));
    }

    /** The carport as the app reads it: with its images and its owner. */
    private static JsonObject carport(StubServer s, JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject owner = s.find("users", "id", str(c, "userId"));
        JsonObject info = new JsonObject();
        info.add("nickName", owner.get("nickName"));
        info.add("imgUrl", owner.get("imgUrl"));
        o.add("userInfo", info);
        if (!o.has("userName")) {
            o.add("userName", owner.get("nickName"));
        }
        if (!o.has("imgs")) {
            JsonArray imgs = new JsonArray();
            imgs.add(o.get("imgUrl"));
            o.add("imgs", imgs);
        }
        return o;
    }

    private static JsonObject buyLog(StubServer s, JsonObject log) {
        JsonObject o = log.deepCopy();
        JsonObject c = s.find("carports", "id", log.get("carportId").getAsString());
        o.add("carportInfo", carport(s, c));
        o.add("seller", user(s, c.get("userId")));
        return o;
    }

    private static JsonObject lastBuy(StubServer s, JsonObject c) {
        JsonArray logs = s.filter("carportBuyLogs", "carportId", c.get("id").getAsString());
        return "0".equals(str(c, "state")) || logs.size() == 0 ? null : logs.get(logs.size() - 1).getAsJsonObject();
    }

    private static JsonObject user(StubServer s, JsonElement id) {
        JsonObject u = s.find("users", "id", id.getAsString());
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "nickName", "phone"}) {
            o.add(k, u.get(k));
        }
        return o;
    }

    /** The user's collection of the carport, the active one or any. */
    private static JsonObject collect(StubServer s, String userId, String carportId, boolean active) {
        for (JsonElement e : s.filter("carportCollects", "userId", userId)) {
            JsonObject k = e.getAsJsonObject();
            if (str(k, "carportId").equals(carportId) && (!active || "1".equals(str(k, "state")))) {
                return k;
            }
        }
        return null;
    }

    /** Whether the row has the value of each of these request parameters that is given. */
    private static boolean matches(JsonObject row, StubServer.Req r, String... keys) {
        for (String k : keys) {
            if (r.get(k) != null && !str(row, k).equals(r.get(k))) {
                return false;
            }
        }
        return true;
    }

    private static JsonArray reversed(JsonArray a) {
        JsonArray out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) {
            out.add(a.get(i));
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void add(JsonObject o, String key, int d) {
        o.addProperty(key, (o.has(key) ? o.get(key).getAsInt() : 0) + d);
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time);
        }
    }
}
