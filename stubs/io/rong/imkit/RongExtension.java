// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the
// input bar of the conversation screen — a text field with a send button and, behind "+", the plugin
// buttons of the registered modules (IExtensionModule.getPluginModules). Text goes out as a
// TextMessage through RongIM.sendMessage. There is no burn-after-reading mode.
package io.rong.imkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongExtension extends LinearLayout {

    private final EditText input;
    private final LinearLayout pluginBar;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private final List<IExtensionModule> modules = new ArrayList<>();
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private IPluginModule permissionAsker;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_extension, this, true);
        input = findViewById(R.id.rc_edit_text);
        pluginBar = findViewById(R.id.rc_plugin_bar);
        findViewById(R.id.rc_plugin_toggle).setOnClickListener(v ->
                pluginBar.setVisibility(pluginBar.getVisibility() == VISIBLE ? GONE : VISIBLE));
        findViewById(R.id.rc_send).setOnClickListener(v -> send());
    }

    /** Ties the bar to its conversation screen: the plugins of the registered modules for this kind of conversation. */
    public void bind(Fragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        plugins.clear();
        pluginBar.removeAllViews();
        modules.clear();
        modules.addAll(RongExtensionManager.getInstance().getExtensionModules());
        for (IExtensionModule m : modules) {
            m.onAttachedToExtension(this);
            List<IPluginModule> list = m.getPluginModules(type);
            if (list != null) {
                plugins.addAll(list);
            }
        }
        for (IPluginModule p : plugins) {
            Button b = new Button(getContext());
            b.setText(p.obtainTitle(getContext()));
            b.setOnClickListener(v -> {
                pluginBar.setVisibility(GONE);
                p.onClick(this.fragment, this);
            });
            pluginBar.addView(b);
        }
    }

    /** The screen is going: the modules let go of the bar. */
    public void unbind() {
        for (IExtensionModule m : modules) {
            m.onDetachedFromExtension();
        }
        modules.clear();
        fragment = null;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Burn-after-reading mode: the stand-in's bar has none. */
    public boolean isFireStatus() {
        return false;
    }

    /** Asks for [permissions] on the plugin's behalf; the answer goes to its onRequestPermissionResult. */
    public void requestPermissionForPluginResult(String[] permissions, int requestCode, IPluginModule plugin) {
        if (fragment == null) {
            return;
        }
        permissionAsker = plugin;
        fragment.requestPermissions(permissions, requestCode);
    }

    /** Hands a permission answer of the screen to the plugin that asked; true when one took it. */
    public boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        IPluginModule p = permissionAsker;
        permissionAsker = null;
        return p != null && fragment != null && p.onRequestPermissionResult(fragment, this, requestCode, permissions, grantResults);
    }

    /** Hands an activity result of the screen to every plugin. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        // In this stub, every plugin gets every result with the requestCode as given. IMKit's bar
        // packs the plugin's place in its list into the code when the activity is started for that
        // plugin, and hands the result only to that plugin.
        for (IPluginModule p : plugins) {
            p.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Tells the user that a permission is missing, with the way to the app's settings. */
    public void showRequestPermissionFailedAlter(String content) {
        Context context = getContext();
        new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(R.string.rc_permission_settings, (d, w) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(R.string.rc_cancel, null)
                .show();
    }

    /** The text not sent yet. */
    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
        input.setSelection(input.getText().length());
    }

    private void send() {
        String text = input.getText().toString();
        if (text.trim().isEmpty() || conversationType == null) {
            return;
        }
        input.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
    }
}
