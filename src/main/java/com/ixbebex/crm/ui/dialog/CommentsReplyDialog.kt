/*
 * Bottom-sheet dialog for writing a comment reply, with a title, an input field seeded from a
 * shared draft, a live character counter and a send button. Each edit updates the counter, its
 * colour, the send button's enabled state and the companion draft, so text typed here reappears
 * the next time the dialog opens. On resume the field takes focus and the soft keyboard is
 * requested after a short delay. Sending trims the text, then either reports an over-length error
 * to the listener or dismisses and hands the text over.
 */
package com.ixbebex.crm.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.R

class CommentsReplyDialog : BaseBottomDialog(), TextWatcher, View.OnClickListener {

    companion object {

        // 输入内容在对话框之间保留
        var inputContent = ""

    }

    private var resultDataListener: ResultDialogListener? = null
    private var etInputMessage: EditText? = null
    private var tvSendMessage: TextView? = null
    private lateinit var tvTextNumber: TextView
    /**
     * Read only in onCreateView, so setTitle must be called before the view is created to show.
     */
    private var mTitle = "写留言"

    override fun onStart() {
        super.onStart()
        // Colour 0 is fully transparent, so the default window background is replaced by nothing
        // and only the layout's own background shows.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_comments_reply_input, container, false)
        val ivArrowsLeft = view.findViewById<ImageView>(R.id.ivArrowsLeft)
        val tvInputTitle = view.findViewById<TextView>(R.id.tvInputTitle)
        tvInputTitle.text = mTitle
        tvSendMessage = view.findViewById(R.id.tvSendMessage)
        etInputMessage = view.findViewById(R.id.etInputMessage)
        tvTextNumber = view.findViewById(R.id.tvTextNumber)
        //输入框增加监听
        etInputMessage?.addTextChangedListener(this)
        //点击监听
        ivArrowsLeft.setOnClickListener(this)
        tvSendMessage?.setOnClickListener(this)
        // The text watcher is attached first, so setting the draft fires afterTextChanged and
        // initialises the counter, its colour and the send button.
        etInputMessage?.setText(inputContent)
        etInputMessage?.setSelection(inputContent.length)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs 50 ms after resume, posted on the input view's own handler.
        etInputMessage!!.postDelayed(Runnable {
            etInputMessage!!.isFocusable = true
            etInputMessage!!.isFocusableInTouchMode = true
            etInputMessage!!.requestFocus()
            val systemService: InputMethodManager =
                activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            systemService.showSoftInput(etInputMessage, 0)
        }, 50)
    }


    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Checks the untrimmed text, so whitespace-only input enables send but is trimmed to an
        // empty string on click.
        tvSendMessage!!.isEnabled = s.toString() != ""
        val length: Int = s.toString().length
        inputContent = s.toString()
        tvTextNumber.text = "$length"
        // Counts untrimmed characters: 121 turns the counter red, though the send check below uses
        // the trimmed length.
        if (length > 120) {
            tvTextNumber.setTextColor(Color.parseColor("#F14747"))
        } else {
            tvTextNumber.setTextColor(Color.parseColor("#999999"))
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivArrowsLeft -> {
                dismiss()
            }
            R.id.tvSendMessage -> {
                // Drops characters up to and including space from both ends.
                val etInputValue: String = etInputMessage!!.text.toString().trim { it <= ' ' }
                if (etInputValue.length > 120) {
                    // Returns without dismissing, so the user can shorten the text.
                    resultDataListener!!.onTextError("留言字数过多，精简一下吧")
                    return
                }
                // Dismisses before calling back, so the listener runs while the dialog is already
                // closing.
                dismiss()
                resultDataListener?.onSendClicked(etInputValue)
            }
            else -> {
            }
        }
    }

    /**
     * 返回监听
     */
    interface ResultDialogListener {
        fun onTextError(error: String)
        fun onSendClicked(input: String)
    }

    /**
     * 监听设置
     */
    fun setResultDialogListener(resultDataListener: ResultDialogListener?) {
        // A null listener means sending just dismisses.
        this.resultDataListener = resultDataListener
    }

    fun setTitle(s: String): CommentsReplyDialog {
        // Returns this so calls can be chained before showing.
        this.mTitle = s
        return this
    }
}
