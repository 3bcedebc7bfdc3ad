// Part of the stand-in for RongCloud IMLib (io.rong.imlib), which the registry doesn't serve. The
// stand-in has no real-time location sharing, so it neither sends nor decodes this message; the
// type is here for the app's checks of a message's kind.
package io.rong.imlib.location.message;

import io.rong.imlib.model.MessageContent;

/**
 * Abstract and empty, unlike IMLib's instantiable message.
 */
public abstract class RealTimeLocationStartMessage extends MessageContent {
}
