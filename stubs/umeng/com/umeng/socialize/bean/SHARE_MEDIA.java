// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize), not served by any registry: only the members this app calls. No share service exists here, so sharing hands the link to Android's own share sheet.
package com.umeng.socialize.bean;

/** The platforms the app shares to. */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
