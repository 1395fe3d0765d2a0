// Replacement for the app's REST server (test scope only): parks, locations, parking-space entries.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.SVC;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

/** Parks near a point, stored locations (type 101 carport, 102 park system) and the users' parking-space entries. */
class MapRoutes {

    static void register(StubServer s) {
        // parks within distance metres of the point, nearest first; data is a plain array
        s.on(SVC + "/parkInfo/locaList", r -> {
            double lat = Double.parseDouble(r.get("mapLat").trim());
            double lng = Double.parseDouble(r.get("mapLng").trim());
            double within = Double.parseDouble(r.get("distance").trim());
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : s.table("parks")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                long d = Math.round(metres(lat, lng, p.get("mapLat").getAsDouble(), p.get("mapLng").getAsDouble()));
                if (d <= within) {
                    p.addProperty("distance", String.valueOf(d));
                    near.add(p);
                }
            }
            near.sort(Comparator.comparingLong(p -> p.get("distance").getAsLong()));
            return ok(near);
        });
        s.on(SVC + "/locaInfo/get", r -> {
            for (JsonElement e : s.filter("locaInfos", "refId", r.get("refId"))) {
                if (e.getAsJsonObject().get("type").getAsString().equals(r.get("type"))) {
                    return ok(e);
                }
            }
            return fail("位置信息不存在");
        });
        // the user's entries, newest first, each with its park system and user
        s.on(SVC + "/parkWhiteList/pageList", r -> {
            JsonArray rows = new JsonArray();
            List<JsonElement> mine = new ArrayList<>();
            s.filter("whiteList", "userId", r.get("userId")).forEach(mine::add);
            mine.sort(Comparator.comparingLong(e -> -e.getAsJsonObject().get("id").getAsLong()));
            int size = r.get("pageSize") == null ? mine.size() : Integer.parseInt(r.get("pageSize"));
            for (JsonElement e : mine.subList(0, Math.min(size, mine.size()))) {
                JsonObject w = e.getAsJsonObject().deepCopy();
                JsonObject sys = s.find("parkSystems", "parkCode", w.get("parkCode").getAsString()).deepCopy();
                sys.addProperty("mapLat", "");
                sys.addProperty("mapLng", "");
                w.add("parkSysInfo", sys);
                JsonObject u = s.find("users", "id", w.get("userId").getAsString());
                JsonObject user = new JsonObject();
                for (String k : new String[]{"id", "nickName", "phone"}) {
                    user.add(k, u.get(k));
                }
                w.add("userInfo", user);
                rows.add(w);
            }
            return page(rows);
        });
        PublishRoutes.register(s);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
