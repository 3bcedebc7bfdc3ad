/*
 * Lets the user pick one person from the full user list as the new owner and returns that pick to
 * the caller. onCreate reads the preselected id and the page-origin extras, sets up the title bar,
 * binds the adapter to allUserList, and only then starts loading users. The adapter and the loaded
 * data share the same allUserList instance, and each entry's click flag is the selection state.
 * Every selection change is kept in step in three places: that flag, an avatar view in
 * llUserAvatar tagged with the user id, and selectedPeopleList, which the confirm button returns.
 */
package com.ixbebex.crm.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.util.DensityUtil
import com.ixbebex.crm.util.LetterTitleDecoration
import com.ixbebex.crm.viewmodel.AddressListViewModel
import kotlinx.android.synthetic.main.activity_people_add.*
import java.io.Serializable

/**
 * 新增负责人的页面
 */
class PeopleAddActivity2 : BaseTitleActivity() {

    /**
     * Built on first use, which is in initViewModel after the adapter already exists.
     */
    private val viewModel by lazy { ViewModelProvider(this)[AddressListViewModel::class.java] }


    //已选的用户列表
    private val selectedPeopleList = arrayListOf<UserInfoClick>()

    /**
     * Created in initAdapter around allUserList; the observer in initViewModel relies on it being
     * initialised first.
     */
    private lateinit var userAddAdapter: SelectUserAdapter

    /**
     * The adapter holds this same instance, so the list is refilled in place with clear and addAll
     * rather than reassigned.
     */
    private var allUserList: MutableList<UserInfoClick> = mutableListOf()

    /**
     * Id from the SELECT_ID extra; on load, the user with this id is marked selected and shown in
     * the avatar strip.
     */
    private var selectedId: String? = null

    private var pageFrom: String? = ""

    /**
     * SELECT_ID and TITLE are intent extra keys, and TAG_PAGE_SEARCH_USER is the request code for
     * the search screen.
     */
    companion object{
        const val SELECT_ID = "SELECT_ID"
        const val TAG_PAGE_SEARCH_USER = 10006
        const val TITLE = "TITLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_people_add)
        selectedId = intent.getStringExtra(SELECT_ID)
        pageFrom = intent.getStringExtra("PAGE_FROM");
        initView()
        initAdapter()
        // The order matters: initView needs pageFrom, and the observer in initViewModel uses
        // userAddAdapter from initAdapter.
        initViewModel()
    }

