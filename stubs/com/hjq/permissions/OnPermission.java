// Stand-in for XXPermissions, old API (com.hjq.permissions), which the registry doesn't serve: told the
// outcome of XXPermissions.request. When only some are granted, both methods are called.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** @param all whether every requested permission was granted */
    void hasPermission(List<String> granted, boolean all);

    /** @param never whether one of them is denied for good, so only the settings page can grant it */
    void noPermission(List<String> denied, boolean never);
}
