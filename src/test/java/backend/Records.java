package backend;

import java.util.Collections;
import java.util.List;

/**
 * For the tests: what an account gets from its trips, put straight into the backend stand-in's
 * state (finished trips, an order in use, refuels with a photo); the banners it serves; answers
 * held back as on a slow network.
 */
public class Records {

    /** The account of the mobile, made as a first sign-in makes it. */
    private static Store.User user(Store st, String mobile) {
        Store.User u = st.userByMobile(mobile);
        return u != null ? u : st.newUser(mobile);
    }

    /** Adds finished, paid trips of the account (yesterday, half an hour in a car that stays put); the last one's id. */
    public static int trips(BackendServer server, String mobile, int count) {
        synchronized (server.store) {
            Store st = server.store;
            Store.SeedTrip t = new Store.SeedTrip();
            t.userId = user(st, mobile).userId;
            t.carPlateNo = "沪A10006";
            t.pickSite = t.returnSite = st.car(t.carPlateNo).siteNo;
            t.daysAgo = 1;
            t.minutes = 30;
            int id = 0;
            for (int i = 0; i < count; i++) id = st.trip(t, System.currentTimeMillis()).orderId;
            return id;
        }
    }

    /** Puts the account in a car (Beijing's, out of the other tests' way) since a minute ago; the order's id. */
    public static int inUse(BackendServer server, String mobile) {
        synchronized (server.store) {
            Store st = server.store;
            Store.Car c = st.car("京B20001");
            Store.Order o = st.newOrder(user(st, mobile), c, st.station(c.siteNo), System.currentTimeMillis() - Store.MINUTE);
            o.startTime = o.createTime;
            o.status = 1;
            return o.orderId;
        }
    }

    /** Serves these banner images from now on; the ones served before. */
    public static List<String> banners(BackendServer server, List<String> images) {
        synchronized (server.store) {
            List<String> before = server.store.seed.banners;
            server.store.seed.banners = images;
            return before;
        }
    }

    /** Runs the step while the backend holds back its answers, then holds them for the time given (a slow network). */
    public static void slowAnswers(BackendServer server, Runnable step, long millis) throws InterruptedException {
        synchronized (server.store) {
            step.run();
            Thread.sleep(millis);
        }
    }

    /** A done refuel of the order with one photo. */
    public static void refuel(BackendServer server, String mobile, int orderId, double amount, String remark) {
        synchronized (server.store) {
            Store st = server.store;
            Store.Refuel f = new Store.Refuel();
            f.id = st.next();
            f.userId = user(st, mobile).userId;
            f.orderId = orderId;
            f.carPlateNo = st.order(st.user(f.userId), orderId).carNo;
            f.amount = amount;
            f.remark = remark;
            f.beforeFuel = 10;
            f.afterFuel = 10 + amount / st.seed.fuelPrice;
            f.createTime = System.currentTimeMillis();
            f.invoiceList = Collections.singletonList("/files/car1.png");
            f.done = true;
            st.refuels.add(f);
        }
    }
}
