// Stand-in support for standin.GameServer: the pay endpoints that GooglePay posts to (PayConfig's pre-order and
// consume URLs, TALTEVELConfig). The pre-order issues a payment id for a known account and keeps the order; the
// consume call is the purchase check: it credits only a paid Google Play purchase of an order it issued, once.
package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class PayEndpoints {
    private static final String PATH = "/lk-oversea-charge/";
    /** repeated order: already credited */
    private static final String REPEATED = "-1472";

    private final GameServer server;
    /** payMentId -> the order's form */
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    /** Google Play orderId -> payMentId it credited */
    private final Map<String, String> credited = new HashMap<>();

    private PayEndpoints(GameServer server) {
        this.server = server;
    }

    static void register(GameServer server) {
        PayEndpoints endpoints = new PayEndpoints(server);
        server.endpoint(PATH + "preChargeGoogle/google", endpoints::preOrder);
        server.endpoint(PATH + "googleChargeV3/zhz/google", endpoints::consume);
    }

    private synchronized Object preOrder(Map<String, String> form) throws Exception {
        for (String field : new String[]{"cpGameId", "cpId", "productId", "sign"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return GameServer.result(-100);
            }
        }
        if (server.accounts.byName(form.get("userName")) == null) {
            return GameServer.result(-1201);
        }
        String payMentId = server.newSecret();
        orders.put(payMentId, form);
        return GameServer.result(1).put("payMentId", payMentId);
    }

    private synchronized Object consume(Map<String, String> form) throws Exception {
        JSONObject purchase = new JSONObject(form.get("json"));
        String orderId = purchase.getString("orderId");
        if (credited.containsKey(orderId)) {
            return REPEATED;
        }
        Map<String, String> order = orders.get(purchase.optString("obfuscatedAccountId"));
        if (order == null || purchase.optInt("purchaseState", -1) != 0
                || !purchase.optString("productId").equals(order.get("productId"))
                || !order.get("cpGameId").equals(form.get("cpGameId"))) {
            return GameServer.result(-1);
        }
        credited.put(orderId, purchase.getString("obfuscatedAccountId"));
        return 1;
    }
}
