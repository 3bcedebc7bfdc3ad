package com.ixbebex.crm.im.model;

/**
 * Mute state and friend-add rule are int codes; values other than the ones listed have no meaning
 * here.
 */
public class ActionMuteEntity {
    /**
     * isMute : 0  // 1  有禁言
     * hasAuth : 0  // 0  群成员加好友验证 1 群成员可查看一百个 2 都可以
     */

    public int isMute;
    public int hasAuth;
}
