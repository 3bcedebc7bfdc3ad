/*
 * Shows a swipeable full-screen gallery of images passed in the launching intent, with one
 * ImageFragment page per URL, opened at the requested index. Each page reports taps through the
 * CloseImgDialog callback, and this activity answers by finishing without a transition animation.
 */
package com.ixbebex.crm.ui.marketing.customer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixbebex.commonlibrary.control.FixViewPage;
import com.ixbebex.crm.BaseTitleActivity;
import com.ixbebex.crm.R;
import com.ixbebex.crm.ui.marketing.customer.fragment.ImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseTitleActivity implements ImageFragment.CloseImgDialog {
    public static final String IMGS = "IMGS";
    public static final String INDEX = "INDEX";
    public static final String CAN_SAVE = "CAN_SAVE";
    private List<String> imgs;
    private List<Fragment> fragments;
    FixViewPage viewPage;

    /**
     * Builds one page per URL from the IMGS list. CAN_SAVE defaults to true, so pages allow saving
     * unless the caller passes false. This must run before the adapter is set, because getCount
     * reads this list.
     */
    public void init() {
        imgs = getIntent().getStringArrayListExtra(IMGS);
        fragments = new ArrayList<>();
        for (String img : imgs) {
            fragments.add(ImageFragment.getInstance(img, getIntent().getBooleanExtra(CAN_SAVE, true)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_activity);
        viewPage = findViewById(R.id.view_page);
        init();
        // Pages come from the prebuilt list rather than being created here, and only the visible
        // page is moved to resumed.
        viewPage.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Without an INDEX extra the gallery opens at the first image.
        viewPage.setCurrentItem(getIntent().getIntExtra(INDEX, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void close() {
        finish();
    }
}
