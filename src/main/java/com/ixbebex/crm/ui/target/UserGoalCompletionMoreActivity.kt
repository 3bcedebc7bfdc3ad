/*
 * Shows a goal-completion ranking for employees, departments or customers, with product variants
 * of the first two. onCreate reads the ranking kind, titles and product flag from the launching
 * intent, then sets up the header columns and the list. getData picks one TargetManagerViewModel
 * request by type and isProduct and passes it filter values taken from the intent. Three observers
 * each clear the shared adapter, add any successful rows, toggle the empty-state text and close
 * the loading dialog. The flags must be set before initView first touches the lazy adapter,
 * because the adapter copies them only once.
 */
package com.ixbebex.crm.ui.target

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.UserGoalCompletionMoreAdapter
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.viewmodel.TargetManagerViewModel

class UserGoalCompletionMoreActivity : BaseTitleActivity() {


    /**
     * These values are compared with the "type" extra; any other string is handled like CUSTOMER,
     * both in the title and in the request.
     */
    companion object {
        //部门目标完成率排行列的详情
        const val DEPARTMENT = "department";

        //员工目标完成率排行列的详情
        const val USER = "user";

        //客户目标完成率排行列的详情
        const val CUSTOMER = "customer";
    }

    /**
     * Set in onCreate; it decides whether the code column header is shown and is copied into the
     * adapter.
     */
    internal var isCodeVisible = false;
    internal var isProduct = false;//是否是产品
    //排行列表
    private val mAdapter by lazy {
        // Created on first access, in initView, so it gets the flags that onCreate has already
        // set; later changes to the fields do not reach the adapter.
        UserGoalCompletionMoreAdapter().also {
            it.isCodeVisible = isCodeVisible;
            it.isProduct = isProduct;
            it.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {

                }

                // The string from the row is passed on as the user id for the profile screen; only
                // the employee ranking's rows are users.
                override fun onClick(position: Int, s: String) {
                    // The type is read at click time, so a product ranking or a department or
                    // customer ranking ignores the click.
                    if (type != USER || isProduct) return
                    val intent =
                        Intent(this@UserGoalCompletionMoreActivity, PersonalInformationActivity::class.java)
                    intent.putExtra("USER_ID", s)
                    startActivity(intent)
                }
            })
        }
    }
    private var pageNo = 1//第几页
    private var type = USER;
    private var title = "";//详细的标题
    private var sortSecondTitle = ""//分类的标题
    private val targetManagerViewModel by lazy {//目标的ViewMode
        ViewModelProvider(
            this
        ).get(TargetManagerViewModel::class.java)
    }
    /**
     * Wrapped in a lambda so that the intent is read on each call rather than while the activity
     * is being constructed. Missing extras become empty strings, and with no intent the map is
     * empty.
     */
    private val getTargetData: () -> MutableMap<String, String?> = kotlin.run {
        {
            val it=intent
            if(it!=null) {
                mutableMapOf<String, String?>(
                    "targetType" to (it.getStringExtra("targetType") ?: ""),
                    "startTime" to (it.getStringExtra("startTime") ?: ""),
                    "endTime" to (it.getStringExtra("endTime") ?: ""),
                    "ruleId" to (it.getStringExtra("ruleId") ?: ""),
                    "userIds" to (it.getStringExtra("userIds") ?: ""),
                    "departIds" to (it.getStringExtra("departIds") ?: ""),
                )
            }else{
                mutableMapOf<String, String?>()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_goal_completion_more)
        type = intent?.getStringExtra("type") ?: USER;
        title = intent?.getStringExtra("title") ?: "";
        sortSecondTitle = intent?.getStringExtra("sortSecondTitle") ?: ""
        isProduct=intent?.getBooleanExtra("isProduct",false)?:false
        // For example, a customer ranking always shows the code column, a product department
        // ranking with sortSecondTitle "产品分类" hides it, and a non-product employee ranking hides
        // it.
        isCodeVisible = type == CUSTOMER || (isProduct &&sortSecondTitle != "产品分类")
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        targetManagerViewModel.targetCompletionRateRanking//员工目标完成率
            .observe(
                this,
                {
                    // Loading states are skipped so the old rows and the dialog stay until a final
                    // state arrives; a failure clears the list and shows the empty text.
                    if (it.status == Status.LOADING) {
                        return@observe
                    }

                    mAdapter.clear()
                    if (it.status == Status.SUCCESS) {
                        it.data?.let {
                            mAdapter.addAllList(it)
                        }
                    }
                    findViewById<TextView>(R.id.tv_no_data).visibility =
                        if (mAdapter.size() > 0) View.GONE else View.VISIBLE
                    dismissLoadingDialog()
                })
        // All three observers write into the same adapter, so whichever source posts last decides
        // what the list shows.
        targetManagerViewModel.targetDepartmentRanking//部门的目标完成率排行榜
            .observe(
                this,
                {
                    if (it.status == Status.LOADING) {
                        return@observe
                    }

                    mAdapter.clear()
                    if (it.status == Status.SUCCESS) {
                        it.data?.let {
                            mAdapter.addAllList(it)
                        }
                    }
                    findViewById<TextView>(R.id.tv_no_data).visibility =
                        if (mAdapter.size() > 0) View.GONE else View.VISIBLE
                    dismissLoadingDialog()
                })
        targetManagerViewModel.targetCustomerGoals//客户的目标完成情况
            .observe(
                this,
                {
                    if (it.status == Status.LOADING) {
                        return@observe
                    }

                    mAdapter.clear()
                    if (it.status == Status.SUCCESS) {
                        it.data?.let {
                            mAdapter.addAllList(it)
                        }
                    }
                    findViewById<TextView>(R.id.tv_no_data).visibility =
                        if (mAdapter.size() > 0) View.GONE else View.VISIBLE
                    dismissLoadingDialog()
                })
    }

    private fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.rc_list)
        RecycleViewManager.recycleVerticalLayout(recyclerView, mAdapter)
        findViewById<TextView>(R.id.tv_tip).text = title//主标题
        // The else branch covers CUSTOMER and any unrecognised type.
        titleBarTitle.text = when (type) {//标题
            DEPARTMENT -> if (isProduct) "产品分类完成率排行" else "部门目标完成率排行"
            USER -> if (isProduct) "产品目标完成率排行" else "员工目标完成率排行"
            else -> "客户目标完成率排行"

        }
        findViewById<TextView>(R.id.tv_2).text = sortSecondTitle//第二列的标题
        findViewById<TextView>(R.id.tv_3).visibility = if (isCodeVisible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_3).text = if (isProduct) "产品编号" else "编号"
        // With both pull gestures disabled, the listeners below are not triggered by the user, and
        // the list is loaded once by the getData call at the end.
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnRefreshListener {
            getData()
        }.setOnLoadMoreListener {
            getData(false)
        }
        getData()//获取数据

    }

    /**
     * The loading dialog shown here is dismissed by the observers once a non-loading result
     * arrives.
     */
    private fun getData(isRefresh: Boolean = true) {//获取数据
        showLoadingDialog("请稍后...")
        // A refresh resets to the first page; a load-more keeps the current value.
        pageNo = if (isRefresh) {
            1
        } else {
            pageNo
        }
        when {
            // The first matching branch wins, so a type other than USER or DEPARTMENT always
            // requests customer goals, whatever isProduct is.
            type == USER -> { //USER /员工目標
                if(isProduct) {
                    targetManagerViewModel.getTargetProductCompletionRateRanking(getTargetData())//产品目标完成率
                }else {
                    targetManagerViewModel.getTargetCompletionRateRanking(getTargetData())//员工目标完成率

                }
            }
            type == DEPARTMENT -> {//部门目标
                if(isProduct){
                    targetManagerViewModel.getTargetProductDepartmentRanking(getTargetData())//产品分类的目标完成率
                }else{
                    targetManagerViewModel.getTargetDepartmentRanking(getTargetData())//部门的目标完成率

                }
            }
            else -> {//客户目标
                targetManagerViewModel.getTargetCustomerGoals(getTargetData())//客户的目标完成情况
            }
        }

    }
}
