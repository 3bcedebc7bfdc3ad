// Part of the stand-in for RongCloud IMLib (io.rong.imlib), which the registry doesn't serve: the
// @-mention data of a message. The stand-in's input bar makes no mentions, so it only clears them.
package io.rong.imlib.model;

/**
 * Empty; IMLib's holds mentioned users.
 */
public class MentionedInfo {
}
