package com.ixbebex.crm.ui.work

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.evvalio.ylj.adapter.XViewPageAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R

/**
 * @Description 待办事项列表
 */
class ToDoListActivity : BaseTitleActivity() {

    /**
     * A missing extra or null intent yields "".
     */
    private val businessId: String by lazy { intent?.getStringExtra("businessId") ?: "" }
    private val businessType: String by lazy { intent?.getStringExtra("businessType") ?: "" }

    private val fragments = mutableListOf<Fragment>()
    /**
     * Lazy, so the adapter is first built when the pager needs it, after initView fills fragments.
     * Titles pair with fragments by index.
     */
    private val mAdapter by lazy {
        XViewPageAdapter(this, supportFragmentManager, fragments,
                arrayListOf("待处理", "历史事项"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.to_do_list_activity)
        initView()
    }

    private fun initView() {
        titleBarTitle.text = "待办事项"

        val toDoListProcessingFragment = ToDoListFragment.getInstance("WAIT", businessId, businessType)
        val toDoListHistoryFragment = ToDoListFragment.getInstance("HISTORY", businessId, businessType)
        // Order matters: index 0 pairs with "待处理" and index 1 with "历史事项".
        fragments.add(toDoListProcessingFragment)
        fragments.add(toDoListHistoryFragment)

        findViewById<ViewPager>(R.id.viewPage).adapter = mAdapter
        // Must come after the adapter is set, because the tab layout builds its tabs from the
        // pager's adapter.
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.viewPage))
    }
}
