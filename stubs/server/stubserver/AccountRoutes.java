// Replacement for the app's REST server (test scope only): users, version, adverts, wallets, coupons.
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
        registerAccount(s);
    }

    /** Registering, SMS codes, passwords, the profile's edits, avatar upload and first plate. */
    static void registerAccount(StubServer s) {
        s.on(SVC + "/userInfo/isPhone", r -> s.find("users", "phone", r.get("phone")) == null ? ok("可以注册") : fail("已注册"));
        s.on(SVC + "/userInfo/sendPhoneCode", r -> {
            String phone = r.get("phone");
            boolean known = s.find("users", "phone", phone) != null;
            if (known == "0".equals(r.get("type"))) {
                return fail(known ? "该手机号已注册" : "该手机号未注册");
            }
            JsonObject c = phoneCode(s, phone, r.get("type"));
            if (c == null) {
                c = new JsonObject();
                c.addProperty("phone", phone);
                c.addProperty("type", r.get("type"));
                s.insert("phoneCodes", c);
            }
            c.addProperty("code", s.sendSms(phone));
            return ok("验证码已发送");
        });
        s.on(SVC + "/userInfo/checkPhoneCode", r -> codeOk(s, r, r.get("type")) != null ? ok("验证成功") : fail("验证码错误"));
        s.on(SVC + "/userInfo/quickLogin", r -> {
            JsonObject u = s.find("users", "phone", r.get("phone"));
            if (u == null || !used(s, codeOk(s, r, "1"))) {
                return fail("验证码错误");
            }
            return ok(session(u));
        });
        s.on(SVC + "/userInfo/regist", r -> {
            if (s.find("users", "phone", r.get("phone")) != null || !used(s, codeOk(s, r, "0"))) {
                return fail("注册失败");
            }
            JsonObject u = new JsonObject();
            u.addProperty("phone", r.get("phone"));
            u.addProperty("loginPwd", r.get("loginPwd"));
            u.addProperty("nickName", "车主" + r.get("phone").substring(7));
            u.addProperty("imgUrl", "");
            u.addProperty("isAuth", "0");
            u.addProperty("userName", "");
            return ok(session(s.insert("users", u)));
        });
        s.on(SVC + "/userInfo/codeResetPwd", r -> {
            JsonObject u = s.find("users", "phone", r.get("phone"));
            if (u == null || !used(s, codeOk(s, r, "2"))) {
                return fail("验证码错误");
            }
            u.addProperty("loginPwd", r.get("newPwd"));
            return ok(null);
        });
        s.on(SVC + "/userInfo/changePwd", r -> {
            JsonObject u = s.find("users", "phone", r.get("phone"));
            if (u == null || !u.get("loginPwd").getAsString().equals(r.get("loginPwd"))) {
                return fail("原密码错误");
            }
            u.addProperty("loginPwd", r.get("newPwd"));
            return ok(null);
        });
        s.on(SVC + "/userInfo/edit", r -> {
            JsonObject u = s.find("users", "id", r.get("userId"));
            String token = u == null ? "" : u.get("token").getAsString();
            if (token.isEmpty() || !token.equals(r.get("token"))) {
                return fail("登录已失效");
            }
            for (String k : new String[]{"nickName", "imgUrl"}) {
                if (r.get(k) != null) {
                    u.addProperty(k, r.get(k));
                }
            }
            return ok(null);
        });
        s.on(SVC + "/fileUpdateInfo/saveFile", r -> {
            if (r.files.get("file") == null || s.find("users", "id", r.get("userId")) == null) {
                return fail("上传失败");
            }
            String name = r.get("reType").toLowerCase() + "/" + r.get("userId") + "_" + (s.files.size() + 1) + ".png";
            s.files.put(name, r.files.get("file"));
            JsonArray paths = new JsonArray();
            paths.add("/" + name);
            return ok(paths);
        });
    }

    static JsonObject phoneCode(StubServer s, String phone, String type) {
        for (JsonElement e : s.filter("phoneCodes", "phone", phone)) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The code sent to the request's phone for this purpose, when the request gives it. */
    static JsonObject codeOk(StubServer s, StubServer.Req r, String type) {
        JsonObject c = phoneCode(s, r.get("phone"), type);
        return c != null && c.get("code").getAsString().equals(r.get("code")) ? c : null;
    }

    /** A code is good for one login, registration or reset. */
    static boolean used(StubServer s, JsonObject code) {
        return code != null && s.table("phoneCodes").remove(code);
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
