/*
 * Holds a copied group's id with each added member's status.
 */
package com.ixbebex.crm.im.model;

import java.util.List;

public class CopyGroupResult {

    public String id;
    public List<AddMemberResult> userStatus;
}
