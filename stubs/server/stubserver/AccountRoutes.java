package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static stubserver.StubServer.ITR;
import static stubserver.StubServer.SVC;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

/** Users, the app version, adverts, wallets and coupons of the replacement server. */
public class AccountRoutes {

    static void register(StubServer s) {
        s.on(SVC + "/userInfo/login", r -> {
            JsonObject u = s.find("users", "phone", r.get("phone"));
            if (u == null || !u.get("loginPwd").getAsString().equals(r.get("loginPwd"))) {
                return fail("用户名或密码错误");
            }
            return ok(session(u));
        });
        s.on(SVC + "/appVersionInfo/pageList", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.filter("versions", "type", r.get("type"))) {
                if (e.getAsJsonObject().get("isActivate").getAsString().equals(r.get("isActivate"))) {
                    JsonObject v = e.getAsJsonObject().deepCopy();
                    // a path on this server becomes a full url, as the app downloads it as given
                    if (v.get("downloadUrl").getAsString().startsWith("/")) {
                        v.addProperty("downloadUrl", "http://" + r.headers.get("host") + v.get("downloadUrl").getAsString());
                    }
                    rows.add(v);
                }
            }
            return page(rows);
        });
        s.on(SVC + "/advertImage/pageList", r -> page(s.table("adverts")));
        s.on(SVC + "/walletInfo/get", r -> {
            JsonObject w = wallet(s, r.getLong("userId"));
            return ok(w);
        });
        s.on(ITR + "/userCouponRestful/couponByUserId", r -> ok(s.filter("coupons", "userId", r.get("userId"))));
    }

    /** The user as the app stores it: its id as "id" and no other key containing "id". */
    public static JsonObject session(JsonObject u) {
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "phone", "nickName", "imgUrl", "token", "isAuth", "userName"}) {
            o.add(k, u.get(k));
        }
        return o;
    }

    static JsonObject wallet(StubServer s, long userId) {
        JsonObject w = s.find("wallets", "userId", userId);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("userId", userId);
            w.addProperty("total", 0);
            s.insert("wallets", w);
        }
        return w;
    }
}
