// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the menu of
// XPopup.Builder.asAttachList, attached to its anchor. Its layout (bindLayoutId, else
// _xpopup_attach_list) holds a RecyclerView recyclerView (or is one); each row (bindItemLayoutId,
// else _xpopup_attach_list_item) holds a TextView tv_text and may hold an ImageView iv_image for
// the icon. A tapped row is reported to the OnSelectListener, then the menu closes.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends AttachPopupView {
    private final int bindLayoutId;
    private final int bindItemLayoutId;
    private String[] data = new String[0];
    private int[] iconIds;
    private OnSelectListener selectListener;

    /** @param bindLayoutId the layout to use, 0 for the plain one; the same for bindItemLayoutId */
    public AttachListPopupView(Context context, int bindLayoutId, int bindItemLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        this.bindItemLayoutId = bindItemLayoutId;
    }

    /** @param iconIds drawables by row, or null for none */
    public AttachListPopupView setStringData(String[] data, int[] iconIds) {
        this.data = data;
        this.iconIds = iconIds;
        return this;
    }

    public AttachListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId != 0 ? bindLayoutId : R.layout._xpopup_attach_list;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View root = getPopupImplView();
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                int layout = bindItemLayoutId != 0 ? bindItemLayoutId : R.layout._xpopup_attach_list_item;
                return new RecyclerView.ViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView text = holder.itemView.findViewById(R.id.tv_text);
                text.setText(data[position]);
                ImageView icon = holder.itemView.findViewById(R.id.iv_image);
                if (icon != null) {
                    boolean hasIcon = iconIds != null && position < iconIds.length;
                    if (hasIcon) icon.setImageResource(iconIds[position]);
                    icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
                }
                holder.itemView.setOnClickListener(v -> {
                    int at = holder.getAdapterPosition();
                    if (at == RecyclerView.NO_POSITION) return;
                    if (selectListener != null) selectListener.onSelect(at, data[at]);
                    dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return data.length;
            }
        });
    }
}
