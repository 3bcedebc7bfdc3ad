/*
 * Hosts two tabbed pages, a schedule page and a briefing page, inside a ViewPager driven by a tab
 * layout, plus an add button that opens the to-do creation screen. onViewCreated calls initView,
 * which fills the tab entities and the page list, sets up the adapter and then links tab and pager
 * both ways so that either one moves the other. styleTitles and showAddImageByPosition run on page
 * changes, enlarging the selected title and showing the add button only on the first page. Status
 * bar styling is applied after the view is built and again on every resume.
 */
package com.ixbebex.crm.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TabEntity
import com.ixbebex.crm.ui.work.CreateToDoListActivity
import com.ixbebex.crm.widget.MorePopWindow

import kotlinx.android.synthetic.main.fragment_home.*

import java.util.ArrayList

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * Implements the pop-window listener, and both of its create callbacks below open the same to-do
 * creation screen.
 */
class HomeFragment : Fragment(), MorePopWindow.OnPopWindowItemClickListener {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * The number of titles drives the tab entities, the offscreen limit and the styling loop, so
     * mIconSelectIds must have at least as many entries.
     */
    private val mTitles = arrayOf("日历", "简报")
    private val mTabEntities = ArrayList<CustomTabEntity>()
    private val mIconSelectIds = intArrayOf(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
    /**
     * Pages in tab order; the adapter reads this list directly, so page i here must match title i.
     */
    private var mFragments: MutableList<Fragment> = mutableListOf<Fragment>()
    private lateinit var mViewPagerAdapter: ViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    private fun initView() {

        // Clearing first keeps entries from doubling when the view is created again for the same
        // fragment instance, since initView runs on every onViewCreated.
        mTabEntities.clear()
        mFragments.clear()
        for (i in mTitles.indices) {
            // The same icon id is used for both the selected and the unselected state.
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconSelectIds[i]))
        }

        mFragments.add(ScheduleFragmentNew.newInstance("", ""))
        mFragments.add(BriefingFragment.newInstance("", ""))

        cTabLayout.setTabData(mTabEntities)
        // Gives the first title the selected size and bottom gravity up front, because no
        // selection callback runs for the initial tab.
        cTabLayout.getTitleView(0).textSize = 24f
        cTabLayout.getTitleView(0).gravity = Gravity.BOTTOM

        // childFragmentManager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        mViewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        xViewPager.adapter = mViewPagerAdapter
        // With two titles this is 1, so the page that is not showing stays created while
        // switching.
        xViewPager.offscreenPageLimit = mTitles.size - 1
        // A page swipe selects the matching tab, restyles the titles and toggles the add button.
        xViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Also reached after a tab tap, since setting currentItem to a different page fires
            // this callback; that is how the add button follows tab taps.
            override fun onPageSelected(position: Int) {
                cTabLayout.currentTab = position
                styleTitles(position)
                showAddImageByPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        cTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                xViewPager.currentItem = position
                //设置标题的选中样式
                styleTitles(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })

        //设置默认选中
        val titleView = cTabLayout.getTitleView(0)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        aImgMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, CreateToDoListActivity::class.java))
            }

        })

    }

    /**
     * Resets every title's layout params to wrap width, full height and bottom gravity, then gives
     * the selected one 24sp bold and the rest 16sp normal; for position 1, title 0 drops to 16sp
     * and title 1 grows to 24sp.
     */
    private fun styleTitles(position: Int) {
        for (i in mTitles.indices) {
            val tvTitle: TextView =
                cTabLayout.getTitleView(i)
            tvTitle.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.BOTTOM
                }
            if (i == position) {
                tvTitle.textSize = 24f
                tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                tvTitle.textSize = 16f
                tvTitle.top = 50
                tvTitle.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    /**
     * The add button shows only on page 0; any other index hides it with GONE so it takes no
     * space.
     */
    private fun showAddImageByPosition(position: Int) {
        if (position == 0){
            aImgMore.visibility = View.VISIBLE
        } else {
            aImgMore.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        // titleBarMarginTop pushes llTabBar below the status bar so the tabs are not drawn under
        // it.
        view.let {
            ImmersionBar.with(this)
                .statusBarColor(R.color.c_FFF)
                .statusBarDarkFont(true, 0.2f)
                .titleBarMarginTop(llTabBar)
                .navigationBarColor(R.color.c_FFF)
                .init()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the bar setup each time the fragment resumes, here with dark navigation icons
        // instead of a navigation bar color.
        ImmersionBar.with(this)
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(llTabBar)
            .navigationBarDarkIcon(true)
            .init()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }

    }

    override fun onCreateScheduleClick() {
        startActivity(Intent(activity, CreateToDoListActivity::class.java))
    }

    override fun onCreateTaskClick() {
        startActivity(Intent(activity, CreateToDoListActivity::class.java))
    }

    /**
     * Inner so it can read the outer mFragments; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
     * the displayed page reaches the resumed state.
     */
    inner class ViewPagerAdapter(private val fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }
}
