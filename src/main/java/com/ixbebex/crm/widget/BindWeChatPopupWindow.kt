/*
 * Shows a fixed-size dialog whose single tab holds a BindWechatFragment, and reports the user
 * picked there once the dialog closes. onCreateView reads the "id" argument into listUserId before
 * onViewCreated first touches the lazy adapter, so the child fragment is built with that id and
 * with rootFromSea. The child's callback stores the chosen id and second value. onDismiss forwards
 * them with listUserId through onRefreshListData, but only if a user was picked.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.luck.picture.lib.tools.ScreenUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.customer.adapter.BaseViewPageAdapter
import com.ixbebex.crm.ui.marketing.customer.fragment.BindWechatFragment

/**
 * rootContext is used only to measure the screen, and requireContext() stands in when it is null.
 */
class BindWeChatPopupWindow(
    // Both have defaults, so the system can rebuild the dialog (rotation, process restore).
    private val rootContext: Context? = null,
    private val rootFromSea: Boolean = false
) : DialogFragment(), View.OnClickListener {

    private var rootView: View? = null
    /**
     * Overwritten in onCreateView from the "id" argument, or "" when it is missing, then handed
     * back as acceptId.
     */
    var listUserId = ""
    /**
     * Stays empty until the child fragment reports a pick, and onDismiss skips the callback while
     * it is empty.
     */
    var selectUserId = ""
    var selectUserAvatar=""
    /**
     * Receives, in order, the picked user id, the "id" argument and the picked avatar value.
     */
    var onRefreshListData: ((userId: String, acceptId: String,avatar:String) -> Unit)? = null
    val title = arrayListOf("企业微信")
    /**
     * Built on first access in onViewCreated, so it captures listUserId as set by onCreateView at
     * that moment.
     */
    private val mAdapter by lazy {
        val instant = BindWechatFragment.instant(listUserId, rootFromSea)
        instant.setOnDismissDialog { userId,phone ->
            selectUserId = userId
            // Filled from the callback's second parameter, named phone on the child side.
            selectUserAvatar=phone
        }
        val fragments: List<Fragment> = arrayListOf<Fragment>(instant)
        // One fragment paired with one title, so the tab strip shows a single tab.
        BaseViewPageAdapter(childFragmentManager, fragments, title)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val dm = DisplayMetrics()
            it.window?.let {
                // The window takes 80% of the screen width and 50% of its height, so a 1080 by
                // 2400 px screen gives 864 by 1200 px.
                it.setLayout(
                    (ScreenUtils.getScreenWidth(rootContext ?: requireContext()) * 0.8).toInt(),
                    (ScreenUtils.getScreenHeight(rootContext ?: requireContext()) * 0.5).toInt()
                )
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A window feature must be requested before content is added, and DialogFragment adds the
        // view only after this method returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        listUserId = arguments?.getString("id", "") ?: ""
        // The inflated view is kept and returned again if onCreateView runs a second time.
        if (rootView == null) {
            rootView =
                layoutInflater.inflate(R.layout.dialog_wechat_bind, container)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.img_close)
            .setOnClickListener(this)
        requireView().findViewById<ViewPager>(R.id.vp_pager).adapter = mAdapter
        requireView().findViewById<ViewPager>(R.id.vp_pager).offscreenPageLimit = 2
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).visibility = View.VISIBLE
        // Binds the tabs to the pager, which takes the tab labels from the adapter's titles.
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.vp_pager))

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_close -> {
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closing without a pick leaves selectUserId empty, so no refresh is requested.
        if (selectUserId.isNotEmpty()) {
            onRefreshListData?.invoke(selectUserId, listUserId,selectUserAvatar)
        }
    }
}
