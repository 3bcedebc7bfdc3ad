/*
 * Base for fragments that inflate a layout supplied by the subclass, register with the default
 * EventBus while the view exists, and share one loading popup. onCreateView inflates and
 * registers, onViewCreated then calls initView before refreshUI, and onDestroyView unregisters.
 */
package com.ixbebex.crm.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.ixbebex.crm.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment() {

    private var loadingPopup: LoadingPopupView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves attaching the view to container to the fragment
        // manager.
        val rootView = LayoutInflater.from(activity).inflate(getLayoutId(), container, false)
        //绑定EventBus
        EventBus.getDefault().register(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        refreshUI()
    }

    /**
     * @return 布局ID
     */
    abstract fun getLayoutId(): Int

    /**
     * load布局控件
     */
    abstract fun initView()

    /**
     * refresh UI
     */
    abstract fun refreshUI()

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun eventBusRefreshCall(refreshEvent: Any) {


    }

    open fun showLoadingDialog(@StringRes msgResId: Int) {
        showLoadingDialog(getString(msgResId))
    }

    open fun showLoadingDialog(title: String?) {
        // The popup is built only on the first call, so later titles are ignored and the first
        // title is reused.
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(activity)
                .dismissOnBackPressed(false)
                .asLoading(title, R.layout.layout_loading_custom_xpopup)
        }
        loadingPopup!!.show()
        // 10 秒后自动关闭
        loadingPopup!!.delayDismissWith(10000L) {
        }
    }

    open fun dismissLoadingDialog() {
        if (null != loadingPopup) {
            if (loadingPopup!!.isShow) {
                // Dismissal waits the XPopup animation duration plus 100 ms; nothing happens if no
                // popup was ever built or it is already hidden.
                loadingPopup!!.delayDismiss(XPopup.getAnimationDuration() + 100L)
            }
        }
    }

    /**
     * @param key 根据key获取对应的值
     * @return 与key值相对应的value，如果没有对应的值，结果为null
     */
    fun getArgumentByKey(key: String): Any? {
        return if (null != arguments) {

            return arguments?.get(key);
        } else null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        //注销EventBus
        EventBus.getDefault().unregister(this)
    }

}
