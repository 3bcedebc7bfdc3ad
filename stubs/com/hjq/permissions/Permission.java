// Stand-in for XXPermissions, old API (com.hjq.permissions), which the registry doesn't serve: names of
// the permissions the app asks for.
package com.hjq.permissions;

/**
 * Holds only the two location names; the library's class also names the other runtime permissions.
 */
public final class Permission {
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    private Permission() {
    }
}
