/*
 * Favourite request whose content is a raw Gson JsonObject, sent along with type and source
 * identifiers.
 */
package com.ixbebex.crm.im.model;

import com.google.gson.JsonObject;

public class AddFavRequest {

    public JsonObject favContent;
    public String favType;
    public String sourceType;
    public String sourceCode;
    public String sourceMsgId;

}
