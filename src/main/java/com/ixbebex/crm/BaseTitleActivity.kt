/*
 * Base activity that wraps each subclass layout in a shared shell holding a title bar, a view
 * switcher and a loading state view. onCreate installs the shell, styles the status and navigation
 * bars with ImmersionBar, makes the left title-bar area finish the activity, switches to the
 * content child and forwards retries to onClickRetryRefresh. The setContentView overrides then put
 * the subclass layout inside frameContainer instead of replacing the shell, so a subclass must
 * call super.onCreate before its own setContentView. showContentPage and showExceptionPage move
 * the switcher between child 1, the content, and child 0, the state view.
 */
package com.ixbebex.crm

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.widget.LoadingView
import kotlinx.android.synthetic.main.activity_base_title.*

/**
 * 公共抽象Activity库
 */
abstract class BaseTitleActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // super is called so the shell becomes the window content; this class's own override would
        // insert into frameContainer, which does not exist until the shell is set.
        super.setContentView(R.layout.activity_base_title)

        Log.d("------------->", toString())

        val immersionBar = ImmersionBar.with(this).apply {
            transparentBar()
            statusBarColor(R.color.c_FFF)
            statusBarDarkFont(true, 0.2f)
            // Because transparentBar lets content draw under the status bar, the title bar is
            // given a top margin to sit below it.
            titleBarMarginTop(titleBar)
            fullScreen(false)
            navigationBarDarkIcon(true)
        }
        immersionBar.init()

        // 左侧图标被点击时触发
        titleBarLeftLayout.setOnClickListener {
            finish()
        }

        // 切换到内容页
        viewSwitcher.showNext()
        loadView.setOnRetryListener(object : LoadingView.OnRetryListener {
            override fun onRetry() {
                onClickRetryRefresh()
            }
        })
    }

    // 状态页重试被点击时回调
    open fun onClickRetryRefresh() { }

    // Subclasses reach the title bar's views both through the get functions below and as
    // properties; the properties look the views up (TitleBar inflates its own children, so they
    // are not in activity_base_title).
    @get:JvmName("titleBar")
    val titleBar: TitleBar
        get() = findViewById(R.id.titleBar)
    @get:JvmName("titleBarTitle")
    val titleBarTitle: AppCompatTextView
        get() = exported_titleBarTitle
    @get:JvmName("titleBarLeftImg")
    val titleBarLeftImg: AppCompatImageView
        get() = exported_titleBarLeftImg
    @get:JvmName("titleBarLeftLayout")
    val titleBarLeftLayout: FrameLayout
        get() = exported_titleBarLeftLayout
    @get:JvmName("titleBarRightLayout")
    val titleBarRightLayout: FrameLayout
        get() = exported_titleBarRightLayout
    @get:JvmName("titleBarRightImg")
    val titleBarRightImg: AppCompatImageView
        get() = exported_titleBarRightImg
    @get:JvmName("titleBarRightTxt")
    val titleBarRightTxt: AppCompatTextView
        get() = exported_titleBarRightTxt
    @get:JvmName("titleBarRightNextTxt")
    val titleBarRightNextTxt: AppCompatTextView
        get() = findViewById(R.id.titleBarRightNextTxt)
    @get:JvmName("titleBarRightNextLayout")
    val titleBarRightNextLayout: FrameLayout
        get() = findViewById(R.id.titleBarRightNextLayout)
    @get:JvmName("titleBarRightNextImg")
    val titleBarRightNextImg: AppCompatImageView
        get() = findViewById(R.id.titleBarRightNextImg)

    // These functions return the same views as the properties; the JvmName on each property getter
    // keeps it from clashing with these JVM method names.
    fun getTitleBar(): TitleBar {
        return titleBar
    }

    fun getTitleBarTitle(): AppCompatTextView {
        return titleBarTitle
    }

    fun getTitleBarLeftImg(): AppCompatImageView {
        return titleBarLeftImg
    }

    fun getTitleBarLeftLayout(): FrameLayout {
        return titleBarLeftLayout
    }

    fun getTitleBarRightLayout(): FrameLayout {
        return titleBarRightLayout
    }

    fun getTitleBarRightImg(): AppCompatImageView {
        return titleBarRightImg
    }

    fun getTitleBarRightTxt(): AppCompatTextView {
        return titleBarRightTxt
    }

    fun getTitleBarRightNextTxt(): AppCompatTextView {
        return titleBarRightNextTxt
    }

    fun getTitleBarRightNextLayout(): FrameLayout {
        return titleBarRightNextLayout
    }

    fun getTitleBarRightNextImg(): AppCompatImageView {
        return titleBarRightNextImg
    }

    override fun setContentView(layoutResID: Int) {
        // Only the content area is replaced: old children are removed, the layout is inflated into
        // frameContainer, and onContentChanged is called as Activity.setContentView would.
        frameContainer.removeAllViews()
        View.inflate(this, layoutResID, frameContainer)

        onContentChanged()
    }

    override fun setContentView(view: View?) {
        // Same replacement as above, with a ready view instead of a layout id.
        frameContainer.removeAllViews()
        frameContainer.addView(view)
        onContentChanged()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        frameContainer.removeAllViews()
        frameContainer.addView(view, params)
        onContentChanged()
    }

    /**
     * 显示内容页
     */
    fun showContentPage() {
        // Resets the state view to Done first; that call also shows child 0, which
        // setDisplayedChild(1) then overrides.
        showExceptionPage(LoadingView.State.Done)
        viewSwitcher.setDisplayedChild(1)
    }

    /**
     * 显示异常页面
     */
    fun showExceptionPage(state: LoadingView.State) {
        // The state view is updated before it is shown, so it never appears with the old state.
        loadView.notifyDataChanged(state)
        viewSwitcher.setDisplayedChild(0)
    }
}

// 标题栏各控件的 Activity 扩展访问
// The views that TitleBar inflates itself (layout_base_titlebar) are not declared in
// activity_base_title, so they are looked up here.
val Activity.exported_titleBarTitle: AppCompatTextView
    get() = findViewById(R.id.titleBarTitle)
/**
 * Like the one above, each of these searches by id on every read and works on any Activity, not
 * only BaseTitleActivity.
 */
val Activity.exported_titleBarLeftLayout: FrameLayout
    get() = findViewById(R.id.titleBarLeftLayout)
val Activity.exported_titleBarLeftImg: AppCompatImageView
    get() = findViewById(R.id.titleBarLeftImg)
val Activity.exported_titleBarRightLayout: FrameLayout
    get() = findViewById(R.id.titleBarRightLayout)
val Activity.exported_titleBarRightTxt: AppCompatTextView
    get() = findViewById(R.id.titleBarRightTxt)
val Activity.exported_titleBarRightImg: AppCompatImageView
    get() = findViewById(R.id.titleBarRightImg)
