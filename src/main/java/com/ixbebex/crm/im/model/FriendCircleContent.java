/*
 * A page of feed items together with the query time, kept as a string.
 */
package com.ixbebex.crm.im.model;

import java.util.List;

public class FriendCircleContent {

    public String queryTime;
    public List<FriendsCircleItem> list;


}
