/*
 * Supplies the plugins for the chat input extension. Group and private conversations each get a
 * new list holding only the custom image picker plugin. Every other conversation type falls back
 * to the default module's plugins. The lifecycle overrides only pass through to the superclass.
 */
package com.ixbebex.crm.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class SealExtensionModule extends DefaultExtensionModule {

    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    @Override
    public void onConnect(String token) {
        super.onConnect(token);
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
    }

    @Override
    public void onDetachedFromExtension() {
        super.onDetachedFromExtension();
    }

    @Override
    public void onReceivedMessage(Message message) {
        super.onReceivedMessage(message);
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A new list is built on each call, so one plugin instance is never shared between the two
        // conversation types. Types other than GROUP and PRIVATE keep the inherited plugin set.
        if (conversationType == Conversation.ConversationType.GROUP) {
            List<IPluginModule> listModules = new ArrayList<>();
            listModules.add(new SealImgPlug());
            return listModules;
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            List<IPluginModule> listModules = new ArrayList<>();
            listModules.add(new SealImgPlug());
            return listModules;
        }

        return super.getPluginModules(conversationType);
    }
}
