/*
 * A read-only holder of one GroupEntity list: there is no setter, and getList returns the stored
 * list itself, not a copy.
 */
package com.ixbebex.crm.im.model;

import java.util.List;

/**
 * The groups of the user's group address book (UserService.getGroupListInContact).
 */
public class ContactGroupResult {
    private List<GroupEntity> list;

    public List<GroupEntity> getList() {
        return list;
    }
}
