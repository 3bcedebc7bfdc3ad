/*
 * Lets the user type a keyword, runs an AMap POI search for it, and sends back the latitude,
 * longitude and address of the tapped result through setResult. Clicking tvSearch stores the text
 * in mSearchContent and calls search(). search() builds a PoiSearch and registers this activity as
 * its listener, so the outcome arrives in onPoiSearched. onPoiSearched refills mPOIList, the list
 * handed to the adapter in initAdapter, and switches between the list and the no-data view.
 * Tapping a row ends the activity with RESULT_OK and extras keyed by the companion constants.
 */
package com.ixbebex.crm.location

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.util.hideSoftWindow
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.objectbus.ObjectBus
import com.ixbebex.crm.util.showShortCenterToast
import kotlinx.android.synthetic.main.activity_map_search_poi.*

class MapSearchPOIActivity: BaseActivity(), PoiSearch.OnPoiSearchListener {

    // Last submitted keyword, read by search() when it builds the query, so it has to be set
    // before search() is called.
    private var mSearchContent: String? = null

    private lateinit var mAdapter: MapSearchPOIResultAdapter
    // The same instance is passed to the adapter in initAdapter, and onPoiSearched clears and
    // refills it in place before calling notifyDataSetChanged.
    private var mPOIList: MutableList<PoiItem> = ArrayList()
    private var mCurrentCityCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_search_poi)
        // initView runs before initAdapter, and both use views from the layout that setContentView
        // inflates just above.
        initView()
        initAdapter()
    }

    private fun initView() {
        mCurrentCityCode = intent.getStringExtra("current_city_code")

        ImmersionBar.with(this)
            .transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(llSearchContainer)
            .fullScreen(false)
            .keyboardEnable(true, 20)
            .init()
        imgBack.setOnClickListener {
            finish()
        }
        // Only afterTextChanged does anything: the clear button shows whenever the field holds any
        // text and hides when it is empty.
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                llClearText.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Clearing resets the input and the stored keyword and shows the list again. It does not
        // empty mPOIList, so the previous results stay listed.
        llClearText.setOnClickListener {
            etInput.setText("")
            mSearchContent = ""
            listview.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }
        tvSearch.setOnClickListener {
            val content = etInput.text.toString()
            // An empty field shows a prompt toast instead of starting a search.
            if (content.isNotEmpty()) {
                mSearchContent = content
                search()
            } else {
                showShortCenterToast(this, "请输入搜索词")
            }
        }
        etInput.requestFocus()
    }

    private fun search() {
        // The keyboard is hidden and the loading dialog shown before the query starts;
        // onPoiSearched dismisses the dialog on both of its resultCode branches.
        hideSoftWindow(this, etInput)
        showLoadingDialog("正在搜索……")
        ObjectBus()
            .toIO(Runnable {
                // The query asks for up to 200 items in a single page, the first page (pageNum 0),
                // with cityLimit on; no later page is requested, so matches beyond the first 200
                // are not fetched.
                var query = PoiSearch.Query(mSearchContent, "", "")
                query.pageSize = 200
                query.pageNum = 0
                query.cityLimit = true
                var poiSearch = PoiSearch(this, query)
                // Registering this activity as the listener is what routes the asynchronous result
                // to onPoiSearched.
                poiSearch.setOnPoiSearchListener(this)
                poiSearch.searchPOIAsyn()
            }).start()
    }

    private fun initAdapter() {
        mAdapter = MapSearchPOIResultAdapter(this, mPOIList)
        mAdapter.setShowCheckedImage(false)
        listview.adapter = mAdapter
        listview.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // setSelectedPosition is called before the getSelected getters read the latitude,
                // longitude and address back from the adapter.
                mAdapter.setSelectedPosition(position)
                var latitude = mAdapter.getSelectedLatitude()
                var longitude = mAdapter.getSelectedLongitude()
                var address = mAdapter.getSelectedAddress()
                var intent = Intent()
                intent.putExtra(SEARCH_POI_RESULT_LATITUDE, latitude)
                intent.putExtra(SEARCH_POI_RESULT_LONGITUDE, longitude)
                intent.putExtra(SEARCH_POI_RESULT_ADDRESS, address)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
        // Only resultCode 1000 touches the list; any other code just dismisses the dialog and
        // leaves the earlier list and views as they were. A null poiResult also leaves them
        // unchanged.
        if (resultCode == 1000) {
            dismissLoadingDialog()
            if (poiResult != null) {
                var poiItemList = poiResult.pois
                // An empty result clears the previous list and shows the no-data view.
                mPOIList.clear()
                // For example, 5 items make the list visible and hide tvNoData, while 0 items hide
                // the list and show tvNoData.
                if (poiItemList.size > 0) {
                    mPOIList.addAll(poiItemList)
                }
                mAdapter.notifyDataSetChanged()
                listview.visibility = if (mPOIList.isEmpty()) View.GONE else View.VISIBLE
                tvNoData.visibility = if (mPOIList.isEmpty()) View.VISIBLE else View.GONE
            }
        } else {
            dismissLoadingDialog()
        }
    }

    // search() only calls searchPOIAsyn, so this single-item callback has no work and stays empty.
    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {

    }

    // Keys for the result Intent extras; the caller has to read latitude, longitude and address
    // under these same names.
    companion object {
        const val SEARCH_POI_RESULT_LATITUDE = "search_poi_result_latitude"
        const val SEARCH_POI_RESULT_LONGITUDE = "search_poi_result_longitude"
        const val SEARCH_POI_RESULT_ADDRESS = "search_poi_result_address"
    }
}
