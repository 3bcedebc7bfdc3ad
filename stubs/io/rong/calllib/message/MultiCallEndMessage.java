// Part of the stand-in for RongCloud CallLib (io.rong.calllib), which the registry doesn't serve.
// The stand-in has no calls, so it neither sends nor decodes this message; the type is here for the
// app's call summaries.
package io.rong.calllib.message;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

/**
 * Abstract here, unlike CallLib's concrete message class.
 */
public abstract class MultiCallEndMessage extends MessageContent {

    public abstract RongCallCommon.CallDisconnectedReason getReason();

    public abstract RongIMClient.MediaType getMediaType();
}
