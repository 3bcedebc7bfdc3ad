/*
 * Lets the user change which tags a customer has. The customer arrives as a parcel in the intent,
 * and its tag ids seed two id lists. The view model then loads tag groups into the adapter.
 * Adapter selections and the cancel-all action keep both id lists in step, and updateUI redraws
 * the count after each change. Confirm joins the selected ids and sends them with the customer id.
 * On success, two refresh events are posted before the screen closes.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerDetail
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshCustomerList
import com.ixbebex.crm.entity.TagGroupInfo
import com.ixbebex.crm.ui.marketing.customer.adapter.TagEditAdapter
import kotlinx.android.synthetic.main.activity_tag_edit.*
import org.greenrobot.eventbus.EventBus

class TagEditActivity:BaseTitleActivity(){

    /**
     * Resolves to false when the intent or the extra is absent; it is only forwarded to editTag.
     */
    private val fromSea by lazy { intent?.getBooleanExtra("FROM_SEA",false) ?: false }

    private lateinit var mCustomerDetail: CustomerDetail

    private val allCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    private var mTagList = mutableListOf<TagGroupInfo>()

    /**
     * 该DetailCustomer的标签list
     */
    private var mTagIdList = mutableListOf<Int>()
    /**
     * 选择的标签list
     */
    private var mSelectedTagIdList = mutableListOf<Int>()

    private val mAdapter by lazy {
        // Being lazy, this is first built at the rvSelectTag.adapter assignment, after mTagIdList
        // has already been seeded from the customer.
        TagEditAdapter(this,mTagList,mTagIdList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_edit)
        initView()
        initModel()
    }


    private fun initView(){


        titleBar.titleBarTitle.text = "编辑标签"

        titleBar.findViewById<AppCompatTextView>(R.id.titleBarRightTxt).text = "取消全部"
        titleBar.findViewById<AppCompatTextView>(R.id.titleBarRightTxt).setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)

        titleBar.findViewById<AppCompatTextView>(R.id.titleBarRightTxt).setOnClickListener { cancelAll() }
        //拿到客户详情
        mCustomerDetail = intent.getParcelableExtra<CustomerDetail>("CUSTOMER_DETAIL")!!

        // Copies each existing tag id into both lists so they start identical. A null or empty
        // tagList leaves both empty, and updateUI then shows the hint.
        mTagIdList.clear()
        mCustomerDetail.tagList?.run {
            if (isNotEmpty()){
                forEach {
                    mTagIdList.add(it.id)
                    mSelectedTagIdList.add(it.id)
                }
            }
        }

        rvSelectTag.layoutManager = LinearLayoutManager(this)
        rvSelectTag.adapter = mAdapter
        updateUI()

        // Both lists are cleared and refilled, not reassigned, so the list object given to the
        // adapter stays the same instance.
        mAdapter.onClick = {listIds ->
            mSelectedTagIdList.clear()
            mTagIdList.clear()
            mSelectedTagIdList.addAll(listIds)
            mTagIdList.addAll(listIds)
            updateUI()
        }

        btnConfirm.setOnClickListener{


            val b = StringBuilder()


            // This guard avoids calling deleteCharAt on an empty builder. For example, ids [3, 7]
            // give "3,7," and then "3,7", while no selection sends "".
            if (mSelectedTagIdList.size > 0){
                for (i in mSelectedTagIdList) {
                    b.append(i.toString()).append(",")//每个标签id后面 + ‘,’ 号
                }
                //移除多余的 ‘,’ 号
                b.deleteCharAt(b.length - 1)
            }

            allCustomerViewModel.editTag(mCustomerDetail.id.toString(),b.toString(),fromSea)


        }

    }

    /**
     * Clears the ids here and the adapter's selection state, then refreshes the counter to zero.
     */
    private fun cancelAll(){
        mSelectedTagIdList.clear()
        mTagIdList.clear()
        mAdapter.cancelSelectAllItem()
        updateUI()
    }

    private fun updateUI(){
        val size = mSelectedTagIdList.size
        // With a size of 3, the hint hides and the button reads "确定(3/12)". The 12 only appears in
        // the text and is not enforced here.
        if (size > 0){
            tvTagHint.visibility = View.GONE
            tvSelectedCount.visibility = View.VISIBLE
        }else{
            tvTagHint.visibility = View.VISIBLE
            tvSelectedCount.visibility = View.GONE
        }
        tvSelectedCount.text = "$size"
        btnConfirm.text = "确定($size/12)"

    }

    private fun initModel(){
        allCustomerViewModel.tagGroupInfoLiveData.observe(this , Observer {
            // Non-empty data replaces the tag list. Empty data shows tvNoTag without hiding the
            // list. Null data, or any status other than SUCCESS or ERROR, changes nothing.
            if (it.status == Status.SUCCESS){
                it.data?.run {
                    if (isNotEmpty()){
                        mTagList.clear()
                        mTagList.addAll(this)
                        mAdapter.notifyDataSetChanged()
                        tvNoTag.visibility = View.GONE
                        rvSelectTag.visibility = View.VISIBLE
                    }else{
                        tvNoTag.visibility = View.VISIBLE
                    }
                }
            }else if (it.status == Status.ERROR){
                tvNoTag.visibility = View.VISIBLE
                rvSelectTag.visibility = View.GONE
            }
        })

        // Only success is handled: it posts the list refresh, then the detail refresh, then
        // finishes. A failure leaves the screen open.
        allCustomerViewModel.editTagLiveData.observe(this,Observer {
            if (it.status == Status.SUCCESS){
                EventBus.getDefault().post(RefreshCustomerList())
                //刷新客户详情
                EventBus.getDefault().post(RefreshCustomerDetail())
                finish()
            }
        })

        //查询标签
        allCustomerViewModel.getTagGroupInfoLiveData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the adapter after the activity is torn down.
        mAdapter.reset()
    }
}
