// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the
// conversation screen (layout rc_fragment_conversation) that the app's conversation Activity hosts.
// The conversation is the one the Activity's intent names (RongIM.startConversation:
// rong://<package>/conversation/<type>?targetId=..&title=..) or the same three as arguments
// ("conversationType", "targetId", "title"). It shows the history from the relay, then every message
// sent or received while it is open (the kit's bus), marks the conversation read (and tells the
// conversation list through the bus's SyncReadStatusEvent), and has the input
// bar (RongExtension) with the registered modules' plugins. An empty title becomes the group's or
// user's name. Unsent text is kept as the conversation's draft while the app runs.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment {
    private static final int HISTORY_COUNT = 50;
    /**
     * In this stub the drafts live only in this static map, keyed by type and target, so they are
     * gone when the process ends; IMKit keeps drafts through the IM library's saved text drafts
     * instead.
     */
    private static final Map<String, String> DRAFTS = new ConcurrentHashMap<>();

    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    private MessageListAdapter adapter;
    private ListView list;
    private RongExtension extension;

    /** The rows' adapter; an app that draws rows its own way returns its subclass here. */
    protected MessageListAdapter onResolveAdapter(android.content.Context context) {
        return new MessageListAdapter(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Uri data = getActivity() == null ? null : getActivity().getIntent().getData();
        if (args != null && args.getString("targetId") != null) {
            conversationType = Conversation.ConversationType.valueOf(args.getString("conversationType", "PRIVATE").toUpperCase(Locale.US));
            targetId = args.getString("targetId");
            title = args.getString("title");
        } else if (data != null && data.getLastPathSegment() != null) {
            conversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
            targetId = data.getQueryParameter("targetId");
            title = data.getQueryParameter("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rc_fragment_conversation, container, false);
        list = root.findViewById(R.id.rc_message_list);
        extension = root.findViewById(R.id.rc_extension);
        adapter = onResolveAdapter(requireContext());
        list.setAdapter(adapter);
        if (targetId != null) {
            extension.bind(this, conversationType, targetId);
            String draft = DRAFTS.get(key());
            if (draft != null) {
                extension.setInputText(draft);
            }
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (targetId == null) {
            return;
        }
        showTitle();
        EventBus.getDefault().register(this);
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, HISTORY_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (adapter == null || messages == null) return;
                Collections.reverse(messages);
                List<UIMessage> items = adapter.getItems();
                int at = 0;
                for (Message m : messages) {
                    if (indexOf(m) < 0) items.add(at++, new UIMessage(m));
                }
                adapter.notifyDataSetChanged();
                list.setSelection(items.size() - 1);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        markRead();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (extension == null || targetId == null) return;
        String text = extension.getInputText();
        String old = DRAFTS.get(key());
        if (!text.equals(old == null ? "" : old)) {
            if (text.isEmpty()) DRAFTS.remove(key());
            else DRAFTS.put(key(), text);
            EventBus.getDefault().post(new Event.DraftEvent(targetId, text));
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (extension != null) extension.unbind();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (extension != null) extension.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    // ---- the kit's bus

    /** A message sent or received: added to the list when it belongs here, redrawn when it is there. */
    public void onEventMainThread(Message message) {
        if (adapter == null || message.getConversationType() != conversationType || !targetId.equals(message.getTargetId())) return;
        boolean added = indexOf(message) < 0;
        if (added) adapter.getItems().add(new UIMessage(message));
        adapter.notifyDataSetChanged();
        if (added) {
            list.setSelection(adapter.getCount() - 1);
            if (message.getSenderUserId() != null && !message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId())) markRead();
        }
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        if (adapter == null) return;
        for (UIMessage item : adapter.getItems()) {
            Message m = item.getMessage();
            if (m.getMessageId() == event.getMessageId() && event.getMessageId() != 0) {
                m.setContent(event.getRecallNotificationMessage());
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public void onEventMainThread(UserInfo info) {
        if (adapter != null) adapter.notifyDataSetChanged();
        showTitle();
    }

    public void onEventMainThread(Group group) {
        showTitle();
    }

    public void onEventMainThread(GroupUserInfo info) {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    // ----

    private int indexOf(Message m) {
        List<UIMessage> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            Message x = items.get(i).getMessage();
            if (x == m || (m.getMessageId() != 0 && x.getMessageId() == m.getMessageId())) return i;
        }
        return -1;
    }

    private void markRead() {
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean read) {
                EventBus.getDefault().post(new Event.SyncReadStatusEvent(targetId));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void showTitle() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (title != null && !title.isEmpty()) {
            activity.setTitle(title);
            return;
        }
        String name = null;
        if (conversationType == Conversation.ConversationType.GROUP) {
            Group g = RongContext.getGroupInfo(targetId);
            name = g == null ? null : g.getName();
        } else {
            UserInfo u = RongContext.getUserInfo(targetId);
            name = u == null ? null : u.getName();
        }
        activity.setTitle(name != null ? name : targetId);
    }

    private String key() {
        return conversationType + "/" + targetId;
    }
}
