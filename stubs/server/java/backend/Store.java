/*
 * Backend stand-in: the in-memory state of the replacement server (accounts, tokens, SMS codes,
 * cities, stations, cars, orders, trades, refunds, refuels, invoices, violations, coupons, uploaded
 * files), seeded from the resource /seed.json, with the rules the routes share (fees, distances,
 * the lapse of reservations, paging, the user as the app reads it).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    static final long MINUTE = 60 * 1000L, DAY = 24 * 60 * MINUTE;

    public static class City { String city; double depositAmount, insurance; }

    public static class Station { String siteNo, siteName, address, city; double location_x, location_y; int parkingNumber; }

    public static class Car {
        String carPlateNo, siteNo, carModel, carDetail, carImage, bleMac, deviceSn, bleKey;
        double pricePerKm, pricePerHour, pricePerDay, initialRate, initialMileage, remainFuel, tank;
        Integer heldBy; // the order that holds the car (reserved or in use)
    }

    public static class User {
        int userId;
        String mobile, nickname, imageUrl = "", invitationCode, wx, qq, clientId, deviceType;
        double balance, carDeposit;
        int idStatus = -2, licenseStatus = -2, carDepositStatus, balanceRefundStatus;
        List<String> idPhotos, licensePhotos;
    }

    public static class SmsCode { String code; long time; boolean used; }

    public static class Order {
        int orderId, userId, status, mileage;
        String carNo, pickSite, returnSite;
        long createTime, payTime;
        Long startTime, endTime;
        double amount, insurance, paid;
        Integer invoiceId;
    }

    public static class Trade { String tradeNo, type; int userId, payType; double amount; long time, completedTime; boolean paid; Integer daysAgo; }

    public static class Refuel {
        int id, orderId;
        transient int userId;
        transient boolean done;
        String carPlateNo, remark;
        double amount, beforeFuel, afterFuel;
        long createTime;
        List<String> invoiceList;
    }

    public static class Illegal {
        String carPlateNo, violationLocation, violationRule;
        int id, orderId, status, userId;
        double penaltyAmount, penaltyPoint;
        long violationTime;
        Integer trip; // seed only: the index of the seed trip it happened on
    }

    public static class Coupon { int id, userId, status; String name; double amount, minAmount; long expireTime; Integer days; }

    public static class Title { int title, type; transient int userId; String companyName, taxNo; }

    public static class Ship { int ship, type; transient int userId; String receiver, contactNo, district, address; }

    public static class Invoice {
        int invoiceId, invoiceType, titleType, status, count;
        transient int userId;
        transient List<Integer> orderIds;
        String title, taxNo, content, email, invoiceTime = "", between;
        double amount;
        long createTime;
        Ship shipId;
    }

    static class SeedTrip { int userId, daysAgo, minutes; String carPlateNo, pickSite, returnSite; }

    static class Seed {
        JsonObject options, pages, version, images;
        List<String> banners;
        double fuelPrice;
        List<City> cities;
        List<Station> stations;
        List<Car> cars;
        List<User> users;
        List<SeedTrip> trips;
        List<Illegal> violations;
        List<Coupon> coupons;
        List<Trade> trades;
    }

    final String base;
    final Seed seed;
    final SecureRandom random = new SecureRandom();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, SmsCode> codes = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, String> invoiceUuids = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Refuel> refuels = new ArrayList<>();
    final List<Invoice> invoices = new ArrayList<>();
    final List<Title> titles = new ArrayList<>();
    final List<Ship> ships = new ArrayList<>();
    final List<Map<String, Object>> refunds = new ArrayList<>(), reports = new ArrayList<>(), commands = new ArrayList<>();
    private int seq = 1000;

    Store(String base) {
        this.base = base;
        seed = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8), Seed.class);
        for (Map.Entry<String, JsonElement> e : seed.images.entrySet()) {
            files.put(e.getKey(), png(Color.decode(e.getValue().getAsString())));
        }
        long now = System.currentTimeMillis();
        for (Car c : seed.cars) {
            int n = seed.cars.indexOf(c) + 1;
            c.deviceSn = String.format("OBD%06d", n);
            c.bleMac = String.format("C0:4A:00:00:%02X:%02X", n / 256, n % 256);
            c.bleKey = BackendServer.md5(c.deviceSn).substring(0, 16);
        }
        for (SeedTrip t : seed.trips) trip(t, now);
        for (Illegal v : seed.violations) {
            Order o = orders.get(v.trip);
            v.id = next();
            v.orderId = o.orderId;
            v.userId = o.userId;
            v.carPlateNo = o.carNo;
            v.violationTime = o.startTime + 10 * MINUTE;
            v.trip = null;
        }
        for (Coupon c : seed.coupons) {
            c.id = next();
            c.expireTime = now + c.days * DAY;
            c.days = null;
        }
        for (Trade t : seed.trades) {
            t.tradeNo = tradeNo();
            t.time = now - t.daysAgo * DAY;
            t.completedTime = t.time + MINUTE;
            t.paid = true;
            t.daysAgo = null;
        }
        for (User u : seed.users) u.invitationCode = invitationCode(u.userId);
    }

    /** A finished, paid trip of the past, as the seed gives it. */
    Order trip(SeedTrip t, long now) {
        Car c = car(t.carPlateNo);
        String site = c.siteNo;
        double fuel = c.remainFuel;
        Integer held = c.heldBy;
        Order o = newOrder(user(t.userId), c, station(t.pickSite), now - t.daysAgo * DAY);
        o.startTime = o.createTime + 5 * MINUTE;
        endTrip(o, station(t.returnSite), o.startTime + t.minutes * MINUTE);
        c.siteNo = site; // the car stays where it stands now, with its fuel and who holds it
        c.remainFuel = fuel;
        c.heldBy = held;
        o.status = 30;
        o.payTime = o.endTime + MINUTE;
        o.paid = o.amount + o.insurance;
        return o;
    }

    int next() {
        return ++seq;
    }

    String tradeNo() {
        return "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next();
    }

    static String invitationCode(int userId) {
        return "YQ" + (100000 + userId);
    }

    /** A path the server serves ("/files/..", "/pages/..") as a full URL; anything else as it is. */
    String url(String s) {
        return s == null ? "" : s.startsWith("/") ? base + s : s;
    }

    // ---- look-ups ----

    User user(int userId) {
        for (User u : seed.users) if (u.userId == userId) return u;
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : seed.users) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User userByToken(String userId, String token) {
        Integer id = tokens.get(token);
        if (id == null || !String.valueOf(id).equals(userId)) throw new BackendServer.Answer(401, "请重新登录");
        return user(id);
    }

    Station station(String siteNo) {
        for (Station s : seed.stations) if (s.siteNo.equals(siteNo)) return s;
        return null;
    }

    Car car(String plate) {
        for (Car c : seed.cars) if (c.carPlateNo.equals(plate)) return c;
        return null;
    }

    City city(String name) {
        for (City c : seed.cities) if (sameCity(c.city, name)) return c;
        return null;
    }

    static boolean sameCity(String a, String b) {
        return a != null && b != null && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }

    Order order(User u, int orderId) {
        for (Order o : orders) if (o.orderId == orderId && o.userId == u.userId) return o;
        throw new BackendServer.Answer(404, "订单不存在");
    }

    /** The user's order that is reserved (0), in use (1) or awaiting payment (2), if any. */
    Order openOrder(User u) {
        for (Order o : orders) if (o.userId == u.userId && o.status <= 2) return o;
        return null;
    }

    // ---- accounts ----

    User newUser(String mobile) {
        User u = new User();
        for (User x : seed.users) u.userId = Math.max(u.userId, x.userId);
        u.userId++;
        u.mobile = mobile;
        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
        u.invitationCode = invitationCode(u.userId);
        seed.users.add(u);
        return u;
    }

    /** Spends the SMS code sent to the mobile, or refuses a wrong, used or stale one. */
    void checkCode(String mobile, String code) {
        SmsCode c = codes.get(mobile);
        if (c == null || c.used || !c.code.equals(code)) throw new BackendServer.Answer(400, "验证码错误");
        if (System.currentTimeMillis() - c.time > 5 * MINUTE) throw new BackendServer.Answer(400, "验证码已过期");
        c.used = true;
    }

    /** Signs the user in: a new token, and the device that Getui pushes reach. */
    Map<String, Object> login(User u, BackendServer.Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        u.clientId = r.get("clientId");
        u.deviceType = r.get("deviceType");
        return map("user", userJson(u, token), "token", token);
    }

    /** The user as the app's User bean reads it. */
    Map<String, Object> userJson(User u, String token) {
        Order open = openOrder(u), last = null;
        for (Order o : orders) if (o.userId == u.userId) last = o;
        long orderStart = open == null ? 0 : open.startTime != null ? open.startTime : open.createTime;
        String orderId = open == null ? "" : String.valueOf(open.orderId);
        return map("userId", String.valueOf(u.userId), "token", token, "mobile", u.mobile, "nickname", u.nickname,
                "imageUrl", url(u.imageUrl), "realName", "", "sex", 0, "status", 1, "creditScore", 100,
                "balance", u.balance, "deposit", u.carDepositStatus != 0, "verified", u.idStatus == 1 && u.licenseStatus == 1,
                "idStatus", u.idStatus, "licenseStatus", u.licenseStatus, "carDepositStatus", u.carDepositStatus,
                "balanceRefundStatus", u.balanceRefundStatus, "isRefundBalance", u.balanceRefundStatus,
                "wxbind", u.wx == null ? 0 : 1, "qqbind", u.qq == null ? 0 : 1,
                "orderId", orderId, "carOrderId", orderId, "carOrderStatus", last == null ? 0 : last.status,
                "carOrderCreateTime", open == null ? 0 : open.createTime, "carOrderStartTime", orderStart,
                "orderStartTime", orderStart, "invitationCode", u.invitationCode);
    }

    // ---- orders and fees ----

    Order newOrder(User u, Car c, Station pick, long time) {
        Order o = new Order();
        o.orderId = next();
        o.userId = u.userId;
        o.carNo = c.carPlateNo;
        o.pickSite = pick.siteNo;
        o.createTime = time;
        City city = city(pick.city);
        o.insurance = city == null ? 0 : city.insurance;
        c.heldBy = o.orderId;
        orders.add(o);
        return o;
    }

    /** Ends a trip at the station: mileage is the great-circle distance from the pick-up station. */
    void endTrip(Order o, Station ret, long end) {
        Car c = car(o.carNo);
        Station pick = station(o.pickSite);
        o.returnSite = ret.siteNo;
        o.endTime = end;
        o.mileage = (int) Math.round(metres(pick.location_y, pick.location_x, ret.location_y, ret.location_x) / 1000);
        o.amount = fee(c, o.startTime, end, o.mileage);
        o.status = 2;
        double range = Math.max(0, c.initialMileage * c.remainFuel / 100 - o.mileage);
        c.remainFuel = round2(range * 100 / c.initialMileage);
        c.siteNo = ret.siteNo;
        c.heldBy = null;
    }

    /** Whole days at the day price, the rest at the hour price (pro rata, at most a day's), plus km; at least the starting price. */
    static double fee(Car c, long start, long end, int km) {
        long minutes = Math.max(0, (end - start + MINUTE - 1) / MINUTE);
        double time = minutes / 1440 * c.pricePerDay + Math.min(minutes % 1440 * c.pricePerHour / 60, c.pricePerDay);
        return round2(Math.max(c.initialRate, time + km * c.pricePerKm));
    }

    /** The amount of an order: the running fee while in use, the fee fixed at return after. */
    double amount(Order o) {
        if (o.status == 1) return fee(car(o.carNo), o.startTime, System.currentTimeMillis(), 0);
        return o.status == 0 ? 0 : o.amount;
    }

    /** Reservations not picked up within order_expire minutes lapse to cancelled (10). */
    void expireReservations() {
        long limit = Long.parseLong(seed.options.get("order_expire").getAsString()) * MINUTE;
        for (Order o : orders) {
            if (o.status == 0 && System.currentTimeMillis() - o.createTime > limit) {
                o.status = 10;
                car(o.carNo).heldBy = null;
            }
        }
    }

    /** The order as the app's OrderDetail reads it (and MyOrderDetailActivity for a trip). */
    Map<String, Object> detailJson(Order o) {
        Car c = car(o.carNo);
        Station pick = station(o.pickSite), ret = station(o.returnSite);
        return map("orderId", String.valueOf(o.orderId), "status", o.status, "carNo", o.carNo, "carModel", c.carModel,
                "carDetail", c.carDetail, "carImage", url(c.carImage), "pickSite", o.pickSite, "pickSiteName", pick.siteName,
                "siteAddress", pick.address, "location_x", pick.location_x, "location_y", pick.location_y,
                "returnSite", o.returnSite, "returnSiteName", ret == null ? null : ret.siteName,
                "orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.createTime)), "feeType", 0,
                "pricePerKm", c.pricePerKm, "pricePerHour", c.pricePerHour, "pricePerDay", c.pricePerDay,
                "remainFuel", c.remainFuel, "remainMileage", remainMileage(c), "startTime", o.startTime, "endTime", o.endTime,
                "mileage", o.mileage, "amount", amount(o), "insurance", o.insurance);
    }

    /** A finished trip as the trips list reads it (bean Order). */
    Map<String, Object> tripJson(Order o) {
        return map("tripId", o.orderId, "orderId", o.orderId, "carNo", o.carNo, "startTime", o.startTime,
                "endTime", o.endTime, "pickSiteName", station(o.pickSite).siteName,
                "returnSiteName", station(o.returnSite).siteName, "mileage", o.mileage, "amount", o.amount,
                "insurance", o.insurance, "total", round2(o.amount + o.insurance), "status", o.status);
    }

    static double remainMileage(Car c) {
        return Math.round(c.initialMileage * c.remainFuel / 100);
    }

    // ---- shared helpers ----

    /** The currPage'th page (from 1) of pageSize items (18 when not given). */
    static <T> List<T> page(List<T> all, BackendServer.Req r) {
        int page = r.get("currPage").isEmpty() ? 1 : Math.max(1, r.id("currPage"));
        int size = r.get("pageSize").isEmpty() ? 18 : Math.max(1, r.id("pageSize"));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Stores an uploaded image and answers the path it is served at. */
    String saveFile(byte[] data) {
        String name = "f" + next() + ".jpg";
        files.put(name, data);
        return "/files/" + name;
    }

    byte[] page(String name) {
        if (seed.pages.get(name) == null) return null;
        String title = seed.pages.get(name).getAsJsonArray().get(0).getAsString();
        String text = seed.pages.get(name).getAsJsonArray().get(1).getAsString();
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
