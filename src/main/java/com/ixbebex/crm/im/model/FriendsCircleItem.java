/*
 * One feed post with text, a url list, likes, comments, author fields, and both a string
 * createTime and a long time.
 */
package com.ixbebex.crm.im.model;

import java.util.List;

public class FriendsCircleItem {

    public String id;
    public String type;
    public String content;
    public List<String> url;
    public List<String> likeList;
    public List<LikeUserEntity> likeUserList;
    public int liked;
    public String createTime;
    public List<CommentItem> commentList;
    public int isFriend;
    public String userCode;
    public String displayName;
    public String avatar;
    public long time;
}
