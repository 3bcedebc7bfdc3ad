// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the
// portrait view of the conversation screen, an ImageView that loads its picture off the main thread
// (io.rong.imageloader) and can be clipped to a circle.
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Outline;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import io.rong.imageloader.core.ImageLoader;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    /**
     * Unlike IMKit's AsyncImageView, this stub reads no kit attributes (RCShape, RCDefDrawable),
     * so a layout sets neither shape nor default picture.
     */
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircle(boolean circle) {
        if (circle) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
        } else {
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
        setClipToOutline(circle);
    }

    /** Shows the picture at [uri] (http(s), file: or content:); the placeholder stays while there is none. */
    public void setResource(Uri uri) {
        setImageDrawable(null);
        ImageLoader.getInstance().displayImage(uri == null ? null : uri.toString(), this);
    }
}
