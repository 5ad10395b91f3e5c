/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: the share platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
