/*
 * A Room entity: each private field maps to a column of im_group through its getter and setter. id
 * is the primary key, so a second group stored with an existing id targets the same row. The same
 * class is filled from the group API, so a field added here becomes both a column and a response
 * field and changes the table schema. The int fields are plain numbers with no range checks, and
 * all start at 0.
 */
package com.ixbebex.crm.im.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A group as the group API sends it (GroupService.getGroupInfo, the group address book) and as
 * GroupDao keeps it (table im_group), with the local flags: kept in the group address book
 * (isInContact 1), regular clearing state, and the spelling the lists sort by.
 */
@Entity(tableName = "im_group")
public class GroupEntity {
    /**
     * Starts as the empty string so a fresh object already satisfies the non-null key; the NonNull
     * on setId is only an annotation and does not stop null at run time.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    private String name;
    private String nameSpelling;
    private String portraitUri;
    /**
     * Nothing here keeps memberCount at or below maxMemberCount; both are stored as given.
     */
    private int memberCount;
    private int maxMemberCount;
    private String creatorId;
    /**
     * isMute, certiStatus and memberProtection are stored as raw numbers; this class gives no
     * meaning to their values.
     */
    private int isMute;
    private int certiStatus;
    private int memberProtection;
    private String bulletin;
    private String orderSpelling;
    private int isInContact;
    private int regularClearState;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSpelling() {
        return nameSpelling;
    }

    public void setNameSpelling(String nameSpelling) {
        this.nameSpelling = nameSpelling;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getIsMute() {
        return isMute;
    }

    public void setIsMute(int isMute) {
        this.isMute = isMute;
    }

    public int getCertiStatus() {
        return certiStatus;
    }

    public void setCertiStatus(int certiStatus) {
        this.certiStatus = certiStatus;
    }

    public int getMemberProtection() {
        return memberProtection;
    }

    public void setMemberProtection(int memberProtection) {
        this.memberProtection = memberProtection;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getOrderSpelling() {
        return orderSpelling;
    }

    public void setOrderSpelling(String orderSpelling) {
        this.orderSpelling = orderSpelling;
    }

    public int getIsInContact() {
        return isInContact;
    }

    public void setIsInContact(int isInContact) {
        this.isInContact = isInContact;
    }

    public int getRegularClearState() {
        return regularClearState;
    }

    public void setRegularClearState(int regularClearState) {
        this.regularClearState = regularClearState;
    }
}
