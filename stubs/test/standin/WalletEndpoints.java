/*
 * Part of the backend stand-in (stubs/test): the wallet's own side. Binding (okpayauth), the
 * payment password (okpaypwd), the bound cards (okpaycard, GetCardList, GetCardPage with the
 * bank's bind page it points to, DeleteCard). Each member's wallet data is in Member.data:
 * "wallet_pin" (the password's SHA-512 hex digest, as the app sends it), "wallet_enabled" (the
 * enable date), "wallet_fails" (wrong tries in a row; MAX_TRIES locks the wallet),
 * "wallet_connect" (the connect_token of the last okpayauth) and "wallet_cards" (a JSONArray of
 * cards with GetCardList's keys plus NeedOTP and BankNo). A member's member_id is "OK" + account.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class WalletEndpoints implements Backend.Area {
    public static final int MAX_TRIES = 3;

    @Override
    public void register(Backend backend) {
        backend.on("POST", "api/member/okpayauth", ex -> {
            Backend.Member m = backend.member(ex.account());
            if (m == null) return status("2300", "查無此會員");
            if (locked(m)) return status("1500", "密碼錯誤次數過多，OKPAY帳號已鎖定");
            String token = "CT" + backend.nextId();
            m.data.put("wallet_connect", token);
            return Backend.Reply.ok(reply("0000", "").put("connect_token", token).put("member_id", "OK" + m.account)
                    .put("okpay_enable_date", m.data.getOrDefault("wallet_enabled", ""))
                    .put("is_set_passwd", m.data.containsKey("wallet_pin") ? "Y" : "N").put("is_set_biometric", m.data.containsKey("wallet_biometric") ? "Y" : "N")
                    .put("banner_use_pic", backend.url() + "web/banner").put("banner_binding_pic", backend.url() + "web/binding")
                    .put("service_content_url", backend.url() + "web/okpay_terms")
                    .put("question_url", backend.url() + "web/okpay_question"));
        });
        // The password and card calls carry no code: the wallet session (connect_token) stands for it.
        backend.onOpen("POST", "api/member/okpaypwd", signed(ex -> {
            Backend.Member m = backend.member(ex.account());
            if (m == null || !connected(m, ex.payload.optString("connect_token"))) return status("1140", "請重新登入錢包");
            if (locked(m)) return status("1500", "密碼錯誤次數過多，OKPAY帳號已鎖定");
            String type = ex.payload.optString("type"), pin = ex.payload.optString("data1");
            if ("create".equals(type) && m.data.containsKey("wallet_pin")) return status("2001", "已設定付款密碼");
            if ("create".equals(type) || "change".equals(type)) {
                m.data.put("wallet_pin", pin);
                m.data.put("wallet_fails", 0);
                m.data.putIfAbsent("wallet_enabled", "2024-01-01");
                return status("0000", "");
            }
            if (type.startsWith("biometric_")) { // the wallet settings' fingerprint switch (PaymentEndpoints' area)
                if ("biometric_create".equals(type)) m.data.put("wallet_biometric", true); else m.data.remove("wallet_biometric");
                return status("0000", "");
            }
            if (!"author".equals(type)) return status("2001", "不支援的驗證方式");
            if (passwordMatches(m, pin)) {
                m.data.put("wallet_fails", 0);
                return status("0000", "");
            }
            int fails = (Integer) m.data.merge("wallet_fails", 1, (a, b) -> (Integer) a + (Integer) b);
            if (locked(m)) return status("1500", "密碼錯誤次數過多，OKPAY帳號已鎖定");
            return Backend.Reply.ok(reply("1001", "密碼錯誤").put("current_error_times", fails).put("max_error_times", MAX_TRIES));
        }));
        // modifycard: the default card (DefaultPay "Y") and the nickname, from the wallet and the app
        backend.onOpen("POST", "api/member/okpaycard", signed(ex -> {
            Backend.Member m = backend.member(ex.account());
            JSONObject card = m == null ? null : card(m, ex.payload.optString("CardHash"));
            if (card == null) return status("2001", "查無此卡片");
            if ("Y".equals(ex.payload.optString("DefaultPay"))) {
                JSONArray cards = cards(m);
                for (int i = 0; i < cards.length(); i++) cards.getJSONObject(i).put("DefaultPay", "N");
                card.put("DefaultPay", "Y");
            }
            card.put("CardNickName", ex.payload.optString("CardNickName", card.optString("CardNickName")));
            return status("0000", "");
        }));
        backend.onOpen("POST", "okpayws/app/GetCardList", ex -> {
            Backend.Member m = byMemberId(backend, ex.payload.optString("MemberID"));
            if (m == null || !connected(m, ex.payload.optString("Connect_Token"))) return result("1140", "請重新登入錢包");
            return Backend.Reply.ok(new JSONObject().put("ResultCode", "1000").put("ResultMessage", "").put("ResultData", cards(m)));
        });
        backend.onOpen("POST", "okpayws/app/GetCardPage", ex -> {
            Backend.Member m = byMemberId(backend, ex.payload.optString("MemberID"));
            if (m == null) return result("1140", "請重新登入錢包");
            return Backend.Reply.ok(new JSONObject().put("ResultCode", "1000").put("ResultMessage", "")
                    .put("CardAuthUrl", backend.url() + "okpayws/bind/OK" + m.account));
        });
        // The bank's bind page: the form it posts (CardNo, CardName) binds the card to the member.
        backend.onOpen("POST", "okpayws/bind/*", ex -> {
            Backend.Member m = byMemberId(backend, ex.path.substring(ex.path.lastIndexOf('/') + 1));
            if (m == null) return Backend.Reply.error(404, "no such member");
            String number = ex.payload.optString("CardNo");
            if (number.length() < 8) return Backend.Reply.error(400, "請輸入正確的卡號");
            addCard(m, number, false).put("CardName", ex.payload.optString("CardName", "OK銀行"));
            return Backend.Reply.okPlain(null);
        });
        backend.onOpen("POST", "okpayws/app/DeleteCard", ex -> {
            Backend.Member m = backend.member(ex.payload.optString("Account"));
            if (m == null) return result("1140", "請重新登入錢包");
            JSONArray cards = cards(m);
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).optString("CardHash").equals(ex.payload.optString("CardHash"))) {
                    // the default card's place goes to the first card left
                    if ("Y".equals(((JSONObject) cards.remove(i)).optString("DefaultPay")) && cards.length() > 0) {
                        cards.getJSONObject(0).put("DefaultPay", "Y");
                    }
                    return Backend.Reply.ok(new JSONObject().put("ResultCode", "1000").put("IsSuccess", true));
                }
            }
            return Backend.Reply.ok(new JSONObject().put("ResultCode", "1000").put("IsSuccess", false));
        });
    }

    private static Backend.Handler signed(Backend.Handler handler) {
        return ex -> Backend.AUTHORIZATION.equals(ex.headers.get("authorization"))
                || Backend.WALLET_AUTHORIZATION.equals(ex.headers.get("authorization"))
                ? handler.handle(ex) : Backend.Reply.error(401, "authorization required");
    }

    /** Turns the wallet on with a payment password (the digits; the digest is kept). */
    public static void enable(Backend.Member m, String pin) {
        m.data.put("wallet_pin", sha512(pin));
        m.data.put("wallet_enabled", "2024-01-01");
    }

    /** Binds a card by its number; the first card is the default. */
    public static JSONObject addCard(Backend.Member m, String number, boolean needOtp) throws Exception {
        JSONArray cards = cards(m);
        JSONObject card = new JSONObject().put("CardHash", sha512(number).substring(0, 16)).put("CardName", "OK銀行")
                .put("CardNickName", "").put("CardNo", number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4))
                .put("CardType", number.startsWith("4") ? "1" : number.startsWith("5") ? "2" : number.startsWith("35") ? "3" : "0")
                .put("DefaultPay", cards.length() == 0 ? "Y" : "N").put("NeedOTP", needOtp).put("BankNo", "822");
        cards.put(card);
        return card;
    }

    public static JSONArray cards(Backend.Member m) {
        return (JSONArray) m.data.computeIfAbsent("wallet_cards", k -> new JSONArray());
    }

    public static JSONObject card(Backend.Member m, String hash) {
        JSONArray cards = cards(m);
        for (int i = 0; i < cards.length(); i++) {
            if (cards.optJSONObject(i).optString("CardHash").equals(hash)) return cards.optJSONObject(i);
        }
        return null;
    }

    public static Backend.Member byMemberId(Backend backend, String memberId) {
        return memberId.startsWith("OK") ? backend.member(memberId.substring(2)) : null;
    }

    public static boolean connected(Backend.Member m, String token) {
        return token.equals(m.data.get("wallet_connect"));
    }

    public static boolean passwordMatches(Backend.Member m, String digest) {
        return digest.equals(m.data.get("wallet_pin"));
    }

    static boolean locked(Backend.Member m) {
        return (Integer) m.data.getOrDefault("wallet_fails", 0) >= MAX_TRIES;
    }

    static String sha512(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject reply(String code, String message) throws Exception {
        // the app reads the message under both spellings
        return new JSONObject().put("status_code", code).put("status_messae", message).put("status_message", message);
    }

    private static Backend.Reply status(String code, String message) throws Exception {
        return Backend.Reply.ok(reply(code, message));
    }

    private static Backend.Reply result(String code, String message) throws Exception {
        return Backend.Reply.ok(new JSONObject().put("ResultCode", code).put("ResultMessage", message));
    }
}
