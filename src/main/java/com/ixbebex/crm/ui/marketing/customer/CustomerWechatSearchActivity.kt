/*
 * Search screen for WeChat customers, made of a text field, a RecyclerView drawn by
 * CWeChatSearchAdapter over searchDataList, and a no-data message. Typing non-empty text empties
 * the list and resets the selection count. Clearing the text hides the clear button, the list and
 * the message. Tapping a row toggles its check flag, adjusts addPeopleNumber by one and redraws.
 * changeTextStatus chooses between the list and the no-data message from the adapter's data size.
 * Both the cancel and the add-user buttons finish the activity.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.entity.WeChatCustomer
import com.ixbebex.crm.ui.marketing.customer.adapter.CWeChatSearchAdapter

class CustomerWechatSearchActivity : BaseActivity() {

    private lateinit var adapter:CWeChatSearchAdapter
    private var searchDataList: MutableList<WeChatCustomer> = mutableListOf()
    /**
     * Number of rows whose check flag is true; for example, checking rows 0 and 2 gives 2, and
     * then unchecking row 0 gives 1.
     */
    private var addPeopleNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_wechat_search)
        // Makes the status bar transparent with dark icons, pushes the search container below it
        // with a top margin, and lets the layout adjust when the keyboard opens.
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarColor(R.color.c_FFF)
                .statusBarDarkFont(true, 0.2f)
                .titleBarMarginTop(this.findViewById<LinearLayout>(R.id.llSearchContainer))
                .fullScreen(false)
                .keyboardEnable(true, 20)
                .init()

        findViewById<TextView>(R.id.tvCancel).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })

        findViewById<EditText>(R.id.etInput).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.llClearText).visibility = View.VISIBLE
                    // Each new non-empty text starts from an empty list and a zero count, so
                    // checks from an earlier query are dropped.
                    addPeopleNumber=0
                    searchDataList.clear()

                } else {
                    // With empty input neither results nor the no-data message show, only the bare
                    // search field.
                    findViewById<LinearLayout>(R.id.llClearText).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                    findViewById<TextView>(R.id.tvNoData).visibility=View.GONE
                }
            }

        })

        // adapter is lateinit, so this must run before any row click or changeTextStatus reads it;
        // an earlier read throws UninitializedPropertyAccessException.
        initAdapter()

        findViewById<TextView>(R.id.tvAddWeChatUser).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }

    private fun initAdapter() {
        adapter=CWeChatSearchAdapter(this,R.layout.layout__item_content_user,searchDataList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        adapter.setOnItemClickListener(object:BaseAdapter.OnItemClickListener{
            override fun onItemClick(position: Int) {
                // position indexes searchDataList directly, so the list must stay in the adapter's
                // row order.
                if(searchDataList.size>0){
                    if(searchDataList[position].check){
                        --addPeopleNumber
                        searchDataList[position].check=false
                    }else{
                        ++addPeopleNumber
                        searchDataList[position].check=true
                    }
                    // Redraws every row so the toggled check mark appears.
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Public, so it can be called once results are in: with one or more items in adapter.mData the
     * list shows; with zero the no-data message shows instead.
     */
    fun changeTextStatus(){
        if(adapter.mData.size>0){
            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tvNoData).visibility=View.GONE
        }else{
            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
            findViewById<TextView>(R.id.tvNoData).visibility=View.VISIBLE
        }
    }


}
