/*
 * Part of the backend stand-in (stubs/test): auth codes and the member profile.
 */
package standin;

public final class CoreEndpoints implements Backend.Area {
    @Override
    public void register(Backend backend) {
        // A new code and its expiry (seconds), for a client that sends the API's Basic header
        backend.on("POST", "api/auth", exchange -> {
            String code = backend.issueCode();
            return Backend.Reply.ok(new org.json.JSONObject()
                    .put("code", code)
                    .put("expiredAt", backend.codes.get(code) / 1000));
        });
        backend.on("GET", "api/member/profile", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null) {
                return Backend.Reply.error(404, "查無此會員");
            }
            return Backend.Reply.ok(member.profile);
        });
    }
}
