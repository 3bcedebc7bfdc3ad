/*
 * Lets the user pick colleagues from either the full address list or one group's members, and
 * returns the picks to the caller as a parcelable list under SELECT_RESULT. onCreate reads the
 * intent in intView, attaches LiveData observers in initModel, and then asks one of two view
 * models for data. It re-queries on every edit of the search box. Each successful load replaces
 * userListInfo, marks the ids passed in as locked, and re-applies the picks held in selectUser, so
 * picks survive a new search. A letter bar built from the view models' letter lists scrolls the
 * list to the row for the touched letter.
 */
package com.ixbebex.crm.im.acitivty

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.im.adapter.ImSelectUserAdapter
import com.ixbebex.crm.im.viewmodel.ImViewModel
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.AddressListViewModel
import kotlinx.android.synthetic.main.im_select_user_activity.*

class IMSelectUserActivity : BaseTitleActivity() {

    // Set from SHOW_SELECT in intView. When true, the user can pick several rows and confirm them
    // with the title-bar button. When false, the first tap returns a result at once. The value
    // must be read before the lazy adapter is first touched, because the adapter is built with it.
    var showSelect = false
    // Cap on the number of picks in multi-pick mode, read from SELECT_NUM. A value of 0, the
    // default, means there is no cap.
    var selectNum = 0
    lateinit var linearLayoutManager: LinearLayoutManager
    // Users picked during this screen's life. This list is what both return paths put under
    // SELECT_RESULT.
    private val selectUser = arrayListOf<UserInfo>()

    private val addressListViewModel by lazy {
        ViewModelProvider(this).get(AddressListViewModel::class.java)
    }

    val imViewModel by lazy {
        ViewModelProvider(this).get(ImViewModel::class.java)
    }

    // Keys for the extras this screen reads from its launching intent, plus SELECT_RESULT, which
    // is the key of the returned list.
    companion object {
        const val SELECTED_USER = "SELECTED_USER"
        const val SHOW_SELECT = "SHOW_SELECT"
        const val SELECT_RESULT = "SELECT_RESULT"
        const val SELECT_NUM = "SELECT_NUM"
        const val ONLY_MANNAGER = "ONLY_MANNAGER"
        const val SELECT_GROUP_MEMBER = "SELECT_GROUP_MEMBER"
        const val TARGER_ID = "TARGER_ID"
        const val FILTER_RULE = "FILTER_RULE"

    }

    // Rows currently shown. Every successful load clears and refills this list, so its objects are
    // replaced after each search.
    val userListInfo = mutableListOf<UserInfo>()
    // Ids passed in under SELECT_USER. Matching rows get isSelected, which the click handler
    // treats as locked.
    private val selectedUserInfo = mutableListOf<String>()

    // Lazy, so the adapter captures showSelect only when it is first accessed, which is in intView
    // after that flag has been read.
    private val adapter by lazy {
        ImSelectUserAdapter(userListInfo, this, showSelect)
    }
    // The order matters: intView reads the intent and sets the adapter, initModel attaches the
    // observers, and only then is the first request issued.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_select_user_activity)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.keyboardEnable(true)
        immersionBar.init()
        intView()
        initModel()

