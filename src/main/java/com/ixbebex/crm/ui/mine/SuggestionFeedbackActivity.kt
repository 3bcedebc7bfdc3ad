/*
 * Runs a feedback form where the user picks a category, writes 5 to 500 characters after trimming,
 * and attaches up to three gallery images, then submits everything through MineViewModel. The list
 * of picked media is given to ReasonAdapter for the image grid, and every change to it here is
 * followed by notifyDataSetChanged. The feedbackData observer drives the loading dialog and, on
 * success, opens FeedbackSuccessActivity. Pressing back with text in the field asks for
 * confirmation before the screen closes.
 */
package com.ixbebex.crm.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.ReasonAdapter
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_suggestion_feedback.*

class SuggestionFeedbackActivity : BaseTitleActivity(), TextWatcher {
    private lateinit var viewModel: MineViewModel

    private lateinit var reasonAdapter: ReasonAdapter
    // Holds the picked media; on submit only each item's compressPath is sent, and the picker
    // keeps the total at three or fewer.
    private var selectedPicture = mutableListOf<LocalMedia>()
    // Stays empty until a radio button is checked, and submitOpinionData refuses to submit while
    // it is empty.
    private var reasonType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion_feedback)
        getTitleBarTitle().text = "意见反馈"
        initView()
        initAdapter()
        initViewModel()
        CallBack.getIgnoreCode().add(24000)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MineViewModel::class.java)
        // Each status is checked on its own: LOADING shows the dialog, SUCCESS hides it and opens
        // the success screen without finishing this one, and ERROR only hides the dialog.
        viewModel.feedbackData.observe(this) {
            if (it.status === Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status === Status.SUCCESS) {
                dismissLoadingDialog()
                val intent = Intent(this, FeedbackSuccessActivity::class.java)
                startActivity(intent)
            }
            if (it.status === Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }

    private fun initAdapter() {
        reasonAdapter = ReasonAdapter(this, selectedPicture)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // The callback gets an adapter position, and that item is removed from the list before the
        // grid is redrawn.
        reasonAdapter.deleteListener = {
            selectedPicture.removeAt(it)
            reasonAdapter.notifyDataSetChanged()
        }
        // Opens a preview of all selected images, always starting at position 0.
        reasonAdapter.viewPictureListener = {
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .isNotPreviewDownload(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)
                .isCompress(true)
                .openExternalPreview(0, selectedPicture)
        }
        // Limits the gallery to the remaining slots, so with one image already picked it allows
        // two more; the picked images come back in onActivityResult under request code 188.
        reasonAdapter.selectListener = {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isPageStrategy(false, true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)
                .isCompress(true)
                .maxSelectNum(3 - selectedPicture.size)
                .forResult(188)
        }
        recyclerView.adapter = reasonAdapter
    }

    private fun initView() {
        // Maps each radio button to the type string sent to the server; any other id keeps the
        // previous value.
        rgReason.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.radioButton1) {
                reasonType = "FUNCTIONAL"
            }
            if (checkedId == R.id.radioButton2) {
                reasonType = "OPTIMIZATION"
            }

            if (checkedId == R.id.radioButton3) {
                reasonType = "OTHER"
            }

        }
        etInputContent.addTextChangedListener(this)
        // While a finger is down, the parent is told not to intercept touches so the text field
        // can scroll its own content; on ACTION_UP the parent may intercept again. Returning false
        // lets the text field still handle the event.
        etInputContent.setOnTouchListener { v, event ->
            if (v === etInputContent) {
                v.getParent().requestDisallowInterceptTouchEvent(true)
                if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
        tvSubmit.setOnClickListener {
            submitOpinionData()
        }
        titleBarLeftLayout.setOnClickListener { onBackPressed() }
    }

    private fun submitOpinionData() {
        if (reasonType == "") {
            showShortCenterToast(this, "请选择反馈类型")
            return
        }
        if (etInputContent.text.trim().isEmpty()) {
            showShortCenterToast(this, "请填写要反馈的内容")
            return
        }
        // Both bounds use the trimmed length, so "  abcd  " counts as 4 characters and is
        // rejected.
        if (etInputContent.text.trim().length < 5 || etInputContent.text.trim().length > 500) {
            showShortCenterToast(this, "反馈内容至少5个字，最多500字")
            return
        }
        // The fourth argument is always the constant "WIFI".
        viewModel.submitOpinion(reasonType,
            etInputContent.text.trim().toString(),
            selectedPicture.map { it.compressPath },
            "WIFI")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // The counter shows the untrimmed length and turns red above 500, while submitting checks the
    // trimmed length.
    override fun afterTextChanged(s: Editable?) {
        s?.let {
            tvWordsNumber.text = s.length.toString()
            if (s.length > 500) {
                tvWordsNumber.setTextColor(ContextCompat.getColor(this, R.color.c_F0346E))
            } else {
                tvWordsNumber.setTextColor(ContextCompat.getColor(this, R.color.c_222))
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with request code 188 adds images, and they are appended to the
        // ones already picked.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    val result = PictureSelector.obtainMultipleResult(data)
                    selectedPicture.addAll(result)
                    reasonAdapter.notifyDataSetChanged()
                }
            }
        }
        PictureSelector.obtainMultipleResult(data)
    }

    override fun onBackPressed() {
        // Any text, even blank spaces, triggers the dialog; "确定退出" calls finish() and "返回填写" does
        // nothing.
        if (etInputContent.length() > 0) {
            XPopup.Builder(this).asConfirm("",
                "你已填写了反馈内容，如果退出，已填写的内容将不会提交",
                "返回填写",
                "确定退出",
                { finish() }, { },
                false)
                .show()
        } else {
            KeyboardUtils.hideSoftInput(titleBarLeftLayout)
            super.onBackPressed()
        }
    }

    // Returns the type name of the active network, or null when there is no active network.
    fun getType(context: Context): String? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info?.typeName
    }
}
