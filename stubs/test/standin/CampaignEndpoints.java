/*
 * Part of the backend stand-in (stubs/test): the lottery center. A member's data holds
 * "lottery": {QA_Url, ads: [AD without counts], campaigns: [{ActiveID, BannerUrl, DetailUrl,
 * invoices: [{InvoiceNum, PayTime, PayStore, PayPrice, InvoiceType A|B, GiftID}]}],
 * gifts: [{GiftID, QueryType T1|T2|T3, GiftType, GiftCaption, ...}]}. Counts, pages and the gift
 * number are computed from it; status_code "0000" answers carry data, "0001" none.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CampaignEndpoints implements Backend.Area {
    static final int PAGE_SIZE = 10;

    @Override
    public void register(Backend backend) {
        backend.on("POST", "api/member/adlottery", exchange -> {
            JSONObject lottery = lottery(backend, exchange);
            JSONArray ads = new JSONArray();
            for (JSONObject ad : each(lottery.optJSONArray("ads"))) {
                ads.put(counted(new JSONObject(ad.toString()), campaign(lottery, ad.optString("ActiveID"))));
            }
            return Backend.Reply.ok(new JSONObject().put("status_code", "0000").put("Ads", ads)
                    .put("QA_Url", lottery.optString("QA_Url")).put("gift_number", gifts(lottery, "T1").length()));
        });
        backend.on("POST", "api/member/lotterylist", exchange -> {
            JSONObject lottery = lottery(backend, exchange);
            JSONArray list = new JSONArray();
            for (JSONObject campaign : each(lottery.optJSONArray("campaigns"))) {
                JSONObject item = new JSONObject(campaign.toString());
                item.remove("invoices");
                list.put(counted(item, campaign));
            }
            return Backend.Reply.ok(new JSONObject().put("status_code", list.length() > 0 ? "0000" : "0001").put("List", list));
        });
        backend.on("POST", "api/member/lotteryinvlist", exchange -> {
            JSONObject campaign = campaign(lottery(backend, exchange), exchange.payload.optString("activeID"));
            JSONArray invoices = campaign == null ? new JSONArray() : campaign.optJSONArray("invoices");
            int page = Integer.parseInt(exchange.payload.optString("showPage", "1"));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(invoices.length(), page * PAGE_SIZE); i++) {
                list.put(invoices.get(i));
            }
            return Backend.Reply.ok(new JSONObject().put("status_code", list.length() > 0 ? "0000" : "0001").put("List", list)
                    .put("total_count", invoices.length()).put("total_page", (invoices.length() + PAGE_SIZE - 1) / PAGE_SIZE));
        });
        backend.on("POST", "api/member/lotteryprize", exchange -> {
            for (JSONObject gift : each(lottery(backend, exchange).optJSONArray("gifts"))) {
                if (gift.optString("GiftID").equals(exchange.payload.optString("giftID"))) {
                    return Backend.Reply.ok(new JSONObject(gift.toString()).put("status_code", "0000"));
                }
            }
            return Backend.Reply.ok(new JSONObject().put("status_code", "0001").put("QueryType", "T0"));
        });
        backend.on("POST", "api/member/lotterygift", exchange -> {
            JSONArray list = gifts(lottery(backend, exchange), exchange.payload.optString("querytype"));
            return Backend.Reply.ok(new JSONObject().put("status_code", list.length() > 0 ? "0000" : "0001").put("List", list));
        });
    }

    private static JSONObject lottery(Backend backend, Backend.Exchange exchange) {
        Backend.Member member = backend.member(exchange.account());
        Object lottery = member == null ? null : member.data.get("lottery");
        return lottery == null ? new JSONObject() : (JSONObject) lottery;
    }

    private static JSONObject campaign(JSONObject lottery, String activeId) {
        for (JSONObject campaign : each(lottery.optJSONArray("campaigns"))) {
            if (campaign.optString("ActiveID").equals(activeId)) return campaign;
        }
        return null;
    }

    /** Adds the member's registered and winning invoice counts of the campaign. */
    private static JSONObject counted(JSONObject item, JSONObject campaign) throws Exception {
        int registered = 0, won = 0;
        for (JSONObject invoice : each(campaign == null ? null : campaign.optJSONArray("invoices"))) {
            registered++;
            if ("B".equals(invoice.optString("InvoiceType"))) won++;
        }
        return item.put("invoice_reg_count", String.valueOf(registered)).put("invoice_win_count", String.valueOf(won));
    }

    private static JSONArray gifts(JSONObject lottery, String queryType) {
        JSONArray list = new JSONArray();
        for (JSONObject gift : each(lottery.optJSONArray("gifts"))) {
            if (gift.optString("QueryType").equals(queryType)) list.put(gift);
        }
        return list;
    }

    private static java.util.List<JSONObject> each(JSONArray array) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }
}
