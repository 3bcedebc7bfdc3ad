/*
 * Supplies fragments and optional page titles to a FragmentPagerAdapter from lists the caller
 * passes in. The page count follows the fragment list. Titles come from the title list, or from
 * the superclass when that list is null or empty.
 */
package com.evvalio.ylj.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class XViewPageAdapter :FragmentPagerAdapter{
    private var context: Context? = null
    private var titleList: List<String>? = null
    private var fgList: List<Fragment>? = null
    private var fm: FragmentManager? = null

    constructor(fm:FragmentManager,fg: List<Fragment>?) : super(fm) {
        this.fm = fm
        this.fgList = fg
    }

    constructor(mContext:Context?,fm:FragmentManager, fg: List<Fragment>?,tl:List<String>) : this(fm,fg) {
        titleList = tl
        context = mContext
    }

    override fun getCount(): Int {
        return fgList?.size ?:0
    }

    override fun getItem(position: Int): Fragment {
        // A null fragment list yields a new empty Fragment. A position outside a non-null list
        // throws.
        return fgList?.get(position)?:Fragment()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (titleList.isNullOrEmpty()){
            return super.getPageTitle(position)
        }else{
            // Expects at least as many titles as pages, or this index throws.
            return titleList!![position]
        }
    }

}
