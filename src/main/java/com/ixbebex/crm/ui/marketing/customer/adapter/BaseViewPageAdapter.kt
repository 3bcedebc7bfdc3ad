/*
 * Supplies a fixed list of fragments, and optionally page titles, to a ViewPager. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the fragment of the current page is resumed.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BaseViewPageAdapter : FragmentPagerAdapter {
    private var fm: FragmentManager? = null
    private var fgList: List<Fragment>?
    private var titleList: List<String>? = null

    constructor(fm: FragmentManager, list: List<Fragment>?) : super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        this.fm = fm
        fgList = list
    }

    constructor(fm: FragmentManager, list: List<Fragment>?, titles: List<String>) : this(fm, list) {
        titleList = titles
    }

    override fun getItem(position: Int): Fragment {
        // A null list yields a new empty Fragment, though getCount then reports 0 pages.
        return fgList?.get(position) ?: Fragment()
    }


    override fun getCount(): Int {
        return fgList?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are used only when a non-empty list was given; otherwise the PagerAdapter
        // default, null, is returned.
        return if (!titleList.isNullOrEmpty()){
            titleList?.get(position)
        }else super.getPageTitle(position)

    }

}
