// Part of the stand-in for RongCloud IMLib (io.rong.imlib), which the registry doesn't serve: the
// send callbacks. A media message's file is uploaded by the caller: onAttached hands it an uploader,
// and the message goes to the relay once the caller reports success(remote Uri).
package io.rong.imlib;

import android.net.Uri;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    interface ISendMediaMessageCallbackWithUploader {
        void onAttached(Message message, MediaMessageUploader uploader);

        void onCanceled(Message message);

        void onSuccess(Message message);

        void onProgress(Message message, int progress);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    /** Told by the caller how its upload goes: progress in percent, the remote Uri, or failure. */
    interface MediaMessageUploader {
        void update(int progress);

        void success(Uri uri);

        void error();
    }
}
