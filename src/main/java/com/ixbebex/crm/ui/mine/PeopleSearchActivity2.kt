/*
 * Searches users by name as the user types and shows matches in a list. Each non-empty edit of
 * etInput calls the view model's search, and searchUserLiveData delivers results that the observer
 * copies into filterUserList, the same list instance the adapter renders. Tapping a row either
 * returns the user's id to the caller or opens that user's personal information screen, depending
 * on the SELECT extra. initAdapter must run before initModel, because the observer refreshes the
 * adapter.
 */
package com.ixbebex.crm.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.viewmodel.AddressListViewModel
import kotlinx.android.synthetic.main.activity_people_search.*

/**
 * 人员搜索页
 */
class PeopleSearchActivity2 : BaseActivity() {

    // Assigned in initAdapter; any use before that throws, so the observer must not be registered
    // earlier.
    private lateinit var peopleSearchAdapter: PeopleSearchAdapter

    private val addressListViewModel by lazy {
        ViewModelProvider(this)
            .get(AddressListViewModel::class.java)
    }

    // Shared by reference with the adapter, so results are cleared and refilled in place rather
    // than assigned as a new list.
    private var filterUserList = mutableListOf<UserInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_people_search)
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(llSearch)
            .fullScreen(false)
            .keyboardEnable(true, 20)
            .init()

        llClearText.setOnClickListener {
            etInput.setText("")
            recyclerView.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }

        tvCancel.setOnClickListener { finish() }
        etInput.requestFocus()

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Every non-empty change issues a new search, with results arriving later through
            // searchUserLiveData. Empty text queries nothing and hides both the list and the
            // no-data label.
            override fun afterTextChanged(p0: Editable) {
                llClearText.visibility = if (p0.isNotEmpty()) View.VISIBLE else View.GONE
                if (p0.isNotEmpty())
                    addressListViewModel.searchUserInfo(p0.toString())
                else {
                    recyclerView.visibility = View.GONE
                    tvNoData.visibility = View.GONE
                }
            }

        })
        // Order matters: the adapter is created before the observer that calls
        // notifyDataSetChanged on it.
        initAdapter()
        initModel()
    }

    private fun initModel() {
        addressListViewModel.searchUserLiveData.observe(this, Observer {
            // Null emissions leave the current list and visibility untouched. An empty result
            // hides the list and shows tvNoData instead.
            if (it != null) {
                filterUserList.clear()
                filterUserList.addAll(it)
                if (filterUserList.size > 0) {
                    recyclerView.visibility = View.VISIBLE
                    tvNoData.visibility = View.GONE
                    peopleSearchAdapter.notifyDataSetChanged()
                } else {
                    recyclerView.visibility = View.GONE
                    tvNoData.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun initAdapter() {
        peopleSearchAdapter =
            PeopleSearchAdapter(this, R.layout.layout_item_user_info, filterUserList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = peopleSearchAdapter
        // The position indexes filterUserList. With SELECT set, the tapped user's id goes back
        // under SEARCH_USER_DATA. Otherwise it is passed as USER_ID to
        // PersonalInformationActivity. Both paths close this screen.
        peopleSearchAdapter.onClick = {
            if (intent.getBooleanExtra("SELECT", false)) {
                val intent = Intent()
                intent.putExtra("SEARCH_USER_DATA", filterUserList[it].id)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                val intent = Intent()
                intent.setClass(this@PeopleSearchActivity2, PersonalInformationActivity::class.java)
                intent.putExtra("USER_ID", filterUserList[it].id)
                startActivity(intent)
                finish()
            }

        }
    }

    // Binds each UserInfo to a row: circular avatar, name, role text and a divider.
    class PeopleSearchAdapter(
        var context: Context,
        var layoutRes: Int,
        mData: MutableList<UserInfo>,
    ) :
        BaseAdapter<UserInfo>(context, layoutRes, mData, true) {

        /**
         * Must be assigned before any row is tapped, or invoking it throws.
         */
        lateinit var onClick: (position: Int) -> Unit
        override fun convert(holder: BaseHolder, position: Int) {
            val llRoot = holder.getView(R.id.llRootView) as LinearLayout
            val tvName = holder.getView(R.id.tvName) as TextView
            val tvRole = holder.getView(R.id.tvRole) as TextView
            val headerImg = holder.getView(R.id.imgHead) as ImageView
            val selectImg = holder.getView(R.id.imgSelectStatus) as ImageView
            val bottomLine = holder.getView(R.id.vDivideText)

            Glide.with(context)
                .asBitmap()
                .load(mData[position].avatar)
                .circleCrop()
                .placeholder(R.mipmap.icon_defult_avatar)
                .into(headerImg)

            tvName.text = mData[position].realname
            // The role joins department and post, so "Sales" with post "Manager" gives
            // "Sales-Manager". An empty post shows only "Sales".
            tvRole.text = if ("" == mData[position].post) {
                mData[position].departName
            } else {
                "${mData[position].departName}-${mData[position].post}"
            }
            selectImg.visibility = View.GONE

            // Hides the divider under the last row only: with 3 items, position 2 has no line.
            if(mData.size - 1 == position)
                bottomLine.visibility = View.GONE
            else
                bottomLine.visibility = View.VISIBLE

            // The listener captures the position from binding time and passes it to onClick.
            llRoot.setOnClickListener {
                onClick.invoke(position)
            }
        }

    }
}
