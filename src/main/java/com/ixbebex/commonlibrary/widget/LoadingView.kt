/*
 * Overlays a page with one of three placeholder panels (failure, no data, network error) and hides
 * itself once data is loaded. Callers drive it through notifyDataChanged, and because it starts in
 * Done it stays gone until told otherwise. The whole view is the click target, and a tap reaches
 * the retry listener only in the Error or Empty state.
 */
package com.ixbebex.commonlibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.ixbebex.commonlibrary.R

class LoadingView : FrameLayout, View.OnClickListener {
    private var noData: LinearLayout? = null
    private var netWorkError: LinearLayout? = null
    private var loadingFailure: LinearLayout? = null
    /**
     * Last state passed to notifyDataChanged, read by onClick.
     */
    private var state: State? = null
    private var listener: OnRetryListener? = null

    interface OnRetryListener {
        fun onRetry()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initializeView(context)
    }

    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    private fun initializeView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_widget_loading_view, this)
        // These casts throw if the inflated layout lacks these ids or they are not LinearLayouts.
        noData = findViewById<View>(R.id.noData) as LinearLayout
        netWorkError = findViewById<View>(R.id.netWorkError) as LinearLayout
        loadingFailure = findViewById<View>(R.id.loadingFailure) as LinearLayout
        // The listener sits on the root frame, so a tap anywhere on the visible overlay counts.
        setOnClickListener(this)
        notifyDataChanged(State.Done)
    }

    /**
     * Each non-Done state makes this view visible, shows exactly one panel and returns. For
     * example, Empty shows noData and hides the other two.
     */
    fun notifyDataChanged(state: State?) {
        this.state = state
        if (state != null) {
            when (state) {
                State.Failure -> {
                    visibility = View.VISIBLE
                    loadingFailure!!.visibility = View.VISIBLE
                    noData!!.visibility = View.GONE
                    netWorkError!!.visibility = View.GONE
                    return
                }
                State.Empty -> {
                    visibility = View.VISIBLE
                    loadingFailure!!.visibility = View.GONE
                    noData!!.visibility = View.VISIBLE
                    netWorkError!!.visibility = View.GONE
                    return
                }
                State.Error -> {
                    visibility = View.VISIBLE
                    loadingFailure!!.visibility = View.GONE
                    noData!!.visibility = View.GONE
                    netWorkError!!.visibility = View.VISIBLE
                    return
                }
                else -> {}
            }
        }
        // Reached only for Done or null, which hides the whole overlay.
        visibility = View.GONE
    }

    /**
     * Replaces whatever the noData panel held with the given view.
     */
    fun setEmptyView(view: View?) {
        noData!!.removeAllViews()
        noData!!.addView(view)
    }

    fun setOnRetryListener(listener: OnRetryListener?) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        // Taps in the Failure state are ignored.
        if (listener != null && (state == State.Error || state == State.Empty)) {
            listener!!.onRetry()
        }
    }

    enum class State {
        Failure, Error, Done, Empty
    }
}
