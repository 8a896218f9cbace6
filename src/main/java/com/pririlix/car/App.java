/*
 * Keeps one signed-in user and one booked order for the whole process, each loaded lazily from its
 * own SharedPreferences file as JSON and written back with Gson. Callers get the shared instance
 * through getInstance, read or update the user or order, and the setters save every change
 * straight away. When an object is already loaded, setUser and saveOrderDetail copy the new values
 * into it instead of replacing it, so references handed out earlier, such as the one MainActivity
 * binds, see the new values. The clear methods wipe a whole preferences file.
 */
package com.pririlix.car;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.YUtils;
import com.umeng.socialize.PlatformConfig;

public class App extends Application {
    public static int container = 1;
    public static int isFirst = 0;
    public static int isExecuteJsonResponse = 0;
    private OrderDetail orderDetail;//保存预定信息的订单
    /**
     * 缓存用户信息
     */
    private User user;

    //初始化配置
    {
        PlatformConfig.setQQZone(CM.QQ_APPID, CM.QQ_APPSECRET);
        PlatformConfig.setWeixin(CM.WX_APPID, CM.WX_APPSECRET);
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Works from any Context because the application context of this app is this App object.
     */
    public static App getInstance(Context c) {
        return (App) c.getApplicationContext();
    }

    public String getuserid() {
        // getCurrentUser never returns null, but the id itself can be null when no user has been
        // saved.
        return getCurrentUser().getUserId();
    }

    public String gettoken() {
        return getCurrentUser().getToken();

    }

    public User getCurrentUser() {
        // Double-checked locking means the preferences are read at most once, even when two
        // threads reach this at the same time.
        if (user == null) {
            synchronized (this) {
                if (user == null) {
                    SharedPreferences sp = this.getSharedPreferences(CM.Prefer,Context.MODE_PRIVATE);
                    user = YUtils.fromJson(sp.getString(CM.SAVE_USER,""), User.class);
                    // When nothing is saved, or the stored text does not parse to a user, a blank
                    // User is used, so callers never get null.
                    if (user == null) {
                        user = new User();
                    }
                }
            }
        }
        return user;
    }

    /**
     * 清除所有本地用户的信息数据
     */
    public void clearUserInfo() {
        // The existing user object is reset to default values in place, so bound views still point
        // at it. Then the whole preferences file is cleared and committed synchronously.
        this.setUser(new User());
        SharedPreferences preferences = getSharedPreferences(
                CM.Prefer, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public void setUser(User user_new) {
        // Copies each listed field into the cached object instead of swapping the reference. If no
        // user has been loaded yet, the given object itself becomes the cached user.
        if (user != null) {
            user.setBalance(user_new.getBalance());
            user.setCreditScore(user_new.getCreditScore());
            user.setDeposit(user_new.isDeposit());
            user.setImageUrl(user_new.getImageUrl());
            user.setMobile(user_new.getMobile());
            user.setNickname(user_new.getNickname());
            user.setOrderId(user_new.getOrderId());
            user.setRealName(user_new.getRealName());
            user.setSex(user_new.getSex());
            user.setStatus(user_new.getStatus());
            user.setOrderStartTime(user_new.getOrderStartTime());
            user.setToken(user_new.getToken());
            user.setUserId(user_new.getUserId());
            user.setVerified(user_new.isVerified());
            user.setIsRefundBalance(user_new.getIsRefundBalance());
            user.setIdStatus(user_new.getIdStatus());
            user.setLicenseStatus(user_new.getLicenseStatus());
            user.setCarDepositStatus(user_new.getCarDepositStatus());
            user.setBalanceRefundStatus(user_new.getBalanceRefundStatus());
            user.setWxbind(user_new.getWxbind());
            user.setQqbind(user_new.getQqbind());
            user.setCarOrderId(user_new.getCarOrderId());
            user.setCarOrderCreateTime(user_new.getCarOrderCreateTime());
            user.setCarOrderStartTime(user_new.getCarOrderStartTime());
            user.setCarOrderStatus(user_new.getCarOrderStatus());
            user.setInvitationCode(user_new.getInvitationCode());
        } else {
            user = user_new;
        }
        cacheUser();

    }

    /**
     * Writes the in-memory user as JSON. apply updates the preferences at once and writes to disk
     * in the background.
     */
    public void cacheUser() {
        SharedPreferences sp = this.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        Gson g = new Gson();
        sp.edit().putString(CM.SAVE_USER, g.toJson(user)).apply();

    }

    /**
     * 保存订车详情信息
     */
    public void saveOrderDetail(OrderDetail orderDetail_new) {
        // Same copy-or-adopt rule as setUser. This method does not load from storage first, so a
        // saved order that was never read is overwritten by the new one.
        if (orderDetail != null) {
            orderDetail.setAmount(orderDetail_new.getAmount());
            orderDetail.setCarDetail(orderDetail_new.getCarDetail());
            orderDetail.setCarImage(orderDetail_new.getCarImage());
            orderDetail.setCarModel(orderDetail_new.getCarModel());
            orderDetail.setCarNo(orderDetail_new.getCarNo());
            orderDetail.setEndTime(orderDetail_new.getEndTime());
            orderDetail.setStartTime(orderDetail_new.getStartTime());
            orderDetail.setFeeType(orderDetail_new.getFeeType());
            orderDetail.setInsurance(orderDetail_new.getInsurance());
            orderDetail.setRemainFuel(orderDetail_new.getRemainFuel());
            orderDetail.setPickSiteName(orderDetail_new.getPickSiteName());
            orderDetail.setOrderId(orderDetail_new.getOrderId());
            orderDetail.setPricePerHour(orderDetail_new.getPricePerHour());
            orderDetail.setPricePerDay(orderDetail_new.getPricePerDay());
            orderDetail.setPickSite(orderDetail_new.getPickSite());
            orderDetail.setLocation_x(orderDetail_new.getLocation_x());
            orderDetail.setLocation_y(orderDetail_new.getLocation_y());
            orderDetail.setRemainMileage(orderDetail_new.getRemainMileage());
            orderDetail.setPricePerKm(orderDetail_new.getPricePerKm());
            orderDetail.setSiteAddress(orderDetail_new.getSiteAddress());
            orderDetail.setMileage(orderDetail_new.getMileage());
            orderDetail.setOrderTime(orderDetail_new.getOrderTime());

        } else {
            orderDetail = orderDetail_new;
        }
        cacheOrderDetail();
    }

    /**
     * 缓存订车详情信息
     */
    public void cacheOrderDetail() {
        SharedPreferences sp = this.getSharedPreferences(CM.orderdetail, Context.MODE_PRIVATE);
        Gson g = new Gson();
        sp.edit().putString(CM.ORDERDETAIL, g.toJson(orderDetail)).apply();

    }

    /**
     * 获取订车-详情
     */
    public OrderDetail getOrderDetail() {
        // Same lazy load as getCurrentUser; never returns null.
        if (orderDetail == null) {
            synchronized (this) {
                if (orderDetail == null) {
                    SharedPreferences sp = this.getSharedPreferences(CM.orderdetail, Context.MODE_PRIVATE);
                    orderDetail = YUtils.fromJson(sp.getString(CM.ORDERDETAIL,""), OrderDetail.class);
                    if (orderDetail == null) {
                        orderDetail = new OrderDetail();
                    }

                }
            }
        }
        return orderDetail;
    }


    /**
     * 清除缓存的订单数据
     */
    public void clearOrderDetail() {
        // Only the stored file is cleared. The in-memory orderDetail stays, so getOrderDetail
        // keeps returning it until something else replaces it.
        SharedPreferences preferences = getSharedPreferences(
                CM.orderdetail, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
