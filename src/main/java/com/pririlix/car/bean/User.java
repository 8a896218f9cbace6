/*
 * Keeps the profile, balance and credit, account states, current order, social bindings and
 * location of the signed-in user, with a getter and setter per field. isLogIn derives the
 * signed-in state from token and userId alone, never from status or verified. Only the id,
 * license, car deposit and balance refund states call notifyPropertyChanged with their generated
 * BR ids; every other setter just assigns, so views bound to those other fields don't redraw when
 * they change.
 */
package com.pririlix.car.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.text.TextUtils;

import com.pririlix.car.BR;

/**
 * The signed-in user, as the server sends it (Gson) and as App caches it. The review and deposit
 * states are bindable: the screens bound to the user refresh when they change.
 */
public class User extends BaseObservable {
    /**
     * Filled by Gson through the field names, so renaming a field changes which JSON key it reads.
     */
    private double balance;
    private int creditScore;
    private boolean deposit;
    private String imageUrl;
    private String mobile;
    private String nickname;
    private String orderId;
    private String realName;
    private int sex;
    private int status;
    private long orderStartTime;
    /**
     * token and userId together decide isLogIn; either one null or empty counts as signed out.
     */
    private String token;
    private String userId;
    private boolean verified;
    private int isRefundBalance;
    private int idStatus;
    private int licenseStatus;
    private int carDepositStatus;
    private int balanceRefundStatus;
    private int wxbind;
    private int qqbind;
    private String carOrderId;
    private long carOrderCreateTime;
    private long carOrderStartTime;
    private int carOrderStatus;
    private String invitationCode;
    private String city;
    private String selectCity;
    /**
     * Latitude and longitude are strings here, unlike CarStation's doubles, so callers must parse
     * them before any arithmetic.
     */
    private String latitude;
    private String longitude;

    /**
     * Signed in while a token and a user id are held; App.setUser copies both, and logging out
     * blanks them.
     */
    public boolean isLogIn() {
        // TextUtils.isEmpty treats null and "" alike, so a freshly parsed user missing either
        // field is signed out.
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Plain setter: bound views aren't notified.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(int creditScore) {
        this.creditScore = creditScore;
    }

    public boolean isDeposit() {
        return deposit;
    }

    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(long orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getIsRefundBalance() {
        return isRefundBalance;
    }

    public void setIsRefundBalance(int isRefundBalance) {
        this.isRefundBalance = isRefundBalance;
    }

    @Bindable
    public int getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
        // Notifying after the assignment lets bound views read the new value when they refresh.
        notifyPropertyChanged(BR.idStatus);
    }

    @Bindable
    public int getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(int licenseStatus) {
        this.licenseStatus = licenseStatus;
        // Same pattern as setIdStatus: assign, then notify with the generated id.
        notifyPropertyChanged(BR.licenseStatus);
    }

    @Bindable
    public int getCarDepositStatus() {
        return carDepositStatus;
    }

    public void setCarDepositStatus(int carDepositStatus) {
        this.carDepositStatus = carDepositStatus;
        // Bound views showing the car deposit state refresh here.
        notifyPropertyChanged(BR.carDepositStatus);
    }

    @Bindable
    public int getBalanceRefundStatus() {
        return balanceRefundStatus;
    }

    public void setBalanceRefundStatus(int balanceRefundStatus) {
        this.balanceRefundStatus = balanceRefundStatus;
        // Bound views showing the balance refund state refresh here.
        notifyPropertyChanged(BR.balanceRefundStatus);
    }

    public int getWxbind() {
        return wxbind;
    }

    public void setWxbind(int wxbind) {
        this.wxbind = wxbind;
    }

    public int getQqbind() {
        return qqbind;
    }

    public void setQqbind(int qqbind) {
        this.qqbind = qqbind;
    }

    public String getCarOrderId() {
        return carOrderId;
    }

    public void setCarOrderId(String carOrderId) {
        this.carOrderId = carOrderId;
    }

    public long getCarOrderCreateTime() {
        return carOrderCreateTime;
    }

    public void setCarOrderCreateTime(long carOrderCreateTime) {
        this.carOrderCreateTime = carOrderCreateTime;
    }

    public long getCarOrderStartTime() {
        return carOrderStartTime;
    }

    public void setCarOrderStartTime(long carOrderStartTime) {
        this.carOrderStartTime = carOrderStartTime;
    }

    public int getCarOrderStatus() {
        return carOrderStatus;
    }

    public void setCarOrderStatus(int carOrderStatus) {
        this.carOrderStatus = carOrderStatus;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSelectCity() {
        return selectCity;
    }

    public void setSelectCity(String selectCity) {
        this.selectCity = selectCity;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
