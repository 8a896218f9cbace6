/*
 * Backend stand-in: the rental paths (reserve, order detail, cancel, pick up, return, refuel,
 * report, give up) and the commands to the car box (find, unlock, lock), which stand in for a
 * device: they are recorded and answered.
 */
package backend;

import backend.BackendServer.Answer;
import backend.BackendServer.Req;
import backend.Store.Car;
import backend.Store.Order;
import backend.Store.Refuel;
import backend.Store.Station;
import backend.Store.User;

import java.util.ArrayList;

class OrderRoutes {

    static void register(BackendServer s, final Store st) {
        s.route("/home/createCarOrder", true, r -> {
            User u = r.user;
            if (u.idStatus != 1 || u.licenseStatus != 1) throw new Answer(400, "请先完成身份证和驾驶证认证");
            if (u.carDepositStatus != 1) throw new Answer(400, "请先缴纳押金");
            if (u.balance < 0) throw new Answer(400, "余额不足，请先充值");
            if (st.openOrder(u) != null) throw new Answer(400, "您有未完成的订单");
            Car c = st.car(r.need("carPlateNo"));
            Station pick = st.station(r.need("pickSite"));
            if (c == null || pick == null || !pick.siteNo.equals(c.siteNo) || c.heldBy != null) {
                throw new Answer(400, "该车辆已被预订");
            }
            Order o = st.newOrder(u, c, pick, System.currentTimeMillis());
            if (!r.get("insurance").isEmpty()) o.insurance = r.num("insurance"); // what the app showed the user
            return Store.map("orderId", String.valueOf(o.orderId), "bleMac", c.bleMac, "deviceSn", c.deviceSn, "bleKey", c.bleKey);
        });
        s.route("/home/carOrderDetail", true, r -> st.detailJson(st.order(r.user, r.id("orderId"))));
        s.route("/home/cancelCarOrder", true, r -> {
            Order o = inStatus(st, r, "id", 0, "订单无法取消");
            o.status = 10;
            st.car(o.carNo).heldBy = null;
            return null;
        });
        s.route("/obd/findCar", true, r -> command(st, r, "find", 0));
        s.route("/obd/openDoor", true, r -> command(st, r, "unlock", 1));
        s.route("/obd/lockCar", true, r -> command(st, r, "lock", 1));
        s.route("/home/pickCar", true, r -> {
            Order o = inStatus(st, r, "id", 0, "预约已失效");
            o.status = 1;
            o.startTime = System.currentTimeMillis();
            st.car(o.carNo).siteNo = null;
            return Store.map("orderId", o.orderId, "startTime", o.startTime);
        });
        s.route("/home/returnCar", true, r -> {
            Order o = inStatus(st, r, "id", 1, "订单不在用车中");
            Station ret = st.station(r.get("returnSite"));
            if (ret == null) throw new Answer(400, "请选择还车站点");
            int parked = 0;
            for (Car c : st.seed.cars) if (ret.siteNo.equals(c.siteNo)) parked++;
            if (parked >= ret.parkingNumber) throw new Answer(400, "该站点车位已满");
            st.endTrip(o, ret, System.currentTimeMillis());
            return Store.map("orderId", o.orderId, "mileage", o.mileage, "amount", o.amount, "insurance", o.insurance);
        });
        s.route("/home/beforeFuel", true, r -> {
            Order o = inStatus(st, r, "orderId", 1, "订单不在用车中");
            Car c = st.car(o.carNo);
            if (!c.carPlateNo.equals(r.get("carPlateNo"))) throw new Answer(400, "车牌号不符");
            Refuel f = new Refuel();
            f.id = st.next();
            f.userId = r.user.userId;
            f.orderId = o.orderId;
            f.carPlateNo = c.carPlateNo;
            f.beforeFuel = Math.round(c.tank * c.remainFuel / 10) / 10.0;
            f.createTime = System.currentTimeMillis();
            st.refuels.add(f);
            return Store.map("id", f.id, "beforeFuel", f.beforeFuel);
        });
        s.route("/home/afterFuel", true, r -> {
            Refuel f = null;
            for (Refuel x : st.refuels) if (x.id == r.id("id") && x.userId == r.user.userId && !x.done) f = x;
            if (f == null) throw new Answer(404, "加油记录不存在");
            double amount = r.num("amount");
            if (amount <= 0) throw new Answer(400, "请输入加油金额");
            Car c = st.car(f.carPlateNo);
            f.invoiceList = new ArrayList<>();
            for (byte[] photo : UserRoutes.photos(r, "invoice", 1)) f.invoiceList.add(st.saveFile(photo));
            f.amount = amount;
            f.remark = r.get("remark");
            f.afterFuel = Math.round(Math.min(c.tank, f.beforeFuel + amount / st.seed.fuelPrice) * 10) / 10.0;
            f.done = true;
            c.remainFuel = Store.round2(f.afterFuel * 100 / c.tank);
            return Store.map("id", f.id, "afterFuel", f.afterFuel);
        });
        s.route("/home/report", true, r -> {
            Order o = st.order(r.user, r.id("orderId"));
            if (o.status > 2) throw new Answer(400, "订单已结束");
            ArrayList<String> photos = new ArrayList<>();
            for (byte[] photo : UserRoutes.photos(r, "ReportPicture", 1)) photos.add(st.saveFile(photo));
            int id = st.next();
            st.reports.add(Store.map("id", id, "orderId", o.orderId, "carPlateNo", o.carNo, "remark", r.get("remark"),
                    "photos", photos, "time", System.currentTimeMillis()));
            return Store.map("id", id);
        });
        s.route("/home/giveUpUse", true, r -> {
            Order o = inStatus(st, r, "orderId", 0, "订单无法放弃");
            o.status = 30;
            st.car(o.carNo).heldBy = null;
            return null;
        });
    }

    /** The user's order named by the param, which must be in the given status. */
    private static Order inStatus(Store st, Req r, String param, int status, String refusal) {
        Order o = st.order(r.user, r.id(param));
        if (o.status != status) throw new Answer(400, refusal);
        return o;
    }

    /** A command to the box of the car of the user's open order (recorded, as the device is not here). */
    private static Object command(Store st, Req r, String command, int leastStatus) {
        Order o = st.openOrder(r.user);
        if (o == null || o.status < leastStatus || o.status > 1 || !o.carNo.equals(r.get("carNo"))) {
            throw new Answer(400, "当前没有可操作的车辆");
        }
        long time = System.currentTimeMillis();
        st.commands.add(Store.map("carNo", o.carNo, "deviceSn", st.car(o.carNo).deviceSn, "command", command,
                "userId", r.user.userId, "time", time));
        return Store.map("carNo", o.carNo, "command", command, "time", time);
    }
}
