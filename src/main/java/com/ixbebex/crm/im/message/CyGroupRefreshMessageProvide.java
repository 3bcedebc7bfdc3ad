/*
 * Registers a view provider for CyGroupRefreshMessage with portrait, progress and the
 * name-prefixed summary turned off. Every callback is empty: newView and getContentSummary return
 * null, and bindView and onItemClick do nothing. The provider therefore supplies no row layout or
 * preview text of its own.
 */
package com.ixbebex.crm.im.message;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/*****************************************************
 * Description     刷新群成员信息消息提供者
 *****************************************************/

@ProviderTag(messageContent = CyGroupRefreshMessage.class, showPortrait = false, showProgress = false, centerInHorizontal = true, showSummaryWithName = false)
public class CyGroupRefreshMessageProvide extends IContainerItemProvider.MessageProvider<CyGroupRefreshMessage> {
    @Override
    public void bindView(View view, int i, CyGroupRefreshMessage content, UIMessage message) {
    }

    @Override
    public Spannable getContentSummary(CyGroupRefreshMessage content) {
        return null;
    }

    /**
     * Returns no view, and bindView, which would receive it, never touches its argument.
     */
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, CyGroupRefreshMessage content, UIMessage message) {

    }
}
