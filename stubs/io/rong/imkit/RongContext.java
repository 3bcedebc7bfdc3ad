// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: what
// the kit's screens look up — the message providers registered by RongIM.registerMessageTemplate
// and the names and portraits of users, groups and group members (the caches that RongIM's refresh
// calls fill, else the providers that the app set).
package io.rong.imkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public final class RongContext {
    static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> PROVIDERS = new ConcurrentHashMap<>();
    static final Map<String, UserInfo> USERS = new ConcurrentHashMap<>();
    static final Map<String, Group> GROUPS = new ConcurrentHashMap<>();
    static final Map<String, GroupUserInfo> GROUP_USERS = new ConcurrentHashMap<>();
    static volatile RongIM.UserInfoProvider userInfoProvider;
    static volatile boolean cacheUserInfo;
    static volatile RongIM.GroupInfoProvider groupInfoProvider;
    static volatile boolean cacheGroupInfo;
    static volatile RongIM.GroupUserInfoProvider groupUserInfoProvider;
    static volatile boolean cacheGroupUserInfo;

    private RongContext() {
    }

    /** The provider registered for [type] (or for a class it extends); null when there is none. */
    @SuppressWarnings("unchecked")
    public static IContainerItemProvider.MessageProvider<MessageContent> getMessageTemplate(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider<?> p = PROVIDERS.get(c);
            if (p != null) {
                return (IContainerItemProvider.MessageProvider<MessageContent>) p;
            }
        }
        return null;
    }

    /** The ProviderTag of a registered provider. */
    public static ProviderTag getProviderTag(IContainerItemProvider.MessageProvider<?> provider) {
        return provider.getClass().getAnnotation(ProviderTag.class);
    }

    public static UserInfo getUserInfo(String userId) {
        UserInfo u = USERS.get(userId);
        RongIM.UserInfoProvider p = userInfoProvider;
        if (u == null && p != null) {
            u = p.getUserInfo(userId);
            if (u != null && cacheUserInfo) USERS.put(userId, u);
        }
        return u;
    }

    public static Group getGroupInfo(String groupId) {
        Group g = GROUPS.get(groupId);
        RongIM.GroupInfoProvider p = groupInfoProvider;
        if (g == null && p != null) {
            g = p.getGroupInfo(groupId);
            if (g != null && cacheGroupInfo) GROUPS.put(groupId, g);
        }
        return g;
    }

    public static GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        String key = groupId + "\n" + userId;
        GroupUserInfo g = GROUP_USERS.get(key);
        RongIM.GroupUserInfoProvider p = groupUserInfoProvider;
        if (g == null && p != null) {
            g = p.getGroupUserInfo(groupId, userId);
            if (g != null && cacheGroupUserInfo) GROUP_USERS.put(key, g);
        }
        return g;
    }
}
