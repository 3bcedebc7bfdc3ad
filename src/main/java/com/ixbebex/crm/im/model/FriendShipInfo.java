/*
 * Not an entity: a read model that Room fills from a query result. displayName maps to a column of
 * that name, and user is built from the columns prefixed user_. The query must therefore return
 * user_id, user_nickname and user_portraitUri for the profile to fill. FriendDetail is the nested
 * holder with plain getters and setters that Room uses.
 */
package com.ixbebex.crm.im.model;

import androidx.room.Embedded;

/**
 * A friend of the current user as FriendDao reads it (table friend): the name the user gave the
 * friend (displayName) and the friend's own profile.
 */
public class FriendShipInfo {
    private String displayName;
    /**
     * Room sets user to null when every user_ column of the row is null.
     */
    @Embedded(prefix = "user_")
    private FriendDetail user;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public FriendDetail getUser() {
        return user;
    }

    public void setUser(FriendDetail user) {
        this.user = user;
    }

    /**
     * The friend's id, nickname and portrait.
     */
    public static class FriendDetail {
        private String id;
        private String nickname;
        private String portraitUri;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortraitUri() {
            return portraitUri;
        }

        public void setPortraitUri(String portraitUri) {
            this.portraitUri = portraitUri;
        }
    }
}
