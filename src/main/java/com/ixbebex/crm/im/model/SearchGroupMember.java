/*
 * Embedded with no prefix, so Room fills groupEntity from columns named exactly as the fields of
 * GroupEntity.
 */
package com.ixbebex.crm.im.model;

import androidx.room.Embedded;

/**
 * A group found by a name search (GroupDao.searchGroup).
 */
public class SearchGroupMember {
    @Embedded
    public GroupEntity groupEntity;
}
