/*
 * Backend stand-in: the record paths (trips, paper invoices with their saved titles and addresses,
 * the trips an invoice covers, traffic violations, refuel records).
 */
package backend;

import backend.BackendServer.Answer;
import backend.BackendServer.Req;
import backend.Store.Invoice;
import backend.Store.Order;
import backend.Store.Refuel;
import backend.Store.Ship;
import backend.Store.Title;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class RecordRoutes {

    static void register(BackendServer s, final Store st) {
        s.route("/user/cartriplist", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Order o : Store.page(trips(st, r, false), r)) list.add(st.tripJson(o));
            return list;
        });
        s.route("/home/showCarOrdersNoInvoice", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Order o : trips(st, r, true)) {
                list.add(Store.map("orderId", o.orderId, "amount", o.paid, "carNo", o.carNo, "startTime", o.startTime,
                        "pickSiteName", st.station(o.pickSite).siteName, "returnSiteName", st.station(o.returnSite).siteName));
            }
            String uuid = UUID.randomUUID().toString();
            st.invoiceUuids.put(r.user.userId, uuid);
            return Store.map("CarOrdersNoInvoice", list, "uuid", uuid);
        });
        s.route("/user/getInvoiceInfo", true, r -> {
            List<Title> titles = new ArrayList<>();
            for (Title t : st.titles) if (t.userId == r.user.userId) titles.add(0, t);
            List<Ship> ships = new ArrayList<>();
            for (Ship p : st.ships) if (p.userId == r.user.userId) ships.add(0, p);
            return Store.map("titles", titles, "shipInfos", ships);
        });
        s.route("/home/createInvoice", true, r -> {
            if (!r.need("uuid").equals(st.invoiceUuids.get(r.user.userId))) throw new Answer(400, "请重新选择开票订单");
            Set<Order> covered = new LinkedHashSet<>();
            List<Order> open = trips(st, r, true);
            for (String id : r.need("orderIds").split(",")) {
                Order o = null;
                for (Order x : open) if (String.valueOf(x.orderId).equals(id.trim())) o = x;
                if (o == null) throw new Answer(400, "订单已开票或不可开票");
                covered.add(o);
            }
            Invoice v = new Invoice();
            v.invoiceType = r.id("invoiceType");
            v.titleType = r.get("titleType").isEmpty() ? 0 : r.id("titleType");
            Title title = title(st, r, v.titleType);
            if (v.invoiceType == 1) v.shipId = ship(st, r, v.titleType);
            st.invoiceUuids.remove(r.user.userId);
            v.invoiceId = st.next();
            v.userId = r.user.userId;
            v.title = title.companyName;
            v.taxNo = title.taxNo;
            v.content = r.get("content");
            v.email = r.get("email");
            v.createTime = System.currentTimeMillis();
            v.orderIds = new ArrayList<>();
            long first = Long.MAX_VALUE, last = 0;
            for (Order o : covered) {
                o.invoiceId = v.invoiceId;
                v.orderIds.add(o.orderId);
                v.amount = Store.round2(v.amount + o.paid);
                first = Math.min(first, o.startTime);
                last = Math.max(last, o.startTime);
            }
            v.count = covered.size();
            SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
            v.between = day.format(new Date(first)) + " - " + day.format(new Date(last));
            st.invoices.add(v);
            return Store.map("invoicesId", v.invoiceId);
        });
        s.route("/home/showInvoices", true, r -> {
            List<Invoice> list = new ArrayList<>();
            for (Invoice v : st.invoices) if (v.userId == r.user.userId) list.add(0, v);
            return list;
        });
        s.route("/home/showInvoicesDetail", true, r -> invoice(st, r, "invoiceId"));
        s.route("/home/showInvoiceOrders", true, r -> {
            List<Object> list = new ArrayList<>();
            for (int id : Store.page(invoice(st, r, "id").orderIds, r)) list.add(st.tripJson(st.order(r.user, id)));
            return list;
        });
        s.route("/user/violationRecords", true, r -> {
            List<Store.Illegal> list = new ArrayList<>();
            for (Store.Illegal v : st.seed.violations) if (v.userId == r.user.userId) list.add(v);
            list.sort(Comparator.comparingLong((Store.Illegal v) -> v.violationTime).reversed());
            return content(list, r);
        });
        s.route("/home/fuelRecord", true, r -> content(refuels(st, r, 0), r));
        s.route("/home/showFuelrecordsByOrderId", true, r -> content(refuels(st, r, r.id("orderId")), r));
    }

    /** The user's ended trips, newest first; only the paid ones not yet invoiced when asked. */
    private static List<Order> trips(Store st, Req r, boolean toInvoice) {
        List<Order> list = new ArrayList<>();
        for (Order o : st.orders) {
            if (o.userId != r.user.userId || o.endTime == null) continue;
            if (!toInvoice || o.status == 30 && o.invoiceId == null) list.add(0, o);
        }
        return list;
    }

    private static List<Refuel> refuels(Store st, Req r, int orderId) {
        List<Refuel> list = new ArrayList<>();
        for (Refuel f : st.refuels) {
            if (f.userId == r.user.userId && f.done && (orderId == 0 || f.orderId == orderId)) list.add(0, f);
        }
        return list;
    }

    private static Map<String, Object> content(List<?> all, Req r) {
        return Store.map("content", Store.page(all, r), "total", all.size());
    }

    private static Invoice invoice(Store st, Req r, String param) {
        for (Invoice v : st.invoices) if (v.invoiceId == r.id(param) && v.userId == r.user.userId) return v;
        throw new Answer(404, "发票不存在");
    }

    /** The saved title named by titleId, or a new one saved from the form. */
    private static Title title(Store st, Req r, int type) {
        if (!r.get("titleId").isEmpty()) {
            for (Title t : st.titles) if (t.title == r.id("titleId") && t.userId == r.user.userId) return t;
            throw new Answer(404, "发票抬头不存在");
        }
        Title t = new Title();
        t.companyName = r.need("companyName");
        t.taxNo = r.get("taxNo");
        t.type = type;
        t.title = st.next();
        t.userId = r.user.userId;
        st.titles.add(t);
        return t;
    }

    /** The saved address named by shipId, or a new one saved from the form. */
    private static Ship ship(Store st, Req r, int type) {
        if (!r.get("shipId").isEmpty()) {
            for (Ship p : st.ships) if (p.ship == r.id("shipId") && p.userId == r.user.userId) return p;
            throw new Answer(404, "收件地址不存在");
        }
        Ship p = new Ship();
        p.receiver = r.need("receiver");
        p.contactNo = r.need("contactNo");
        p.district = r.need("district");
        p.address = r.need("address");
        p.type = type;
        p.ship = st.next();
        p.userId = r.user.userId;
        st.ships.add(p);
        return p;
    }
}