        if (intent.getBooleanExtra(SELECT_GROUP_MEMBER, false)) {
            // 选择群成员
            var id = intent.getStringExtra(TARGER_ID)
            // With no target id, nothing is loaded and no search listener is added, so the list
            // stays empty.
            if (id != null) {
                imViewModel.getGroupMemberAddress(id,intent.getStringExtra(FILTER_RULE)) //获取群成员
                // Each edit re-queries with the typed text and the same filter rule. Results
                // arrive through the getGroupMemberLiveDataAddress observer.
                findViewById<EditText>(R.id.title_and_search_tv_search).addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        imViewModel.getGroupMemberAddress(id,intent.getStringExtra(FILTER_RULE),p0.toString())
                    }
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                })
            }
        } else {
            // Loads every user with an empty search. Later edits pass the typed text, and results
            // come back through allUserLiveData.
            addressListViewModel.getAllUser("",addressListViewModel.allUserLiveData)
            findViewById<EditText>(R.id.title_and_search_tv_search).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    addressListViewModel.getAllUser("",addressListViewModel.allUserLiveData,p0.toString())
                }
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            })
        }
    }

    private fun intView() {
        titleBarTitle.text = "选择同事"

        intent.getStringArrayListExtra(SELECTED_USER)?.let {
            //默认选择人
            selectedUserInfo.addAll(it)
        }

        selectNum = intent.getIntExtra(SELECT_NUM, 0)
        showSelect = intent.getBooleanExtra(SHOW_SELECT, false)
        // The confirm button exists only in multi-pick mode. In single mode the row tap itself
        // returns the result.
        if (showSelect) {
            titleBarRightTxt.text = "确定"
            titleBarRightTxt.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Refuses to return an empty result and keeps the screen open instead.
                    if (selectUser.isEmpty()){
                        showShortCenterToast(this@IMSelectUserActivity, "请选同事")
                        return
                    }
                    val intent = Intent()
                    intent.putParcelableArrayListExtra(SELECT_RESULT, selectUser)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        }

        linearLayoutManager = LinearLayoutManager(this)
        recycle_view.layoutManager = linearLayoutManager
        recycle_view.adapter = adapter

        // Row tap handler. It receives the adapter position, which indexes userListInfo directly.
        adapter.onClick = setOnClick@{ position ->
            if (userListInfo[position].isSelected)
                return@setOnClick

            // The limit applies only to picking a new row; unpicking is always allowed.
            // A selectNum of 0 means no limit.
            if (showSelect && !userListInfo[position].isSelect && selectNum > 0 && selectUser.size >= selectNum) {
                showShortCenterToast(this@IMSelectUserActivity, "最多选择${selectNum}同事")
                return@setOnClick
            }

            // Toggles the row, then mirrors the new state into selectUser, so the returned list
            // follows what is shown.
            userListInfo[position].isSelect = !userListInfo[position].isSelect
            adapter.notifyDataSetChanged()

            if (userListInfo[position].isSelect) {
                selectUser.add(userListInfo[position])
            } else {
                selectUser.remove((userListInfo[position]))
            }

            // Single mode: the first tap returns a list holding only the tapped user and closes
            // the screen.
            if (!showSelect) {
                val intent = Intent()
                intent.putParcelableArrayListExtra(SELECT_RESULT, selectUser)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // Hides the keyboard before closing. No result is set, so the caller receives
        // RESULT_CANCELED.
        titleBarLeftLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
                imm.hideSoftInputFromWindow(title_and_search_tv_search.getWindowToken(), 0)
                finish()
            }
        })
    }

    // Attaches the observers for both list sources and both letter bars. Responses that are not
    // SUCCESS are ignored.
    fun initModel(){
        addressListViewModel.allUserLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                userListInfo.clear()
                // The data is asserted non-null on SUCCESS.
                userListInfo.addAll(it.data!!)

                // Locks the rows whose id was passed in by the caller.
                selectedUserInfo.forEach {
                    userListInfo.find { item -> item.id == it }?.isSelected = true
                }

                // Re-marks earlier picks by id, because the reload brings new row objects and the
                // old flags are lost with them.
                selectUser.forEach {
                    userListInfo.find { item -> item.id == it.id }?.isSelect = true
                }


                //重置列表
                adapter.notifyDataSetChanged()
            }
        })
        // Same refresh as above for the group-member source.
        imViewModel.getGroupMemberLiveDataAddress.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                userListInfo.clear()
                userListInfo.addAll(it.data!!)

                selectedUserInfo.forEach {
                    userListInfo.find { item -> item.id == it }?.isSelected = true
                }

                selectUser.forEach {
                    userListInfo.find { item -> item.id == it.id }?.isSelect = true
                }


                //重置列表
                adapter.notifyDataSetChanged()
            }
        })

        // Rebuilds the letter bar from imViewModel's letter list, adding one inflated select_item
        // view per letter, aligned to the end.
        imViewModel.selectLetterLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS){
                linearSelect.removeAllViews()
                val data = it.data
                data?.let { list ->
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)

                    layoutParams.gravity = Gravity.END
                    for (item in list){
                        val rootView = LayoutInflater.from(this@IMSelectUserActivity).inflate(R.layout.select_item, null)
                        val selectView = rootView.findViewById<TextView>(R.id.tvNum)
                        selectView.text = item

                        rootView.layoutParams = layoutParams
                        linearSelect.addView(rootView)
                    }

                    // While a finger is down or moving, this shows the touched letter in tvSelect
                    // and scrolls the list. On ACTION_UP it hides tvSelect. It returns false,
                    // leaving the event to the view's own handling.
                    linearSelect.setOnTouchListener(View.OnTouchListener(function = { _, event ->
                        event?.let {
                            if (it.action == MotionEvent.ACTION_UP){
                                tvSelect.visibility = View.GONE
                            }else{
                                tvSelect.visibility = View.VISIBLE

                                // 按触摸位置换算字母索引
                                var item = ((it.y / linearSelect.height) * list.size).toInt()
                                // The index is the touch y divided by the bar height, times the
                                // letter count, truncated. For example, a height of 520, 26
                                // letters and y 100 give index 5. Dragging past either end yields
                                // a value out of range, which is clamped to 0..size-1.
                                if (item > list.size - 1) item = list.size - 1;
                                if (item < 0) item = 0

                                if (!userListInfo.isNullOrEmpty()){
                                    val first = linearLayoutManager.findFirstVisibleItemPosition()

                                    // Uses the first visible row to measure where list content
                                    // currently begins.
                                    val firstView = linearLayoutManager.findViewByPosition(first)!!

                                    // The loop has no break, so if several rows match, the scroll
                                    // to the last one wins.
                                    for (i in 0 until  userListInfo.size){
                                        // The target row is one with an empty id whose
                                        // firstPinyinLetter equals the touched letter.
                                        if (userListInfo[i].id == "" && userListInfo[i].firstPinyinLetter == list[item]){
                                            // The offset is the first visible row's decorated top
                                            // minus its top decoration height, so the target lands
                                            // at the same height as the current top row.
                                            val p = linearLayoutManager.getDecoratedTop(firstView) -
                                                    linearLayoutManager.getTopDecorationHeight(firstView)
                                            linearLayoutManager.scrollToPositionWithOffset(i, p)
                                        }
                                    }
                                }

                                tvSelect.text = list[item]
                                Log.e("MotionEvent", "height:${linearSelect.height}, y:${it.y}, c:${item}")
                            }
                        }

                        false
                    }))
                }

            }
        })

        // The same letter bar, driven by addressListViewModel's letter list. Whichever of the two
        // sources posts SUCCESS last decides the bar's content and touch behaviour.
        addressListViewModel.selectLetterLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS){
                linearSelect.removeAllViews()
                val data = it.data
                data?.let { list ->
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)

                    layoutParams.gravity = Gravity.END
                    for (item in list){
                        val rootView = LayoutInflater.from(this@IMSelectUserActivity).inflate(R.layout.select_item, null)
                        val selectView = rootView.findViewById<TextView>(R.id.tvNum)
                        selectView.text = item

                        rootView.layoutParams = layoutParams
                        linearSelect.addView(rootView)
                    }

                    linearSelect.setOnTouchListener(View.OnTouchListener(function = { _, event ->
                        event?.let {
                            if (it.action == MotionEvent.ACTION_UP){
                                tvSelect.visibility = View.GONE
                            }else{
                                tvSelect.visibility = View.VISIBLE

                                // 按触摸位置换算字母索引
                                var item = ((it.y / linearSelect.height) * list.size).toInt()
                                if (item > list.size - 1) item = list.size - 1;
                                if (item < 0) item = 0

                                if (!userListInfo.isNullOrEmpty()){
                                    val first = linearLayoutManager.findFirstVisibleItemPosition()

                                    val firstView = linearLayoutManager.findViewByPosition(first)!!

                                    for (i in 0 until  userListInfo.size){
                                        if (userListInfo[i].id == "" && userListInfo[i].firstPinyinLetter == list[item]){
                                            val p = linearLayoutManager.getDecoratedTop(firstView) -
                                                    linearLayoutManager.getTopDecorationHeight(firstView)
                                            linearLayoutManager.scrollToPositionWithOffset(i, p)
                                        }
                                    }
                                }

                                tvSelect.text = list[item]
                                Log.e("MotionEvent", "height:${linearSelect.height}, y:${it.y}, c:${item}")
                            }
                        }

                        false
                    }))
                }

            }
        })

    }
}
