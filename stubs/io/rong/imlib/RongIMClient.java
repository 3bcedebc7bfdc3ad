// Stand-in for RongCloud IMLib (io.rong.imlib), which the registry doesn't serve: the IM client of
// the 2.x/4.x API over the IM relay of the app's server stand-in (stubs/backend/ImRoutes.kt). The
// relay's base URL is the one setting: RongIMClient.setServerInfo(url, fileUrl) at start-up, else
// the system property crm.im.url. connect(imToken) names the user (the CRM user id); while connected
// a background thread long-polls GET /im/sync and hands each message to the receive listener on the
// main thread. Conversations, unread counts, pins, do-not-disturb and the history live on the relay,
// per user. Every callback runs on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GIFMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

/**
 * Unlike IMLib, which keeps conversations, unread counts and history in a local database on the
 * device, this stub asks the relay for each of them, so every such query needs the token that
 * connect sets and otherwise ends in NOT_CONNECTED.
 */
public class RongIMClient {

    /** The setting (system property) that names the relay's base URL when setServerInfo was not called. */
    public static final String SETTING = "crm.im.url";

    private static final String TAG = "RongIMClient";
    private static final int SYNC_WAIT_MS = 20_000;

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    private static volatile String serverUrl;
    private static volatile String fileServerUrl;
    private static volatile boolean initialized;
    private static volatile OnReceiveMessageWrapperListener receiveListener;
    private static volatile KitListener kitListener;

    static {
        for (Class<? extends MessageContent> c : new Class[]{TextMessage.class, ImageMessage.class, GIFMessage.class, SightMessage.class,
                RecallNotificationMessage.class, GroupNotificationMessage.class, ContactNotificationMessage.class}) {
            registerMessageType(c);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rong-im");
        t.setDaemon(true);
        return t;
    });
    private volatile String token;
    private volatile String userId;
    private volatile int generation;

    /**
     * This stub has only these six constants and gives them no numeric code, whereas IMLib's
     * ErrorCode carries the server's number, read with getValue().
     */
    public enum ErrorCode {
        /** The relay could not be reached (or no relay URL is set). */
        NETWORK_UNAVAILABLE,
        /** The relay knows no user with this token. */
        TOKEN_INCORRECT,
        /** The call needs a connected user. */
        NOT_CONNECTED,
        /** The relay refused the call (unknown conversation, not a member, tenant not in service, ...). */
        SERVER_REFUSED,
        /** The media file of a message could not be uploaded. */
        UPLOAD_FAILED,
        /** The message content has no @MessageTag. */
        PARAMETER_ERROR
    }

    /**
     * Only AUDIO and VIDEO here; IMLib's MediaType also lists IMAGE and FILE, among others.
     */
    public enum MediaType {
        AUDIO, VIDEO
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /** Incoming messages: [left] more follow in this batch; [offline] ones arrived while the user was away. */
    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    /** For images the kit uploads itself (to the file store named by setServerInfo). */
    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** For images the app uploads: onAttached hands over the listener that it reports the upload to. */
    public abstract static class SendImageMessageWithUploadListenerCallback {
        public abstract void onAttached(Message message, UploadImageStatusListener listener);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** Told by the app how the upload of an image goes; success(remote Uri) sends the message. */
    public static class UploadImageStatusListener {
        private final IRongCallback.MediaMessageUploader uploader;

        UploadImageStatusListener(IRongCallback.MediaMessageUploader uploader) {
            this.uploader = uploader;
        }

        public void update(int progress) {
            uploader.update(progress);
        }

        public void success(Uri uri) {
            uploader.success(uri);
        }

        public void error() {
            uploader.error();
        }
    }

    /**
     * How the kit (io.rong.imkit) hears of what arrives, besides the app's receive listener:
     * messages, and messages that were recalled (their content is now the recall notice).
     */
    public interface KitListener {
        void onReceived(Message message, int left, boolean offline);

        void onRecalled(Message message);
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Sets the client up; the relay keeps no per-app data, so the app key names nothing there. */
    public static void init(Context context, String appKey) {
        // The context is ignored as well, whereas IMLib's init uses it to set the client up on the
        // device.
        initialized = true;
    }

