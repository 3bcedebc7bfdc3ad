// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the side of its anchor
// an attached popup opens on.
package com.lxj.xpopup.enums;

/**
 * XPopup also has Left and Right.
 */
public enum PopupPosition {
    Top,
    Bottom
}
