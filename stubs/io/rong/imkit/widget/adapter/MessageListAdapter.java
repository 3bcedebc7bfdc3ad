// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the
// rows of the conversation screen (layout rc_item_message). A row shows the time when it is the
// first or five minutes after the one before, the portrait on the sender's side (rc_left / rc_right),
// the sender's name in a group, and the content: drawn by the provider registered for the content's
// class (RongIM.registerMessageTemplate), else plainly by the kit (text, image, GIF, video, notices).
package io.rong.imkit.widget.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.NotificationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

public class MessageListAdapter extends BaseAdapter {
    /** Action of the picture viewer (PicturePagerActivity or the app's subclass), with the Message as extra "message". */
    public static final String ACTION_PICTURE = "io.rong.imkit.intent.action.picturepagerview";
    private static final long TIME_GAP_MS = 5 * 60 * 1000L;

    private final Context context;
    private final List<UIMessage> items = new ArrayList<>();

    /** The views of one row. */
    public static class ViewHolder {
        TextView time;
        LinearLayout row;
        AsyncImageView left;
        AsyncImageView right;
        LinearLayout column;
        TextView name;
        FrameLayout content;
        View progress;
        View warning;
        /** What made the content view: a provider, or the kit's own kind. */
        Object contentKind;
        View contentView;
    }

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public List<UIMessage> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : newView(context, position, parent);
        bindView(v, position, items.get(position));
        return v;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_message, group, false);
        ViewHolder h = new ViewHolder();
        h.time = v.findViewById(R.id.rc_time);
        h.row = v.findViewById(R.id.rc_layout);
        h.left = v.findViewById(R.id.rc_left);
        h.right = v.findViewById(R.id.rc_right);
        h.column = v.findViewById(R.id.rc_column);
        h.name = v.findViewById(R.id.rc_title);
        h.content = v.findViewById(R.id.rc_content);
        h.progress = v.findViewById(R.id.rc_progress);
        h.warning = v.findViewById(R.id.rc_warning);
        v.setTag(h);
        return v;
    }

    protected void bindView(View v, int position, UIMessage data) {
        ViewHolder h = (ViewHolder) v.getTag();
        Message message = data.getMessage();
        MessageContent content = message.getContent();
        IContainerItemProvider.MessageProvider<MessageContent> provider = content == null ? null : RongContext.getMessageTemplate(content.getClass());
        ProviderTag tag = provider == null ? null : RongContext.getProviderTag(provider);
        boolean centered = tag != null ? tag.centerInHorizontal() : content instanceof NotificationMessage;
        boolean portrait = !centered && (tag == null || tag.showPortrait());
        boolean mine = message.getSenderUserId() != null && message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId());

        long previous = position > 0 ? items.get(position - 1).getMessage().getSentTime() : 0;
        h.time.setVisibility(position == 0 || message.getSentTime() - previous > TIME_GAP_MS ? View.VISIBLE : View.GONE);
        h.time.setText(TimeUtils.formatDataNowDay(message.getSentTime()));

        h.left.setVisibility(portrait && !mine ? View.VISIBLE : View.GONE);
        h.right.setVisibility(portrait && mine ? View.VISIBLE : View.GONE);
        UserInfo user = RongContext.getUserInfo(message.getSenderUserId());
        (mine ? h.right : h.left).setResource(portrait && user != null ? user.getPortraitUri() : null);
        h.row.setGravity(centered ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
        h.column.setGravity(centered ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
        boolean group = message.getConversationType() == Conversation.ConversationType.GROUP;
        h.name.setVisibility(group && !mine && !centered ? View.VISIBLE : View.GONE);
        h.name.setText(senderName(message, user));
        boolean progress = tag == null || tag.showProgress();
        h.progress.setVisibility(progress && message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        // The failure icon only shows and has no click listener, whereas in IMKit tapping it
        // offers to resend the message.
        h.warning.setVisibility(message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);

        Object kind = provider != null ? provider : content == null ? "none" : content.getClass();
        if (h.contentKind != kind) {
            h.content.removeAllViews();
            h.contentView = provider != null ? provider.newView(context, h.content) : kitView(content);
            if (h.contentView != null) {
                h.content.addView(h.contentView);
            }
            h.contentKind = kind;
        }
        if (h.contentView == null) {
            h.content.setOnClickListener(null);
            return;
        }
        if (provider != null) {
            provider.bindView(h.contentView, position, content, data);
            View cv = h.contentView;
            // Only clicks reach the provider; no long-click listener is set, where IMKit offers a
            // long-press menu on a message (copy, delete, recall).
            h.content.setOnClickListener(x -> provider.onItemClick(cv, position, content, data));
        } else {
            bindKitView(h.contentView, message);
        }
    }

    private String senderName(Message message, UserInfo user) {
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            GroupUserInfo member = RongContext.getGroupUserInfo(message.getTargetId(), message.getSenderUserId());
            if (member != null && member.getNickname() != null && !member.getNickname().isEmpty()) {
                return member.getNickname();
            }
        }
        return user != null && user.getName() != null ? user.getName() : message.getSenderUserId();
    }

    // ---- the kit's own drawing, for contents without a registered provider

    private View kitView(MessageContent content) {
        if (content instanceof ImageMessage || content instanceof GIFMessage) {
            ImageView image = new ImageView(context);
            int side = (int) (160 * context.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new FrameLayout.LayoutParams(side, side));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFE5E5E5);
            return image;
        }
        TextView text = new TextView(context);
        text.setTextSize(15);
        text.setTextColor(0xFF333333);
        return text;
    }

    private void bindKitView(View view, Message message) {
        MessageContent content = message.getContent();
        view.setOnClickListener(null);
        if (content instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) content;
            Uri shown = image.getThumUri() != null ? image.getThumUri() : image.getLocalUri() != null ? image.getLocalUri() : image.getRemoteUri();
            ImageLoader.getInstance().displayImage(shown == null ? null : shown.toString(), (ImageView) view);
            view.setOnClickListener(x -> openPicture(message));
        } else if (content instanceof GIFMessage) {
            GIFMessage gif = (GIFMessage) content;
            Uri shown = gif.getLocalUri() != null ? gif.getLocalUri() : gif.getRemoteUri();
            ImageLoader.getInstance().displayImage(shown == null ? null : shown.toString(), (ImageView) view);
        } else {
            ((TextView) view).setText(summary(message));
        }
    }

    private String summary(Message message) {
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        // A video shows here only as this text line, whereas IMKit draws a thumbnail that plays
        // the video on a tap.
        if (content instanceof SightMessage) {
            return context.getString(R.string.rc_message_sight, ((SightMessage) content).getDuration());
        }
        if (content instanceof RecallNotificationMessage) {
            String operator = ((RecallNotificationMessage) content).getOperatorId();
            if (operator != null && operator.equals(RongIMClient.getInstance().getCurrentUserId())) {
                return context.getString(R.string.rc_recalled_by_you);
            }
            UserInfo user = RongContext.getUserInfo(operator);
            return context.getString(R.string.rc_recalled, user != null && user.getName() != null ? user.getName() : operator);
        }
        if (content instanceof NotificationMessage) {
            return context.getString(R.string.rc_message_notice);
        }
        return context.getString(R.string.rc_message_unknown);
    }

    private void openPicture(Message message) {
        Intent intent = new Intent(ACTION_PICTURE).setPackage(context.getPackageName()).putExtra("message", message);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // the app declares no picture viewer
        }
    }
}
