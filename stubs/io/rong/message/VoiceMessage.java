// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve. The
// stand-in neither sends nor decodes this kind of message (nothing in the app makes one); the type
// is here for the app's checks of a message's kind.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Abstract and empty here, so no instance can be made; IMLib's VoiceMessage is concrete and holds
 * an audio Uri and a duration.
 */
public abstract class VoiceMessage extends MessageContent {
}
