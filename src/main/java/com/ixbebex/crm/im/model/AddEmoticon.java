/*
 * Holds a list of emoticon strings, which starts empty rather than null.
 */
package com.ixbebex.crm.im.model;

import java.util.ArrayList;
import java.util.List;

public class AddEmoticon {
    public List<String> emoticons = new ArrayList<>();
}
