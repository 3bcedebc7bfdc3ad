/*
 * Feed owner profile whose strings default to empty except userName, with an action list that
 * starts empty.
 */
package com.ixbebex.crm.im.model;

import java.util.ArrayList;
import java.util.List;

public class FriendUserEntity {
    public String userCode  = "";
    public String userHead = "";
    public String userSign = "";
    public String userCover = "";
    public String userName;
    public List<FriendCircleShapeInfo> friendCircleShapeInfos = new ArrayList<>();
}
