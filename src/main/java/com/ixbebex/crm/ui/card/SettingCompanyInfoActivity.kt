/*
 * Edits a company description and a set of up to nine picture paths, taking both from the
 * launching intent and returning them with RESULT_OK when the save card is tapped. Pictures arrive
 * and leave as one semicolon-joined string. That string is split into selectedPicture, which backs
 * the grid adapter. Deletions and gallery picks change that list and rewrite the "n/9" counter
 * text. The description shows a live length counter that switches to the c_F0346E colour above 500
 * characters, and saving is refused in that case.
 */
package com.ixbebex.crm.ui.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.GridSpaceItemDecoration
import com.ixbebex.crm.util.showShortToast

class SettingCompanyInfoActivity : BaseTitleActivity() {

    /**
     * Picture paths in display order. Their count is what the counter shows against the limit of
     * 9.
     */
    private var selectedPicture = mutableListOf<String>()

    companion object {
        const val COMPANY_IMG = "COMPANY_IMG"
        const val COMPANY_INFO = "COMPANY_INFO"

        const val REQUEST_CODE = 0x233
    }

    /**
     * Created lazily when initAdapter first touches it, which happens before onCreate reads the
     * intent. That is why onCreate calls notifyDataSetChanged after adding the paths.
     */
    val adapter by lazy {
        ReasonAdapter(this, selectedPicture)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_company_info_activity)
        initView()
        intent.getStringExtra(COMPANY_IMG)?.let {
            // A blank string adds nothing. For example, "a;b;c" becomes three paths and the
            // counter reads 3/9.
            if (it.trim().isNotEmpty()) {
                it.split(";").forEach { path ->
                    selectedPicture.add(path)
                }
                adapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvPhoneNumber).text = "上传图片（${selectedPicture.size}/9）"
            }
        }

        // The counter shows the incoming text's length and uses the warning colour only when it is
        // over 500.
        intent.getStringExtra(COMPANY_INFO)?.let {
            findViewById<AppCompatEditText>(R.id.aetContent).setText(it)
            if (it.length > 500) {
                findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.c_F0346E
                    )
                )
            } else {
                findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.c_666
                    )
                )
            }
            findViewById<AppCompatTextView>(R.id.atvNumber).text = it.length.toString()
        }
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.titleBarTitle).text = "公司介绍"
        initAdapter()
        findViewById<CardView>(R.id.save).setOnClickListener {
            // Length is String.length, counted in UTF-16 units. Exactly 500 is accepted, while 501
            // shows a toast and keeps the screen open.
            if (findViewById<AppCompatEditText>(R.id.aetContent).text.toString().length > 500) {
                showShortToast(this, "公司介绍不能超过500字")
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra(
                COMPANY_INFO,
                findViewById<AppCompatEditText>(R.id.aetContent).text.toString()
            )
            // Joins the paths with ";" and no trailing separator, so ["a","b"] gives "a;b". An
            // empty list gives an empty string, which onCreate treats as no pictures on the next
            // visit.
            val buffer = StringBuffer()
            selectedPicture.forEachIndexed { index, url ->
                buffer.append(url)
                if (index != selectedPicture.size - 1) {
                    buffer.append(";")
                }
            }
            intent.putExtra(COMPANY_IMG, buffer.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<AppCompatEditText>(R.id.aetContent).addTextChangedListener(object :
            TextWatcher {
            // Runs after every edit to keep the counter in step with the text. A null Editable
            // leaves the counter unchanged.
            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null) {
                    if (p0.length > 500) {
                        findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(
                            ContextCompat.getColor(
                                this@SettingCompanyInfoActivity,
                                R.color.c_F0346E
                            )
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(
                            ContextCompat.getColor(
                                this@SettingCompanyInfoActivity,
                                R.color.c_666
                            )
                        )
                    }
                    findViewById<AppCompatTextView>(R.id.atvNumber).text = p0.length.toString()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    private fun initAdapter() {
        // Three-column grid with vertical scrolling turned off.
        val manager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recycleView).addItemDecoration(
            GridSpaceItemDecoration(
                3,
                12, 12
            )
        )
        // Receives the position to delete, removes it from the shared list, then refreshes the
        // grid and recounts.
        adapter.deleteListener = {
            selectedPicture.removeAt(it)
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tvPhoneNumber).text = "上传图片（${selectedPicture.size}/9）"
        }
        // Limits the gallery to the remaining slots. With 4 pictures already chosen, at most 5
        // more can be picked. Request 188 is the code onActivityResult checks.
        adapter.selectListener = {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isPageStrategy(false, true)
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(9 - selectedPicture.size)
                .forResult(188)
        }
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Appends the realPath of each picked item after the existing paths, keeping earlier
        // pictures first.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            val list = PictureSelector.obtainMultipleResult(data)
            selectedPicture.addAll(list.map {
                it.realPath
            })
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tvPhoneNumber).text = "上传图片（${selectedPicture.size}/9）"
        }

        PictureSelector.obtainMultipleResult(data)

    }
}
