/*
 * Edits a customer's twelve monthly targets and shows their quarter and yearly sums. onCreate
 * checks edit authority, sets up the layout and click handlers, then calls initData. initData
 * reads the intent extras, locks fields through initView, attaches focus listeners through
 * editTextFormat, and fills the month fields and sum labels from the passed record. Whenever a
 * month field loses focus, statisticsInputBoxData recomputes the sums. Save builds a
 * CustomTargetData from the twelve fields, sends it through the view model, and on success returns
 * RESULT_OK with isSuccess set to true.
 */
package com.ixbebex.crm.ui.target

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomTargetData
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.formatMaximum
import com.ixbebex.crm.util.numberRounding
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.TargetManagerViewModel

class TargetManagerCustomDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on first use, so the view model is only requested once the save button is pressed.
     */
    private val targetManagerViewModel by lazy { ViewModelProvider(this).get(TargetManagerViewModel::class.java) }
    /**
     * The twelve month inputs in calendar order, so index 0 is January and index 11 is December;
     * statisticsInputBoxData relies on this order to group quarters. Because the list is lazy and
     * uses findViewById, it must not be read before setContentView.
     */
    private val editTextList: ArrayList<EditText> by lazy {
        arrayListOf(
            findViewById(R.id.oneEdt),
            findViewById(R.id.twoEdt),
            findViewById(R.id.threeEdt),
            findViewById(R.id.fourEdt),
            findViewById(R.id.fiveEdt),
            findViewById(R.id.sixEdt),
            findViewById(R.id.sevenEdt),
            findViewById(R.id.eightEdt),
            findViewById(R.id.nineEdt),
            findViewById(R.id.tenEdt),
            findViewById(R.id.elevenEdt),
            findViewById(R.id.twelveEdt)
        )
    }

    private var targetManageTypeByCustomData: TargetManageTypeByCustomData? = null //单条客户规则
    private var totalPrice: Double = 0.0 //客户的目标的总额
    private var ruleId: Int = -1 //id 规则id
    private var year: String = "" //年份
    private var targetType: String = ""
    /**
     * Set when a save request is in flight so repeated taps do not send duplicates; it is cleared
     * again only on an error response.
     */
    private var isSave = false
    /**
     * When true, every month field is disabled regardless of startMonth.
     */
    private var isLockYear = false
    /**
     * Month number as text; fields for months before it are disabled, and a missing or non-numeric
     * value locks no month.
     */
    private var startMonth = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The authority check runs before super.onCreate; without edit authority it shows a toast
        // and calls finish().
        if (!AllAuthorityUtil.instant.getEditAuthority.invoke()) {
            ToastUtils.s(this, "暂无修改权限！")
            finish()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acivity_target_manager_custom_detail)

        // 使用ImmersionBar库来管理状态栏
        ImmersionBar.with(this)
            .transparentBar()  // 设置状态栏为透明
            .statusBarColor(R.color.c_FFF)  // 设置状态栏颜色为白色
            .statusBarDarkFont(true, 0.2f)  // 改变状态栏图标和字体颜色为黑色
            .titleBarMarginTop(findViewById<RelativeLayout>(R.id.includeHead))  // 为标题栏增加状态栏高度的 marginTop，防止内容侵入状态栏
            .fullScreen(false)  // 不使用全屏模式
            .init()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.save).setOnClickListener(this)
        initData()
    }

    private fun initView() {
        setEditTextStatus(
            R.id.oneEdt, R.id.twoEdt, R.id.threeEdt, R.id.fourEdt,
            R.id.fiveEdt, R.id.sixEdt, R.id.sevenEdt, R.id.eightEdt, R.id.nineEdt,
            R.id.tenEdt, R.id.elevenEdt, R.id.twelveEdt
        )
    }

    /**
     * Extras are read first because initView depends on startMonth and isLockYear, and save
     * depends on ruleId, year and targetType.
     */
    private fun initData() {
        targetManageTypeByCustomData = intent.getSerializableExtra("custom_data") as TargetManageTypeByCustomData?
        ruleId = intent.getIntExtra("ruleId", -1)
        // The year extra is treated as required and is asserted non-null.
        year = intent.getStringExtra("year")!!
        targetType = intent.getStringExtra("targetType") ?: ""
        isLockYear = intent?.getBooleanExtra("isLockYear",false)?:false//年度单页是否锁定
        startMonth = intent?.getStringExtra("startMonth").orEmpty()
        // Locking runs before the fields are filled, so disabled months still show their stored
        // values, only greyed out.
        initView()
        editTextFormat()
        targetManageTypeByCustomData?.run {
            findViewById<TextView>(R.id.titleTv).text = targetName

            // Each quarter label shows "0.00" when its sum is zero or negative, otherwise the sum
            // to two places; for example 100 + 200.5 + 0 gives "300.50".
            val firstQuarter =
                januaryTarget.plus(februaryTarget).plus(marchTarget)
            findViewById<TextView>(R.id.oneQuarterTv).text =
                if (firstQuarter <= 0.00) "0.00" else String.format("%.2f", firstQuarter)

            val secondQuarter =
                aprilTarget.plus(mayTarget).plus(juneTarget)
            findViewById<TextView>(R.id.twoQuarterTv).text =
                if (secondQuarter <= 0.00) "0.00" else String.format("%.2f", secondQuarter)

            val thirdQuarter =
                julyTarget.plus(augustTarget).plus(septemberTarget)
            findViewById<TextView>(R.id.threeQuarterTv).text =
                if (thirdQuarter <= 0.00) "0.00" else String.format("%.2f", thirdQuarter)

            val fourthQuarter = octoberTarget.plus(novemberTarget)
                .plus(decemberTarget)
            findViewById<TextView>(R.id.fourQuarterTv).text =
                if (fourthQuarter <= 0.00) "0.00" else String.format(
                    "%.2f",
                    fourthQuarter
                )

            // The total is formatted with no clamp, unlike the quarter labels, so a negative total
            // is shown as it is.
            val totalTarget = firstQuarter.plus(secondQuarter).plus(thirdQuarter).plus(
                fourthQuarter
            )
            findViewById<TextView>(R.id.totalTargetTv).text =
                String.format("%.2f", totalTarget)

            // Each month is written with two decimals, so every field starts non-empty and passes
            // checkEmpty unless the user clears it.
            findViewById<EditText>(R.id.oneEdt).setText(String.format("%.2f", januaryTarget))
            findViewById<EditText>(R.id.twoEdt).setText(String.format("%.2f", februaryTarget))
            findViewById<EditText>(R.id.threeEdt).setText(String.format("%.2f", marchTarget))
            findViewById<EditText>(R.id.fourEdt).setText(String.format("%.2f", aprilTarget))
            findViewById<EditText>(R.id.fiveEdt).setText(String.format("%.2f", mayTarget))
            findViewById<EditText>(R.id.sixEdt).setText(String.format("%.2f", juneTarget))
            findViewById<EditText>(R.id.sevenEdt).setText(String.format("%.2f", julyTarget))
            findViewById<EditText>(R.id.eightEdt).setText(String.format("%.2f", augustTarget))
            findViewById<EditText>(R.id.nineEdt).setText(
                String.format(
                    "%.2f", septemberTarget
                )
            )
            findViewById<EditText>(R.id.tenEdt).setText(String.format("%.2f", octoberTarget))
            findViewById<EditText>(R.id.elevenEdt).setText(
                String.format(
                    "%.2f", novemberTarget
                )
            )
            findViewById<EditText>(R.id.twelveEdt).setText(
                String.format(
                    "%.2f", decemberTarget
                )
            )
        } ?: showShortCenterToast(this, "数据错误")

    }

    /**
     * Applies formatMaximum to every month field and recomputes the sums whenever one of them
     * loses focus.
     */
    private fun editTextFormat() {
        editTextList.forEachIndexed { _, editText ->
            editText.formatMaximum()
            // 失去焦点时重新统计各季度和总目标
            editText.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    statisticsInputBoxData()
                }
            }
        }
    }

    /**
     * Adds up the month fields by index range, with 0–2, 3–5, 6–8 and 9–11 as the four quarters.
     * Each quarter label is written once that quarter's last index is reached, and the total is
     * written after the loop. Text that cannot be parsed, such as an empty field, counts as 0.
     */
    fun statisticsInputBoxData() {
        var oneQuarter: Double = 0.0
        var twoQuarter: Double = 0.0
        var threeQuarter: Double = 0.0
        var fourQuarter: Double = 0.0
        editTextList.forEachIndexed { index, editText ->
            when {
                index < 3 -> {
                    oneQuarter += editText.text.toString().toDoubleOrNull() ?: 0.0

                    // Index 2 is March, the last month of the first quarter, so the running sum is
                    // complete here.
                    if (index == 2)
                        findViewById<TextView>(R.id.oneQuarterTv).text =
                            oneQuarter.toString().numberRounding()
                }

                index < 6 -> {
                    twoQuarter += editText.text.toString().toDoubleOrNull() ?: 0.0

                    if (index == 5)
                        findViewById<TextView>(R.id.twoQuarterTv).text =
                            twoQuarter.toString().numberRounding()
                }

                index < 9 -> {
                    threeQuarter += editText.text.toString().toDoubleOrNull() ?: 0.0

                    if (index == 8)
                        findViewById<TextView>(R.id.threeQuarterTv).text =
                            threeQuarter.toString().numberRounding()
                }

                else -> {
                    fourQuarter += editText.text.toString().toDoubleOrNull() ?: 0.0

                    if (index == 11)
                        findViewById<TextView>(R.id.fourQuarterTv).text =
                            fourQuarter.toString().numberRounding()
                }
            }
        }
        val totalTarget = oneQuarter.plus(twoQuarter).plus(threeQuarter).plus(fourQuarter)
        findViewById<TextView>(R.id.totalTargetTv).text =
            totalTarget.toString().numberRounding()


    }
    /**
     * Disables the fields at positions below startMonth - 1, or every field when isLockYear is
     * set; disabled fields get a grey border drawable and #999999 text. For example, startMonth
     * "4" locks positions 0–2, which are January to March. Fields are only ever disabled here,
     * never re-enabled.
     */
    private fun setEditTextStatus(vararg viewId:Int) {
        //改变文本颜色和背景
        startMonth.toIntOrNull().let {
            // A null month falls back to 1, which makes the bound 0 so that no field is locked by
            // month.
            val isLockMonth = it ?: 1

            for (index in viewId.indices) {
                if (index < (isLockMonth - 1) || isLockYear) {
                    findViewById<EditText>(viewId[index]).apply {
                        isEnabled = false
                        background = ContextCompat.getDrawable(
                            this@TargetManagerCustomDetailActivity,
                            R.drawable.shape_circle_4_border_05_eeeeee_bg_fff
                        )
                        setTextColor(Color.parseColor("#999999"))
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as any month field has empty text, and false only when all twelve have
     * text.
     */
    private fun checkEmpty(): Boolean {
        editTextList.forEachIndexed { _, editText ->
            if (editText.text.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Cancel and the back arrow close the screen without setting a result.
            R.id.cancel, R.id.imgBack -> {
                finish()
            }

            //保存
            R.id.save -> {
                if (checkEmpty()) {
                    showShortCenterToast(this, "内容不能为空")
                    return
                }
                // The in-flight check comes after the empty check, so a rejected empty form never
                // sets isSave.
                if (isSave) return
                isSave = !isSave
                // The record's targetId, or "" when no record was passed, is followed by the
                // twelve month values in January-to-December order.
                CustomTargetData(
                    targetManageTypeByCustomData?.targetId ?: "",
                    findViewById<EditText>(R.id.oneEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.twoEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.threeEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.fourEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.fiveEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.sixEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.sevenEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.eightEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.nineEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.tenEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.elevenEdt).text.toString().toDouble(),
                    findViewById<EditText>(R.id.twelveEdt).text.toString().toDouble()
                ).run {
                    Log.e(
                        "TAG",
                        "customTargetData ${toString()} targetManageTypeByCustomData.id = ${targetManageTypeByCustomData?.targetId}"
                    )
                    // The loading dialog stays open until the observer receives a success or error
                    // status.
                    showLoadingDialog("正在保存...")
                    // The call passes ruleId, year, the built record, targetType and the record's
                    // targetDirectDepartId, or "" when it is absent.
                    targetManagerViewModel.saveCustomTarget(
                        ruleId,
                        year,
                        this,
                        targetType,
                        targetManageTypeByCustomData?.targetDirectDepartId ?: ""
                    )
                        .observe(this@TargetManagerCustomDetailActivity) {
                            var returnIntent=Intent()
                            // Any status other than success or error does nothing, leaving the
                            // dialog and the isSave guard in place.
                            when (it.status) {
                                Status.SUCCESS -> {
                                    showShortCenterToast(this@TargetManagerCustomDetailActivity, "编辑成功")
                                    dismissLoadingDialog()
                                    // The caller can read isSuccess from the returned intent to
                                    // tell that the targets were updated.
                                    returnIntent.putExtra("isSuccess",true)
                                    setResult(RESULT_OK,returnIntent)
                                    finish()
                                }

                                Status.ERROR -> {
                                    // isSave is reset so the user can press save again after a
                                    // failure.
                                    isSave = false
                                    dismissLoadingDialog()
                                    // The response message is shown as returned; a null message
                                    // appears as the text "null".
                                    showShortCenterToast(
                                        this@TargetManagerCustomDetailActivity,
                                        it.message.toString()
                                    )
                                }

                                else -> {}
                            }
                        }
                }
            }
        }
    }
}
