/*
 * Shows a titled screen built on the add-customer layout. onCreate only sets the content view,
 * keeps the activity in mContent and sets the title bar text. The remaining fields keep their
 * initial values here.
 */
package com.ixbebex.crm.ui

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.widget.GridView
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.CalendarAdapter

class TestActivity : BaseTitleActivity() {
    private var mContent: Context? = null
    private var param1: String? = null
    private var param2: String? = null
    private var gestureDetector: GestureDetector? = null
    private var calendarAdapter: CalendarAdapter? = null
    private var selectPostion = 0
    private var mMonth = 0
    private var mDay = 0
    private var mYear = 0
    private var gridView: GridView? = null
    private var currentDate = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the add-customer layout instead of a layout of its own.
        setContentView(R.layout.activity_add_customer)
        mContent = this
        getTitleBarTitle().text="测试"
    }
}
