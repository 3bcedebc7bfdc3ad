// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: how a popup enters.
package com.lxj.xpopup.enums;

/**
 * XPopup has many more animations.
 */
public enum PopupAnimation {
    ScaleAlphaFromCenter,
    TranslateFromTop,
    TranslateFromBottom,
    NoAnimation
}
