/*
 * Turns a text view into a 60-second countdown driven by a CountDownTimer. While the countdown
 * runs, its text shows the seconds left; when the timer finishes or is cancelled, the saved text
 * comes back. The timer field is non-null only while a countdown runs.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "send code" button of the SMS forms: start() counts down 60 seconds, showing the seconds
 * left, and then puts its own text back. The listeners hear the start, every tick (seconds left),
 * a cancel and the end.
 */
class CountdownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var timer: CountDownTimer? = null
    private var normalText: CharSequence = ""
    private var startListener: () -> Unit = {}
    private var cancelListener: () -> Unit = {}
    private var tickListener: (Long) -> Unit = {}
    private var finishedListener: () -> Unit = {}

    fun setOnStartListener(listener: () -> Unit) {
        startListener = listener
    }

    fun setonCancelListener(listener: () -> Unit) {
        cancelListener = listener
    }

    fun setOnTickListener(listener: (secondsLeft: Long) -> Unit) {
        tickListener = listener
    }

    fun setOnFinishedListener(listener: () -> Unit) {
        finishedListener = listener
    }

    fun start() {
        timer?.cancel()
        // On a restart the old timer is cancelled but left in the field, so normalText is not
        // overwritten with the countdown text. The cancel listener is not called for a restart.
        if (timer == null) normalText = text
        startListener()
        timer = object : CountDownTimer(COUNTDOWN_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: 59,001 ms left shows 60s, and 58,999 ms shows 59s.
                val seconds = (millisUntilFinished + 999) / 1000
                text = "${seconds}s后重新获取"
                tickListener(seconds)
            }

            override fun onFinish() {
                timer = null
                text = normalText
                finishedListener()
            }
        }.start()
    }

    fun cancel() {
        timer?.let {
            it.cancel()
            timer = null
            text = normalText
            cancelListener()
        }
    }

    /**
     * Stops a running timer so it never writes to a detached view. If no countdown runs, cancel()
     * does nothing and calls no listener.
     */
    override fun onDetachedFromWindow() {
        cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COUNTDOWN_MILLIS = 60_000L
    }
}
