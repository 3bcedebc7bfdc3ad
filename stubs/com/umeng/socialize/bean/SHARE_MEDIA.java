// Stand-in for UMeng Share (com.umeng.socialize), which the registry doesn't serve: the share
// platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
