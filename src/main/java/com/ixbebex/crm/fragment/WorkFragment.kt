/*
 * Shows the work screen: the report row (linearWork) stays hidden unless the module authority list
 * has an entry with code WORK_REPORT, and the report and task rows open their activities. The
 * permission check, prosession, runs from two triggers: an AuthEvent from EventBus, and a SUCCESS
 * result on HomeViewModel's scheduleTaskListData. The fragment registers with EventBus in onCreate
 * and unregisters in onDestroy, so an event can arrive before the view exists. The authPending
 * flag then holds the check until onViewCreated has wired the click listeners.
 */
package com.ixbebex.crm.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.entity.AuthEvent
import com.ixbebex.crm.interfaces.CustomClickListener
import com.ixbebex.crm.ui.work.MyTaskListActivity
import com.ixbebex.crm.ui.work.ReportTypeActivity
import com.ixbebex.crm.viewmodel.HomeViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 工作
 * A simple [Fragment] subclass.
 * Use the [WorkFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WorkFragment : Fragment() {
    /**
     * Assigned in initModel during onCreate, and being lateinit, any read before that throws.
     */
    private lateinit var viewModel: HomeViewModel

    /**
     * Read back from arguments in onCreate; newInstance only stores "param1", so param2 stays null
     * for fragments built that way.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set when an AuthEvent arrives with no view; onViewCreated clears it and runs the check once,
     * so several early events collapse into one check.
     */
    private var authPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this).navigationBarDarkIcon(true).init()

        // Arguments are null when the fragment is built without newInstance, and both params then
        // stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

        // The observer is attached here with the fragment as lifecycle owner, so LiveData delivers
        // results only while the fragment is at least STARTED.
        initModel()

        //EventBus 注册
        EventBus.getDefault().register(this)

    }

    //EventBus 反注册
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so events can reach this fragment for its
        // whole lifetime, not only while the view exists.
        EventBus.getDefault().unregister(this)
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view; the container
     * only supplies layout params.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_work, container, false)
    }

    /**
     * 处理EventBus发来的消息
     * 处理权限相关的逻辑
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AuthEvent){
        // This is delivered on the main thread because the permission check changes view
        // visibility. Without a view the check runs once the view is created.
        if (view == null) {
            authPending = true
            return
        }
        prosession()
    }

    /**
     * Hides the row first and shows it again only on a match. For example, codes [CUSTOMER,
     * WORK_REPORT] make it visible, while a null or empty list leaves it hidden. It uses
     * requireView and requireContext, so it must run only while the view exists.
     */
    private fun prosession() {
        //优先隐藏所有的按钮，需要对应的权限，才显示对应的按钮
        requireView().findViewById<LinearLayout>(R.id.linearWork).visibility = View.GONE

        //循环判断权限
        val moduleAuthList = Authority.getInstance(requireContext()).moduleAuth
        moduleAuthList?.let { list ->
            val work = list.any {
                // Exact, case-sensitive comparison with the code string.
                it.code == "WORK_REPORT"
            }
            if (work) {
                //需要显示的按钮
                requireView().findViewById<LinearLayout>(R.id.linearWork).visibility = View.VISIBLE
            }
        }

    }


    /**
     * ViewModelProvider(this) scopes the HomeViewModel to this fragment rather than to its
     * activity.
     */
    private fun initModel() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        //查询我的任务列表 逻辑
        viewModel.scheduleTaskListData.observe(this, Observer { resource ->
            when (resource.status) {
                // Loading and error results leave the row's visibility as it was.
                Status.LOADING -> {}
                // Each successful load reruns the check, so the row follows the authority list
                // held at that moment.
                Status.SUCCESS -> {
                    //权限校验
                    prosession()
                }
                Status.ERROR -> {
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The daily, weekly and monthly rows all open ReportTypeActivity and differ only in the
        // PAGE_TYPE extra; a click acts only when onSingleClick receives fast as true.
        requireView().findViewById<LinearLayout>(R.id.llDaily).setOnClickListener(object :
            CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                if (fast) {
                    val intent = Intent(activity, ReportTypeActivity::class.java)
                    intent.putExtra("PAGE_TYPE", "DAY")
                    startActivity(intent)
                }
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llWeekly).setOnClickListener(object :
            CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                if (fast) {
                    val intent = Intent(activity, ReportTypeActivity::class.java)
                    intent.putExtra("PAGE_TYPE", "WEEK")
                    startActivity(intent)
                }
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llMonthly).setOnClickListener(object :
            CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                if (fast) {
                    val intent = Intent(activity, ReportTypeActivity::class.java)
                    intent.putExtra("PAGE_TYPE", "MONTH")
                    startActivity(intent)
                }
            }
        })
        // Opens the task list with no extras, under the same fast condition.
        requireView().findViewById<LinearLayout>(R.id.llMyTask).setOnClickListener(object :
            CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                if (fast) {
                    val intent = Intent(activity, MyTaskListActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        // Runs after all listeners are set, so a check deferred by onEvent happens once the view
        // is ready.
        if (authPending) {
            authPending = false
            prosession()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The factory stores only param1, under the same "param1" key that onCreate reads.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, ) =
            WorkFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)

                }
            }
    }
}
