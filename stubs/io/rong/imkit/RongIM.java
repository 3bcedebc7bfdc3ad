// Stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the kit over the
// stand-in client (io.rong.imlib.RongIMClient, which talks to the IM relay of the app's server
// stand-in). It keeps the message providers, the input-bar modules and the user / group / group
// member caches and providers; it posts each received or sent Message, and a recall event, on the
// kit's bus (io.rong.eventbus.EventBus); startConversation opens the app's conversation screen by
// the intent convention rong://<package>/conversation/<type>?targetId=..&title=.. (ACTION_VIEW),
// whose Activity hosts io.rong.imkit.fragment.ConversationFragment.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private volatile IGroupMembersProvider groupMembersProvider;

    public interface UserInfoProvider {
        /** The user's info, or null when the app will hand it over later through refreshUserInfoCache. */
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Sets up the client, the image loader and the default input-bar module. */
    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        ImageLoader.getInstance().init(context);
        RongIMClient.setKitListener(new RongIMClient.KitListener() {
            @Override
            public void onReceived(Message message, int left, boolean offline) {
                for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
                    m.onReceivedMessage(message);
                }
                EventBus.getDefault().post(message);
            }

            @Override
            public void onRecalled(Message message) {
                if (message.getContent() instanceof RecallNotificationMessage) {
                    EventBus.getDefault().post(new Event.RemoteMessageRecallEvent(message.getMessageId(), message.getTargetId(),
                            message.getConversationType(), (RecallNotificationMessage) message.getContent()));
                }
            }
        });
        RongExtensionManager.getInstance().init(appKey);
    }

    /** Connects the user of this imToken; the input-bar modules hear of it. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
                    m.onConnect(token);
                }
                if (callback != null) callback.onSuccess(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                if (callback != null) callback.onTokenIncorrect();
            }
        });
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** Draws the messages of its @ProviderTag's messageContent class in the conversation screen. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<? extends MessageContent> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        RongContext.PROVIDERS.put(tag.messageContent(), provider);
    }

    /** [isCacheUserInfo]: keep what the provider answers (else it is asked again each time). */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.userInfoProvider = provider;
        RongContext.cacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongContext.groupInfoProvider = provider;
        RongContext.cacheGroupInfo = isCacheGroupInfo;
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
        RongContext.groupUserInfoProvider = provider;
        RongContext.cacheGroupUserInfo = isCacheGroupUserInfo;
    }

    /** The members offered for @-mentions; the stand-in's input bar makes no mentions, so it is only kept. */
    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        this.groupMembersProvider = provider;
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
        for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
            m.onDisconnect();
        }
    }

    /** Disconnects and forgets the user, with the cached names and portraits. */
    public void logout() {
        disconnect();
        RongIMClient.getInstance().logout();
        RongContext.USERS.clear();
        RongContext.GROUPS.clear();
        RongContext.GROUP_USERS.clear();
    }

    public void refreshUserInfoCache(UserInfo info) {
        if (info == null || info.getUserId() == null) return;
        RongContext.USERS.put(info.getUserId(), info);
        EventBus.getDefault().post(info);
    }

    public void refreshGroupInfoCache(Group group) {
        if (group == null || group.getId() == null) return;
        RongContext.GROUPS.put(group.getId(), group);
        EventBus.getDefault().post(group);
    }

    public void refreshGroupUserInfoCache(GroupUserInfo info) {
        if (info == null || info.getGroupId() == null || info.getUserId() == null) return;
        RongContext.GROUP_USERS.put(info.getGroupId() + "\n" + info.getUserId(), info);
        EventBus.getDefault().post(info);
    }

    /** Opens the conversation screen: ACTION_VIEW of rong://<package>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title == null ? "" : title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- sending: the message is posted on the kit's bus when it is attached and when it is done

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                EventBus.getDefault().post(m);
                if (callback != null) callback.onAttached(m);
            }

            @Override
            public void onSuccess(Message m) {
                EventBus.getDefault().post(m);
                if (callback != null) callback.onSuccess(m);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                EventBus.getDefault().post(m);
                if (callback != null) callback.onError(m, errorCode);
            }
        });
    }

    /** An image whose file the kit uploads itself (the image plugin's picks). */
    public void sendImageMessage(Message message, String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
        RongIMClient.getInstance().sendImageMessage(message, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message m) {
                EventBus.getDefault().post(m);
                if (callback != null) callback.onAttached(m);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                EventBus.getDefault().post(m);
                if (callback != null) callback.onError(m, errorCode);
            }

            @Override
            public void onSuccess(Message m) {
                EventBus.getDefault().post(m);
                if (callback != null) callback.onSuccess(m);
            }

            @Override
            public void onProgress(Message m, int progress) {
                if (callback != null) callback.onProgress(m, progress);
            }
        });
    }

    /** An image or GIF whose file the app uploads (see RongIMClient.SendImageMessageWithUploadListenerCallback). */
    public void sendImageMessage(Message message, String pushContent, String pushData, RongIMClient.SendImageMessageWithUploadListenerCallback callback) {
        RongIMClient.getInstance().sendImageMessage(message, pushContent, pushData, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(Message m, RongIMClient.UploadImageStatusListener listener) {
                EventBus.getDefault().post(m);
                callback.onAttached(m, listener);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                EventBus.getDefault().post(m);
                callback.onError(m, errorCode);
            }

            @Override
            public void onSuccess(Message m) {
                EventBus.getDefault().post(m);
                callback.onSuccess(m);
            }

            @Override
            public void onProgress(Message m, int progress) {
                callback.onProgress(m, progress);
            }
        });
    }

    /** A video whose file the app uploads (see IRongCallback.ISendMediaMessageCallbackWithUploader). */
    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
        RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, new IRongCallback.ISendMediaMessageCallbackWithUploader() {
            @Override
            public void onAttached(Message m, IRongCallback.MediaMessageUploader uploader) {
                EventBus.getDefault().post(m);
                callback.onAttached(m, uploader);
            }

            @Override
            public void onCanceled(Message m) {
                callback.onCanceled(m);
            }

            @Override
            public void onSuccess(Message m) {
                EventBus.getDefault().post(m);
                callback.onSuccess(m);
            }

            @Override
            public void onProgress(Message m, int progress) {
                callback.onProgress(m, progress);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                EventBus.getDefault().post(m);
                callback.onError(m, errorCode);
            }
        });
    }
}
