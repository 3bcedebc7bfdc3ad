/*
 * Shows a list of repeat WeChat customers that the user can tick or untick, and returns the edited
 * selection to the caller. Two parcelable lists arrive in the intent: the current selection and
 * the repeat candidates. The view is set up only when both are present. The adapter shares the
 * repeat list, so toggling a row's check flag and calling notifyDataSetChanged redraws its icon.
 * Confirming sends the selection back under SELECT_USER with RESULT_OK. Closing finishes without
 * setting a result.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixbebex.commonlibrary.util.dpToPx
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.WeChatCustomer
import kotlinx.android.synthetic.main.wx_repeat_customer_activity.*

class WxRepeatCustomerActivity : BaseActivity() {


    companion object {

        val SELECT_USER = "SELECT_USER"

        val REPEAT_USER = "REPEAT_USER"

        val REPEAT_CODE = 4004
    }


    // The caller's current selection; taps add or remove entries here, and this list is what gets
    // returned.
    lateinit var selectUser: MutableList<WeChatCustomer>

    lateinit var repeatUser: MutableList<WeChatCustomer>

    // Lazy, so it is built inside initView after repeatUser is assigned; it holds that same list,
    // not a copy.
    val adapter: WxRepeatCustomerAdapter by lazy {
        WxRepeatCustomerAdapter(this, repeatUser)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_repeat_customer_activity)

        // initView runs only when both extras are present.
        intent.getParcelableArrayListExtra<WeChatCustomer>(SELECT_USER)?.also {
            intent.getParcelableArrayListExtra<WeChatCustomer>(REPEAT_USER)?.also { list ->
                selectUser = it
                repeatUser = list
                initView()
            }
        }
    }

    private fun initView() {
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = adapter

        adapter.onClick = {
            if (repeatUser[it].check) {
                repeatUser[it].check = false
                // The two lists were parcelled separately and hold distinct objects, so the match
                // is by id; only the first match is removed.
                selectUser.firstOrNull { user -> user.id == repeatUser[it].id }?.also { user ->
                    selectUser.remove(user)
                }
            } else {
                repeatUser[it].check = true
                selectUser.add(repeatUser[it])
            }
            adapter.notifyDataSetChanged()
        }

        val layoutParams = recycleView.layoutParams
        // A fixed height makes longer lists scroll inside the dialog. For example, 6 rows gives
        // 330dp, while 5 rows wraps its content.
        if (repeatUser.size > 5) {
            layoutParams.height = dpToPx(330)
        } else {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        recycleView.layoutParams = layoutParams



        framentEnsure.setOnClickListener {
            val intent = Intent()
            // The cast holds because selectUser came from getParcelableArrayListExtra, which
            // produces an ArrayList.
            intent.putExtra(SELECT_USER, selectUser as ArrayList<WeChatCustomer>)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        imgClose.setOnClickListener {
            finish()
        }

        linearEmpty.setOnClickListener {
            finish()
        }

    }


}
