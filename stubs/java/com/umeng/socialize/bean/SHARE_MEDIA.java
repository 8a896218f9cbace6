// Stand-in for the Umeng social SDK's platform names (WeChat and QQ sign-in).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ
}
