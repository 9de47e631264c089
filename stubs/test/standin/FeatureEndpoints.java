/*
 * Part of the backend stand-in (stubs/test): the points log, coupons, member offers and favorites.
 * Each lives in the member's data as a JSONArray: "bonusLog", "coupons" (expired_at, status),
 * "offers" (collectid ...), "favorites" (prono ...). Balances and set_addition are MemberEndpoints'.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FeatureEndpoints implements Backend.Area {

    @Override
    public void register(Backend backend) {
        backend.on("GET", "api/bonus/getBonusLog", exchange -> {
            Backend.Member member = backend.member(exchange.payload.optString("channel_member_id"));
            return member == null ? Backend.Reply.error(404, "查無此會員") : Backend.Reply.ok(list(member, "bonusLog"));
        });
        backend.on("GET", "api/ec/couponList", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            if (member == null) return Backend.Reply.error(404, "查無此會員");
            JSONArray coupons = list(member, "coupons");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject coupon = coupons.getJSONObject(i);
                coupon.put("expired", coupon.getString("expired_at").compareTo(now) < 0 ? 0 : 1);
            }
            return Backend.Reply.ok(coupons);
        });
        backend.on("GET", "api/member/PromoMsgList", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            return member == null ? Backend.Reply.error(404, "查無此會員") : Backend.Reply.ok(list(member, "offers"));
        });
        backend.on("GET", "api/member/PromoMsgOne", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            int at = member == null ? -1 : find(list(member, "offers"), "collectid", exchange.payload.optString("collectid"));
            return at < 0 ? Backend.Reply.error(404, "查無此訊息") : Backend.Reply.ok(new JSONArray().put(list(member, "offers").get(at)));
        });
        backend.on("GET", "api/ec/favorite", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            return member == null ? Backend.Reply.error(404, "查無此會員") : Backend.Reply.ok(list(member, "favorites"));
        });
        backend.on("DELETE", "api/ec/favorite", exchange -> {
            Backend.Member member = backend.member(exchange.account());
            int at = member == null ? -1 : find(list(member, "favorites"), "prono", exchange.payload.optString("prono"));
            if (at < 0) return Backend.Reply.error(404, "查無此收藏");
            list(member, "favorites").remove(at);
            return Backend.Reply.ok(list(member, "favorites"));
        });
    }

    static JSONArray list(Backend.Member member, String key) {
        return (JSONArray) member.data.computeIfAbsent(key, k -> new JSONArray());
    }

    private static int find(JSONArray items, String key, String value) {
        for (int i = 0; i < items.length(); i++) {
            if (value.equals(items.optJSONObject(i).optString(key))) return i;
        }
        return -1;
    }
}
