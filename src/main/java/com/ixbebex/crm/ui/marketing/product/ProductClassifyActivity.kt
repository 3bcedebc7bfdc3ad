/*
 * Lets the user pick one product category from a tree, and returns the chosen `ProductClassify` to
 * the caller as the activity result. The user can browse the tree level by level, with a
 * horizontal breadcrumb row above a list of the current level, or search by keyword into a
 * separate list. Two fields carry the selection across all three lists: `sortId` (which starts
 * from the intent) and `selectedProductClassify`. The selection listeners and the recursive
 * `checkProductSort` keep them in step with each node's `selected` flag. `onCreate` must wire the
 * adapters before the tree observer can fire, because that observer notifies
 * `productClassifyAdapter`.
 */
package com.ixbebex.crm.ui.marketing.product

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.entity.ProductClassify
import com.ixbebex.crm.ui.marketing.product.adapter.ProductClassifyAdapter
import com.ixbebex.crm.ui.marketing.product.adapter.ProductClassifyTitleAdapter
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.activity_product_classify.*

class ProductClassifyActivity : BaseTitleActivity() {
    private lateinit var productClassifyTitleAdapter: ProductClassifyTitleAdapter
    private lateinit var productClassifyAdapter: ProductClassifyAdapter
    // The node handed back on confirm; null while nothing is chosen.
    private var selectedProductClassify: ProductClassify? = null
    // Id of the chosen category, with an empty string meaning none. Matching nodes by this id is
    // how the selection survives moving between levels and search results.
    private var sortId: String = ""

