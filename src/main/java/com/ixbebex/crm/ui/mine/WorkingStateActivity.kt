/*
 * Lets the user set a work status, either typed or copied from a radio button, choose how long it
 * stays valid, and save it through MineViewModel. The radio group and the text field are linked
 * through clickRadioButton: checking a radio button writes the text, and any other edit to the
 * text calls clearAllStatus on the group. A non-empty status cannot be saved without a validity
 * period. On success the trimmed text goes into the cached user data, an UpdatePersonInfo event is
 * posted and the screen closes.
 */
package com.ixbebex.crm.ui.mine

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SingleSelectData
import com.ixbebex.crm.entity.UpdatePersonInfo
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.MineViewModel
import com.ixbebex.crm.widget.CustomSingleSelectPopup
import kotlinx.android.synthetic.main.activity_working_state.*
import org.greenrobot.eventbus.EventBus

class WorkingStateActivity : BaseTitleActivity(),View.OnClickListener,TextWatcher{

    private lateinit var viewModel : MineViewModel
    /**
     * Choices for the validity popup; the third field of each entry is the type string passed to
     * saveWorkingState.
     */
    private val validTimeList =
        mutableListOf(
            SingleSelectData("1小时",false,"ONE_HOUR"),
            SingleSelectData("2小时",false,"TWO_HOUR"),
            SingleSelectData("4小时",false,"FOUR_HOUR"),
            SingleSelectData("今天以内",false,"TODAY"))

    /**
     * An empty type means no validity period has been chosen yet, which settingWorkingState checks
     * before saving.
     */
    private var selectedData : SingleSelectData = SingleSelectData("",false,"")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_working_state)
        initView()
        initViewModel()
    }

    // Set when a radio button fills the input, so the next text change does not clear the selection
    private var clickRadioButton : Boolean = false

    private fun initViewModel(){
        viewModel = ViewModelProvider(this).get(MineViewModel::class.java)
        // LOADING shows the dialog; SUCCESS and ERROR both dismiss it, and only SUCCESS updates
        // the cache and finishes.
        viewModel.workingState.observe(this, Observer {
            if(it.status == Status.LOADING){
                showLoadingDialog("")
            }

            if(it.status == Status.SUCCESS){
                dismissLoadingDialog()
                val userData = UserCacheUtil.getUserData()
                userData.workStatus = etInputState.text.toString().trim()
                // The cache is written only when the trimmed text is non-empty, so saving an empty
                // status leaves the stored value unchanged.
                if(userData.workStatus.isNullOrEmpty().not())
                    UserCacheUtil.setUserData(userData)//本地保留用户数据
                EventBus.getDefault().post(UpdatePersonInfo(""))
                finish()
            }

            if(it.status == Status.ERROR){
                dismissLoadingDialog()
            }
        })
    }

    private fun initView() {

        getTitleBarTitle().text = "工作状态"

        getTitleBarRightTxt().text = "保存"
        getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this,R.color.c_222))
        getTitleBarRightLayout().setOnClickListener {
            settingWorkingState()
        }

        // The checked state is listed first because a ColorStateList uses the first matching state
        // set, and the empty set matches every state, so it supplies the unchecked colour.
        var thumbColorStateList =
            ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(ContextCompat.getColor(this,R.color.c_5969FF),ContextCompat.getColor(this,R.color.c_9A9A9A)))
        val drawable: Drawable = switchCompat.trackDrawable!!
        DrawableCompat.setTintList(
            drawable, thumbColorStateList
        )

        llStateValidTime.setOnClickListener(this)

        // Setting the flag before setText lets afterTextChanged skip clearAllStatus for this one
        // text change made in code.
        myRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            clickRadioButton = true
            etInputState.setText((findViewById<RadioButton>(checkedId).text))
            etInputState.setSelection(etInputState.text.length)
        }

        etInputState.addTextChangedListener(this)
    }

    private fun settingWorkingState() {

        val workingState = etInputState.text.toString()
        // For example, a typed status with no period chosen shows a toast and returns, while empty
        // text is saved even with an empty type.
        if(workingState.isNotEmpty() and (selectedData.type == "")){
            showShortCenterToast(this@WorkingStateActivity,"请选择状态有效期")
            return
        }

        viewModel.saveWorkingState(workingState,selectedData.type)
    }



    override fun onClick(p0: View?) {
        if(p0 == llStateValidTime){
            // The popup is given the current selection; its listener stores the chosen item and
            // shows its name.
            val popup = CustomSingleSelectPopup(this,validTimeList,selectedData,"有效期")
            popup.listener = {
                selectedData = it
                tvValidTime.text = selectedData.name
            }
            XPopup.Builder(this)
                .asCustom(popup)
                .show()
        }
    }

    override fun afterTextChanged(p0: Editable?) {
        // Resets the flag after the single change caused by a radio check, so later typed edits
        // reach clearAllStatus again.
        if(clickRadioButton){
            clickRadioButton = clickRadioButton.not()
        }else{
            myRadioGroup.clearAllStatus()
        }
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }
}
