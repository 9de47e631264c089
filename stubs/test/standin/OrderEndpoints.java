/*
 * Part of the backend stand-in (stubs/test): the member's mall orders, kept in the member's data
 * under "orders" as a JSONArray of orders in the app's Order shape (orderID, date, status, price,
 * canReturn, products, payment, shipment, invoice). Cancel applies to status 10 (-> 11), a
 * return to a returnable status 5 or 7 with a full form (-> 8, the form kept under "return").
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderEndpoints implements Backend.Area {
    private static final String[] RETURN_FIELDS = {"name", "address", "zip", "phone", "email"};
    private static final String[] BANK_FIELDS = {"bankName", "bankAccountNo", "bankAccountName"};

    @Override
    public void register(Backend backend) {
        backend.on("GET", "api/ec/orderList", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null) return Backend.Reply.error(404, "查無此會員");
            return Backend.Reply.ok(member.data.getOrDefault("orders", new JSONArray()));
        });
        backend.on("GET", "api/ec/orderDetail", exchange -> {
            JSONObject order = find(backend, exchange);
            return order == null ? Backend.Reply.error(404, "查無此訂單") : Backend.Reply.ok(order);
        });
        backend.on("POST", "api/ec/cancelOrder", exchange -> {
            JSONObject order = find(backend, exchange);
            if (order == null) return Backend.Reply.error(404, "查無此訂單");
            if (order.optInt("status") != 10) return Backend.Reply.error(400, "此訂單無法取消");
            order.put("status", 11);
            return Backend.Reply.ok(null);
        });
        backend.on("POST", "api/ec/applyOrderReturn", exchange -> {
            JSONObject order = find(backend, exchange);
            if (order == null) return Backend.Reply.error(404, "查無此訂單");
            int status = order.optInt("status");
            if ((status != 5 && status != 7) || !order.optBoolean("canReturn")) {
                return Backend.Reply.error(400, "此訂單無法退貨");
            }
            boolean bank = order.getJSONObject("payment").optInt("payMethod") == 3;
            for (String field : bank ? concat(RETURN_FIELDS, BANK_FIELDS) : RETURN_FIELDS) {
                if (exchange.payload.optString(field).isEmpty()) return Backend.Reply.error(400, "缺少 " + field);
            }
            order.put("status", 8).put("return", exchange.payload);
            return Backend.Reply.ok(null);
        });
    }

    private static JSONObject find(Backend backend, Backend.Exchange exchange) {
        Backend.Member member = backend.member(exchange.account());
        JSONArray orders = member == null ? null : (JSONArray) member.data.get("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            if (orders.optJSONObject(i).optString("orderID").equals(exchange.payload.optString("orderID"))) {
                return orders.optJSONObject(i);
            }
        }
        return null;
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
