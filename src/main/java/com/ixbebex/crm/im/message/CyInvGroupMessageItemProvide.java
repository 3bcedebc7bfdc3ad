/*
 * Renders the centered tip row for CyInvGroupMessage in group conversations. newView inflates a
 * one-TextView layout and stores its holder in the view tag. bindView builds the text from names
 * in the group-member cache, keyed by user id and the conversation's target id. getContentSummary
 * uses the nicknames carried inside the message instead. Both switch to a second-person sentence
 * when the current user is the one who joined.
 */
package com.ixbebex.crm.im.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbebex.crm.R;
import com.ixbebex.crm.im.rebuildkit.DGroupUserInfoCrash;
import com.ixbebex.crm.im.rebuildkit.GroupMemberCache;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/*****************************************************
 * Description     自定义消息，群成员二维码进群后，生成提示消息
 *****************************************************/
@ProviderTag(messageContent = CyInvGroupMessage.class, showPortrait = false, showProgress = false, centerInHorizontal = true, showSummaryWithName = false)
public class CyInvGroupMessageItemProvide extends IContainerItemProvider.MessageProvider<CyInvGroupMessage> {
    @Override
    public void bindView(View view, int i, CyInvGroupMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        StringBuilder stringBuilder = new StringBuilder();
        // Both lookups use the conversation target id as the group. The invitee entry always
        // supplies the leading name, and the inviter entry supplies the second name unless the
        // current user is the inviter.
        GroupMemberCache cache_sc = DGroupUserInfoCrash.Companion.instance(view.getContext()).getGroupMemberInfo(content.getInvitorId(), message.getTargetId());
        GroupMemberCache cache_be = DGroupUserInfoCrash.Companion.instance(view.getContext()).getGroupMemberInfo(content.getBeInvitedUserIds(), message.getTargetId());
        // Example: invitee Bob and inviter Ann, where Ann is not the current user, give
        // "Bob通过扫描Ann分享的二维码加入群聊". If the current user is the inviter, Ann becomes 你.
        stringBuilder.append(cache_be.getUserName()).append("通过扫描");
        if (content.getInvitorId().equals(RongIM.getInstance().getCurrentUserId())) {
            stringBuilder.append("你");
        } else {
            stringBuilder.append(cache_sc.getUserName());
        }
        stringBuilder.append("分享的二维码加入群聊");

        // When the current user is the one who joined, the whole sentence is replaced by "<inviter
        // name>邀请你加入了群聊", discarding the text built above.
        if (content.getBeInvitedUserIds()!=null&& content.getBeInvitedUserIds().equals(RongIM.getInstance().getCurrentUserId())){
            stringBuilder = new StringBuilder(cache_sc.getUserName() + "邀请你加入了群聊");
        }
        viewHolder.tvContent.setText(stringBuilder.toString());

    }

    /**
     * Needs no view or cache, so it takes the names from the message itself: beInvitedUserNickname
     * and nickname. When the current user joined, it returns the fixed "你已成功加入该群聊" instead. As in
     * bindView, invitorId must be non-null.
     */
    @Override
    public Spannable getContentSummary(CyInvGroupMessage content) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(content.getBeInvitedUserNickname()).append("通过扫描");
        if (content.getInvitorId().equals(RongIM.getInstance().getCurrentUserId())) {
            stringBuilder.append("你");
        } else {
            stringBuilder.append(content.getNickname());
        }
        stringBuilder.append("分享的二维码加入群聊");
        if (content.getBeInvitedUserIds()!=null && content.getBeInvitedUserIds().equals(RongIM.getInstance().getCurrentUserId())){
            stringBuilder = new StringBuilder("你已成功加入该群聊");
        }
        return new SpannableString(stringBuilder.toString());
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.cy_group_auth_message, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_message_content);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void onItemClick(View view, int i, CyInvGroupMessage content, UIMessage message) {

    }

    public class ViewHolder {
        TextView tvContent;
    }
}
