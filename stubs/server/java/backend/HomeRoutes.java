/*
 * Backend stand-in: the home paths (system options, banners, latest version, a city's deposit and
 * insurance prices, the stations near a point and the rentable cars of a station).
 */
package backend;

import backend.BackendServer.Answer;
import backend.Store.Car;
import backend.Store.Station;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class HomeRoutes {

    static void register(BackendServer s, final Store st) {
        s.route("/home/systemOptions", false, r -> {
            Map<String, Object> options = Store.map();
            for (Map.Entry<String, com.google.gson.JsonElement> e : st.seed.options.entrySet()) {
                options.put(e.getKey(), st.url(e.getValue().getAsString()));
            }
            return options;
        });
        s.route("/home/showBanners", false, r -> {
            List<Object> banners = new ArrayList<>();
            for (String image : st.seed.banners) banners.add(Store.map("image", st.url(image)));
            return Store.map("banners", banners);
        });
        s.route("/home/findLatestVersion", false, r -> st.seed.version);
        s.route("/home/cityOptions", false, r -> {
            Store.City c = st.city(r.need("city"));
            if (c == null) throw new Answer(404, "该城市暂未开通");
            return Store.map("city", c.city, "depositAmount", c.depositAmount, "insurance", c.insurance);
        });
        s.route("/home/getcarsites", true, r -> {
            double lng = r.num("locationX"), lat = r.num("locationY"), within = r.num("distance");
            String city = r.get("city");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Station t : st.seed.stations) {
                double m = Store.metres(lat, lng, t.location_y, t.location_x);
                if (m > within || !city.isEmpty() && !Store.sameCity(city, t.city)) continue;
                list.add(Store.map("siteNo", t.siteNo, "siteName", t.siteName, "address", t.address, "city", t.city,
                        "location_x", t.location_x, "location_y", t.location_y, "carNumber", rentable(st, t).size(),
                        "parkingNumber", t.parkingNumber, "distance", Store.round2(m / 1000)));
            }
            list.sort(Comparator.comparingDouble(m -> (Double) m.get("distance")));
            return list;
        });
        s.route("/home/getcarsbysite", true, r -> {
            Station t = st.station(r.need("siteNo"));
            if (t == null) throw new Answer(404, "站点不存在");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Car c : rentable(st, t)) {
                list.add(Store.map("carPlateNo", c.carPlateNo, "carModel", c.carModel, "carDetail", c.carDetail,
                        "carImage", st.url(c.carImage), "carSite", t.siteNo, "carSiteName", t.siteName,
                        "pricePerKm", c.pricePerKm, "pricePerMin", Store.round2(c.pricePerHour / 60),
                        "pricePerHour", c.pricePerHour, "pricePerDay", c.pricePerDay, "initialRate", c.initialRate,
                        "initialMileage", c.initialMileage, "remainFuel", c.remainFuel, "remainMileage", Store.remainMileage(c),
                        "location_x", t.location_x, "location_y", t.location_y));
            }
            return list;
        });
    }

    /** The cars standing at the station that no order holds. */
    static List<Car> rentable(Store st, Station t) {
        List<Car> list = new ArrayList<>();
        for (Car c : st.seed.cars) if (t.siteNo.equals(c.siteNo) && c.heldBy == null) list.add(c);
        return list;
    }
}
