/*
 * Part of the backend stand-in (stubs/test): the store finder's api/ec/shopList, answered from the
 * stores held here: nearest first to the sent position, or those in the sent zip code.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class StoreEndpoints implements Backend.Area {
    /** id, name, address, phone, service codes, latitude, longitude, zip */
    public static final String[][] STORES = {
            {"S001", "南港店", "臺北市南港區南港路一段1號", "02-27830001", "1,2,3", "25.0520", "121.6066", "115"},
            {"S002", "南港車站店", "臺北市南港區忠孝東路七段2號", "02-27830002", "1,6", "25.0545", "121.6090", "115"},
            {"S003", "經貿店", "臺北市南港區經貿二路3號", "02-27850003", "2,7", "25.0585", "121.6150", "115"},
            {"S004", "信義店", "臺北市信義區松高路4號", "02-27230004", "1,2,4,7", "25.0330", "121.5654", "110"},
            {"S005", "松山店", "臺北市松山區八德路四段5號", "02-27600005", "2,3,5", "25.0500", "121.5778", "105"},
            {"S006", "內湖店", "臺北市內湖區成功路四段6號", "02-27900006", "1,6,8", "25.0800", "121.5870", "114"},
            {"S007", "大安店", "臺北市大安區復興南路一段7號", "02-27000007", "1,2,3,4,5,6,7,8,9,10", "25.0263", "121.5436", "106"},
            {"S008", "中正店", "臺北市中正區重慶南路一段8號", "02-23110008", "1,3", "25.0416", "121.5126", "100"},
    };

    @Override
    public void register(Backend backend) {
        backend.on("GET", "api/ec/shopList", exchange -> {
            String lat = exchange.payload.optString("latitude");
            String lng = exchange.payload.optString("longitude");
            String zip = exchange.payload.optString("zip");
            List<String[]> found = new ArrayList<>();
            if (!lat.isEmpty() && !lng.isEmpty()) {
                double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
                for (String[] s : STORES) found.add(s);
                found.sort(Comparator.comparingDouble(s -> distance(la, lo, Double.parseDouble(s[5]), Double.parseDouble(s[6]))));
            } else if (!zip.isEmpty()) {
                for (String[] s : STORES) if (s[7].equals(zip)) found.add(s);
            } else {
                return Backend.Reply.error(400, "請提供位置或郵遞區號");
            }
            if (found.isEmpty()) return Backend.Reply.ok(null);
            JSONArray items = new JSONArray();
            for (String[] s : found) {
                items.put(new JSONObject().put("storeid", s[0]).put("name", s[1]).put("address", s[2])
                        .put("phoneNumber", s[3]).put("service", s[4]).put("latitude", s[5])
                        .put("longitude", s[6]).put("zip", s[7]));
            }
            return Backend.Reply.ok(items);
        });
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
