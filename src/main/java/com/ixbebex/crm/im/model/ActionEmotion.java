/*
 * Holds a list of integer ids, which starts empty rather than null.
 */
package com.ixbebex.crm.im.model;

import java.util.ArrayList;
import java.util.List;

public class ActionEmotion {

    public List<Integer> ids = new ArrayList<>();

}
