// Replacement for the app's REST server (test scope only): publishing carports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubserver.StubServer.SVC;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;

/** Publishing an owner's parking space as a carport for sale, by the day (publishType 0) or by the hour (1). */
class PublishRoutes {

    static void register(StubServer s) {
        s.on(SVC + "/carportInfo/publish", r -> {
            JsonObject entry = s.find("whiteList", "id", r.get("id"));
            if (entry == null || !entry.get("userId").getAsString().equals(r.get("userId"))
                    || !"0".equals(entry.get("state").getAsString())) {
                return fail("车位不存在");
            }
            if (!"0".equals(entry.get("isExp").getAsString())) {
                return fail("不能重复发布");
            }
            boolean hourly = "1".equals(r.get("publishType"));
            String openTime = r.get("openTime");
            String effTime = hourly ? r.get("effTime") : r.get("effTime") + " 23:59:59";
            if (effTime.compareTo(now()) <= 0 || effTime.compareTo(entry.get("endTime").getAsString()) > 0
                    || hourly && effTime.compareTo(openTime) <= 0) {
                return fail("分享时间不正确");
            }
            if (fen(r.get("price")) <= 0 || hourly && fen(r.get("maxAmount")) < fen(r.get("minutePrice"))) {
                return fail("价格不正确");
            }
            JsonObject sys = s.find("parkSystems", "parkCode", entry.get("parkCode").getAsString());
            JsonObject user = s.find("users", "id", r.get("userId"));
            JsonObject c = new JsonObject();
            c.addProperty("userId", Long.parseLong(r.get("userId")));
            c.addProperty("userName", r.get("contacter"));
            for (String k : new String[]{"title", "name", "code", "parkCode", "publishType", "model", "price",
                    "minutePrice", "maxAmount", "city", "area", "addr", "phone", "des", "mapLat", "mapLng"}) {
                c.addProperty(k, r.get(k) == null ? "" : r.get(k));
            }
            c.addProperty("state", "0");
            c.addProperty("parkSysAddr", sys.get("addr").getAsString());
            c.addProperty("openTime", openTime);
            c.addProperty("effTime", effTime);
            c.addProperty("createTime", now());
            c.addProperty("updateTime", now());
            c.addProperty("collectNum", 0);
            c.addProperty("visits", 0);
            JsonArray imgs = new JsonArray();
            for (String url : r.get("fileUrls").split(",")) {
                if (!url.isEmpty()) {
                    imgs.add(url);
                }
            }
            c.addProperty("imgUrl", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
            c.add("imgs", imgs);
            JsonObject owner = new JsonObject();
            owner.add("nickName", user.get("nickName"));
            owner.add("imgUrl", user.get("imgUrl"));
            c.add("userInfo", owner);
            s.insert("carports", c);

            JsonObject where = new JsonObject();
            where.addProperty("type", "101");
            where.add("refId", c.get("id"));
            where.addProperty("mapLat", c.get("mapLat").getAsString());
            where.addProperty("mapLng", c.get("mapLng").getAsString());
            s.insert("locaInfos", where);

            // the space is now shared out until the carport's end
            entry.addProperty("isExp", "1");
            entry.addProperty("expTime", effTime);
            if (!hourly) {
                entry.addProperty("cycle", r.get("model"));
            }
            entry.addProperty("updateTime", now());
            return ok(c);
        });
    }

    private static long fen(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
