/*
 * Part of the backend stand-in (stubs/test): the mall checkout (the wallet's ECAuth and
 * ECOrderInfo, the bank's OTP page, the mall's Order/receiveOKPay and its ECPay form), the push
 * token and the app's released versions. Cards, PINs and wallet logins are WalletEndpoints'.
 */
package standin;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MallEndpoints implements Backend.Area {
    /** Released app versions by version code, as api/member/app_version answers them. */
    public static final Map<Integer, String> RELEASES = new ConcurrentHashMap<>();
    public static final String SHOP = "https://www.store.example/";

    @Override
    public void register(Backend backend) {
        Map<String, JSONObject> orders = new ConcurrentHashMap<>();
        backend.onOpen("POST", "okpayws/app/ECAuth", exchange -> {
            JSONObject in = exchange.payload;
            Backend.Member member = WalletEndpoints.byMemberId(backend, in.optString("MemberID"));
            if (member == null || !WalletEndpoints.connected(member, in.optString("Connect_Token"))) {
                return result("1140", "請重新登入錢包", null);
            }
            if (!WalletEndpoints.passwordMatches(member, in.optString("Password"))) {
                return result("1500", "支付密碼錯誤", null);
            }
            JSONObject card = WalletEndpoints.card(member, in.optString("CardHash"));
            if (card == null) {
                return result("2001", "查無此卡片", null);
            }
            String cardNo = card.optString("CardNo");
            boolean otp = card.optBoolean("NeedOTP");
            JSONObject order = new JSONObject().put("ServiceTradeNo", "S" + backend.nextId())
                    .put("CardNo", cardNo.substring(Math.max(0, cardNo.length() - 4)))
                    .put("Amount", String.valueOf(Integer.parseInt(in.optString("Amount"))))
                    .put("MerchantTradeNo", in.optString("MerchantTradeNo"))
                    .put("CardToken", "T" + card.optString("CardHash")).put("BankNo", card.optString("BankNo", "822"))
                    .put("RetCode", otp ? "8000" : "00").put("RetMsg", otp ? "請完成簡訊驗證" : "交易成功");
            orders.put(order.getString("MerchantTradeNo"), order);
            JSONObject reply = new JSONObject(order.toString());
            return result("1000", "", otp ? reply.put("OTPUrl", backend.url() + "bank/otp/" + order.getString("MerchantTradeNo")) : reply);
        });
        // The bank's OTP page: the member confirms the SMS code there and the order is paid.
        backend.onOpen("GET", "bank/otp", exchange -> {
            JSONObject order = orders.get(exchange.path.substring(exchange.path.lastIndexOf('/') + 1));
            if (order == null) return Backend.Reply.error(404, "no such order");
            order.put("RetCode", "00").put("RetMsg", "交易成功");
            return Backend.Reply.bytes("<html>otpsuccess</html>".getBytes(StandardCharsets.UTF_8));
        });
        backend.onOpen("POST", "okpayws/app/ECOrderInfo", exchange -> {
            JSONObject order = orders.get(exchange.payload.optString("MerchantTradeNo"));
            if (order == null || WalletEndpoints.byMemberId(backend, exchange.payload.optString("MemberID")) == null) {
                return result("2003", "查無此交易", null);
            }
            return result("1000", "", new JSONObject(order.toString()));
        });
        // The mall takes the wallet's result and answers the page to show: the order when paid.
        backend.onOpen("POST", "market/api/Order/receiveOKPay", exchange -> {
            JSONObject response = exchange.payload.getJSONObject("PayResponse");
            JSONObject order = orders.get(response.optString("ECOrderNo"));
            boolean paid = "0000".equals(response.optString("ReturnCode")) && order != null
                    && "00".equals(order.optString("RetCode"));
            String url = SHOP + "order/" + (paid ? "detail/" : "payfail/") + exchange.payload.optString("OriOrderId");
            return Backend.Reply.bytes(url.getBytes(StandardCharsets.UTF_8));
        });
        // The mall's ECPay form for an order: path oriOrderId/orderTransNo/amount.
        backend.onOpen("GET", "market/api/EcPay/getRedirectEcPayData/*", exchange -> {
            String[] p = exchange.path.split("/");
            String id = p[p.length - 3], trade = p[p.length - 2], amount = p[p.length - 1];
            JSONObject form = new JSONObject().put("merchantID", "2000132").put("merchantTradeNo", trade)
                    .put("merchantTradeDate", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date()))
                    .put("paymentType", "aio").put("totalAmount", amount).put("tradeDesc", "OK mall " + id)
                    .put("itemName", "訂單 " + id).put("returnURL", backend.url() + "market/api/EcPay/return")
                    .put("choosePayment", "Credit").put("encryptType", "1").put("clientBackURL", SHOP + "order/detail/" + id);
            // The check value is a SHA-256 over this JSON text of the form, unlike ECPay, whose
            // CheckMacValue is computed over the sorted, URL-encoded fields wrapped in the
            // merchant's HashKey and HashIV, so ECPay itself would not accept it.
            byte[] mac = MessageDigest.getInstance("SHA-256").digest(form.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac) hex.append(String.format("%02X", b));
            return Backend.Reply.raw(200, form.put("checkMacValue", hex).put("postURL", backend.url() + "ecpay/Cashier/AioCheckOut/V5"));
        });
        backend.on("PATCH", "api/member/fcm_token", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null) return Backend.Reply.error(404, "查無此會員");
            member.data.put("fcm_token", exchange.payload.getString("fcm_token"));
            return Backend.Reply.ok(null);
        });
        backend.on("GET", "api/member/app_version", exchange -> {
            String name = RELEASES.get(exchange.payload.optInt("SDK"));
            return name == null ? Backend.Reply.error(404, "查無此版本") : Backend.Reply.ok(new JSONObject().put("version", name));
        });
    }

    private static Backend.Reply result(String code, String message, JSONObject data) throws Exception {
        JSONObject out = data == null ? new JSONObject() : data;
        return Backend.Reply.ok(out.put("ResultCode", code).put("ResultMessage", message));
    }
}
