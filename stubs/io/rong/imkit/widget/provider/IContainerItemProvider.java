// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the
// item providers of the conversation screen. A MessageProvider makes and fills the content view of
// one message class (named by its @ProviderTag), gives its one-line summary, and hears a click on it.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    /** The content view (null: the message shows nothing). */
    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<MessageContent> {

        public abstract void bindView(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T content);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);
    }
}
