/*
 * Searches a user list handed over in the launching intent and shows the matches in a
 * RecyclerView. onCreate styles the status bar and wires the clear, cancel and text-change
 * listeners, then builds the adapter over filterUserList. Each non-empty edit refills that one
 * shared list in place and notifies the adapter. The same handler switches between the result list
 * and a no-data view.
 */
package com.ixbebex.crm.ui.home

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.PeopleSearchAdapter
import com.ixbebex.crm.model.UserData

import java.util.ArrayList

class PeopleSearchActivity : BaseActivity() {

    /**
     * Set only in initAdapter, after the watcher exists; the watcher touches it only when a search
     * finds matches.
     */
    private lateinit var peopleSearchAdapter: PeopleSearchAdapter
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, not reassigned, so
     * the adapter sees each new result.
     */
    private var filterUserList: MutableList<UserData> = mutableListOf()
    /**
     * Stays null if the intent lacks the extra; every search then finds nothing and shows the
     * no-data view.
     */
    private var allUserList: ArrayList<UserData>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_people_search)
        allUserList = intent.getParcelableArrayListExtra("ALL_USER_LIST")
        val titleBar = ImmersionBar.with(this)
        titleBar.transparentBar()
        titleBar.statusBarColor(R.color.c_FFF)
        titleBar.statusBarDarkFont(true, 0.2f)
        titleBar.titleBarMarginTop(findViewById<LinearLayout>(R.id.llSearch))
        titleBar.fullScreen(false)
        titleBar.keyboardEnable(true, 20)
        titleBar.init()

        findViewById<LinearLayout>(R.id.llClearText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty text runs the watcher's empty branch, which hides both views; the next two
                // lines then show the list again with its last results.
                findViewById<EditText>(R.id.etInput).setText("")
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
            }
        })
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                findViewById<LinearLayout>(R.id.llClearText).visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                if (s.isNotEmpty()) {
                    filterUserList.clear()
                    // A user whose name doesn't match and whose pinyinLetter is null is checked by
                    // initial only. If a check throws, the catch ends the scan, keeping only the
                    // matches found before it.
                    try {
                        allUserList?.forEach {
                            // Name match is case-sensitive; pinyinLetter is matched as a prefix
                            // ignoring case, so "zh" matches "ZhangSan".
                            if (it.realname?.contains(s.toString()) == true) {
                                //通过名字筛选
                                filterUserList.add(it)
                            } else if (it.pinyinLetter?.startsWith(s.toString(), true) == true ||
                                it.initial.contains(s.toString())) { //通过名字简拼或首字母筛选
                                filterUserList.add(it)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (filterUserList.size > 0) {
                        //展示筛选结果
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                        // Only this branch notifies the adapter; with no matches the list is
                        // emptied but stays hidden without a refresh.
                        peopleSearchAdapter.notifyDataSetChanged()
                    } else {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                    }
                } else {
                    // Empty input hides both views and leaves the previous matches in
                    // filterUserList.
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.etInput).requestFocus()
        // Runs after the watcher is added; no text change fires before it here.
        initAdapter()
    }

    private fun initAdapter() {
        // Passes filterUserList itself, which the watcher mutates.
        peopleSearchAdapter = PeopleSearchAdapter(this, R.layout.layout_item_user_info, filterUserList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = peopleSearchAdapter
    }
}
