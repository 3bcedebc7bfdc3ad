// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the confirm button of
// a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
