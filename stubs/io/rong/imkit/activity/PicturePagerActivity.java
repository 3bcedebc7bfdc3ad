// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve, in the
// shape of the app's customised kit: the picture viewer (layout rc_picture_pager) started with the
// image Message as extra "message" (MessageListAdapter.ACTION_PICTURE). It pages through the image
// messages of that conversation, loading the large images through io.rong.imageloader (so that a
// shown remote picture is in its disk cache). The action row (imgDown, imgCollection, imgShare,
// imgMore) and the long-press panel (linearAction with linearSave, linearCollection, linearSend,
// linearCancle) are laid out here and wired by the subclass; a long press calls onPictureLongClick.
package io.rong.imkit.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.R;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class PicturePagerActivity extends FragmentActivity {
    private static final int HISTORY_COUNT = 100;

    protected ImageView imgDown;
    protected ImageView imgCollection;
    protected ImageView imgShare;
    protected ImageView imgMore;
    protected LinearLayout linearAction;
    protected LinearLayout linearCancle;
    protected LinearLayout linearSave;
    protected LinearLayout linearCollection;
    protected LinearLayout linearSend;
    protected ImageAdapter mImageAdapter;
    protected int mCurrentIndex;

    private ViewPager pager;

    /** One page: the image message, its thumbnail and its large image. */
    public static class ImageInfo {
        private final Message message;

        ImageInfo(Message message) {
            this.message = message;
        }

        /** The image's message (so named in the app's kit). */
        public Message getMessageId() {
            return message;
        }

        public Uri getThumbUri() {
            return ((ImageMessage) message.getContent()).getThumUri();
        }

        /** The remote image, else the sender's local file. */
        public Uri getLargeImageUri() {
            ImageMessage image = (ImageMessage) message.getContent();
            return image.getRemoteUri() != null ? image.getRemoteUri() : image.getLocalUri();
        }
    }

    public class ImageAdapter extends PagerAdapter {
        private final List<ImageInfo> infos = new ArrayList<>();

        public ImageInfo getImageInfo(int position) {
            return position >= 0 && position < infos.size() ? infos.get(position) : null;
        }

        void set(List<ImageInfo> list) {
            infos.clear();
            infos.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageInfo info = infos.get(position);
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Uri thumb = info.getThumbUri();
            if (thumb != null) {
                // a file is decoded here: setImageURI's decoder needs file-descriptor access the JVM host refuses
                if ("file".equals(thumb.getScheme())) view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(thumb.getPath()));
                else view.setImageURI(thumb);
            }
            Uri large = info.getLargeImageUri();
            ImageLoader.getInstance().displayImage(large == null ? null : large.toString(), view);
            view.setOnLongClickListener(v -> onPictureLongClick(v, info.getThumbUri(), info.getLargeImageUri()));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_picture_pager);
        pager = findViewById(R.id.rc_viewpager);
        imgDown = findViewById(R.id.rc_img_down);
        imgCollection = findViewById(R.id.rc_img_collection);
        imgShare = findViewById(R.id.rc_img_share);
        imgMore = findViewById(R.id.rc_img_more);
        linearAction = findViewById(R.id.rc_linear_action);
        linearCancle = findViewById(R.id.rc_linear_cancel);
        linearSave = findViewById(R.id.rc_linear_save);
        linearCollection = findViewById(R.id.rc_linear_collection);
        linearSend = findViewById(R.id.rc_linear_send);
        mImageAdapter = new ImageAdapter();
        pager.setAdapter(mImageAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
            }
        });
        Message message = getIntent().getParcelableExtra("message");
        if (message == null || !(message.getContent() instanceof ImageMessage)) {
            finish();
            return;
        }
        mImageAdapter.set(Collections.singletonList(new ImageInfo(message)));
        mCurrentIndex = 0;
        loadConversationImages(message);
    }

    /** A long press on a picture; true when it was dealt with. */
    public boolean onPictureLongClick(View v, Uri thumbUri, Uri largeImageUri) {
        return false;
    }

    private void loadConversationImages(Message shown) {
        // This stub reads only the 100 latest messages once. When the shown image is older than
        // those, it keeps its single page. IMKit's viewer instead fetches image messages before
        // and after the shown one as the user pages towards either end.
        RongIMClient.getInstance().getHistoryMessages(shown.getConversationType(), shown.getTargetId(), -1, HISTORY_COUNT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (messages == null || isFinishing()) return;
                        List<ImageInfo> infos = new ArrayList<>();
                        int current = -1;
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            Message m = messages.get(i);
                            if (!(m.getContent() instanceof ImageMessage)) continue;
                            if (m.getMessageId() == shown.getMessageId()) {
                                current = infos.size();
                                infos.add(new ImageInfo(shown));
                            } else {
                                infos.add(new ImageInfo(m));
                            }
                        }
                        if (current < 0) return;
                        mImageAdapter.set(infos);
                        mCurrentIndex = current;
                        pager.setCurrentItem(current, false);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
