/*
 * Holds app-wide constants: order and deposit states, preference file and key names, intent extra
 * keys, response and request codes, and photo and verification status values. From Prefer onward
 * no field is final, so any code can reassign one at runtime, and every later reader then sees the
 * new value.
 */
package com.pririlix.car.utils;

public class CM {

    /**
     * Order states run 0 to 2; the deposit states below reuse 0 and 1 as a separate value set.
     */
    public static final int ORDER_CREATED = 0;

    public static final int CAR_PICKED = 1;

    public static final int REFUNDING = 2;

    public static final int NO_PLEDGE = 0;

    public static final int PLEDGE_PAYED = 1;

    public final static int PayPassLength = 6;
    /**
     * Name of the SharedPreferences file that UserGuideActivity opens with MODE_PRIVATE to read
     * its page URLs.
     */
    public static String Prefer = "ljcar";

    public static String MyFolder = "Pririlix";

    public static String SAVE_USER = "u_s_u_r";

    public static String REFRESH_USER = "refresh_user";

    public static String android_version = "android_version";

    public static String versionImage = "versionImage";

    public static String orderdetail = "order_detail";

    public static String SettingInvite = "setting_invitation";

    public static String SettingGuide = "setting_guide";

    public static String DepositAmount = "deposit_amount";

    /**
     * Preference key for the registration agreement page URL that UserGuideActivity reads.
     */
    public static String UserPolicy = "user_policy";

    public static String ServiceNumber = "service_number";

    public static String app_warning_title = "app_warning_title";

    public static String insurance = "insurance";
    public static String insuranceurl = "insuranceurl";

    public static String order_expire = "order_expire";

    public static String recharge_amount = "recharge_amount";

    public static String about = "about";

    public static String JourneyShare = "JourneyShare";

    public static String helpcenter = "helpcenter";
    public static String pricerule = "price_rule";

    public static byte CV = 0;

    public static boolean Gesture = false;

    //用户信息
    public static String ID = "id";

    public static String USER_ID = "userId";
    public static String TOKEN = "token";

    /**
     * URL and TITLE are the extra keys that UserGuideActivity puts on WebActivity intents.
     */
    public static String URL = "@url";

    public static String TITLE = "@title";

    public static String TYPE = "type";

    public static String MSG = "message";

    public static String Page = "page";

    public static String Data = "data";

    public static String Content = "content";

    public static String Code = "code";

    public static String PageSize = "pageSize";

    public static String USER_NAME = "nick_name";

    public static String PayOrder = "pay_order";

    //请求成功
    public static int SUCCESS = 200;
    /**
     * SUCCESS, ERROR and REDIRECT use the HTTP numbers 200, 500 and 302; EMPTYDATA takes 300.
     */
    public static int ERROR = 500;
    public static int REDIRECT = 302;
    public static int EMPTYDATA = 300;

    public static String WX_APPID = "YOUR_WX_APPID";
    public static String WX_APPSECRET = "YOUR_WX_APPSECRET";

    //QQ登录
    public static String QQ_APPID = "YOUR_QQ_APPID";
    public static String QQ_APPSECRET = "YOUR_QQ_APPSECRET";



    /**
     * Page size of 5, paired with the Page and PageSize key names above.
     */
    public static int PAGESIZE = 5;


    //相应requestCode
    public static int PICK_PHOTO = 1000;
    /**
     * These request codes, 1000 and 1001, are distinct from REGISTER and RESETPWD (2001, 2002) and
     * from PermissionUtil.REQUEST_CODE (12345), so a result callback can tell them apart.
     */
    public static int PICK_SCAN = 1001;

    //Intent中传值的key的值
    public static String ExtraString = "extra_s";
    public static String ExtraInt = "extra_i";
    public static String ExtraBool = "extra_b";
    public static String ExtraDouble = "extra_d";
    public static String ExtraLong = "extra_l";
    public static String ExtraParcel = "extra_p";
    public static String ExtraLIST = "extra_list";
    public static String SOURCE = "llIIll";

    //Handler
    public static long RefreshDelay = 200;
    public static long SearchDelay = 300;

    public static int REGISTER = 2001;
    public static int RESETPWD = 2002;

    // cached
    public static String PICTURE_PATH = "picture_path";
    public static String VIDEO_PATH = "video_path";


    public static int PHOTO = 1;

    //pay
    public static int AliPay = 1;

    public static int WXPay = 2;

    public static String WXPAY_SUCCESS = "WXPay_success";

    //广播
    public static String ACTION_PICK_SCAN = "ac_pi_sc_e";

    //用户认证信息
    public static int Avater = 0;
    /**
     * Photo kinds run 0 to 6. The verification states NOT_AUTH through AUTHED run -2 to 1 and
     * reuse 0 and 1, so the two sets must not be mixed.
     */
    public static int Report = 1;
    public static int License = 2;
    public static int Id = 3;
    public static int CAR_PHOTO = 4;
    public static int BIKE_PHOTO = 5;
    public static int car_Refuel = 6;
    public static int NOT_AUTH = -2;
    public static int AUTH_FAILED = -1;
    public static int AUTHING = 0;
    public static int AUTHED = 1;

    public static String ORDERDETAIL = "orderDetail";
    /**
     * Preference keys for the usage-guide and recharge-agreement page URLs that UserGuideActivity
     * reads.
     */
    public static String USERGUIDE = "user_guide";
    public static String Recharge_Protocol = "recharge_protocol";
}