    /**
     * The relay's base URL (the app's server, e.g. "http://127.0.0.1:8080/") and the base of the
     * file store that the kit's own uploads go to (null: the same server).
     */
    public static void setServerInfo(String naviServer, String fileServer) {
        serverUrl = naviServer;
        fileServerUrl = fileServer;
    }

    /** Makes [type] known on the wire by its @MessageTag name; it needs a (byte[]) constructor. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        // A class without @MessageTag throws IllegalArgumentException in this stub, where IMLib
        // throws its checked AnnotationNotFoundException.
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            type.getDeclaredConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no (byte[]) constructor", e);
        }
        TYPES.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    /** Plumbing of the kit (io.rong.imkit.RongIM), not an app API. */
    public static void setKitListener(KitListener listener) {
        kitListener = listener;
    }

    /** Connects the user whose login imToken this is, and starts receiving. */
    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.connectUser(token, callback);
    }

    private void connectUser(String imToken, ConnectCallback callback) {
        if (!initialized) {
            throw new IllegalStateException("RongIMClient.init (or RongIM.init) must come before connect");
        }
        worker.execute(() -> {
            try {
                JSONObject data = (JSONObject) Relay.call(Relay.base(serverUrl), "POST", "im/connect", new LinkedHashMap<>(), imToken, 15_000);
                String id = data.getString("userId");
                token = imToken;
                userId = id;
                int gen = ++generation;
                startSync(gen, imToken);
                post(() -> {
                    if (callback != null) callback.onSuccess(id);
                });
            } catch (Relay.Failure f) {
                Log.w(TAG, "connect: " + f.getMessage());
                post(() -> {
                    if (callback == null) return;
                    if (f.code == ErrorCode.TOKEN_INCORRECT) callback.onTokenIncorrect();
                    else callback.onError(f.code);
                });
            } catch (JSONException e) {
                post(() -> {
                    if (callback != null) callback.onError(ErrorCode.NETWORK_UNAVAILABLE);
                });
            }
        });
    }

    /** The connected (or last connected, until logout) user's id; null before connect. */
    public String getCurrentUserId() {
        return userId;
    }

    /** Stops receiving; the conversation data stays readable until logout. */
    public void disconnect() {
        generation++;
    }

    /** Stops receiving and forgets the user. */
    public void logout() {
        generation++;
        token = null;
        userId = null;
    }

    // ---- receiving

    private void startSync(int gen, String imToken) {
        Thread t = new Thread(() -> {
            long seq = -1;
            boolean first = true;
            while (gen == generation) {
                try {
                    Map<String, String> p = new LinkedHashMap<>();
                    p.put("after", String.valueOf(seq));
                    p.put("wait", String.valueOf(first ? 0 : SYNC_WAIT_MS));
                    JSONObject data = (JSONObject) Relay.call(Relay.base(serverUrl), "GET", "im/sync", p, imToken, SYNC_WAIT_MS + 15_000);
                    if (gen != generation) {
                        break;
                    }
                    seq = data.getLong("seq");
                    deliver(data.getJSONArray("events"), first);
                    first = false;
                } catch (Relay.Failure | JSONException e) {
                    Log.w(TAG, "sync: " + e.getMessage());
                    if (e instanceof Relay.Failure && ((Relay.Failure) e).code == ErrorCode.TOKEN_INCORRECT) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
        }, "rong-sync");
        t.setDaemon(true);
        t.start();
    }

    private void deliver(JSONArray events, boolean offline) throws JSONException {
        List<Message> received = new ArrayList<>();
        List<Message> recalled = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            Message m = message(e.getJSONObject("message"));
            if (m == null) {
                continue;
            }
            ("recall".equals(e.optString("kind")) ? recalled : received).add(m);
        }
        post(() -> {
            for (int i = 0; i < received.size(); i++) {
                int left = received.size() - 1 - i;
                OnReceiveMessageWrapperListener l = receiveListener;
                // hasPackage is always false in this stub; in IMLib it is true while more offline
                // message packages are still to come from the server.
                if (l != null) l.onReceived(received.get(i), left, false, offline);
                KitListener k = kitListener;
                if (k != null) k.onReceived(received.get(i), left, offline);
            }
            KitListener k = kitListener;
            for (Message m : recalled) {
                if (k != null) k.onRecalled(m);
            }
        });
    }

    // ---- sending

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored by this stub, while IMLib uses them as the text and
        // extra data of the push notification that an offline receiver gets.
        if (!prepare(message, () -> callback.onError(message, ErrorCode.PARAMETER_ERROR))) {
            return;
        }
        post(() -> callback.onAttached(message));
        worker.execute(() -> deliverSent(message, callback::onSuccess, code -> callback.onError(message, code)));
    }

