/*
 * Shows a contact list in a RecyclerView with a letter index bar beside it, plus rows that open
 * organization, search and group screens. onCreate builds the views, registers the LiveData
 * observers, then asks AddressListViewModel for all users. The user observer refills userListInfo,
 * the list the adapter reads, and counts as the total only the entries whose id is non-empty. The
 * letter observer rebuilds the index bar and attaches a touch listener. That listener maps a
 * finger position to a letter, scrolls to the entry with an empty id and that letter, and
 * highlights the letter.
 */
package com.ixbebex.crm.ui.mine

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.view.iterator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.viewmodel.AddressListSumAdapter
import com.ixbebex.crm.viewmodel.AddressListViewModel

import kotlinx.android.synthetic.main.address_list_activity.*

class AddressListActivity : BaseTitleActivity() {
    lateinit var linearLayoutManager: LinearLayoutManager
    // Built lazily over the same userListInfo instance, so later clear/addAll calls on that list
    // plus notifyDataSetChanged are all it takes to refresh. The lazy delegate also means it is
    // first created in initView, after userListInfo below is initialised.
    private val adapter by lazy { AddressListSumAdapter(this.userListInfo, this) }
    // Shared list: it is written only by the user observer and read by the adapter and the
    // index-bar touch listener.
    internal val userListInfo: MutableList<UserInfo> = ArrayList()
    private val addressListViewModel by lazy { ViewModelProvider(this).get(AddressListViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.address_list_activity)
        initView()
        initModel()
        // Passes an empty string and the LiveData to post into; the result comes back through the
        // observer registered in initModel.
        addressListViewModel.getAllUser("", addressListViewModel.allIncludeUserLiveData)
    }

