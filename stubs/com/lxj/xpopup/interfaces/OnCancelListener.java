// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the cancel button of
// a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