    /** An image the kit's own plugin picked: the file is uploaded to the file store, then sent. */
    public void sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageCallback callback) {
        // pushContent and pushData are ignored here too, as in sendMessage.
        if (!prepare(message, () -> callback.onError(message, ErrorCode.PARAMETER_ERROR))) {
            return;
        }
        post(() -> callback.onAttached(message));
        worker.execute(() -> {
            try {
                ImageMessage image = (ImageMessage) message.getContent();
                File file = new File(image.getLocalUri().getPath());
                String url = Relay.upload(Relay.base(fileServerUrl != null ? fileServerUrl : serverUrl),
                        UUID.randomUUID() + suffix(file.getName()), "image/*", readFile(file));
                image.setRemoteUri(Uri.parse(url));
                // Progress is reported once, at 100, after the whole upload, where IMLib reports
                // it step by step while the file uploads.
                post(() -> callback.onProgress(message, 100));
                deliverSent(message, callback::onSuccess, code -> callback.onError(message, code));
            } catch (Relay.Failure f) {
                fail(message, f.code, code -> callback.onError(message, code));
            } catch (IOException | RuntimeException e) {
                fail(message, ErrorCode.UPLOAD_FAILED, code -> callback.onError(message, code));
            }
        });
    }

    /** An image or GIF whose file the app uploads; it reports to the listener handed to onAttached. */
    public void sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageWithUploadListenerCallback callback) {
        // pushContent and pushData are ignored, as in sendMessage.
        if (!prepare(message, () -> callback.onError(message, ErrorCode.PARAMETER_ERROR))) {
            return;
        }
        UploadImageStatusListener listener = new UploadImageStatusListener(uploader(message,
                p -> callback.onProgress(message, p), callback::onSuccess, code -> callback.onError(message, code)));
        post(() -> callback.onAttached(message, listener));
    }

