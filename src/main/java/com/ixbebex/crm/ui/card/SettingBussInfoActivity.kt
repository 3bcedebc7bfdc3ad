/*
 * Shows an editable list of Business entries passed in by the caller and hands the list back as
 * the result when the screen closes. The list in `business` is shared by the adapter and the
 * result handling. Tapping a row opens CreateBussInfoActivity with that entry under request 2169.
 * The "add" title button opens it empty under 2168. onActivityResult appends on 2168 and replaces
 * the remembered row on 2169. Either path can reopen a blank editor when GO_NEXT is true.
 */
package com.ixbebex.crm.ui.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Business

class SettingBussInfoActivity : BaseTitleActivity() {

    /**
     * Position of the row last tapped for editing. -1 means none, and a 2169 result is ignored
     * while it stays -1.
     */
    var selectIndex = -1
    val business = mutableListOf<Business>()
    /**
     * Built lazily on first use in initView, after onCreate has filled `business`. The adapter is
     * given this same list object, so changes here followed by notifyDataSetChanged refresh the
     * rows.
     */
    val adapter by lazy {
        BusinessAdapter(this, business)
    }

    companion object {
        const val REQUEST_DATA = "REQUEST_DATA"
        const val REQUEST_CODE = 0x345
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_buss_info_activity)
        // Without the extra the list stays empty and the screen starts with no rows.
        intent.getParcelableArrayListExtra<Business>(REQUEST_DATA)?.let { business.addAll(it) }
        initView()
    }


    private fun initView() {
        findViewById<AppCompatTextView>(R.id.titleBarTitle).text = "业务介绍"
        titleBarRightTxt.text = "新增"
        titleBarRightLayout.setOnClickListener {
            val intent = Intent(this, CreateBussInfoActivity::class.java)
            startActivityForResult(
                intent,
                2168
            )
        }
        findViewById<RecyclerView>(R.id.recycleView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        // The tapped entry goes to the editor under BUSINESS_DETAIL. The index is kept so the
        // returned entry can overwrite that position.
        adapter.onClick = { index ->
            selectIndex = index
            val intent =
                Intent(this, CreateBussInfoActivity::class.java)
            intent.putExtra(
                "BUSINESS_DETAIL",
                business[index]
            )
            startActivityForResult(
                intent,
                2169
            )
        }
        // Choosing the single menu item removes the entry at the long-pressed index. The popup's
        // own position and text arguments are not read.
        adapter.onLongClick = { index,view ->
            XPopup.Builder(this).atView(view).watchView(view)
                .asAttachList(arrayOf("删除"), null) { position, text ->
                    business.removeAt(index)
                    adapter.notifyDataSetChanged()
                }.show()
        }
    }

    /**
     * Every call to finish attaches the current list with RESULT_OK, so leaving by back navigation
     * also returns additions, edits and deletions. setResult must run before super.finish for the
     * result to be delivered.
     */
    override fun finish() {
        val intent = Intent()
        intent.putParcelableArrayListExtra(
            REQUEST_DATA,
            business as java.util.ArrayList<Business>
        )
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A returned entry is appended at the end of the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 2168) {
            data?.getParcelableExtra<Business?>(
                "BUSINESS_DETAIL"
            )?.let {
                business.add(it)
                adapter.notifyDataSetChanged()
            }
            // GO_NEXT reopens a blank editor under 2168, so the user can add entries one after
            // another.
            if (data?.getBooleanExtra(
                    "GO_NEXT",
                    false
                ) == true) {
                val intent =
                    Intent(this, CreateBussInfoActivity::class.java)
                startActivityForResult(
                    intent,
                    2168
                )
            }
        }

        // The entry at selectIndex is replaced in place. A GO_NEXT follow-up uses 2168, so the
        // next result is appended rather than overwriting this row.
        if (resultCode == Activity.RESULT_OK && requestCode == 2169 && selectIndex != -1) {
            data?.getParcelableExtra<Business?>(
                "BUSINESS_DETAIL"
            )?.let {
                business[selectIndex] = it
                adapter.notifyDataSetChanged()
            }
            if (data?.getBooleanExtra(
                    "GO_NEXT",
                    false
                ) == true) {
                val intent =
                    Intent(this, CreateBussInfoActivity::class.java)
                startActivityForResult(
                    intent,
                    2168
                )
            }
        }
    }
}
