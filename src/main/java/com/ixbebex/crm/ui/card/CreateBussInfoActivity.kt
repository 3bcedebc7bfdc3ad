/*
 * Lets the user enter or edit a business title, an introduction and up to nine images, and hands
 * the result back to the caller as a Business parcel. onCreate sets up the views through initView,
 * then fills the fields from a Business passed under BUSINESS_DETAIL, if one is present. source is
 * the list shared by every image operation: the grid adapter displays it, deletes remove from it,
 * gallery picks append to it, and both save buttons join it back into one semicolon-separated
 * string. Either save builds a new Business or updates the received one, returns it with RESULT_OK
 * and finishes.
 */
package com.ixbebex.crm.ui.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Business
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.GridSpaceItemDecoration
import com.ixbebex.crm.util.showShortToast
import kotlinx.android.synthetic.main.create_buss_info_activity.*

class CreateBussInfoActivity : BaseTitleActivity() {
    companion object {
        const val REQUEST_CODE = 0x878
        const val REQUEST_CODE_EDIT = 0x879

        /**
         * Extra key used both to read the incoming Business in onCreate and to return the saved
         * one.
         */
        const val BUSINESS_DETAIL = "BUSINESS_DETAIL"
        /**
         * Boolean extra set only by the saveNext button, so the caller can tell which button
         * closed the screen.
         */
        const val GO_NEXT = "GO_NEXT"
    }
    // Holds the Business being edited; for a new entry it stays null until a save builds one.
    var buss: Business? = null
    // Image paths in display order; adapter positions index straight into this list, which the
    // delete listener relies on.
    val source = mutableListOf<String>()
    val adapter by lazy {
        ReasonAdapter(this, source)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_buss_info_activity)
        // initView runs first, so the text watcher is already attached and the setText below also
        // updates the character counter.
        initView()
        var intent = intent
        // This local shadows the field; the field is assigned only when the extra is non-null.
        var buss: Business? = null
        if (intent != null) {
            buss = intent.getParcelableExtra<Business?>(BUSINESS_DETAIL)

            if (buss != null) {
                this.buss = buss
                editBussTitle.setText(buss.businessName)
                aetContent.setText(buss.businessIntroduction)
                // The guard skips splitting an empty string, which would otherwise add one empty
                // path. For example, "a;b" gives two entries and the label reads 2/9.
                if (buss.businessImages.isNotEmpty()) {
                    val strList = buss.businessImages.split(";")
                    strList.forEach {
                        source.add(it)
                    }
                    adapter.notifyDataSetChanged()
                    tvNumPic.text = "上传图片（${source.size}/9）"
                }

            }
        }
    }

    private fun initView() {
        titleBarTitle.text = "编辑业务介绍"
        save.setOnClickListener {
            // Title and introduction are both required; an empty one shows a toast and keeps the
            // screen open.
            if (aetContent.text.toString().isNullOrEmpty() || editBussTitle.text.toString().isNullOrEmpty()) {
                showShortToast(this, "请输入内容")
                return@setOnClickListener
            }
            if (aetContent.text.toString().length > 500) {
                showShortToast(this, "业务需求不能超过500个字")
                return@setOnClickListener
            }


            // Joins paths with separators only between entries, so [a, b, c] gives "a;b;c" and an
            // empty list gives "".
            val imgNames = StringBuffer()
            source.forEachIndexed { index, s ->
                imgNames.append(s)
                if ( index != source.size - 1) {
                    imgNames.append(";")
                }
            }

            // A new Business gets null for its first and last constructor arguments. An existing
            // one is changed in place, so its other fields keep their values.
            if (buss == null) {
                buss = Business(null, imgNames.toString(),
                    aetContent.text.toString(),
                    editBussTitle.text.toString(),null)
            } else {
                buss?.let {
                    it.businessImages = imgNames.toString()
                }
                buss?.let {
                    it.businessIntroduction = aetContent.text.toString()
                }
                buss?.let {
                    it.businessName = editBussTitle.text.toString()
                }
            }

            var data = Intent()
            data.putExtra(BUSINESS_DETAIL, buss)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        // Same checks and build steps as save, except the result Intent also carries GO_NEXT =
        // true.
        saveNext.setOnClickListener {
            if (aetContent.text.toString().isNullOrEmpty() || editBussTitle.text.toString().isNullOrEmpty()) {
                showShortToast(this, "请输入内容")
                return@setOnClickListener
            }
            if (aetContent.text.toString().length > 500) {
                showShortToast(this, "业务需求不能超过500个字")
                return@setOnClickListener
            }

            val imgNames = StringBuffer()
            source.forEachIndexed { index, s ->
                imgNames.append(s)
                if ( index != source.size - 1) {
                    imgNames.append(";")
                }
            }
            if (buss == null) {
                buss = Business(null, imgNames.toString(),
                    aetContent.text.toString(),
                    editBussTitle.text.toString(), null)
            } else {
                buss?.let {
                    it.businessImages = imgNames.toString()
                }
                buss?.let {
                    it.businessIntroduction = aetContent.text.toString()
                }
                buss?.let {
                    it.businessName = editBussTitle.text.toString()
                }
            }
            val data = Intent()
            data.putExtra(BUSINESS_DETAIL, buss)
            data.putExtra(GO_NEXT, true)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        aetContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(valueText: Editable?) {
                // 超过500字时字数显示为红色
                if (valueText != null) {
                    // Any length above 500 turns the counter red, the same limit the save buttons
                    // enforce.
                    if (valueText.length > 500) {
                        atvNumber.setTextColor(ContextCompat.getColor(this@CreateBussInfoActivity, R.color.c_F0346E))
                    } else {
                        atvNumber.setTextColor(ContextCompat.getColor(this@CreateBussInfoActivity, R.color.c_666))
                    }
                    atvNumber.text = "${valueText.length}"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The grid is fixed at three columns and never scrolls vertically by itself.
        recycleView.layoutManager = object :  GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recycleView.addItemDecoration(GridSpaceItemDecoration(3, 12, 12))
        recycleView.adapter = adapter
        // it is the adapter position of the removed image; the list, grid and count label are
        // refreshed together.
        adapter.deleteListener = {
            source.removeAt(it)
            adapter.notifyDataSetChanged()
            tvNumPic.text = "上传图片（${source.size}/9）"
        }
        // Caps the total at nine: with 4 images already present, at most 5 more can be picked.
        // Request code 188 is matched in onActivityResult.
        adapter.selectListener = {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isPageStrategy(false, true)
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(9 - source.size)
                .forResult(188)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for request 188 are used; the realPath of each picked item is
        // appended after the existing images.
        if (resultCode == RESULT_OK && requestCode == 188) {
            val selector = PictureSelector.obtainMultipleResult(data)
            val idCardUrl = selector.map {
                it.realPath
            }
            source.addAll(idCardUrl)
            adapter.notifyDataSetChanged()
            tvNumPic.text = "上传图片（${source.size}/9）"
        }
        val selector = PictureSelector.obtainMultipleResult(data)
    }
}
