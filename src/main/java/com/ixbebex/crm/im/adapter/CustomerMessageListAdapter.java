/*
 * Customizes how Rong IM chat messages are bound to list rows. For each row it hides the left-side
 * avatar and makes both avatar images circular, then hands the row to the base adapter for its
 * normal binding.
 */
package com.ixbebex.crm.im.adapter;

import android.content.Context;
import android.view.View;

import com.ixbebex.crm.R;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.adapter.MessageListAdapter;

public class CustomerMessageListAdapter extends MessageListAdapter {


    public CustomerMessageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View v, int position, UIMessage data) {

        AsyncImageView leftAvatar = (AsyncImageView) v.findViewById(R.id.rc_left);
        AsyncImageView rightAvatar = (AsyncImageView) v.findViewById(R.id.rc_right);

        leftAvatar.setVisibility(View.GONE);
        leftAvatar.setCircle(true);
        rightAvatar.setCircle(true);

        // These avatar changes are made before the base binding runs, so anything the base binding
        // sets on these views later takes precedence.
        super.bindView(v, position, data);


        ViewHolder holder = (ViewHolder) v.getTag();
    }
}
