/*
 * Top flag for one target id.
 */
package com.ixbebex.crm.im.model;

/**
 * 刷新置顶数据 InitTopEntity
 */

public class InitTopEntity {
    public int isTop;
    public String targetId;
}
