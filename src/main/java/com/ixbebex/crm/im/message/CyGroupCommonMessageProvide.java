/*
 * Renders the centered system tips for CyGroupCommonMessage and picks the text from the message's
 * operation string. The kit calls newView first, which inflates a one-TextView layout and parks a
 * ViewHolder in the view's tag. bindView later reads that tag to set the text, and
 * getContentSummary builds the conversation-list preview from the same helpers. muteUser and
 * unMuteUser parse the message's data as JSON holding parallel targetUserIds and targetUserNames
 * arrays, while applyFriend reads previous_msg from it. Exceptions in both entry points are caught
 * and dropped.
 */
package com.ixbebex.crm.im.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbebex.crm.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 * Description     自定义消息，其他提示类消息内容提供者
 *****************************************************/
@ProviderTag(messageContent = CyGroupCommonMessage.class, showPortrait = false, showProgress = false, centerInHorizontal = true, showSummaryWithName = false)
public class CyGroupCommonMessageProvide extends IContainerItemProvider.MessageProvider<CyGroupCommonMessage> {
    /**
     * With no operation, the raw message text is shown. APPLY_FRIEND and MUTE_GROUP also show it
     * as is, unlike the summary, which formats APPLY_FRIEND. An operation outside the listed cases
     * sets nothing, so the TextView keeps whatever text it already held.
     */
    @Override
    public void bindView(View view, int i, CyGroupCommonMessage content, UIMessage message) {
        // The holder is present only when the view came from newView, which sets this tag.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        try {
            if (content.getOperation() == null) {
                viewHolder.tvContent.setText(content.getMessage());
            } else {
                switch (content.getOperation()) {
                    case "APPLY_FRIEND":
                    case "MUTE_GROUP":
                        viewHolder.tvContent.setText(content.getMessage());
                        break;
                    case "MUTE_USER":
                        viewHolder.tvContent.setText(muteUser(content));
                        break;
                    case "UN_MUTE_USER":
                        viewHolder.tvContent.setText(unMuteUser(content));
                        break;
                    case "TASK_FORCE_TIP":
                        viewHolder.tvContent.setText("你被分配了参与了一项待办事项");
                        break;
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Unlike bindView, there is no null check on the operation. Switching on a null string throws
     * NullPointerException, which the catch absorbs, so both a null and an unlisted operation
     * return null. APPLY_FRIEND here shows previous_msg from the data rather than the message
     * text.
     */
    @Override
    public Spannable getContentSummary(CyGroupCommonMessage content) {

        try {
            switch (content.getOperation()) {
                case "MUTE_GROUP":
                    return new SpannableString(content.getMessage());
                case "MUTE_USER":
                    return new SpannableString(muteUser(content));
                case "UN_MUTE_USER":
                    return new SpannableString(unMuteUser(content));
                case "APPLY_FRIEND":
                    return new SpannableString(applyFriend(content));
                case "TASK_FORCE_TIP":
                    return new SpannableString("你被分配了参与了一项待办事项");
            }
        }catch (Exception e){

        }
        return null;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.cy_group_auth_message, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_message_content);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void onItemClick(View view, int i, CyGroupCommonMessage content, UIMessage message) {

    }

    /**
     * 申请好友提示
     */
    private String applyFriend(CyGroupCommonMessage content) {
        // Returns the previous_msg string from the data JSON. Data that is not JSON, or that lacks
        // that key, falls to the catch and yields an empty string.
        try {
            JSONObject jsonObject = new JSONObject(content.getData());

            return jsonObject.getString("previous_msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds "<targets>已被<actor><message>". Each target id equal to the current user becomes 你,
     * and every other id takes the name at the same index of targetUserNames; names are appended
     * with no separator. Example: ids [u1,u2], names [Ann,Bob], current user u2, source user u3
     * named Cat and message M give "Ann你已被CatM". Any JSONException returns null, including one
     * from a names array shorter than the ids.
     */
    private String muteUser(CyGroupCommonMessage content) {
        try {

            StringBuffer tips = new StringBuffer();
            JSONObject jsonObject = new JSONObject(content.getData());
            JSONArray jsonArray = jsonObject.getJSONArray("targetUserIds");
            JSONArray jsonArray1 = jsonObject.getJSONArray("targetUserNames");
            for (int i = 0; i < jsonArray.length(); i++) {

                if (jsonArray.get(i).equals(RongIMClient.getInstance().getCurrentUserId())) {
                    tips.append("你");
                } else {
                    tips.append(jsonArray1.get(i));
                }
            }
            tips.append("已被");
            // The actor is 你 when the current user issued the mute. getSourceUserId must be
            // non-null here or the call throws, which both callers catch.
            if (content.getSourceUserId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                tips.append("你");
            } else {
                tips.append(content.getSourceUserNickname());
            }

            tips.append(content.getMessage());

            return tips.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same target list as muteUser but names no actor. Example: ids [u1], names [Ann],
     * current user u9 and message M give "Ann已被M". JSON failures return null.
     */
    private String unMuteUser(CyGroupCommonMessage content) {

        StringBuffer tips = new StringBuffer();
        try {
            JSONObject jsonObject = new JSONObject(content.getData());
            JSONArray jsonArray = jsonObject.getJSONArray("targetUserIds");
            JSONArray jsonArray1 = jsonObject.getJSONArray("targetUserNames");
            for (int i = 0; i < jsonArray.length(); i++) {

                if (jsonArray.get(i).equals(RongIMClient.getInstance().getCurrentUserId())) {
                    tips.append("你");
                } else {
                    tips.append(jsonArray1.get(i));
                }
            }

            tips.append("已被").append(content.getMessage());

            return tips.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Holds the single text view so bindView can reach it through the tag instead of searching the
     * layout on each bind.
     */
    public class ViewHolder {
        TextView tvContent;
    }


}
