// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve: the
// base of the notices that the server or the relay puts into a conversation (recall, group, contact).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public abstract class NotificationMessage extends MessageContent {
}