    // Lazy, over `searchList`. Its selection listener mirrors the browse list's listener, then
    // redraws the search list itself.
    private val productSearchAdapter: ProductClassifyAdapter by lazy {
        ProductClassifyAdapter(this, R.layout.layout_item_product_classify, searchList).also {
            it.onSelectedListener = { position, info ->
                if (info.selected) {
                    selectedProductClassify = info
                    sortId = info.id
                    tvSelectClassify.text = info.name
                    tvConfirm.setTextColor(ContextCompat.getColor(this@ProductClassifyActivity, R.color.c_5969FF))
                    tvSelectClassify.setTextColor(ContextCompat.getColor(this@ProductClassifyActivity, R.color.c_5969FF))
                    tvConfirm.isEnabled = true
                } else {
                    selectedProductClassify = null
                    tvSelectClassify.text = ""
                    tvConfirm.setTextColor(Color.parseColor("#ffcdd2ff"))
                    tvSelectClassify.setTextColor(Color.parseColor("#ffc5c5c5"))
                    tvSelectClassify.text = "请选择"
                    tvConfirm.isEnabled = false
                    sortId = ""
                }
                it.notifyDataSetChanged()
            }
        }
    }

    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }

    // Breadcrumb entries. The index of each entry is expected to equal the tree level of the node
    // stored there, and the breadcrumb click handler relies on this. The first entry is never
    // removed, because trimming stops above the clicked position.
    private val productClassifyTitleList: MutableList<ProductClassify> =
        mutableListOf(ProductClassify("0", "全部分类", "", 0, null))

    // Backing list of `productClassifyAdapter`, holding the level on screen. It is cleared and
    // refilled in place, so every change needs a notify afterwards.
    private val productClassifyList: MutableList<ProductClassify> = mutableListOf()

    // Top-level nodes of the full tree, appended from each successful load.
    private val allProductClassifyList: MutableList<ProductClassify> = mutableListOf()

    private val searchList by lazy { mutableListOf<ProductClassify>() }

    // Shows the name in the selection bar with the accent colour and enables confirm. It is called
    // only when a match is found with `isFirst` set.
    private fun sortSelectUI(sortName: String?) {
        tvSelectClassify.text = sortName
        tvConfirm.setTextColor(ContextCompat.getColor(this@ProductClassifyActivity, R.color.c_5969FF))
        tvSelectClassify.setTextColor(ContextCompat.getColor(this@ProductClassifyActivity, R.color.c_5969FF))
        tvConfirm.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_classify)
        initView()
        initAdapter()
        // Must follow `initAdapter`: a delivered value reaches `productClassifyAdapter`, which is
        // `lateinit`.
        initViewModel()
    }


    // On success, the loaded roots go into both the full tree and the visible list. The whole tree
    // is then walked with `isFirst` true, so a category preselected through the intent is flagged
    // and shown at any depth. Error only hides the loading dialog.
    private fun initViewModel() {
        productViewModel.productClassifyData.observe(this, Observer {
            Log.i("Activity", Gson().toJson(it))
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if(it.data != null) {
                    allProductClassifyList.addAll(it.data!!)
                    productClassifyList.addAll(allProductClassifyList)
                    productClassifyAdapter.notifyDataSetChanged()
                }
                // Runs even when the data is null, and then walks the unchanged visible list.
                checkProductSort(productClassifyList,true)
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()

            }
        })
        // Requested after observing, so the response is not missed.
        productViewModel.getProductClassifyData_2()
    }


    private fun initAdapter() {
        productClassifyTitleAdapter = ProductClassifyTitleAdapter(this, R.layout.department_view_holder, productClassifyTitleList)
        navigationRecyclerView.layoutManager = LinearLayoutManager(this).apply {
            this.orientation = LinearLayoutManager.HORIZONTAL
        }
        navigationRecyclerView.adapter = productClassifyTitleAdapter
        // Jumping back to a breadcrumb entry rebuilds the content list from
        // `allProductClassifyList` rather than from a cached level.
        productClassifyTitleAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                productClassifyList.clear()
                if (position == 0) {
                    productClassifyList.addAll(allProductClassifyList)
                } else {
                    // Looks for the breadcrumb node at up to three depths. For example, if
                    // position is 2, a root at level 1 is skipped into, a child at level 2 with
                    // the matching id contributes its children, and a third-level node only needs
                    // a matching id.
                    for (classify in allProductClassifyList) {
                        if(classify.level == position){
                            if(classify.id == productClassifyTitleList[position].id){
                                classify.children?.let {
                                    productClassifyList.addAll(it)
                                }
                            }
                            // A node already at the clicked level cannot have descendants at that
                            // level, so its children are not searched.
                            continue
                        }
                        // Nodes above the clicked level are searched through their children; a
                        // null children list is treated as empty.
                        for(classify2 in classify.children.orEmpty()){
                            if(classify2.level == position){
                                if(classify2.id == productClassifyTitleList[position].id){
                                    classify2.children?.let {
                                        productClassifyList.addAll(it)
                                    }
                                }
                                continue
                            }
                            for(classify3 in classify2.children.orEmpty()){
                                if(classify3.id == productClassifyTitleList[position].id){
                                    classify3.children?.let {
                                        productClassifyList.addAll(it)
                                    }
                                }
                            }
                        }
                    }
                }
                //选中处理
                productClassifyList.forEach {
                    // Reapplies the flags so the current choice stays highlighted on the new
                    // level.
                    it.selected = (it.id == sortId)
                }

                // Drops everything after the clicked entry, walking downwards so indices stay
                // valid. For example, with size 4 and position 1, indices 3 and 2 are removed.
                for(i in productClassifyTitleList.size-1 downTo position + 1){
                    productClassifyTitleList.removeAt(i)
                }
                productClassifyTitleAdapter.notifyDataSetChanged()
                productClassifyAdapter.notifyDataSetChanged()
            }
        })

        productClassifyAdapter = ProductClassifyAdapter(this, R.layout.layout_item_product_classify, productClassifyList)
        contentRecyclerView.layoutManager = LinearLayoutManager(this)
        contentRecyclerView.adapter = productClassifyAdapter
        // Selecting stores the node and id and enables confirm. Deselecting clears them and
        // restores the placeholder with fixed colours.
        productClassifyAdapter.onSelectedListener = { _, info ->
            if (info.selected) {
                selectedProductClassify = info
                tvSelectClassify.text = selectedProductClassify!!.name
                tvConfirm.setTextColor(ContextCompat.getColor(this@ProductClassifyActivity, R.color.c_5969FF))
                tvSelectClassify.setTextColor(ContextCompat.getColor(this@ProductClassifyActivity, R.color.c_5969FF))
                tvConfirm.isEnabled = true
                sortId = info.id

            } else {
                selectedProductClassify = null
                tvSelectClassify.text = ""
                tvConfirm.setTextColor(Color.parseColor("#ffcdd2ff"))
                tvSelectClassify.setTextColor(Color.parseColor("#ffc5c5c5"))
                tvSelectClassify.text = "请选择"
                tvConfirm.isEnabled = false
                sortId = ""
            }
        }
        // Drills into a node by pushing it onto the breadcrumb and showing its children. A node
        // whose children are null leaves an empty list.
        productClassifyAdapter.clickItemListener = { _, classify ->
            productClassifyTitleList.add(classify)
            productClassifyTitleAdapter.notifyDataSetChanged()
            productClassifyList.clear()
            classify.children?.let {
                productClassifyList.addAll(it)
            }
            //选中产品
            if (selectedProductClassify != null) {
                // Flags are refreshed only while something is selected. Otherwise the children
                // keep whatever flags they had.
                productClassifyList.forEach {
                    it.selected = (it.id == sortId)
                }
            }
            productClassifyAdapter.notifyDataSetChanged()
        }
        RecycleViewManager.recycleVerticalLayout(rc_search, productSearchAdapter)
        // Returns the node under `PRODUCT_CLASSIFY` with `RESULT_OK`. With no selection the tap
        // does nothing.
        tvConfirm.setOnClickListener {
            if (selectedProductClassify != null) {
                val intent = Intent()
                intent.putExtra("PRODUCT_CLASSIFY", selectedProductClassify!!)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // Emptying the box re-syncs the flags on the current level without touching the selection
        // bar, and switches back to the browse views.
        etInput.addTextChangedListenerEx {
            if (it.isNullOrEmpty()) {
                checkProductSort(productClassifyList)
                searchUiVisible()
            }
        }
        // Old results are cleared before the request, and new ones arrive through the observer set
        // up in `initView`. Returning false leaves the action unconsumed.
        etInput.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    searchList.clear()
                    productSearchAdapter.notifyDataSetChanged()
                    searchList(etInput.text.toString())
                }
            }
            false
        }
    }

    private fun searchList(key: String) {
        productViewModel.searchGoodsCategory(key)
    }

    private fun initView() {
        titleBarTitle.text = "选择产品分类"
        // A missing extra becomes the empty string, meaning no preselection.
        sortId = intent?.getStringExtra("sortId") ?: ""
        // Search results are appended, flagged against `sortId` with the bar updated, and then the
        // search list replaces the browse views.
        productViewModel.searchGoodsCategory.observe(this, {
            if (it.status == Status.SUCCESS) {
                it.data?.let { it1 -> searchList.addAll(it1) }
                checkProductSort(searchList, true)
                searchUiVisible(false)
                productSearchAdapter.notifyDataSetChanged()
            }
        })
    }

    // True shows the browse views and hides the search list. False does the reverse.
    private fun searchUiVisible(isVisible: Boolean = true) {
        view_1.visibility = if (isVisible) View.VISIBLE else View.GONE
        navigationRecyclerView.visibility = if (isVisible) View.VISIBLE else View.GONE
        contentRecyclerView.visibility = if (isVisible) View.VISIBLE else View.GONE
        rc_search.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    //选中判断（递归）
    private fun checkProductSort(productList: List<ProductClassify>, isFirst: Boolean = false) {
        for (productClassify in productList) {
            if(sortId == productClassify.id){
                productClassify.selected = true
                selectedProductClassify = productClassify
                if (isFirst) {
                    sortSelectUI(productClassify.name)
                }
            } else {
                productClassify.selected = false
            }
            if (productClassify.children.isNullOrEmpty()) {
                continue
            }
            // isFirst is passed down through every level, so a match at any depth also updates
            // the selection bar.
            checkProductSortChild(productClassify.children!!,isFirst)
        }
        productClassifyAdapter.notifyDataSetChanged()
        productSearchAdapter.notifyDataSetChanged()
    }

    //递归查找子productList
    private fun checkProductSortChild(productList: List<ProductClassify>, isFirst: Boolean = false) {
        for (productClassify in productList) {
            if(sortId == productClassify.id){
                productClassify.selected = true
                selectedProductClassify = productClassify
                if (isFirst) {
                    sortSelectUI(productClassify.name)
                }
            } else {
                productClassify.selected = false
            }

            if (productClassify.children.isNullOrEmpty()) {
                continue
            }
            checkProductSortChild(productClassify.children!!, isFirst)
        }
    }
}
