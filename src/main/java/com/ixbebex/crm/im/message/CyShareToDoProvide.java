/*
 * Shows a CyShareToDo as a card with a title and a time, displays read state, and opens the to-do
 * detail screen when tapped. newView inflates the card and stores a holder for the two text views
 * in the view tag, and bindView reads that holder back. getContentSummary uses the to-do name as
 * the list preview. onItemClick passes the message's dataId on.
 */
package com.ixbebex.crm.im.message;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbebex.commonlibrary.util.DateUtils;
import com.ixbebex.crm.R;
import com.ixbebex.crm.ui.work.ToDoDetailActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = CyShareToDo.class, showReadState = true,showProgress = false)
public class CyShareToDoProvide extends IContainerItemProvider.MessageProvider<CyShareToDo> {
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.cy_share_todo,viewGroup,false);
        CyShareToDoProvide.ViewHolder viewHolder = new CyShareToDoProvide.ViewHolder();
        // The title view is found with an id from the IM kit's resource class, and the time view
        // with the app's own. The cy_share_todo layout has to provide both ids.
        viewHolder.tvTitle = view.findViewById(io.rong.imkit.R.id.tv_title);
        viewHolder.tvTime = view.findViewById(R.id.tv_time);
        view.setTag(viewHolder);
        return  view;
    }

    @Override
    public void bindView(View view, int i, CyShareToDo cstd, UIMessage message) {
        CyShareToDoProvide.ViewHolder viewHolder = (CyShareToDoProvide.ViewHolder) view.getTag();

        viewHolder.tvTitle.setText(cstd.getName());
        String time = cstd.getTime();
        // Guards the split below, whose second element exists only when the time contains a space.
        if (time == null || time.indexOf(' ') < 0) {
            viewHolder.tvTime.setText(time);
            return;
        }
        // DateUtils derives a label from the whole time string, and that label is placed between
        // the two parts.
        String YMDHMSStrToWhatDay = DateUtils.INSTANCE.getYMDHMSStrToWhatDay(time);
        // time must hold at least one space, and the parts before and after the first two are
        // kept. For example, "A B" becomes "A" + label + "B" with spaces between. A time with no
        // space, or a null time, is shown as it is.
        String timer= cstd.getTime().split(" ")[0]+" "+YMDHMSStrToWhatDay+" "+cstd.getTime().split(" ")[1];
        viewHolder.tvTime.setText(timer);
    }

    @Override
    public Spannable getContentSummary(CyShareToDo cstd) {
        return  new SpannableString(cstd.getName());
    }

    @Override
    public void onItemClick(View view, int i, CyShareToDo content, UIMessage message) {
        // The activity is started from the row view's context, with the to-do's dataId as its only
        // extra.
        Intent intent=new Intent(view.getContext(), ToDoDetailActivity.class);
        intent.putExtra("DETAIL_ID", content.getDataId());
        view.getContext().startActivity(intent);
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvTime;

    }
}
