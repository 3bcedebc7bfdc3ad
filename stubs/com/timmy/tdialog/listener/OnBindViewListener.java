// Stand-in for TDialog (com.timmy.tdialog), which the registry doesn't serve: told the dialog's views
// once they are made, to fill them and set their listeners.
package com.timmy.tdialog.listener;

import com.timmy.tdialog.base.BindViewHolder;

public interface OnBindViewListener {
    void bindView(BindViewHolder viewHolder);
}
