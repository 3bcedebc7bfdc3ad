/*
 * Friendship states, each tied to an int code, with a lookup from code to state.
 */
package com.ixbebex.crm.im.model;

public enum FriendStatus {
    SEND_REQUEST(10),
    RECEIVE_REQUEST(11),
    IGNORE_REQUEST(21),
    IS_FRIEND(20),
    DELETE_FRIEND(30),
    IN_BLACK_LIST(31),
    NONE(0);

    int statusCode;

    FriendStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Scans values() one by one. A code with no match, such as 99, returns NONE, and so does 0.
     */
    public static FriendStatus getStatus(int code) {
        for (FriendStatus status : values()) {
            if (status.getStatusCode() == code) {
                return status;
            }
        }
        return NONE;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
