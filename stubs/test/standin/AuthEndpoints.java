/*
 * Part of the backend stand-in (stubs/test): login with password and SMS code, sign-up, forgot
 * password and Facebook binding. The SMS code the phone would receive is kept in the member's
 * data under "sms_code" (a test reads it from there); a bound Facebook id under "fb_id"; the login
 * cookie under "cookie". A phone that signs up becomes a member with no password until
 * set_password (MemberEndpoints) gives it one.
 */
package standin;

import org.json.JSONObject;

public final class AuthEndpoints implements Backend.Area {

    @Override
    public void register(Backend backend) {
        backend.on("POST", "api/member/login", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null || member.password == null
                    || !member.password.equals(exchange.payload.optString("password"))) {
                return Backend.Reply.error(400, "帳號或密碼錯誤");
            }
            sendCode(backend, member);
            String cookie = "solrito_member=S" + backend.nextId();
            member.data.put("cookie", cookie);
            return Backend.Reply.ok(null).header("Set-Cookie", cookie + "; Path=/");
        });
        backend.on("GET", "api/member/verify", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            String code = exchange.payload.optString("sms_code");
            if (member == null || code.isEmpty() || !code.equals(member.data.get("sms_code"))) {
                return Backend.Reply.error(400, "驗證碼錯誤");
            }
            member.data.remove("sms_code");
            String source = exchange.payload.optString("source");
            if ("email_modify".equals(source) && member.data.containsKey("pending_email")) {
                member.profile.put("email", member.data.remove("pending_email"));
            }
            JSONObject answer = new JSONObject();
            if ("mobile_forget".equals(source)) {
                // a member with an e-mail confirms that too: the next code goes to the mailbox
                String mail = member.profile.optString("email");
                answer.put("mail_verify", mail.isEmpty() ? "N" : "Y").put("email", mail);
                if (!mail.isEmpty()) sendCode(backend, member);
            }
            return Backend.Reply.ok(answer);
        });
        Backend.Handler resend = exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null) return Backend.Reply.error(404, "查無此會員");
            sendCode(backend, member);
            return Backend.Reply.ok(null);
        };
        backend.on("GET", "api/member/login_resend", resend);
        backend.on("GET", "api/member/resend", resend);
        backend.on("GET", "api/member/forget", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null || member.password == null) return Backend.Reply.error(404, "查無此會員");
            return resend.handle(exchange);
        });
        backend.on("POST", "api/member/register", exchange -> {
            String phone = exchange.account();
            if (!phone.matches("09\\d{8}")) return Backend.Reply.error(400, "手機號碼格式錯誤");
            if (backend.member(phone) != null) return Backend.Reply.error(403, "驗證碼已發送");
            sendCode(backend, backend.addMember(phone, null));
            return Backend.Reply.ok(null);
        });
        backend.on("POST", "api/member/fb_login", exchange -> {
            for (Backend.Member member : backend.members.values()) {
                if (exchange.account().equals(member.data.get("fb_id"))) return Backend.Reply.ok(member.profile);
            }
            return Backend.Reply.error(404, "此 Facebook 帳號尚未綁定");
        });
        backend.on("POST", "api/member/fb_register", exchange -> {
            Backend.Member member = backend.member(exchange.payload.optString("mobile"));
            if (member == null) return Backend.Reply.error(404, "查無此會員");
            member.data.put("fb_id", exchange.account());
            return Backend.Reply.ok(null);
        });
    }

    /** A new four-digit code (the wallet's code boxes take four), as the SMS (or mail) would carry it. */
    static void sendCode(Backend backend, Backend.Member member) {
        member.data.put("sms_code", String.valueOf(1000 + backend.nextId() * 7919 % 9000));
    }
}