    private fun initViewModel() {
        viewModel.allUserCheckLiveData.observe(this) {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // The avatar strip is emptied before a reload so the preselected user is not shown
                // twice.
                llUserAvatar.removeAllViews()
                it.data?.let { its ->
                    allUserList.clear()
                    allUserList.addAll(its)
                    // Only a user whose id exactly equals selectedId is marked; empty ids on
                    // either side never match.
                    if (selectedId != null) {
                        allUserList.forEach { p ->
                            if (p.id.isNotEmpty() && !selectedId.isNullOrEmpty()) {
                                if (p.id == selectedId) {
                                    p.click = true
                                    showSelectedImage(p)
                                }
                            }
                        }

                    }
                    userAddAdapter.notifyDataSetChanged()
                }

            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
        viewModel.getAllUser("", viewModel.allUserCheckLiveData)
    }

    private fun showSelectedImage(userData: UserInfoClick) {
        val params = LinearLayout.LayoutParams(75, 75, 1f)
        val imageInflate: View =
            LayoutInflater.from(this).inflate(R.layout.item_selected_header,
                llUserAvatar,false)
        val imageView: ImageView = imageInflate.findViewById(R.id.ivSelectedHeader)
        params.setMargins(6, 6, 6, 6)
        // The user id is the tag that deleteImage later uses to find this avatar.
        imageInflate.tag = userData.id
        Glide.with(this)
            .asBitmap()
            .circleCrop() //圆形
            .load(userData.avatar)
            .placeholder(R.mipmap.icon_defult_avatar)
            .into(imageView)
        // The count is checked before the add, so the strip's width is fixed at 270dp once six
        // avatars are already present.
        if (llUserAvatar.childCount >= 6) {
            llUserAvatar.layoutParams.width = DensityUtil.dp2px(270)
        }
        llUserAvatar.addView(imageInflate)
        // The delay lets the new avatar be laid out before the scroll view jumps to its right end.
        llUserAvatar.postDelayed({
            horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
        }, 100)
    }

    private fun deleteImage(userInfoClick: UserInfoClick) {
        // Expects an avatar tagged with this user's id to be in the strip.
        val image = llUserAvatar.findViewWithTag<View>(userInfoClick.id) as View
        llUserAvatar.removeView(image)
    }

    private fun initAdapter() {
        userAddAdapter = SelectUserAdapter(allUserList,this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(
            LetterTitleDecoration(LetterTitleDecoration.TitleAttributes(this))
        )

        // Acts as single selection. For example, if user 3 is selected and user 5 is tapped, the
        // loop clears 3, and the toggle turns 5 from false to true. If the tapped user was already
        // selected, the loop clears it first and the toggle sets it again. Either way, only the
        // tapped user is left selected.
        userAddAdapter.onClick = {
            val selectUser = allUserList[it]
            selectUser.run {
                allUserList.forEachIndexed { index, userInfoClick ->
                    if (userInfoClick.click) {
                        allUserList[index].click = false
                        deleteImage(allUserList[index])
                        selectedPeopleList.remove(allUserList[index])
                        userAddAdapter.notifyItemChanged(index)
                    }
                }
                allUserList[it].click = !allUserList[it].click
                userAddAdapter.notifyItemChanged(it)

                if (allUserList[it].click) {
                    showSelectedImage(allUserList[it])
                    selectedPeopleList.add(allUserList[it])
                } else {
                    deleteImage(allUserList[it])
                    selectedPeopleList.remove(allUserList[it])
                }
                changeRightLayoutStatus()
            }

        }
        recyclerView.adapter = userAddAdapter
    }

    /**
     * The confirm button is enabled only while at least one user is selected.
     */
    private fun changeRightLayoutStatus() {
        if (selectedPeopleList.size > 0) {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
            titleBarRightLayout.isEnabled = true
        } else {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
            titleBarRightLayout.isEnabled = false
        }
    }

    private fun initView() {
        if (pageFrom == "C_CONTACT_CREATE") {
            titleBarTitle.setText("添加负责人")
        } else if (pageFrom == "C_CONTACT_DETAIL"){
            titleBarTitle.setText("变更负责人")
        } else if (pageFrom == "SALE_CHANGE") {
            titleBarTitle.setText("变更负责人")
        } else if (pageFrom == "CUSTOMER") {
            titleBarTitle.setText("变更负责人")
        } else if (pageFrom == "INVERSE_INVOICE_CREATE_OR_EDITOR") {
            titleBarTitle.text = "选择申请人"
        } else if (pageFrom == "CONTRACT_SIGN_USER") {
            titleBarTitle.text = "选择签订人"
        } else {
            titleBarTitle.text = "选择负责人"
        }
        // A TITLE extra overrides whichever title PAGE_FROM chose.
        val stringExtra = intent.getStringExtra(TITLE)
        stringExtra?.let {
            titleBarTitle.text = it
        }


        titleBarRightTxt.text = "确认"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        // Confirm starts disabled until a user is selected.
        titleBarRightLayout.isEnabled = false
        titleBarRightLayout.setOnClickListener {
            val intent = Intent()
            // Hands the selected users back under SELECTED_USER_LIST.
            intent.putExtra("SELECTED_USER_LIST", selectedPeopleList as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        atvSearch.setOnClickListener {
            gotoSearchPage()
        }
        tvSearchEmpty.setOnClickListener {
            gotoSearchPage()
        }
    }

    private fun gotoSearchPage() {
        val intent = Intent(this, PeopleSearchActivity2::class.java)
        intent.putExtra("SELECT", true)
        // The result comes back in onActivityResult under this request code.
        startActivityForResult(intent, TAG_PAGE_SEARCH_USER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_PAGE_SEARCH_USER && resultCode == Activity.RESULT_OK) {
            val userData = data?.getStringExtra("SEARCH_USER_DATA")
            // The current selection is cleared only when the search returned a user id.
            if (userData != null) {
                allUserList.forEachIndexed { index, userInfoClick ->
                    if (userInfoClick.click) {
                        allUserList[index].click = false
                        userAddAdapter.notifyItemChanged(index)
                        deleteImage(allUserList[index])
                        selectedPeopleList.remove(allUserList[index])
                    }
                }
            }

            // Selects every entry whose id equals the returned id. When no id came back, userData
            // is null and no entry matches.
            allUserList.forEachIndexed { index, userInfoClick ->
                if (userInfoClick.id == userData) {
                    allUserList[index].click = true
                    userAddAdapter.notifyItemChanged(index)
                    showSelectedImage(allUserList[index])
                    selectedPeopleList.add(allUserList[index])
                }
            }

            // Applies the same enable rule as changeRightLayoutStatus after the search result has
            // been applied.
            if (selectedPeopleList.size > 0) {
                titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
                titleBarRightLayout.isEnabled = true
            } else {
                titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
                titleBarRightLayout.isEnabled = false
            }
        }
    }

}
