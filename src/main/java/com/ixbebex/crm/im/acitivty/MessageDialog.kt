/*
 * Pages through pending work notices kept in parallel lists on the application object, where one
 * index gives the same notice in messageNotice, messageCreate, createTime and messageId. Selecting
 * a page rewrites the header with the page number, creator and time, and enables the confirm card
 * only on the last page. Confirming sends every id, joined by commas, to closeWorkNotice and
 * empties the shared lists. The observed result then finishes the activity and posts RefreshToDo
 * on EventBus. A new intent refreshes the total and the adapter, since the lists may have grown.
 */
package com.ixbebex.crm.im.acitivty

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.ui.work.ToDoDetailActivity
import com.ixbebex.crm.viewmodel.SplashViewModel
import kotlinx.android.synthetic.main.message_dialog.*
import org.greenrobot.eventbus.EventBus

class MessageDialog :BaseActivity() {
    val messageAdapter by lazy { MessageAdapter(this) }
    private val splashViewModel: SplashViewModel by lazy {
        ViewModelProvider(this).get(
            SplashViewModel::class.java
        )
    }
    lateinit var onClick: () -> Unit
    /**
     * Holds the index of the page last reported by onPageSelected.
     */
    var postion: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_dialog)
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rcViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                postion = position;
                tvSelectNum.text = (position + 1).toString()
                // messageCreate and createTime are read at the pager position, so they must hold
                // at least as many entries as the adapter shows pages.
                tvCreateName.text = "创建人：" + CrmApp._isntance.messageCreate.get(position);
                val ymdhmsStrToWhatDay =
                    DateUtils.getYMDHMSStrToWhatDay(CrmApp._isntance.createTime.get(position))
                // createTime must contain a space. A value "d t" is shown as "d", the weekday from
                // DateUtils, then "t".
                tvTime.text =
                    CrmApp._isntance.createTime.get(position).split(" ")[0] + " " + ymdhmsStrToWhatDay + " " + CrmApp._isntance.createTime.get(
                        position
                    ).split(" ")[1]
                // The confirm button is only usable on the last message
                linearEnsure.isEnabled = position + 1 == CrmApp._isntance.messageNotice.size
                // For example, with three notices only position 2 enables the card and gives it
                // select_text; the other pages get c_8A96FF.
                if (position + 1 == CrmApp._isntance.messageNotice.size) {
                    linearEnsure.setCardBackgroundColor(
                        ContextCompat.getColor(
                            this@MessageDialog,
                            R.color.select_text
                        )
                    );
                } else linearEnsure.setCardBackgroundColor(
                    ContextCompat.getColor(
                        this@MessageDialog,
                        R.color.c_8A96FF
                    )
                );
            }
        })
        messageAdapter.onClick = onClick@{
            // it is the adapter position and indexes messageId. The pages stay shown once the
            // lists are emptied on confirm; a tap on them then opens nothing.
            if (it >= CrmApp._isntance.messageId.size) return@onClick
            val intent = Intent(this, ToDoDetailActivity::class.java)
            intent.putExtra("DETAIL_ID", CrmApp._isntance.messageId.get(it));
            startActivity(intent);
        }
        rcViewPager.adapter = messageAdapter;
        tvSelectNum.text = "1"
        // Unlike onPageSelected, the first page's header guards against empty lists, so with no
        // notices the creator is left blank and tvTime is not set.
        tvCreateName.text =
            "创建人：" + if (CrmApp._isntance.messageCreate.isNotEmpty()) CrmApp._isntance.messageCreate.get(
                0
            ) else "";
        if (CrmApp._isntance.createTime.isNotEmpty()) {
            val ymdhmsStrToWhatDay =
                DateUtils.getYMDHMSStrToWhatDay(CrmApp._isntance.createTime.get(0))
            tvTime.text =
                CrmApp._isntance.createTime.get(0)
                    .split(" ")[0] + " " + ymdhmsStrToWhatDay + " " + CrmApp._isntance.createTime.get(
                    0
                )
                    .split(" ")[1]
        }
        initView();
        linearEnsure.setOnClickListener {
            // Disabling the card at once keeps a second tap from sending the request again before
            // the result arrives.
            linearEnsure.isEnabled = false
            // Join all message ids into a comma-separated list
            var id = ""
            for (item in CrmApp._isntance.messageId) {
                id += "$item,"
            }
            // Drops the trailing comma. For ids 5 and 7, "5,7," becomes "5,7". With no ids the
            // string stays empty and is still sent.
            if (id.isNotEmpty()) {
                id = id.substring(0, id.length - 1)
            }
            splashViewModel.closeWorkNotice(id)
            // The lists are cleared as soon as the request is issued, not when it returns. The
            // pages stay visible, so the adapter click handler checks the index against messageId.
            CrmApp._isntance.messageId.clear()
            CrmApp._isntance.messageCreate.clear()
            CrmApp._isntance.messageNotice.clear()
            CrmApp._isntance.createTime.clear()
            CrmApp._isntance.scene.clear()
        }
        // The card starts disabled and grey until a page selection shows the user is on the last
        // notice.
        linearEnsure.isEnabled = false
        linearEnsure.setCardBackgroundColor(
            ContextCompat.getColor(
                this@MessageDialog,
                R.color.c_8A96FF
            )
        );
        // SUCCESS and ERROR both close the dialog and post RefreshToDo, so the to-do screen
        // reloads whatever the outcome. LOADING changes nothing.
        splashViewModel.closeWorkNoticeLiveData.observe(this@MessageDialog, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    finish()
                    EventBus.getDefault().post(RefreshToDo())
                }
                Status.ERROR -> {
                    finish()
                    EventBus.getDefault().post(RefreshToDo())
                }
                Status.LOADING -> {
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initView();
        messageAdapter.notifyDataSetChanged()
        // The current page may have been the last one before the new notices arrived. For example,
        // on page 3 of 3, a fourth notice gives 3 ≠ 4, so the card turns grey and is disabled
        // again.
        if (rcViewPager.currentItem + 1 == CrmApp._isntance.messageNotice.size) {
            linearEnsure.setCardBackgroundColor(
                ContextCompat.getColor(
                    this@MessageDialog,
                    R.color.select_text
                )
            );
            linearEnsure.isEnabled = true
        } else {
            linearEnsure.setCardBackgroundColor(
                ContextCompat.getColor(
                    this@MessageDialog,
                    R.color.c_8A96FF
                )
            );
            linearEnsure.isEnabled = false
        }
    }

    private fun initView() {
        // Shows the total beside tvSelectNum, so page 2 of 5 reads "2" and "/5".
        tvSumNum.text = "/" + CrmApp._isntance.messageNotice.size
    }
}
