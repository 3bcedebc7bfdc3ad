/*
 * Sets up a RecyclerView in one call: each helper builds a layout manager of a set kind and
 * orientation, then installs it and the given adapter on the view. The four grid and staggered
 * helpers return their manager so callers can tune it further. The vertical grid and vertical list
 * apply resolveConflicts only when asked, the horizontal grid always does, and the horizontal list
 * and staggered helpers never do.
 */
package com.ixbebex.crm

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

object RecycleViewManager{

    /**
     * gridLoad is the span count, which is the number of columns in a vertical grid, so 3 gives
     * three items per row; GridLayoutManager throws IllegalArgumentException for a span count
     * below 1.
     */
    val recycleGridLayout = {recycleView:RecyclerView,mAdapter: RecyclerView.Adapter<*>?,gridLoad:Int,isScrollConflict:Boolean ->
        val gridLayoutManager: GridLayoutManager = GridLayoutManager(recycleView.context, gridLoad) //设置方向
        gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
        //设置RecyclerView GridLayoutManager 布局
        recycleView.layoutManager = gridLayoutManager
        //设置RecyclerView adapter
        recycleView.adapter = mAdapter
        if (isScrollConflict){
            resolveConflicts(recycleView)
        }
        gridLayoutManager
    }

    /**
     * In a horizontal grid gridLoad counts rows instead, so 2 gives two rows that scroll sideways.
     */
    val recycleGridHorizontalLayout = {recycleView:RecyclerView,mAdapter: RecyclerView.Adapter<*>?,gridLoad:Int ->
        val gridLayoutManager: GridLayoutManager = GridLayoutManager(recycleView.context, gridLoad) //设置方向
        gridLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        //设置RecyclerView GridLayoutManager 布局
        recycleView.layoutManager = gridLayoutManager
        //设置RecyclerView adapter
        recycleView.adapter = mAdapter
        resolveConflicts(recycleView)
        gridLayoutManager
    }

    /**
     * As a function rather than a lambda, it can give isScrollConflict a default of false; it
     * returns no manager.
     */
    fun recycleVerticalLayout(recycleView:RecyclerView,mAdapter: RecyclerView.Adapter<*>?,isScrollConflict:Boolean = false){
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(recycleView.context)
        //设置方向
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        //设置RecyclerView LinearLayoutManager 布局
        recycleView.layoutManager = linearLayoutManager
        //设置RecyclerView adapter
        recycleView.adapter = mAdapter
        if (isScrollConflict){
            resolveConflicts(recycleView)
        }
    }

    /**
     * This returns nothing either, so a caller who needs the manager has to read
     * recycleView.layoutManager.
     */
    val recycleLevelLayout = { recycleView:RecyclerView,mAdapter: RecyclerView.Adapter<*>? ->
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(recycleView.context)
        //设置方向
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        //设置RecyclerView LinearLayoutManager 布局
        recycleView.layoutManager = linearLayoutManager
        //设置RecyclerView adapter
        recycleView.adapter = mAdapter
    }

    /**
     * setHasFixedSize(true) lets adapter changes skip re-measuring the view, and turning off
     * nested scrolling leaves scroll handling to an enclosing scroll container. The lambdas above
     * read this only when they run, after the object has initialized, so declaring it below them
     * is fine.
     */
    private val resolveConflicts = {recycleView:RecyclerView ->
        recycleView.setHasFixedSize(true)
        recycleView.isNestedScrollingEnabled = false
    }


    /**
     * gridLoad rows, each item keeping its own width, so columns need not line up.
     */
    val recycleStaggeredGridLevelLayout = {recycleView:RecyclerView,mAdapter: RecyclerView.Adapter<*>?,gridLoad:Int ->
        //设置RecyclerView 错位布局
        val staggeredGridLayoutManager: StaggeredGridLayoutManager = StaggeredGridLayoutManager(
            gridLoad,
            StaggeredGridLayoutManager.HORIZONTAL
        )
        recycleView!!.layoutManager = staggeredGridLayoutManager
        //设置RecyclerView adapter
        recycleView.adapter = mAdapter
        staggeredGridLayoutManager
    }

    /**
     * gridLoad columns of items with their own heights.
     */
    val recycleStaggeredGridVerticalLayout = {recycleView:RecyclerView,mAdapter: RecyclerView.Adapter<*>?,gridLoad:Int ->
        //设置RecyclerView 错位布局
        val staggeredGridLayoutManager: StaggeredGridLayoutManager = StaggeredGridLayoutManager(
            gridLoad,
            StaggeredGridLayoutManager.VERTICAL
        )
        recycleView!!.layoutManager = staggeredGridLayoutManager
        //设置RecyclerView adapter
        recycleView.adapter = mAdapter
        staggeredGridLayoutManager
    }
}