    fun initModel() {
        addressListViewModel.allIncludeUserLiveData.observe(
            this,
            object : Observer<Resource<List<UserInfo>>> {
                override fun onChanged(listResource: Resource<List<UserInfo>>) {
                    if (listResource.status == Status.SUCCESS) {
                        // Entries with an empty id are not counted. For example, [header A, Alice,
                        // Adam, header B, Bob], where both headers have id "", gives sum 3.
                        listResource.data?.let { list ->
                            var sum = 0
                            list.forEach {
                                if (it.id != "") {
                                    sum++
                                }
                            }
                            adapter.sum = sum
                            // The list is refilled in place rather than replaced, because the
                            // adapter keeps a reference to this exact instance.
                            userListInfo.clear()
                            userListInfo.addAll(list)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }

            })

        addressListViewModel.selectLetterLiveData.observe(
            this,
            object : Observer<Resource<List<String>>> {
                override fun onChanged(it: Resource<List<String>>) {
                    if (it.status == Status.SUCCESS) {
                        // The bar is cleared on every successful emission, even when data is null,
                        // so repeated emissions never stack duplicate letters.
                        linearSelect.removeAllViews()
                        it.data?.let { data ->
                            val params = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // A single params object is shared by every letter view and aligns
                            // each one to the end side.
                            params.gravity = Gravity.END
                            for (letter in data) {
                                val view =
                                    LayoutInflater.from(this@AddressListActivity).inflate(R.layout.select_item, null)
                                val textView = view.findViewById<TextView>(R.id.tvNum)
                                textView.text = letter

                                view.layoutParams = params
                                linearSelect.addView(view)
                            }
                            // Maps the touch position on the letter bar to a letter and scrolls to its section
                            linearSelect.setOnTouchListener(object : View.OnTouchListener {
                                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                                    if (event != null) {
                                        // ACTION_UP hides the overlay letter. Every other action,
                                        // including DOWN, MOVE and CANCEL, shows the overlay and
                                        // recomputes the selection.
                                        when (event.action) {
                                            MotionEvent.ACTION_UP -> {
                                                tvSelect.visibility = View.GONE
                                            }
                                            else -> {
                                                tvSelect.visibility = View.VISIBLE
                                                var y: Float = event.y
                                                // The touch height is scaled to a letter index. For
                                                // example, with height 520, 26 letters and y 130:
                                                // 130 / 520 * 26 = 6.5, which becomes 6, the seventh
                                                // letter. The clamps below are needed because y goes
                                                // negative or past the height when the finger leaves
                                                // the bar.
                                                var c = (y / linearSelect.height * data.size).toInt()
                                                if (c > data.size - 1) {
                                                    c = data.size - 1
                                                }
                                                if (c < 0) {
                                                    c = 0
                                                }
                                                if (userListInfo.isNotEmpty()) {
                                                    // The offset comes from the first visible item's top
                                                    // minus its top decoration. The target entry is
                                                    // therefore placed at that same vertical offset
                                                    // rather than flush with the top.
                                                    val pos = linearLayoutManager.findFirstVisibleItemPosition()
                                                    val firstView = linearLayoutManager.findViewByPosition(pos)!!
                                                    val count = userListInfo.size
                                                    // The loop does not break, so if several header
                                                    // entries carry the same letter, the last scroll
                                                    // call wins. If none match, the list does not move.
                                                    for (i in 0 until count) {
                                                        if (userListInfo[i].id == "" && userListInfo[i].firstPinyinLetter == data[c]) {
                                                            val offSet = linearLayoutManager.getDecoratedTop(firstView) -
                                                                    linearLayoutManager.getTopDecorationHeight(firstView)
                                                            linearLayoutManager.scrollToPositionWithOffset(i,offSet)
                                                        }
                                                    }
                                                }
                                                // Every letter is reset to the default colour before
                                                // the selected one is highlighted. Child index c
                                                // matches data[c] because the children were added in
                                                // data order.
                                                for (view in linearSelect) {
                                                    val textView = view.findViewById<TextView>(R.id.tvNum)
                                                    textView.setTextColor(
                                                        ContextCompat.getColor(
                                                            this@AddressListActivity,
                                                            R.color.c_222222
                                                        )
                                                    )
                                                }
                                                val resultView = linearSelect[c].findViewById<TextView>(R.id.tvNum)
                                                resultView.setTextColor(
                                                    ContextCompat.getColor(
                                                        this@AddressListActivity,
                                                        R.color.select_text
                                                    )
                                                )

                                                tvSelect.text = data[c]
                                                Log.e(
                                                    "MotionEvent",
                                                    "height:" + linearSelect.height + ", y:" + event.y + ", c:" + c
                                                )
                                            }
                                        }
                                    }
                                    // Returning false leaves the event unconsumed, so later events
                                    // in the gesture depend on the bar's own onTouchEvent handling
                                    // ACTION_DOWN.
                                    return false
                                }

                            })

                        }

                    }
                }

            })
    }

    fun initView() {
        titleBarTitle.text = "通讯录"
        // The manager is kept in a field because the index-bar listener needs it for visible
        // positions and offset scrolling.
        linearLayoutManager = LinearLayoutManager(this)
        recycle_view.layoutManager = linearLayoutManager
        recycle_view.adapter = adapter
        realtive_organization.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.setClass(this@AddressListActivity, OrganizationActivity::class.java)
                startActivity(intent)
            }
        })
        llSearch.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                val intent = Intent(this@AddressListActivity, PeopleSearchActivity2::class.java)
                startActivity(intent)
            }
        })
        relative_group.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                val intent = Intent(this@AddressListActivity, GroupListActivity::class.java)
                startActivity(intent)
            }
        })
        // The group row is hidden when there is no menu authority list at all, or when no entry
        // has code "INSTANCE_MESSAGE". It stays visible only when that code is present.
        if (Authority.getInstance(this).menuAuth == null)
            relative_group.visibility = View.GONE
        else {
            var bv = Authority.getInstance(this).menuAuth
            if (bv != null) {
                var result = bv.firstOrNull {
                    it.code == "INSTANCE_MESSAGE"
                }

                if (result == null) {
                    relative_group.visibility = View.GONE
                }
            }
        }
    }


}
