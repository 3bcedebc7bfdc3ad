/*
 * Loads the department tree through TargetManagerViewModel into list and, when the button is
 * pressed, shows it in a DepartmentTreePopupView anchored to linearTab.
 */
package com.ixbebex.crm.ui.target

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.DepartmentChildren
import com.ixbebex.crm.viewmodel.TargetManagerViewModel
import com.ixbebex.crm.widget.DepartmentTreePopupView
import kotlinx.android.synthetic.main.activity_target_manager_progress.*

class TargetManagerProgressActivity : BaseActivity() {

    // Each emission with data replaces what is already
    // here.
    var list = mutableListOf<DepartmentChildren>()
    // Created on first access, which is the observe call in onCreate.
    private val targetManagerViewModel: TargetManagerViewModel by lazy {
        ViewModelProvider(this).get(TargetManagerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_target_manager_progress)

        targetManagerViewModel.departmentChildrenList.observe(this, Observer {
            val data = it.data
            // A null or empty result leaves the departments already loaded in place.
            if(!data.isNullOrEmpty()){
                list.clear()
                list.addAll(data)
            }
        })
        targetManagerViewModel.getAllDepartmentInfo()

        button.setOnClickListener {
            show()
        }

    }

    private fun show(){
        // A new popup is built on each press from the current contents of list.
        var mDepartmentTreePopupView = DepartmentTreePopupView(this, list)

        // Anchored at linearTab and shifted up by 10, the popup lets touches pass through to the
        // views behind it. A touch outside does not close it, and it is destroyed when dismissed.
        XPopup.Builder(this)
            .atView(linearTab)
            .offsetY(-10)
            .isClickThrough(true)
            .dismissOnTouchOutside(false)
            .isDestroyOnDismiss(true)
            .asCustom(mDepartmentTreePopupView)
            .show()
    }
    
}
