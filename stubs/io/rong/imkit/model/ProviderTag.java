// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: what a
// message provider draws (messageContent) and how its row looks: portraits, the send progress, centred
// without a bubble. showSummaryWithName and showReadState concern the kit's own conversation list and
// read receipts, which the stand-in does not have.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    boolean showPortrait() default true;

    boolean showProgress() default true;

    boolean centerInHorizontal() default false;

    boolean showSummaryWithName() default true;

    boolean showReadState() default false;
}
