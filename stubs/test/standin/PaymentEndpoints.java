/*
 * Part of the backend stand-in (stubs/test): the wallet's payments. Payment barcodes and their
 * status, the payment history and its details, and profile2 with the invoice carrier. A store's
 * till can't run here: the test plays it through pay, fail and refund, and the payments it makes
 * are what the history and the details show.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PaymentEndpoints implements Backend.Area {
    /** Seconds a payment barcode lives. */
    public static final int LIFETIME = 180;
    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Backend backend) {
        backend.onOpen("POST", "okpayws/app/GetBarcode", exchange -> {
            JSONObject in = exchange.payload;
            Backend.Member member = WalletEndpoints.byMemberId(backend, in.optString("MemberID"));
            if (member == null || !WalletEndpoints.connected(member, in.optString("Connect_Token"))) {
                return ok(result("1140", "請重新登入錢包"));
            }
            // a fingerprint check sends no password
            boolean fingerprint = in.optString("Password").isEmpty() && member.data.containsKey("wallet_biometric");
            if (!fingerprint && !WalletEndpoints.passwordMatches(member, in.optString("Password"))) {
                return ok(result("1500", "支付密碼錯誤"));
            }
            JSONObject card = WalletEndpoints.card(member, in.optString("CardHash"));
            if (card == null) {
                return ok(result("2001", "查無此卡片"));
            }
            return ok(result("1000", "").put("Barcode", issue(backend, member, card)).put("Duration", String.valueOf(LIFETIME)));
        });
        backend.onOpen("POST", "okpayws/app/GetBarcodeStatus", exchange -> {
            String number = exchange.payload.optString("Barcode");
            JSONObject barcode = find(backend, number);
            if (barcode == null) {
                return ok(result("2002", "查無此條碼"));
            }
            JSONObject reply = result("1000", "").put("Barcode", number);
            JSONObject trade = barcode.optJSONObject("Trade");
            if (trade == null) {
                return ok(reply.put("IsTrade", "false").put("MerchantTradeNo", ""));
            }
            if (!"扣款".equals(trade.optString("TradeType"))) {
                return ok(reply.put("IsTrade", "false").put("MerchantTradeNo", trade.getString("MerchantTradeNo"))
                        .put("TradeResult", trade.getString("TradeResult")));
            }
            JSONObject card = barcode.getJSONObject("Card");
            return ok(reply.put("IsTrade", "true").put("TradeTime", trade.getString("TradeTime"))
                    .put("CardName", card.optString("CardName")).put("CardNo", last3(card.optString("CardNo")))
                    .put("Amount", trade.getString("Amount")).put("StoreName", trade.getString("StoreName"))
                    .put("ServiceTradeNo", trade.getString("ServiceTradeNo"))
                    .put("MerchantTradeNo", trade.getString("MerchantTradeNo")));
        });
        backend.onOpen("POST", "okpayws/app/GetPaymentList", exchange -> {
            JSONObject in = exchange.payload;
            Backend.Member member = WalletEndpoints.byMemberId(backend, in.optString("MemberID"));
            if (member == null) {
                return ok(result("1140", "請重新登入錢包"));
            }
            String source = in.optString("PaymentSource");
            String start = in.optString("DateStart");
            String end = in.optString("DateEnd");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject payment : payments(member)) {
                String day = payment.getString("PaymentDate").substring(0, 10);
                if (("ALL".equals(source) || source.equalsIgnoreCase(payment.getString("PaymentSource")))
                        && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                    rows.add(0, payment);
                }
            }
            rows.sort((a, b) -> b.optString("PaymentDate").compareTo(a.optString("PaymentDate"))); // newest first
            int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Math.min(Math.max(1, in.optInt("Page", 1)), pages);
            JSONArray data = new JSONArray();
            for (JSONObject row : rows.subList((page - 1) * PAGE_SIZE, Math.min(rows.size(), page * PAGE_SIZE))) {
                data.put(row);
            }
            return ok(result("1000", "").put("Page", String.valueOf(page)).put("TotalPages", String.valueOf(pages))
                    .put("ResultData", data));
        });
        backend.onOpen("POST", "okpayws/app/GetPaymentDetail", exchange -> {
            String number = exchange.payload.optString("ServiceTradeNo");
            for (Backend.Member member : backend.members.values()) {
                for (JSONObject payment : payments(member)) {
                    if (payment.getString("ServiceTradeNo").equals(number)
                            && payment.getString("MerchantTradeNo").equals(exchange.payload.optString("MerchantTradeNo"))) {
                        return ok(new JSONObject(payment.toString()).put("ResultCode", "1000"));
                    }
                }
            }
            return ok(result("2003", "查無此交易"));
        });
        backend.on("GET", "api/member/profile2", exchange -> {
            Backend.Member member = WalletEndpoints.byMemberId(backend, exchange.payload.optString("member_id"));
            return member == null ? Backend.Reply.error(404, "查無此會員") : Backend.Reply.ok(member.profile);
        });
    }

    /** A new payment barcode for the member's card. */
    public static String issue(Backend backend, Backend.Member member, JSONObject card) throws JSONException {
        String number = "OKP" + (100000000000L + backend.nextId());
        barcodes(member).put(number, new JSONObject().put("Card", card));
        return number;
    }

    /** The till takes the barcode: a payment of amount at store, recorded in the member's history. */
    public static JSONObject pay(Backend backend, String number, String store, String source, int amount) throws JSONException {
        JSONObject barcode = open(backend, number);
        JSONObject card = barcode.getJSONObject("Card");
        JSONObject payment = trade(backend, "扣款", store, source, amount, card);
        barcode.put("Trade", payment);
        payments(owner(backend, number)).add(payment);
        return payment;
    }

    /** The till refuses the barcode with the given reason. */
    public static void fail(Backend backend, String number, String reason) throws JSONException {
        open(backend, number).put("Trade", new JSONObject().put("TradeType", "失敗")
                .put("MerchantTradeNo", "M" + backend.nextId()).put("TradeResult", reason));
    }

    /** The store refunds a payment in full: a refund row that points at the payment. */
    public static JSONObject refund(Backend backend, JSONObject payment) throws JSONException {
        for (Backend.Member member : backend.members.values()) {
            if (payments(member).contains(payment)) {
                JSONObject refund = trade(backend, "退款", payment.getString("StoreName"), payment.getString("PaymentSource"),
                        payment.getInt("Amount"), new JSONObject().put("CardName", payment.getString("BankName"))
                                .put("CardNo", payment.getString("CardNo")));
                refund.put("PaymentServiceTradeNo", payment.getString("ServiceTradeNo"))
                        .put("PaymentMerchantTradeNo", payment.getString("MerchantTradeNo"));
                payments(member).add(refund);
                return refund;
            }
        }
        throw new IllegalArgumentException("no such payment");
    }

    private static JSONObject trade(Backend backend, String type, String store, String source, int amount, JSONObject card) throws JSONException {
        Date now = new Date();
        return new JSONObject().put("TradeType", type).put("StoreName", store).put("PaymentSource", source)
                .put("Amount", String.valueOf(amount)).put("RewardAmount", String.valueOf(amount / 100))
                .put("PaymentDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now))
                .put("TradeTime", new SimpleDateFormat("yyyyMMddHHmmss").format(now))
                .put("ServiceTradeNo", "S" + backend.nextId()).put("MerchantTradeNo", "M" + backend.nextId())
                .put("PaymentType", "信用卡").put("RtnCode", "交易成功").put("InvoiceNo", "")
                .put("BankName", card.optString("CardName")).put("CardNo", card.optString("CardNo"));
    }

    private static JSONObject open(Backend backend, String number) {
        JSONObject barcode = find(backend, number);
        if (barcode == null || barcode.has("Trade")) {
            throw new IllegalStateException("the till can't take barcode " + number);
        }
        return barcode;
    }

    public static JSONObject find(Backend backend, String number) {
        Backend.Member member = owner(backend, number);
        return member == null ? null : barcodes(member).get(number);
    }

    private static Backend.Member owner(Backend backend, String number) {
        for (Backend.Member member : backend.members.values()) {
            if (barcodes(member).containsKey(number)) {
                return member;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> barcodes(Backend.Member member) {
        return (Map<String, JSONObject>) member.data.computeIfAbsent("barcodes", k -> new ConcurrentHashMap<String, JSONObject>());
    }

    @SuppressWarnings("unchecked")
    public static List<JSONObject> payments(Backend.Member member) {
        return (List<JSONObject>) member.data.computeIfAbsent("payments", k -> new CopyOnWriteArrayList<JSONObject>());
    }

    private static String last3(String number) {
        return number.substring(Math.max(0, number.length() - 3));
    }

    private static JSONObject result(String code, String message) throws JSONException {
        return new JSONObject().put("ResultCode", code).put("ResultMessage", message);
    }

    private static Backend.Reply ok(JSONObject items) {
        return Backend.Reply.ok(items);
    }
}
