// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: a row chosen in a
// list popup.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
