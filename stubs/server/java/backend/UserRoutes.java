/*
 * Backend stand-in: the account paths (SMS code, sign-in by phone or WeChat/QQ, profile, phone
 * change, log out, ID and licence photos, coupons). No SMS gateway: a code goes to the log.
 */
package backend;

import backend.BackendServer.Answer;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;

class UserRoutes {

    static void register(BackendServer s, final Store st) {
        s.route("/user/sendcode", false, r -> {
            String mobile = r.need("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Answer(400, "手机号格式错误");
            Store.SmsCode c = new Store.SmsCode();
            c.code = String.format("%06d", st.random.nextInt(1000000));
            c.time = System.currentTimeMillis();
            st.codes.put(mobile, c);
            System.out.println("SMS code for " + mobile + ": " + c.code);
            return null;
        });
        s.route("/user/login", false, r -> {
            String mobile = r.need("mobile");
            st.checkCode(mobile, r.need("code"));
            User u = st.userByMobile(mobile);
            return st.login(u != null ? u : st.newUser(mobile), r);
        });
        s.route("/user/wxqqlogin", false, r -> {
            User u = linked(st, method(r), r.need("keyId"));
            if (u == null) return Store.map("isBind", 0);
            java.util.Map<String, Object> m = st.login(u, r);
            m.put("isBind", 1);
            return m;
        });
        s.route("/user/wxqqbindmobile", false, r -> {
            String mobile = r.need("mobile"), method = method(r), keyId = r.need("keyId");
            st.checkCode(mobile, r.need("code"));
            User u = st.userByMobile(mobile);
            if (u == null) {
                u = st.newUser(mobile);
                if (!r.get("nickname").isEmpty()) u.nickname = r.get("nickname");
                u.imageUrl = r.get("imageUrl");
            }
            User before = linked(st, method, keyId);
            if (before != null) setLink(before, method, null);
            setLink(u, method, keyId);
            return st.login(u, r);
        });
        s.route("/user/getcarstatus", true, r -> Store.map("idStatus", r.user.idStatus, "licenseStatus", r.user.licenseStatus));
        s.route("/user/findusermessage", true, r -> Store.map("user", st.userJson(r.user, r.get("token"))));
        s.route("/user/updateimageurl", true, r -> {
            r.user.imageUrl = st.saveFile(photos(r, "imageUrl", 1).get(0));
            return Store.map("imageUrl", st.url(r.user.imageUrl));
        });
        s.route("/user/updatenickname", true, r -> {
            r.user.nickname = r.need("nickName");
            return Store.map("nickname", r.user.nickname);
        });
        s.route("/user/changemobile", true, r -> {
            String mobile = r.need("mobile");
            st.checkCode(mobile, r.need("code"));
            User other = st.userByMobile(mobile);
            if (other != null && other != r.user) throw new Answer(400, "该手机号已被注册");
            r.user.mobile = mobile;
            return Store.map("user", st.userJson(r.user, r.get("token")));
        });
        s.route("/user/logout", true, r -> {
            st.tokens.remove(r.get("token"));
            return null;
        });
        s.route("/user/idcardupload", true, r -> {
            r.user.idPhotos = saveBoth(st, r, "idPhoto");
            r.user.idStatus = 0;
            return Store.map("idStatus", 0);
        });
        s.route("/user/licenseupload", true, r -> {
            r.user.licensePhotos = saveBoth(st, r, "licensePhoto");
            r.user.licenseStatus = 0;
            return Store.map("licenseStatus", 0);
        });
        s.route("/user/coupons", true, r -> {
            List<Store.Coupon> list = new ArrayList<>();
            for (Store.Coupon c : st.seed.coupons) {
                if (c.userId != r.user.userId) continue;
                if (c.status == 0 && c.expireTime < System.currentTimeMillis()) c.status = 2;
                list.add(c);
            }
            return list;
        });
    }

    private static String method(BackendServer.Req r) {
        String m = r.need("method");
        if (!m.equals("wx") && !m.equals("qq")) throw new Answer(400, "参数错误 method");
        return m;
    }

    private static User linked(Store st, String method, String keyId) {
        for (User u : st.seed.users) if (keyId.equals(method.equals("wx") ? u.wx : u.qq)) return u;
        return null;
    }

    private static void setLink(User u, String method, String keyId) {
        if (method.equals("wx")) u.wx = keyId;
        else u.qq = keyId;
    }

    /** The photos uploaded under the part name; at least the given count. */
    static List<byte[]> photos(BackendServer.Req r, String part, int least) {
        List<byte[]> list = r.files.get(part);
        if (list == null || list.size() < least) throw new Answer(400, "请上传照片");
        return list;
    }

    private static List<String> saveBoth(Store st, BackendServer.Req r, String part) {
        List<String> saved = new ArrayList<>();
        byte[] front = photos(r, part + "1", 1).get(0), back = photos(r, part + "2", 1).get(0);
        saved.add(st.saveFile(front));
        saved.add(st.saveFile(back));
        return saved;
    }
}
