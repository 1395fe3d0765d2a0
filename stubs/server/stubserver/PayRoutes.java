// Replacement for the app's REST server (test scope only): orders and payments.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Consumer;

import static stubserver.StubServer.SVC;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Orders and payments ("payOrderLog") of the replacement server. An order (a parking fee, a carport
 * purchase) is paid from the wallet or through Alipay; a payment's effect on its order is the
 * hook its kind registers in {@link StubServer#onPaid}.
 */
class PayRoutes {

    static void register(StubServer s) {
        // top-up (payType 2): a pending payment whose number Alipay is handed
        s.on(SVC + "/payOrderLog/pay", r -> {
            if (Long.parseLong(r.get("amount")) <= 0) {
                return fail("充值金额错误");
            }
            JsonObject p = payment(s, r.getLong("userId"), r.get("payType"), Long.parseLong(r.get("amount")), null);
            p.addProperty("kind", "topup");
            return ok(p.get("payId").getAsString());
        });
        s.on(SVC + "/payOrderLog/zfbPay", r -> {
            JsonObject order = s.find("orders", "id", r.get("orderId"));
            if (order == null || order.get("state").getAsInt() != 0 || order.get("userId").getAsLong() != r.getLong("userId")) {
                return fail("订单不存在或已支付");
            }
            JsonObject p = payment(s, r.getLong("userId"), "1", due(s, order, r.get("id")), order);
            p.addProperty("couponId", r.get("id"));
            JsonObject data = new JsonObject();
            data.add("payId", p.get("payId"));
            data.add("amount", p.get("amount"));
            return ok(data);
        });
        s.on(SVC + "/payOrderLog/yePay", r -> {
            JsonObject order = s.find("orders", "id", r.get("orderId"));
            if (order == null || order.get("state").getAsInt() != 0 || order.get("userId").getAsLong() != r.getLong("userId")) {
                return fail("订单不存在或已支付");
            }
            long amount = due(s, order, r.get("id"));
            JsonObject wallet = AccountRoutes.wallet(s, r.getLong("userId"));
            if (wallet.get("total").getAsLong() < amount) {
                return fail("余额不足");
            }
            wallet.addProperty("total", wallet.get("total").getAsLong() - amount);
            JsonObject p = payment(s, r.getLong("userId"), "3", amount, order);
            p.addProperty("couponId", r.get("id"));
            complete(s, p);
            return ok(p);
        });
        // Alipay's answer, reported by the app: 9000 completes the payment its result names
        s.on(SVC + "/payOrderLog/payReturn", r -> {
            if (!"9000".equals(r.get("resultStatus"))) {
                return ok("");
            }
            for (JsonElement e : s.table("payments")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("state").getAsInt() == 0 && r.get("result").contains("\"" + p.get("payId").getAsString() + "\"")) {
                    complete(s, p);
                    return ok(p);
                }
            }
            return fail("支付记录不存在");
        });
    }

    /** A new unpaid order of a kind ("parking", "carport") for the thing it names. */
    static JsonObject order(StubServer s, String kind, long userId, long refId, long totalPrice) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        o.addProperty("userId", userId);
        o.addProperty("refId", refId);
        o.addProperty("totalPrice", totalPrice);
        o.addProperty("state", 0);
        o.addProperty("createTime", StubServer.now());
        return s.insert("orders", o);
    }

    /** The order's total less the chosen usable coupon of its user. */
    private static long due(StubServer s, JsonObject order, String couponId) {
        long total = order.get("totalPrice").getAsLong();
        JsonObject c = couponId == null ? null : s.find("coupons", "id", couponId);
        if (c != null && "0".equals(c.get("isUsed").getAsString()) && c.get("userId").getAsLong() == order.get("userId").getAsLong()
                && c.get("endTime").getAsString().compareTo(StubServer.now()) > 0) {
            total = Math.max(0, total - Long.parseLong(c.get("amount").getAsString()));
        }
        return total;
    }

    private static JsonObject payment(StubServer s, long userId, String payType, long amount, JsonObject order) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("payType", payType);
        p.addProperty("amount", amount);
        p.addProperty("state", 0);
        p.addProperty("createTime", StubServer.now());
        if (order != null) {
            p.add("orderId", order.get("id"));
            p.add("kind", order.get("kind"));
        }
        s.insert("payments", p);
        p.addProperty("payId", "P" + System.currentTimeMillis() + p.get("id").getAsLong());
        return p;
    }

    private static void complete(StubServer s, JsonObject p) {
        p.addProperty("state", 1);
        if (p.has("couponId") && !p.get("couponId").isJsonNull()) {
            JsonObject c = s.find("coupons", "id", p.get("couponId").getAsString());
            if (c != null) {
                c.addProperty("isUsed", "1");
            }
        }
        if (!p.has("orderId")) {
            JsonObject wallet = AccountRoutes.wallet(s, p.get("userId").getAsLong());
            wallet.addProperty("total", wallet.get("total").getAsLong() + p.get("amount").getAsLong());
            return;
        }
        JsonObject order = s.find("orders", "id", p.get("orderId").getAsString());
        order.addProperty("state", 1);
        Consumer<JsonObject> hook = s.onPaid.get(order.get("kind").getAsString());
        if (hook != null) {
            hook.accept(order);
        }
    }
}
