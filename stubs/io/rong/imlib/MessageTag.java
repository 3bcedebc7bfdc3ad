// Part of the stand-in for RongCloud IMLib (io.rong.imlib), which the registry doesn't serve: the
// annotation that names a MessageContent class on the wire (value, e.g. "RC:TxtMsg") and how the
// relay keeps it (flag: 1 = stored in the history and the conversation list, 2 = counted as unread,
// 3 = both, 0 = delivered only).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike IMLib's, this stub declares no flag constants such as ISPERSISTED or ISCOUNTED.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();

    int flag() default 3;
}
