// Replacement for the app's REST server (test scope only): bills, withdrawals, messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.SVC;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/** Bills, withdrawals, push messages and car in/out events of the replacement server. */
class WalletRoutes {

    static void register(StubServer s) {
        // the user's payments as bills, newest first
        s.on(SVC + "/payOrderLog/pageList", r -> {
            List<JsonObject> rows = sorted(s.filter("payments", "userId", r.get("userId")), true);
            JsonArray bills = new JsonArray();
            for (JsonObject p : page(rows, r)) {
                JsonObject b = new JsonObject();
                b.add("id", p.get("id"));
                b.add("payId", p.get("payId"));
                b.add("userId", p.get("userId"));
                String kind = p.has("kind") ? p.get("kind").getAsString() : "";
                // the bills' codes: 2 top-up (income), 1 Alipay, 3 balance (spending)
                b.add("payType", p.get("payType"));
                b.addProperty("payTypeStr", "topup".equals(kind) ? "账户充值" : "parking".equals(kind) ? "停车费"
                        : "carport".equals(kind) ? "购买车位" : "订单支付");
                b.addProperty("payState", p.get("state").getAsInt() == 1 ? "2" : "1");
                b.addProperty("amount", p.get("amount").getAsString());
                b.add("createTime", p.get("createTime"));
                bills.add(b);
            }
            return list(bills, rows.size());
        });
        // a withdrawal application: the amount (fen) leaves the wallet at once, the record waits ("0" 申请中)
        s.on(SVC + "/userWithdrawalInfo/add", r -> {
            long amount = r.getLong("amount");
            JsonObject wallet = AccountRoutes.wallet(s, r.getLong("userId"));
            JsonObject d = JsonParser.parseString(r.get("description")).getAsJsonObject();
            if (amount <= 0 || amount > wallet.get("total").getAsLong()) {
                return fail("提现金额错误");
            }
            if (!d.has("name") || d.get("name").getAsString().isEmpty() || !d.has("account") || d.get("account").getAsString().isEmpty()) {
                return fail("请完善提现信息");
            }
            wallet.addProperty("total", wallet.get("total").getAsLong() - amount);
            JsonObject user = s.find("users", "id", r.get("userId"));
            JsonObject w = new JsonObject();
            w.addProperty("userId", r.getLong("userId"));
            w.add("userName", user == null ? d.get("name") : user.get("userName"));
            w.addProperty("amount", amount);
            w.addProperty("state", "0");
            w.addProperty("stateStr", "申请中");
            w.addProperty("description", d.toString());
            w.addProperty("createTime", StubServer.now());
            w.addProperty("updateTime", StubServer.now());
            JsonObject id = new JsonObject();
            id.add("id", s.insert("withdrawals", w).get("id"));
            return ok(id);
        });
        // the user's withdrawals, newest first, amounts in yuan as the record list prints them
        s.on(SVC + "/userWithdrawalInfo/pageList", r -> {
            List<JsonObject> rows = sorted(s.filter("withdrawals", "userId", r.get("userId")), true);
            JsonArray out = new JsonArray();
            for (JsonObject w : page(rows, r)) {
                JsonObject o = w.deepCopy();
                long fen = w.get("amount").getAsLong();
                o.addProperty("amount", String.format("%d.%02d", fen / 100, fen % 100));
                out.add(o);
            }
            return list(out, rows.size());
        });
        // messages oldest first: the message centre takes the last of each type as the latest
        s.on(SVC + "/userPushMessage/byUserId", r -> ok(sorted(s.filter("pushMessages", "userId", r.get("userId")), false)));
        s.on(SVC + "/userPushMessage/byType", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : sorted(s.filter("pushMessages", "userId", r.get("userId")), false)) {
                if (m.get("type").getAsString().equals(r.get("type"))) {
                    rows.add(m);
                }
            }
            return ok(rows);
        });
        // the in/out events of the user's cars, newest first
        s.on(SVC + "/carsInOut/queryInOrOut", r -> ok(PlatesRoutes.userRecords(s, r.get("userId"))));
    }

    /** By createTime, then id. */
    private static List<JsonObject> sorted(JsonArray rows, boolean newestFirst) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) {
            out.add(e.getAsJsonObject());
        }
        Comparator<JsonObject> c = Comparator.comparing((JsonObject o) -> o.get("createTime").getAsString())
                .thenComparingLong(o -> o.get("id").getAsLong());
        out.sort(newestFirst ? c.reversed() : c);
        return out;
    }

    /** The rows of page pageNum (from 1) of pageSize. */
    private static List<JsonObject> page(List<JsonObject> rows, StubServer.Req r) {
        int size = r.get("pageSize") == null ? rows.size() : Integer.parseInt(r.get("pageSize"));
        int from = r.get("pageNum") == null ? 0 : (Integer.parseInt(r.get("pageNum")) - 1) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /** data.data[] with the total of all rows. */
    private static JsonObject list(JsonArray rows, int total) {
        JsonObject data = new JsonObject();
        data.addProperty("total", total);
        data.add("data", rows);
        return ok(data);
    }
}
