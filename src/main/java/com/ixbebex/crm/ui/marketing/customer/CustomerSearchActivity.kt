/*
 * Searches customers by a keyword and a search type, either customer name or WeChat remark, and
 * shows the matches in a list. A tap on the search button asks AllCustomerViewModel for results.
 * The LiveData observer refills customerInfos, a list the adapter shares, and switches between the
 * list and the no-data view. Tapping a row either opens the customer detail screen or returns the
 * customer to the caller. Binding a WeChat contact through the popup also reruns the current
 * search once the bind succeeds.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.widget.BindWeChatPopupWindow

class CustomerSearchActivity : BaseActivity() {
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }
    /**
     * Starts as "name" and is changed only by SelectTypeDialog to "name" or "wx-remark". Both
     * search calls send it.
     */
    private var searchType = "name"
    /**
     * The adapter holds this same list instance, so it is changed in place and then notified,
     * never replaced.
     */
    private val customerInfos = mutableListOf<CustomerInfo>()
    private var fromSea = false
    private var weChatLayoutVisible = false
    /**
     * Non-null only while the type popup is open. The click handler uses it to keep a second popup
     * from opening.
     */
    private var selectTypeDialog: SelectTypeDialog? = null
    private val mAdapter by lazy { AllCustomerAdapter(this@CustomerSearchActivity, customerInfos) }
    private var bindWeChatPosition = 0
    private var selectUserAvatar = ""
    /**
     * Builds a new popup each time it is called, for the row at the given position. fromSea is
     * read when the popup is built, not when the activity is created.
     */
    private val bindWeChatPopupWindow = { position: Int ->
        BindWeChatPopupWindow(this, fromSea).apply {
            // The popup's selected id becomes externalId and the list row's id becomes customerId.
            // The position and avatar are kept on the activity until the bind result arrives.
            this.onRefreshListData = { selectUserId, listUserId, selectUserAvatar ->
                var params = mapOf<String, String>("customerId" to listUserId, "externalId" to selectUserId)
                this@CustomerSearchActivity.selectUserAvatar = selectUserAvatar
                bindWeChatPosition = position
                if (fromSea) {
                    // Customers from the sea use their own bind request. Both requests report to
                    // bindWeChatCustomerLiveData, which is observed in initModel.
                    allCustomerViewModel.bindWeChatCustomerSea(params)
                } else if (!fromSea) {
                    allCustomerViewModel.bindWeChatCustomer(params)
                }

            }
        }
    }

    /**
     * Intent extra keys that callers use to set up this screen and that the detail screen
     * receives.
     */
    companion object {
        const val FROM_SEA = "FROM_SEA"
        const val WE_CHAT_JURISDICTION = "WE_CHAT_JURISDICTION"
        const val WHERE_FROM = "WHERE_FROM"
        const val SELECT_ID = "SELECT_ID"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because titleBarMarginTop looks up llSearchContainer.
        setContentView(R.layout.activity_customer_search)
        ImmersionBar.with(this).apply {
            transparentBar()
            statusBarColor(R.color.c_FFF)
            statusBarDarkFont(true, 0.2f)
            titleBarMarginTop(findViewById<LinearLayout>(R.id.llSearchContainer))
            fullScreen(false)
            keyboardEnable(true, 20)
            init()
        }
        // Observers are registered before initView adds the search handlers, so every request's
        // result reaches the UI.
        initModel()
        initView()


    }

    private fun initView() {
        // The extras are read here, before any handler can start a search or build the bind popup.
        fromSea = intent.getBooleanExtra(FROM_SEA, false)
        weChatLayoutVisible = intent?.getBooleanExtra(WE_CHAT_JURISDICTION, false) ?: false
        // The list stays hidden until the first successful search that finds results.
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE

        val etInput = findViewById<EditText>(R.id.etInput)
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The clear button is shown only while the input holds text.
            override fun afterTextChanged(p0: Editable?) {
                findViewById<LinearLayout>(R.id.llClearText).visibility =
                    if (p0!!.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        // Clearing does not search again, so the list reappears with the last results still in it.
        findViewById<LinearLayout>(R.id.llClearText).setOnClickListener {
            findViewById<EditText>(R.id.etInput).setText("")
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }


        //查询按钮
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            // Whitespace-only input counts as non-empty and is sent as a search.
            val keyWord = findViewById<EditText>(R.id.etInput).text.toString()
            if (keyWord.isNotEmpty()) {
                allCustomerViewModel.initAllCustomerLiveData(
                    null, keyWord, fromSea = fromSea, searchType = searchType
                )
            } else {
                com.ixbebex.crm.util.showShortCenterToast(
                    this@CustomerSearchActivity,
                    "请输入搜索词"
                )
            }


        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }

        findViewById<EditText>(R.id.etInput).hint = "搜索"
        findViewById<EditText>(R.id.etInput).requestFocus()

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // position indexes customerInfos, which matches the adapter's rows because the two share
        // one list.
        mAdapter.onClick = { position, type ->
            if (intent.getStringExtra(WHERE_FROM) != null) {
                val intent2 = Intent(this@CustomerSearchActivity, CustomerDetailActivity::class.java)
                intent2.putExtra("USER_ID", customerInfos[position].id.toString())
                intent2.putExtra("LEARD_ID", customerInfos[position].leaderId)
                intent2.putExtra(FROM_SEA, fromSea)
                intent2.putExtra("WECHAT_TYPE", type)
                startActivity(intent2)
            } else {

                // Without WHERE_FROM, the screen works as a picker: it returns the chosen
                // CustomerInfo under CUSTOMER_INFO with RESULT_OK and closes.
                val intent = Intent()
                intent.putExtra("CUSTOMER_INFO", customerInfos[position])
                setResult(RESULT_OK, intent)
                finish()
            }

        }
        findViewById<LinearLayout>(R.id.linearSelect).setOnClickListener {
            // The arrow points up while the popup is open, and dismissCallback sets it back.
            if (selectTypeDialog == null) {
                findViewById<ImageView>(R.id.imgRow).setImageResource(R.mipmap.arrow_top_icon)
                val dialog = SelectTypeDialog(this@CustomerSearchActivity)
                // Picking a type only changes searchType and its label. The new type takes effect
                // on the next search tap.
                dialog.onClick = { type ->
                    searchType = type
                    when (type) {
                        "name" -> {
                            findViewById<TextView>(R.id.tvSelectType).text = "客户名"
                        }
                        "wx-remark" -> {
                            findViewById<TextView>(R.id.tvSelectType).text = "备注"
                        }
                    }

                }
                dialog.dismissCallback = {
                    selectTypeDialog = null
                    findViewById<ImageView>(R.id.imgRow).setImageResource(R.mipmap.pull_down_icon)
                }
                selectTypeDialog = dialog
                XPopup.Builder(this@CustomerSearchActivity).atView(it).asCustom(dialog).show()
            }

        }
    }

    private fun initModel() {
        // LOADING shows the loading dialog. Every other status hides it.
        allCustomerViewModel.allCustomerLiveData.observe(this) {
            when (it.status) {
                Status.LOADING -> showLoadingDialog("")
                Status.SUCCESS -> {

                    dismissLoadingDialog()
                    it.data?.let { records ->
                        if (records.records.size == 0) {
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                        } else {
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                            customerInfos.clear()
                            customerInfos.addAll(records.records)
                            mAdapter.notifyDataSetChanged()
                        }

                    }

                }
                else -> {
                    dismissLoadingDialog()
                }
            }

        }
        // After a successful bind, the same keyword and type are searched again to refresh the
        // rows. If the input is empty, nothing is refreshed.
        allCustomerViewModel.bindWeChatCustomerLiveData.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    val keyWord = findViewById<EditText>(R.id.etInput).text.toString()
                    if (keyWord.isNotEmpty()) {
                        allCustomerViewModel.initAllCustomerLiveData(
                            null,
                            keyWord,
                            fromSea = fromSea,
                            searchType = searchType
                        )
                    }
                }
                else -> {}
            }
        }

    }

    /**
     * Both callbacks must be assigned before the popup is shown. Otherwise, a tap or a dismissal
     * would throw UninitializedPropertyAccessException.
     */
    class SelectTypeDialog(context: Context) : PartShadowPopupView(context) {
        lateinit var onClick: (String) -> Unit
        lateinit var dismissCallback: () -> Unit

        override fun onCreate() {
            super.onCreate()
            findViewById<TextView>(R.id.tvCustomerName).setOnClickListener {
                // dismiss runs first, so dismissCallback clears selectTypeDialog before onClick
                // updates the search type.
                dismiss()
                onClick("name")
            }
            findViewById<TextView>(R.id.tvRemark).setOnClickListener {
                dismiss()
                onClick("wx-remark")
            }
        }

        /**
         * Calling dismissCallback here means that a dismissal through this method always resets
         * the arrow icon and the open-popup guard.
         */
        override fun dismiss() {
            super.dismiss()
            dismissCallback()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.customer_select_type_dialog
        }
    }
}
