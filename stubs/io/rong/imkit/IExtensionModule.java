// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: a
// module of the conversation screen's input bar. It hears of the client's life (init, connect,
// disconnect, each received message) and gives the plugins of the bar for a kind of conversation.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public interface IExtensionModule {
    void onInit(String appKey);

    void onConnect(String token);

    void onDisconnect();

    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();

    void onReceivedMessage(Message message);

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