    /** A video (SightMessage) whose file the app uploads through the uploader handed to onAttached. */
    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
        // pushContent and pushData are ignored, as in sendMessage.
        if (!prepare(message, () -> callback.onError(message, ErrorCode.PARAMETER_ERROR))) {
            return;
        }
        IRongCallback.MediaMessageUploader uploader = uploader(message,
                p -> callback.onProgress(message, p), callback::onSuccess, code -> callback.onError(message, code));
        post(() -> callback.onAttached(message, uploader));
    }

    private interface Sink<T> {
        void accept(T t);
    }

    /** Fills the sender's side of an outgoing message; false (and [bad] called) when it can't be sent. */
    private boolean prepare(Message message, Runnable bad) {
        MessageContent content = message.getContent();
        if (content == null || content.getClass().getAnnotation(MessageTag.class) == null || message.getConversationType() == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            post(bad);
            return false;
        }
        message.setSenderUserId(userId);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENDING);
        return true;
    }

    private IRongCallback.MediaMessageUploader uploader(Message message, Sink<Integer> progress, Sink<Message> success, Sink<ErrorCode> error) {
        return new IRongCallback.MediaMessageUploader() {
            @Override
            public void update(int p) {
                post(() -> progress.accept(p));
            }

            @Override
            public void success(Uri uri) {
                MessageContent content = message.getContent();
                if (content instanceof ImageMessage) {
                    ((ImageMessage) content).setRemoteUri(uri);
                } else if (content instanceof GIFMessage) {
                    ((GIFMessage) content).setRemoteUri(uri);
                } else if (content instanceof SightMessage) {
                    ((SightMessage) content).setMediaUrl(uri);
                }
                worker.execute(() -> deliverSent(message, success, error));
            }

            @Override
            public void error() {
                fail(message, ErrorCode.UPLOAD_FAILED, error);
            }
        };
    }

    /** POST /im/send on the worker thread; the message gets the relay's id and time. */
    private void deliverSent(Message message, Sink<Message> success, Sink<ErrorCode> error) {
        if (token == null) {
            fail(message, ErrorCode.NOT_CONNECTED, error);
            return;
        }
        try {
            MessageContent content = message.getContent();
            MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
            Map<String, String> p = new LinkedHashMap<>();
            p.put("conversationType", message.getConversationType().name());
            p.put("targetId", message.getTargetId());
            p.put("objectName", tag.value());
            p.put("content", new String(content.encode(), StandardCharsets.UTF_8));
            p.put("flag", String.valueOf(tag.flag()));
            JSONObject sent = (JSONObject) Relay.call(Relay.base(serverUrl), "POST", "im/send", p, token, 30_000);
            message.setMessageId(sent.getInt("messageId"));
            message.setUId(sent.getString("messageUId"));
            message.setSentTime(sent.getLong("sentTime"));
            message.setSentStatus(Message.SentStatus.SENT);
            post(() -> success.accept(message));
        } catch (Relay.Failure f) {
            Log.w(TAG, "send: " + f.getMessage());
            fail(message, f.code, error);
        } catch (JSONException e) {
            fail(message, ErrorCode.NETWORK_UNAVAILABLE, error);
        }
    }

    private void fail(Message message, ErrorCode code, Sink<ErrorCode> error) {
        message.setSentStatus(Message.SentStatus.FAILED);
        post(() -> error.accept(code));
    }

    // ---- conversations

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("types", names(types));
        request(callback, "GET", "im/conversations", p, data -> {
            JSONArray a = (JSONArray) data;
            List<Conversation> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(conversation(a.getJSONObject(i)));
            }
            return list;
        });
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        request(callback, "GET", "im/conversation", target(type, targetId), data -> data instanceof JSONObject ? conversation((JSONObject) data) : null);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        request(callback, "POST", "im/conversation/remove", target(type, targetId), data -> (Boolean) data);
    }

    /** Clears the user's messages of a conversation up to [recordTime] (ms; 0: all of them). */
    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime, boolean cleanRemote, OperationCallback callback) {
        // cleanRemote is ignored: this stub always asks the relay to clean, whereas IMLib clears
        // the server's copy only when cleanRemote is true and otherwise only the local one.
        Map<String, String> p = target(type, targetId);
        p.put("recordTime", String.valueOf(recordTime));
        request(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (callback != null) callback.onError(errorCode);
            }
        }, "POST", "im/messages/clean", p, data -> data);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        request(callback, "POST", "im/conversation/read", target(type, targetId), data -> (Boolean) data);
    }

    /** Pins or unpins; a conversation not in the list is made when [needCreate], else the answer is false. */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, boolean needCreate, ResultCallback<Boolean> callback) {
        Map<String, String> p = target(type, targetId);
        p.put("isTop", String.valueOf(isTop));
        p.put("needCreate", String.valueOf(needCreate));
        request(callback, "POST", "im/conversation/top", p, data -> (Boolean) data);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        setConversationToTop(type, targetId, isTop, true, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId, Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Map<String, String> p = target(type, targetId);
        p.put("status", status.name());
        request(callback, "POST", "im/conversation/notification", p, data -> Conversation.ConversationNotificationStatus.valueOf((String) data));
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        request(callback, "GET", "im/conversation/notification", target(type, targetId),
                data -> Conversation.ConversationNotificationStatus.valueOf((String) data));
    }

    /** Unread messages in the conversations of [types]; do-not-disturb ones count only when [containBlocked]. */
    public void getUnreadCount(Conversation.ConversationType[] types, boolean containBlocked, ResultCallback<Integer> callback) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("types", names(types));
        p.put("containBlocked", String.valueOf(containBlocked));
        request(callback, "GET", "im/unread", p, data -> ((Number) data).intValue());
    }

    /** [count] messages older than [oldestMessageId] (-1 or 0: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        Map<String, String> p = target(type, targetId);
        p.put("before", String.valueOf(oldestMessageId));
        p.put("count", String.valueOf(count));
        request(callback, "GET", "im/history", p, data -> {
            JSONArray a = (JSONArray) data;
            List<Message> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                Message m = message(a.getJSONObject(i));
                if (m != null) list.add(m);
            }
            return list;
        });
    }

    // ---- plumbing

    private interface Reader<T> {
        T read(Object data) throws JSONException;
    }

    private <T> void request(ResultCallback<T> callback, String method, String path, Map<String, String> params, Reader<T> reader) {
        String t = token;
        if (t == null) {
            post(() -> {
                if (callback != null) callback.onError(ErrorCode.NOT_CONNECTED);
            });
            return;
        }
        worker.execute(() -> {
            try {
                Object data = Relay.call(Relay.base(serverUrl), method, path, params, t, 30_000);
                T value = reader.read(data == JSONObject.NULL ? null : data);
                post(() -> {
                    if (callback != null) callback.onSuccess(value);
                });
            } catch (Relay.Failure f) {
                Log.w(TAG, path + ": " + f.getMessage());
                post(() -> {
                    if (callback != null) callback.onError(f.code);
                });
            } catch (JSONException | ClassCastException | IllegalArgumentException e) {
                Log.w(TAG, path + ": " + e);
                post(() -> {
                    if (callback != null) callback.onError(ErrorCode.NETWORK_UNAVAILABLE);
                });
            }
        });
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private static Map<String, String> target(Conversation.ConversationType type, String targetId) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("conversationType", type.name());
        p.put("targetId", targetId);
        return p;
    }

    private static String names(Conversation.ConversationType[] types) {
        StringBuilder sb = new StringBuilder();
        for (Conversation.ConversationType t : types) {
            if (sb.length() > 0) sb.append(',');
            sb.append(t.name());
        }
        return sb.toString();
    }

    /** A message of the relay (its view for this user); null when its type is not registered. */
    private static Message message(JSONObject o) throws JSONException {
        MessageContent content = decode(o.getString("objectName"), o.optString("content"));
        if (content == null) {
            return null;
        }
        Message m = Message.obtain(o.getString("targetId"), Conversation.ConversationType.valueOf(o.getString("conversationType")), content);
        m.setMessageId(o.getInt("messageId"));
        m.setUId(o.optString("messageUId"));
        m.setSenderUserId(o.getString("senderUserId"));
        m.setSentTime(o.getLong("sentTime"));
        m.setSentStatus(Message.SentStatus.SENT);
        return m;
    }

    private static Conversation conversation(JSONObject o) throws JSONException {
        Conversation c = new Conversation();
        c.setConversationType(Conversation.ConversationType.valueOf(o.getString("conversationType")));
        c.setTargetId(o.getString("targetId"));
        c.setTop(o.optBoolean("isTop"));
        c.setUnreadMessageCount(o.optInt("unreadMessageCount"));
        c.setNotificationStatus(Conversation.ConversationNotificationStatus.valueOf(o.optString("notificationStatus", "NOTIFY")));
        c.setSentTime(o.optLong("sentTime"));
        JSONObject latest = o.optJSONObject("latestMessage");
        if (latest != null) {
            c.setLatestMessageId(latest.getInt("messageId"));
            c.setSenderUserId(latest.getString("senderUserId"));
            c.setObjectName(latest.getString("objectName"));
            c.setLatestMessage(decode(latest.getString("objectName"), latest.optString("content")));
            c.setSentStatus(Message.SentStatus.SENT);
        }
        return c;
    }

    private static MessageContent decode(String objectName, String json) {
        Class<? extends MessageContent> type = TYPES.get(objectName);
        if (type == null) {
            return null;
        }
        try {
            Constructor<? extends MessageContent> c = type.getDeclaredConstructor(byte[].class);
            c.setAccessible(true);
            return c.newInstance((Object) json.getBytes(StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "cannot decode " + objectName + ": " + e);
            return null;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return Relay.readAll(in);
        }
    }

    private static String suffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? ".jpg" : name.substring(dot);
    }
}
