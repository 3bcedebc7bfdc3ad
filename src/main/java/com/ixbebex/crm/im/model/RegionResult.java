/*
 * A region string with a nested Locale holding zh and en strings.
 */
package com.ixbebex.crm.im.model;

public class RegionResult {

    public String region;
    public Locale locale;

    public static class Locale {

        public String zh;
        public String en;
    }
}
