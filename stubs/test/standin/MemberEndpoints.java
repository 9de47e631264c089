/*
 * Part of the backend stand-in (stubs/test): the member center's balances, avatar upload (served
 * back under uploads/), gift codes, password check and change, email verification, profile
 * additions and logout. Balances and gift codes live in the member's data: "bonus", "cash", and
 * "gift:CODE" -> points for each code the stand-in holds for that member.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MemberEndpoints implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Map<String, byte[]> uploads = new ConcurrentHashMap<>();
        backend.on("GET", "api/bonus/getBonus", exchange -> {
            Backend.Member member = backend.member(exchange.payload.optString("channel_member_id"));
            if (member == null) return Backend.Reply.error(404, "查無此會員");
            return Backend.Reply.ok(new JSONObject().put("bonus", String.valueOf(member.data.getOrDefault("bonus", 0)))
                    .put("cash", String.valueOf(member.data.getOrDefault("cash", 0))));
        });
        backend.on("POST", "api/member/avatar", exchange -> {
            String type = exchange.headers.getOrDefault("content-type", "");
            Backend.Member member = backend.member(Backend.multipartField(exchange.body, type, "account"));
            byte[] image = filePart(exchange.body, type, "image");
            if (member == null || image == null || image.length == 0) return Backend.Reply.error(400, "請選擇圖片");
            String name = member.account + "-" + backend.nextId() + ".jpg";
            uploads.put(name, image);
            member.profile.put("avatar", name);
            return Backend.Reply.ok(new JSONObject().put("avatar", name));
        });
        backend.onOpen("GET", "uploads", exchange -> {
            byte[] image = uploads.get(exchange.path.substring("uploads/".length()));
            return image == null ? Backend.Reply.error(404, "not found") : Backend.Reply.bytes(image);
        });
        backend.on("POST", "api/ec/giftPoint", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            String code = exchange.payload.optString("storepointno");
            if (member == null) return Backend.Reply.error(404, "查無此會員");
            if (member.data.containsKey("used:" + code)) return Backend.Reply.error(400, "此序號已兌換");
            Object points = member.data.remove("gift:" + code);
            if (points == null) return Backend.Reply.error(400, "查無此序號");
            member.data.put("used:" + code, points);
            member.data.merge("bonus", points, (a, b) -> (Integer) a + (Integer) b);
            return Backend.Reply.ok(new JSONObject().put("point", points));
        });
        backend.on("POST", "api/member/check_password", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null || !member.password.equals(exchange.payload.optString("password"))) {
                return Backend.Reply.error(400, "密碼錯誤");
            }
            return Backend.Reply.ok(null);
        });
        backend.on("GET", "api/member/email_verify", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            String email = exchange.payload.optString("email");
            if (member == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Backend.Reply.error(400, "信箱格式錯誤");
            // the code the mail would carry, checked by api/member/verify
            member.data.put("sms_code", String.valueOf(100000 + backend.nextId() % 900000));
            member.data.put("pending_email", email);
            return Backend.Reply.ok(null);
        });
        backend.on("PATCH", "api/member/set_addition", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null) return Backend.Reply.error(404, "查無此會員");
            if (member.account.equals(exchange.payload.optString("recommend"))) return Backend.Reply.error(400, "不可推薦自己");
            for (Iterator<String> keys = exchange.payload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!Arrays.asList("account", "code", "task").contains(key)) member.profile.put(key, exchange.payload.get(key));
            }
            int task = exchange.payload.optInt("task");
            int reward = task > 0 && member.data.putIfAbsent("task:" + task, true) == null ? 500 : 0;
            member.data.merge("bonus", reward, (a, b) -> (Integer) a + (Integer) b);
            return Backend.Reply.ok(new JSONObject().put("point", reward));
        });
        backend.on("PUT", "api/member/set_password", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            String password = exchange.payload.optString("password");
            if (member == null || !password.equals(exchange.payload.optString("password_again"))) return Backend.Reply.error(400, "密碼不一致");
            if (!password.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,12}$")) return Backend.Reply.error(400, "密碼應為6-12位英數字混合");
            member.password = password;
            return Backend.Reply.ok(null);
        });
        backend.on("POST", "api/member/logout", exchange -> {
            backend.codes.remove(exchange.payload.optString("code"));
            return Backend.Reply.ok(null);
        });
    }

    /** The bytes of a multipart body's file part, or null. */
    static byte[] filePart(byte[] body, String contentType, String name) {
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"" + name + "\"");
        if (at < 0) return null;
        int start = text.indexOf("\r\n\r\n", at) + 4;
        return text.substring(start, text.indexOf(boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }
}
