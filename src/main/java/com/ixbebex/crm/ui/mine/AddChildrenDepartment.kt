/*
 * Screen that either adds a child department under the department passed in the intent or edits
 * that department, depending on the EDIT extra. The title-bar "完成" action checks that the name is
 * filled in, then calls the view model's addDepart or editDepart. initModel observes the matching
 * LiveData: it shows a loading dialog, and on success it posts a RefreshDepartName event over
 * EventBus and finishes. The leader is picked in PeopleAddActivity2 under request code 10006. The
 * first selected user is stored on the department when editing, or in the leader field when
 * adding.
 */
package com.ixbebex.crm.ui.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.DepartmentInfo
import com.ixbebex.crm.entity.RefreshDepartName
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.viewmodel.AddressListViewModel
import org.greenrobot.eventbus.EventBus

class AddChildrenDepartment : BaseTitleActivity() {
    /**
     * In edit mode this is the department being edited; in add mode it is the parent the new child
     * is created under.
     */
    private val department: DepartmentInfo? by lazy { intent.getParcelableExtra("DEPARTMENT") }
    /**
     * Read only in edit mode, to show the parent's name.
     */
    private val departmentPar: DepartmentInfo? by lazy { intent.getParcelableExtra("DEPARTMENT_PAR") }
    /**
     * Defaults to false, so a missing extra means add mode.
     */
    private val edit: Boolean by lazy { intent.getBooleanExtra("EDIT", false) }
    private val addressListViewModel: AddressListViewModel by lazy {
        ViewModelProvider(this).get(AddressListViewModel::class.java)
    }
    /**
     * Leader id used only in add mode; it stays empty and is sent as is if no leader is picked.
     * Edit mode keeps the leader on department instead.
     */
    private var leader: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_children_department)
        initView()
        initModel()
    }

    fun initView() {
        // The label "部门名称*" is four characters followed by the asterisk at index 4, so the span
        // from 4 to 5 colours only the asterisk red.
        val spannableStr = SpannableString("部门名称*")
        // 设置部分文字的颜色：
        spannableStr.setSpan(
            ForegroundColorSpan(Color.RED),
            4,
            5, // 替换字符的起始和结束索引
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tvDepartment).setText(spannableStr);
        if (edit) {
            getTitleBarTitle().setText("编辑部门")
            findViewById<TextView>(R.id.tvUpDepartment).setText(departmentPar?.departmentName)
            findViewById<EditText>(R.id.editDepartment).setText(department?.departmentName)
            findViewById<EditText>(R.id.editSort).setText(department?.weight.toString())
            // Edit mode needs the DEPARTMENT extra; the non-null assertion throws without it.
            findViewById<TextView>(R.id.tvName).setText(department!!.leaderName)
        } else {
            getTitleBarTitle().setText("添加子部门")
            findViewById<TextView>(R.id.tvUpDepartment).setText(department?.departmentName)
        }
        getTitleBarRightTxt().setText("完成")
        getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        getTitleBarRightTxt().setOnClickListener {
            // Taps do nothing when no department was passed in.
            if (department != null) {
                if (findViewById<EditText>(R.id.editDepartment).getEditableText().toString().length > 0) {
                    if (edit) {
                        // Sort text that is not an integer keeps the old weight: "3" gives 3,
                        // while "" or "abc" gives null from toIntOrNull and falls back to the
                        // existing value.
                        department!!.weight =
                            findViewById<EditText>(R.id.editSort).getEditableText().toString()
                                .toIntOrNull() ?: department!!.weight
                        // The leader sent is department.leader, which onActivityResult updates
                        // when a new leader is picked in edit mode.
                        addressListViewModel.editDepart(
                            department!!.id,
                            findViewById<EditText>(R.id.editDepartment).editableText.toString(),
                            department!!.weight.toString(),
                            department!!.leader
                        )
                    } else {
                        // department.id here is the parent's id. The sort text is passed as an
                        // unparsed string, or an empty string when blank.
                        addressListViewModel.addDepart(
                            department!!.id,
                            findViewById<EditText>(R.id.editDepartment).editableText.toString(),
                            if (findViewById<EditText>(R.id.editSort).editableText.toString().length > 0) findViewById<EditText>(
                                R.id.editSort
                            ).editableText.toString() else "",
                            leader
                        )
                    }
                } else {
                    Toast.makeText(this, "请填写部门名称", Toast.LENGTH_SHORT).show()
                }

            }
        }

        findViewById<RelativeLayout>(R.id.relativeLeard).setOnClickListener {
            val intent = Intent(this, PeopleAddActivity2::class.java)
            // 10006 must match the request code checked in onActivityResult.
            startActivityForResult(intent, 10006)
        }
    }

    fun initModel() {
        addressListViewModel.editDepartmentLiveData.observe(this, object : Observer<Resource<Void>> {
            override fun onChanged(t: Resource<Void>) {
                // LOADING shows the dialog; ERROR only dismisses it, with no message and the
                // screen left open.
                if (t.status == Status.LOADING) showLoadingDialog("")
                if (t.status == Status.ERROR) dismissLoadingDialog()
                if (t.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    Toast.makeText(this@AddChildrenDepartment, "修改成功", Toast.LENGTH_SHORT).show()
                    // Copies the new name onto the department so the posted event carries it; the
                    // weight was already updated in the click handler.
                    department!!.departmentName =
                        findViewById<EditText>(R.id.editDepartment).editableText.toString()
                    EventBus.getDefault().post(RefreshDepartName(department!!))
                    finish()
                }
            }
        })
        addressListViewModel.addDepartmentLiveData.observe(this, object : Observer<Resource<String>> {
            override fun onChanged(t: Resource<String>) {
                if (t.status == Status.LOADING) showLoadingDialog("")
                if (t.status == Status.ERROR) dismissLoadingDialog()
                if (t.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    Toast.makeText(this@AddChildrenDepartment, "添加成功", Toast.LENGTH_SHORT).show()
                    // In add mode the event carries the parent department, not the newly created
                    // child.
                    EventBus.getDefault().post(RefreshDepartName(department!!))
                    finish()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10006 && resultCode == RESULT_OK) {
            // Only the first selected user is used; a missing or empty list leaves the current
            // leader unchanged.
            var userinfo = data?.getParcelableArrayListExtra<UserInfoClick>("SELECTED_USER_LIST")
            if (userinfo != null && userinfo.size > 0) {
                if (edit) {
                    department!!.leader = userinfo[0].id
                    department!!.leaderName = userinfo[0].realname
                } else {
                    leader = userinfo[0].id
                }
                // The chosen name is shown in both modes.
                findViewById<TextView>(R.id.tvName).setText(userinfo[0].realname)
            }
        }
    }
}
