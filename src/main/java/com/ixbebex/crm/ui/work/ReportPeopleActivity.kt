/*
 * Shows the people passed in the SELECTED_USER_LIST intent extra as a three-column grid, titled by
 * the PAGE_TYPE extra. Tapping a person opens PersonalInformationActivity with that person's user
 * id. When the list extra is absent, no adapter is created and the grid stays empty.
 */
package com.ixbebex.crm.ui.work

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.entity.ReportUser
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.ui.work.adapter.ReportPeopleListAdapter
import com.ixbebex.crm.util.MyItemDecoration

class ReportPeopleActivity : BaseTitleActivity() {
  private var userList: ArrayList<ReportUser>? = null
  private lateinit var reportPeopleListAdapter: ReportPeopleListAdapter
  private var pageType = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_report_people)

    // getStringExtra returns null when the extra is missing, and toString on that null gives the
    // text "null", which falls through to the last title.
    pageType = intent.getStringExtra("PAGE_TYPE").toString()
    userList = intent.getParcelableArrayListExtra("SELECTED_USER_LIST")
    // Only "PRINCIPAL", "CC" and "Taster" have their own titles; any other value gets the final
    // default title.
    if (pageType == "PRINCIPAL") {
      titleBarTitle.text = "负责人"
    } else if (pageType == "CC") {
      titleBarTitle.text = "抄送人"
    } else if (pageType == "Taster") {
      titleBarTitle.text = "审阅人"
    } else {
      titleBarTitle.text = "参与人"
    }

    initAdapter()
  }

  private fun initAdapter() {
    if (userList != null) {
      // The adapter gets a copy of the list, while the click handler below still indexes userList
      // by position.
      reportPeopleListAdapter = ReportPeopleListAdapter(this, R.layout.layout_item_task_people_list, userList!!.toMutableList(), pageType)
      findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
      findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(MyItemDecoration(20, R.color.c_f4f4f4));
      findViewById<RecyclerView>(R.id.recyclerView).adapter = reportPeopleListAdapter
      reportPeopleListAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
        override fun onItemClick(position: Int) {
          startActivity(Intent(this@ReportPeopleActivity, PersonalInformationActivity::class.java).apply {
            putExtra("USER_ID", userList!![position].userId)
          })
        }
      })
    }
  }


}
