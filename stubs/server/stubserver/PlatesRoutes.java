// Replacement for the app's REST server (test scope only): plates and parking records.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.SVC;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

/**
 * Licence plates, the parking records of the plates (a car in a park: "parkRecords", with the fee
 * rules of the parks in "parkFees") and the parking orders priced from them (PayRoutes, kind "parking").
 * A record inside a park has outDate ""; state "1" is unpaid, "3" paid.
 */
class PlatesRoutes {

    static void register(StubServer s) {
        s.on(SVC + "/userPlateInfo/pageList", r -> page(s.filter("plates", "userId", r.get("userId"))));
        s.on(SVC + "/userPlateInfo/add", r -> {
            String plate = r.get("plateNum");
            JsonArray mine = s.filter("plates", "userId", r.get("userId"));
            if (s.find("users", "id", r.get("userId")) == null) {
                return fail("用户不存在");
            } else if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) {
                return fail("车牌号格式不正确");
            } else if (s.find("plates", "plateNum", plate) != null) {
                return fail("该车牌已被绑定");
            } else if (mine.size() >= 3) {
                return fail("每个用户最多绑定三个车牌");
            }
            JsonObject p = new JsonObject();
            p.addProperty("userId", r.getLong("userId"));
            p.addProperty("plateNum", plate);
            p.addProperty("createTime", StubServer.now());
            return ok(s.insert("plates", p));
        });
        s.on(SVC + "/userPlateInfo/del", r -> {
            JsonObject p = s.find("plates", "id", r.get("id"));
            if (p == null) {
                return fail("车牌不存在");
            }
            s.table("plates").remove(p);
            return ok("");
        });
        // my plates, each with the records of its car now inside a park
        s.on(SVC + "/userPlateInfo/carStateList", r -> {
            JsonObject user = s.find("users", "id", r.get("userId"));
            if (user == null) {
                return fail("用户不存在");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.filter("plates", "userId", r.get("userId"))) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.add("userName", user.get("userName"));
                JsonArray states = new JsonArray();
                for (JsonObject rec : records(s, p.get("plateNum").getAsString())) {
                    if (rec.get("outDate").getAsString().isEmpty()) {
                        JsonObject c = new JsonObject();
                        for (String k : new String[]{"id", "plateNum", "parkCode", "parkName", "state", "inDate", "cartype"}) {
                            c.add(k, rec.get(k));
                        }
                        c.addProperty("price", price(s, rec));
                        c.addProperty("spendtime", String.valueOf(minutes(rec) * 60));
                        states.add(c);
                    }
                }
                p.add("carStateModels", states);
                rows.add(p);
            }
            return page(rows);
        });
        // the fee due now for a car of mine inside a park, as a pending parking order
        s.on(SVC + "/payOrderLog/countPrice", r -> {
            JsonObject rec = null;
            for (JsonElement e : s.filter("plates", "userId", r.get("userId"))) {
                if (e.getAsJsonObject().get("plateNum").getAsString().equals(r.get("plateNum"))) {
                    for (JsonObject x : records(s, r.get("plateNum"))) {
                        if (x.get("outDate").getAsString().isEmpty() && x.get("parkCode").getAsString().equals(r.get("parkCode"))) {
                            rec = x;
                        }
                    }
                }
            }
            if (rec == null) {
                return fail("没有该车牌的在场记录");
            } else if ("3".equals(rec.get("state").getAsString())) {
                return fail("本次停车已经支付");
            }
            long total = fee(s, rec);
            JsonObject order = null;
            for (JsonElement e : s.filter("orders", "refId", rec.get("id"))) {
                JsonObject o = e.getAsJsonObject();
                if ("parking".equals(o.get("kind").getAsString()) && o.get("state").getAsInt() == 0) {
                    order = o;
                    order.addProperty("totalPrice", total);
                }
            }
            if (order == null) {
                order = PayRoutes.order(s, "parking", r.getLong("userId"), rec.get("id").getAsLong(), total);
            }
            JsonObject data = new JsonObject();
            data.add("id", order.get("id"));
            data.add("parkCode", rec.get("parkCode"));
            data.add("plateNum", rec.get("plateNum"));
            data.addProperty("totalPrice", total);
            data.add("createTime", order.get("createTime"));
            return ok(data);
        });
        s.onPaid.put("parking", order -> {
            JsonObject rec = s.find("parkRecords", "id", order.get("refId").getAsString());
            rec.addProperty("state", "3");
            rec.add("price", order.get("totalPrice"));
        });
        s.on(SVC + "/carsInOut/pageList", r -> ok(userRecords(s, r.get("userId"))));
        // only the owner of the record's plate (the user of the token) may delete it
        s.on(SVC + "/carsInOut/del", r -> {
            JsonObject rec = s.find("parkRecords", "id", r.get("id"));
            JsonObject user = s.find("users", "token", r.headers.get("token"));
            if (rec == null || user == null) {
                return fail("记录不存在");
            }
            for (JsonElement e : s.filter("plates", "userId", user.get("id"))) {
                if (e.getAsJsonObject().get("plateNum").equals(rec.get("plateNum"))) {
                    rec.addProperty("isDel", r.get("isDel"));
                    return ok("");
                }
            }
            return fail("记录不存在");
        });
    }

    /** The in/out records of the user's plates, newest first; created when the car came in. */
    static JsonArray userRecords(StubServer s, String userId) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.filter("plates", "userId", userId)) {
            all.addAll(records(s, e.getAsJsonObject().get("plateNum").getAsString()));
        }
        all.sort((a, b) -> b.get("inDate").getAsString().compareTo(a.get("inDate").getAsString()));
        JsonArray rows = new JsonArray();
        for (JsonObject rec : all) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "plateNum", "parkName", "inDate", "outDate"}) {
                o.add(k, rec.get(k));
            }
            o.add("createTime", rec.get("inDate"));
            o.addProperty("price", price(s, rec));
            rows.add(o);
        }
        return rows;
    }

    /** The plate's records not deleted. */
    private static List<JsonObject> records(StubServer s, String plateNum) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.filter("parkRecords", "plateNum", plateNum)) {
            if ("0".equals(e.getAsJsonObject().get("isDel").getAsString())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The fee so far of an unpaid car inside, else what the record holds. */
    private static long price(StubServer s, JsonObject rec) {
        boolean due = rec.get("outDate").getAsString().isEmpty() && "1".equals(rec.get("state").getAsString());
        return due ? fee(s, rec) : rec.get("price").getAsLong();
    }

    private static long minutes(JsonObject rec) {
        try {
            long in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rec.get("inDate").getAsString()).getTime();
            return Math.max(0, (System.currentTimeMillis() - in) / 60000);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The park's rule: free for its first minutes, then each started hour, at most dayMax a day. */
    static long fee(StubServer s, JsonObject rec) {
        JsonObject park = s.find("parkFees", "parkCode", rec.get("parkCode").getAsString());
        long m = minutes(rec);
        if (m <= park.get("freeMinutes").getAsLong()) {
            return 0;
        }
        long dayMax = park.get("dayMax").getAsLong();
        return m / 1440 * dayMax + Math.min((m % 1440 + 59) / 60 * park.get("hourPrice").getAsLong(), dayMax);
    }
}
