/*
 * Shows a sales dashboard for one date range and one department. It has summary tiles with change
 * badges, a customer-level pie chart and list, a three-series marketing bar chart, a staff ranking
 * chart and two funnels built from TrapezoidView rows. refreshNet turns selectType, or a custom
 * range, into startTimeStr, endTimeStr and dateType, then asks BriefingViewModel for the chosen
 * groups of data. The observers registered in initModel write each response into views and into
 * AAChartModel objects kept as fields. initView wires the tabs, pull-to-refresh, the department
 * picker and the date dialog; each one changes shared state and calls refreshNet again. The chart
 * sections first load from View.post callbacks, so widths are measured before pie size and funnel
 * widths are derived, and taps open list screens with the current range, department and a caption.
 */
package com.ixbebex.crm.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.timmy.tdialog.TDialog
import com.ixbebex.AAChartCoreLib.AAChartCreator.AAChartModel
import com.ixbebex.AAChartCoreLib.AAChartCreator.AAChartView
import com.ixbebex.AAChartCoreLib.AAChartCreator.AASeriesElement
import com.ixbebex.AAChartCoreLib.AAOptionsModel.AADataLabels
import com.ixbebex.AAChartCoreLib.AAOptionsModel.AAPie
import com.ixbebex.AAChartCoreLib.AAOptionsModel.AAScrollablePlotArea
import com.ixbebex.commonlibrary.control.SplitTextView
import com.ixbebex.commonlibrary.control.TrapezoidView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.commonlibrary.util.dpToPx
import com.ixbebex.commonlibrary.util.getMonthEndTime
import com.ixbebex.commonlibrary.util.getMonthStartTime
import com.ixbebex.commonlibrary.util.getWeekEndTime
import com.ixbebex.commonlibrary.util.getWeekStuEndTime
import com.ixbebex.commonlibrary.util.getYearEndTime
import com.ixbebex.commonlibrary.util.getYearStartTime
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ChanceStatisticsCustomerLevel
import com.ixbebex.crm.entity.ChanceStatisticsSalePhase
import com.ixbebex.crm.entity.ContractStatisticsCustomerLevel
import com.ixbebex.crm.entity.ContractStatisticsUser
import com.ixbebex.crm.entity.CustomerLevelStatisticsVO
import com.ixbebex.crm.entity.CustomerStatisticsLevel
import com.ixbebex.crm.entity.ReceiptStatisticsCustomerLevel
import com.ixbebex.crm.entity.SelectTimeItem
import com.ixbebex.crm.ui.home.EmployeePerformanceActivity
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerActivity
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.sale.SalesOpportunitiesActivity
import com.ixbebex.crm.ui.mine.SelectOrganizationActivity
import com.ixbebex.crm.util.digitalInterval
import com.ixbebex.crm.viewmodel.BriefingViewModel
import me.jessyan.autosize.utils.AutoSizeUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.LinkedList

/**
 * Implements View.OnClickListener so a single onClick can route the eight summary tiles and the
 * three marketing total blocks; initView registers the fragment itself as the listener on each of
 * them.
 */
class BriefingFragment : Fragment() , View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Twelve hex colours. The customer-level pie uses them as its colour theme, and
     * CustomerLevelAdapter receives the very same array, so both are handed one palette in one
     * order.
     */
    private val colorArray = arrayOf("#5969ff", "#2ec551", "#ffc750", "#25d5f2",
        "#ff407b", "#ffa534", "#ff4844", "#ff8337", "#8a48f7", "#d63ad8", "#0985f9", "#cb40ff"
    )

    /**
     * Department filter passed to every ViewModel request and every screen launched from here. It
     * stays null until SelectOrganizationActivity returns RESULT_OK; a result without the
     * SELECT_DEP extra sets it back to null.
     */
    private var departId: String? = null
    /**
     * Latest customer-level rows. The level observer clears and refills this list in place before
     * notifying customerLevelAdapter, so the list object itself is never replaced.
     */
    private val sourceList: MutableList<CustomerStatisticsLevel> = ArrayList()


    /**
     * 0:今天 1：昨天 2：本周，3：上周，4：本月，5：上月，6：今年，7：去年
     */
    private val selectTimeSource : MutableList<SelectTimeItem> = mutableListOf(
        SelectTimeItem("今天",0),
        SelectTimeItem("昨天",1),
        SelectTimeItem("本周",2),
        SelectTimeItem("上周",3),
        SelectTimeItem("本月",4),
        SelectTimeItem("上月",5),
        SelectTimeItem("今年",6),
        SelectTimeItem("去年",7))
    /**
     * Total customer count across levels, used as the divisor handed to customerLevelAdapter. It
     * starts at 1, and the level observer turns a zero total into 1, so the adapter never receives
     * zero. The lazy adapter captures whatever value this holds when it is first touched, which is
     * why later totals go through setSumNum.
     */
    private var sumNum: BigDecimal = BigDecimal(1)
    /**
     * Granularity sent with the summary tile requests. refreshNet sets it to DAY, WEEK, MONTH or
     * YEAR for the preset ranges. It leaves it null for a custom range (selectType -1) or any
     * unknown selectType.
     */
    var dateType: String? = null
    /**
     * Created on first use, which is when initView attaches it to the RecyclerView, so the
     * activity is already attached by then. The !! throws if the dashed drawable cannot be
     * resolved.
     */
    private val customerLevelAdapter by lazy {
        CustomerLevelAdapter(requireActivity().getSupportedDrawable(R.drawable.shape_dash_gray)!!,colorArray,sumNum)
    }


    /**
     * The three bar series of the marketing chart, each in a fixed slot: 0 for chances, 1 for
     * contracts, 2 for receipts. Each marketing observer replaces only its own slot's data and
     * name, then redraws the whole array. A redraw after one response therefore still shows the
     * other two series as of their last responses.
     */
    val arrayAllMarketing = arrayOf(
        AASeriesElement()
            .name("机会金额")
            .data(arrayOf()),
        AASeriesElement()
            .name("合同金额")
            .data(arrayOf()),
        AASeriesElement()
            .name("回款金额")
            .data(arrayOf()),
    )

    /**
     * The one marketing chart model. initChart sets its type, styling and click handler once; the
     * observers later overwrite series, categories and tooltipValueSuffix on this same object
     * before each redraw.
     */
    val aaChartModelMarketing : AAChartModel = AAChartModel()


    /**
     * The eight summary tiles in order item_one to item_eight. They are collected in initView so
     * the fragment can register itself as their click listener in one loop.
     */
    val topViewIdArrays = ArrayList<LinearLayout>()


    /**
     * One-series array for the staff ranking chart. Both staff observers rewrite slot 0 (name and
     * data) in place rather than building a new series.
     */
    val arrayAllStaff = arrayOf(
        AASeriesElement()
            .name("合同金额")
            .data(arrayOf()),
    )

    /**
     * Staff chart model. It is styled in the staffChartView post callback in initChart and redrawn
     * by the staff observers with new categories and a new tooltip suffix.
     */
    val aaChartModelStaff : AAChartModel = AAChartModel()

    /**
     * Outer size of the pie in pixels: a sixth of the pie view's width, with two decimals. For
     * example, a width of 1080 gives 180.00. It stays 0 until the initChart post callback runs,
     * and that callback also sends the first level request, so the first pie is drawn with the
     * measured value.
     */
    var pieChart = 0f


    companion object {

        /**
         * Marketing tab modes stored in marketingSelectType. Money mode plots amounts as floats
         * and shows totals in yuan; num mode plots parsed integer counts and shows totals with a
         * count unit.
         */
        const val SELECT_MONEY = "SELECT_MONEY"
        const val SELECT_NUM = "SELECT_NUM"
        /**
         * Staff tab modes stored in staffSelectType. In refreshNet, SELECT_CREATE_CUSTOMER selects
         * getCustomerStatisticsUser; the other two values are passed through to
         * getContractStatisticsUser as its type argument.
         */
        const val SELECT_CONTRACT_PRICE = "CONTRACT_PRICE"
        const val SELECT_DEL_CUSTOMER = "CUSTOMER"
        const val SELECT_CREATE_CUSTOMER = "CREAT_CUSTOMER"
        /**
         * Request code for the department picker started from selectDep. onActivityResult acts
         * only when both this code and RESULT_OK match.
         */
        const val SELECT_DEP = 2012

        /**
         * Builds the fragment with two strings stored under the keys param1 and param2; onCreate
         * copies them back into the fields of the same names.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BriefingFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Observers are registered here, before any view exists, with the fragment as lifecycle
        // owner. LiveData only delivers while its owner is at least STARTED, which comes after
        // onViewCreated. So the requireView() calls inside the observers find the inflated layout.
        initModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_briefing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run after inflation, because it finds every view through requireView() and
        // starts the first requests.
        initView()
    }





    /**
     * Scoped to this fragment through ViewModelProvider(this), so it survives configuration
     * changes along with the fragment's ViewModelStore and keeps the LiveData observed in
     * initModel.
     */
    private val briefingViewModel by lazy {
        ViewModelProvider(this)[BriefingViewModel::class.java]
    }

    /**
     * Label of the active staff tab. The staff observers compare it with the contract-amount label
     * to choose units and series name; the contract observer also uses it to choose which field to
     * plot. The three staff tab listeners keep it in step with staffSelectType.
     */
    var selectName: String = "合同金额"

    /**
     * Current range as formatted by DateUtils.getDateToYMD. refreshNet overwrites both on every
     * call; the values picked in the date dialog survive only while selectType is -1.
     */
    private var startTimeStr: String = ""
    private var endTimeStr: String = ""
    /**
     * Index of a preset in selectTimeSource (0 to 7), or -1 for a custom range. It starts at 1,
     * which matches yesterdaySet and the initial timeNameStr.
     */
    private var selectType = 1
    /**
     * Range label used as the last part of every caption from getModuleClickTipText. It is set to
     * the chosen preset's name, or to "start - end" after a custom pick.
     */
    private var timeNameStr = "昨天"
    /**
     * Full department name used in captions. The header shows at most 8 characters, but this field
     * keeps the whole name.
     */
    private var departmentName = "全公司"
    /**
     * Joins department, optional user part and range label with no separators. With the defaults
     * the result is the default department label followed directly by the yesterday label. Callers
     * append their own item label to this.
     */
    private fun getModuleClickTipText(departName : String = departmentName,userName :String = "") : String{
        return "$departName$userName$timeNameStr"
    }

    /**
     * Registers one observer per ViewModel LiveData. Every observer acts only on Status.SUCCESS
     * and returns early when the payload is null, so other statuses leave the screen as it was.
     * The exception is the contract-user observer, which clears its list before it checks the
     * status.
     */
    private fun initModel(){
        briefingViewModel.customerStatisticsCountLiveData.observe(this){
            when(it.status){
                Status.SUCCESS->{
                    val data = it.data ?: return@observe
                    requireView().findViewById<TextView>(R.id.tvAddCustomerNum).text = data.increaseCount.toString()
                    // The ratio string's sign picks the badge look. Zero gives icon__ with
                    // no_select_text, negative gives jb_greendown_icon with c_FF4038, and positive
                    // gives jb_redup_icon with c_16AD7C. An empty string hides the badge instead,
                    // and a non-empty, non-numeric string makes the BigDecimal constructor throw.
                    if (data.increaseChainRatio != ""){
                        val increaseChainRatio = BigDecimal(data.increaseChainRatio)
                        if (increaseChainRatio.compareTo(BigDecimal(0)) == 0){
                            requireView().findViewById<ImageView>(R.id.imgAddCustomer).setImageResource(R.mipmap.icon__)
                            requireView().findViewById<TextView>(R.id.addCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
                        }else if (increaseChainRatio.compareTo(BigDecimal(0)) == -1){
                            requireView().findViewById<ImageView>(R.id.imgAddCustomer).setImageResource(R.mipmap.jb_greendown_icon)
                            requireView().findViewById<TextView>(R.id.addCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FF4038))
                        }else{
                            requireView().findViewById<ImageView>(R.id.imgAddCustomer).setImageResource(R.mipmap.jb_redup_icon)
                            requireView().findViewById<TextView>(R.id.addCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_16AD7C))
                        }
                        // Shows only the magnitude, truncated toward zero: -12.7 becomes "12%" and
                        // 0.4 becomes "0%". The sign is already shown by the icon and colour.
                        requireView().findViewById<TextView>(R.id.addCustomerProportion).text = "${increaseChainRatio.abs().toInt()}%"
                        requireView().findViewById<LinearLayout>(R.id.addCustomerCircle).visibility = View.VISIBLE
                    }else{
                        // GONE rather than INVISIBLE, so the badge takes no space when the
                        // response carries no ratio.
                        requireView().findViewById<LinearLayout>(R.id.addCustomerCircle).visibility = View.GONE
                    }
                }
            }
        }

        // Fills the single-trade and multi-trade customer tiles with the same badge rules. Each
        // badge is handled on its own, so one can be hidden while the other shows.
        briefingViewModel.contractStatisticsCountLiveData.observe(this){
            when(it.status){
                Status.SUCCESS->{
                    val data = it.data ?: return@observe
                    requireView().findViewById<TextView>(R.id.tvFirstDelCustomerNum).text = data.tradeCount
                    if (data.tradeChainRatio != ""){
                        val tradeChainRatio = BigDecimal(data.tradeChainRatio)
                        if (tradeChainRatio.compareTo(BigDecimal(0)) == 0){
                            requireView().findViewById<ImageView>(R.id.imgFirstDelCustomer).setImageResource(R.mipmap.icon__)
                            requireView().findViewById<TextView>(R.id.firstDelCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
                        }else if (tradeChainRatio.compareTo(BigDecimal(0)) == -1){
                            requireView().findViewById<ImageView>(R.id.imgFirstDelCustomer).setImageResource(R.mipmap.jb_greendown_icon)
                            requireView().findViewById<TextView>(R.id.firstDelCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FF4038))
                        }else{
                            requireView().findViewById<ImageView>(R.id.imgFirstDelCustomer).setImageResource(R.mipmap.jb_redup_icon)
                            requireView().findViewById<TextView>(R.id.firstDelCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_16AD7C))
                        }
                        requireView().findViewById<TextView>(R.id.firstDelCustomerProportion).text = "${tradeChainRatio.abs().toInt()}%"
                        requireView().findViewById<LinearLayout>(R.id.firstDelCustomerCircle).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.firstDelCustomerCircle).visibility = View.GONE
                    }

                    requireView().findViewById<TextView>(R.id.tvMoreDelCustomerNum).text = data.multiTradeCount
                    if (data.multiTradeChainRatio != ""){
                        val multiTradeChainRatio = BigDecimal(data.multiTradeChainRatio)
                        if (multiTradeChainRatio.compareTo(BigDecimal(0)) == 0){
                            requireView().findViewById<ImageView>(R.id.imgMoreDelCustomer).setImageResource(R.mipmap.icon__)
                            requireView().findViewById<TextView>(R.id.moreDelCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
                        }else if (multiTradeChainRatio.compareTo(BigDecimal(0)) == -1){
                            requireView().findViewById<ImageView>(R.id.imgMoreDelCustomer).setImageResource(R.mipmap.jb_greendown_icon)
                            requireView().findViewById<TextView>(R.id.moreDelCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FF4038))
                        }else{
                            requireView().findViewById<ImageView>(R.id.imgMoreDelCustomer).setImageResource(R.mipmap.jb_redup_icon)
                            requireView().findViewById<TextView>(R.id.moreDelCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_16AD7C))
                        }
                        requireView().findViewById<TextView>(R.id.moreDelCustomerProportion).text = "${multiTradeChainRatio.abs().toInt()}%"
                        requireView().findViewById<LinearLayout>(R.id.moreDelCustomerCircle).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.moreDelCustomerCircle).visibility = View.GONE
                    }
                }
            }
        }

        // Contract count and contract amount tiles. The amount is the raw string with the yuan
        // suffix appended, passed to SplitTextView.setText; both ratios follow the badge rules
        // above.
        briefingViewModel.contractStatisticsContractLiveData.observe(this){
            when(it.status){
                Status.SUCCESS->{
                    val data = it.data ?: return@observe
                    requireView().findViewById<TextView>(R.id.tvContractNum).text = data.contractCount
                    if (data.contractCountChainRatio != ""){
                        val contractCountChainRatio = BigDecimal(data.contractCountChainRatio)
                        if (contractCountChainRatio.compareTo(BigDecimal(0)) == 0){
                            requireView().findViewById<ImageView>(R.id.imgContract).setImageResource(R.mipmap.icon__)
                            requireView().findViewById<TextView>(R.id.contractProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
                        }else if (contractCountChainRatio.compareTo(BigDecimal(0)) == -1){
                            requireView().findViewById<ImageView>(R.id.imgContract).setImageResource(R.mipmap.jb_greendown_icon)
                            requireView().findViewById<TextView>(R.id.contractProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FF4038))
                        }else{
                            requireView().findViewById<ImageView>(R.id.imgContract).setImageResource(R.mipmap.jb_redup_icon)
                            requireView().findViewById<TextView>(R.id.contractProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_16AD7C))
                        }
                        requireView().findViewById<TextView>(R.id.contractProportion).text =  "${contractCountChainRatio.abs().toInt()}%"
                        requireView().findViewById<LinearLayout>(R.id.contractCircle).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.contractCircle).visibility = View.GONE
                    }


                    requireView().findViewById<SplitTextView>(R.id.tvContractMoney).setText(data.contractPrice + "元")
                    if (data.contractPriceChainRatio != ""){
                        val contractPriceChainRatio = BigDecimal(data.contractPriceChainRatio)
                        if (contractPriceChainRatio.compareTo(BigDecimal(0)) == 0){
                            requireView().findViewById<ImageView>(R.id.imgContractMoney).setImageResource(R.mipmap.icon__)
                            requireView().findViewById<TextView>(R.id.contractMoneyProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
                        }else if (contractPriceChainRatio.compareTo(BigDecimal(0)) == -1){
                            requireView().findViewById<ImageView>(R.id.imgContractMoney).setImageResource(R.mipmap.jb_greendown_icon)
                            requireView().findViewById<TextView>(R.id.contractMoneyProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FF4038))
                        }else{
                            requireView().findViewById<ImageView>(R.id.imgContractMoney).setImageResource(R.mipmap.jb_redup_icon)
                            requireView().findViewById<TextView>(R.id.contractMoneyProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_16AD7C))
                        }
                        requireView().findViewById<TextView>(R.id.contractMoneyProportion).text =  "${contractPriceChainRatio.abs().toInt()}%"
                        requireView().findViewById<LinearLayout>(R.id.contractMoneyCircle).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.contractMoneyCircle).visibility = View.GONE
                    }
                }
            }
        }

        // New sales-chance count and amount tiles, handled exactly like the contract tiles: the
        // count goes to a TextView, the amount to a SplitTextView.
        briefingViewModel.salesChanceStatisticsLiveData.observe(this){
            when(it.status){
                Status.SUCCESS->{
                    val data = it.data ?: return@observe

                    requireView().findViewById<TextView>(R.id.tvAddChange).text = data.saleChanceCount
                    if (data.saleChanceCountChainRatio != ""){
                        val saleChanceCountChainRatio = BigDecimal(data.saleChanceCountChainRatio)
                        if (saleChanceCountChainRatio.compareTo(BigDecimal(0)) == 0){
                            requireView().findViewById<ImageView>(R.id.imgAddChange).setImageResource(R.mipmap.icon__)
                            requireView().findViewById<TextView>(R.id.addChangeProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
                        }else if (saleChanceCountChainRatio.compareTo(BigDecimal(0)) == -1){
                            requireView().findViewById<ImageView>(R.id.imgAddChange).setImageResource(R.mipmap.jb_greendown_icon)
                            requireView().findViewById<TextView>(R.id.addChangeProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FF4038))
                        }else{
                            requireView().findViewById<ImageView>(R.id.imgAddChange).setImageResource(R.mipmap.jb_redup_icon)
                            requireView().findViewById<TextView>(R.id.addChangeProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_16AD7C))
                        }
                        requireView().findViewById<TextView>(R.id.addChangeProportion).text =  "${saleChanceCountChainRatio.abs().toInt()}%"
                        requireView().findViewById<LinearLayout>(R.id.addChangeCircle).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.addChangeCircle).visibility = View.GONE
                    }

                    requireView().findViewById<SplitTextView>(R.id.tvAddChangeMoney).setText(data.saleChancePrice + "元")
                    if (data.saleChancePriceChainRatio != ""){
                        val saleChancePriceChainRatio = BigDecimal(data.saleChancePriceChainRatio)
                        if (saleChancePriceChainRatio.compareTo(BigDecimal(0)) == 0){
                            requireView().findViewById<ImageView>(R.id.imgAddChangeMoney).setImageResource(R.mipmap.icon__)
                            requireView().findViewById<TextView>(R.id.addChangeMoneyProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
                        }else if (saleChancePriceChainRatio.compareTo(BigDecimal(0)) == -1){
                            requireView().findViewById<ImageView>(R.id.imgAddChangeMoney).setImageResource(R.mipmap.jb_greendown_icon)
                            requireView().findViewById<TextView>(R.id.addChangeMoneyProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FF4038))
                        }else{
                            requireView().findViewById<ImageView>(R.id.imgAddChangeMoney).setImageResource(R.mipmap.jb_redup_icon)
                            requireView().findViewById<TextView>(R.id.addChangeMoneyProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_16AD7C))
                        }
                        requireView().findViewById<TextView>(R.id.addChangeMoneyProportion).text = "${saleChancePriceChainRatio.abs().toInt()}%"
                        requireView().findViewById<LinearLayout>(R.id.addChangeMoneyCircle).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.addChangeMoneyCircle).visibility = View.GONE
                    }
                }
            }
        }

        // Follow-up customer tile: one count and one ratio badge.
        briefingViewModel.customerStatisticsTrendsLiveData.observe(this){
            when(it.status){
                Status.SUCCESS ->{
                    val data = it.data ?: return@observe

                    requireView().findViewById<TextView>(R.id.tvFlowCustomerNum).text = data.increaseCount
                    if (data.increaseChainRatio != ""){
                        val increaseChainRatio = BigDecimal(data.increaseChainRatio)
                        if (increaseChainRatio.compareTo(BigDecimal(0)) == 0){
                            requireView().findViewById<ImageView>(R.id.imgflowCustomer).setImageResource(R.mipmap.icon__)
                            requireView().findViewById<TextView>(R.id.flowCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
                        }else if (increaseChainRatio.compareTo(BigDecimal(0)) == -1){
                            requireView().findViewById<ImageView>(R.id.imgflowCustomer).setImageResource(R.mipmap.jb_greendown_icon)
                            requireView().findViewById<TextView>(R.id.flowCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FF4038))
                        }else{
                            requireView().findViewById<ImageView>(R.id.imgflowCustomer).setImageResource(R.mipmap.jb_redup_icon)
                            requireView().findViewById<TextView>(R.id.flowCustomerProportion).setTextColor(ContextCompat.getColor(requireContext(),R.color.c_16AD7C))
                        }
                        requireView().findViewById<TextView>(R.id.flowCustomerProportion).text = "${increaseChainRatio.abs().toInt()}%"
                        requireView().findViewById<LinearLayout>(R.id.flowCustomerCircle).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.flowCustomerCircle).visibility = View.GONE
                    }
                }
            }
        }

        // Customer-level breakdown. One response refreshes the total, the adapter rows and the pie
        // chart.
        briefingViewModel.customerStatisticsLevelLiveData.observe(this){
            when(it.status){
                Status.SUCCESS ->{
                    val data = it.data ?: return@observe
                    sourceList.clear()
                    sourceList.addAll(data)
                    // Recomputes the total from scratch each time. For example, counts 3, 5 and 2
                    // give 10; an empty list or all zeros give 0, which is then replaced by 1.
                    sumNum = BigDecimal(0)
                    for(item in sourceList){
                        sumNum = sumNum.add(BigDecimal(item.customerCount))
                    }
                    if (sumNum.compareTo(BigDecimal(0)) == 0){
                        sumNum = BigDecimal(1)
                    }

                    // Pushes the new total before notifyDataSetChanged, so rows rebound by that
                    // call see the matching divisor.
                    customerLevelAdapter.setSumNum(sumNum)
                    customerLevelAdapter.notifyDataSetChanged()
                    // A new pie model for each response, sized by pieChart with a 60% inner hole.
                    // Its labels show the slice name and the percentage to two decimals; the chart
                    // computes that percentage from the raw counts.
                    val aaChartModel : AAChartModel = AAChartModel()
                        .chartType("pie")
                        .backgroundColor("#ffffff")
                        .title("")
                        .dataLabelsEnabled(true)
                        .colorsTheme(colorArray)
                        .legendEnabled(false)
                        .series(arrayOf(
                            AAPie()
                                .name("")
                                .innerSize("60%")
                                .size(pieChart)
                                .dataLabels(AADataLabels()
                                    .enabled(true)
                                    .useHTML(true)
                                    .distance(10f)
                                    .format("<b>{point.name}</b>: <br> {point.percentage:.2f} %")
                                )
                                .data(Array(data.size) { index ->arrayOf(
                                    if (data[index].name.length > 6){
                                        // Slice names longer than 6 characters are cut to their
                                        // first 6 plus "...". Each customerCount must parse as an
                                        // Int, or parseInt throws.
                                        data[index].name.substring(0,6)+"..."
                                    }else{
                                        data[index].name
                                    },
                                    Integer.parseInt(data[index].customerCount)
                                ) }
                                )
                        ))
                    // Redraws with the new model, replacing the previous pie.
                    requireView().findViewById<AAChartView>(R.id.customerChartView).aa_drawChartWithChartModel(aaChartModel)
                }
            }
        }

        // Chance series of the marketing chart. A new response also clears the remembered bar
        // selection. Until a bar is tapped again, the change-money block opens an unfiltered list.
        briefingViewModel.chanceStatisticsCustomerLevelLiveData.observe(this){
            when(it.status){
                Status.SUCCESS ->{
                    marketingSelectItemName = ""
                    marketingSelectItemChangeCustomerId = ""
                    marketingSelectItemContractCustomerId = ""
                    marketingSelectItemReceiptCustomerId = ""
                    // The list is emptied before the null check, so a null payload leaves it
                    // empty. The bar-click handler then ignores every index.
                    chanceStatisticsList.clear()
                    val data = it.data ?: return@observe
                    chanceStatisticsList.addAll(data)

                    // Sets units and titles for the current marketingSelectType. All three
                    // marketing observers call it, so whichever answers first already shows the
                    // right labels.
                    marketUntil()

                    // Money mode converts BigDecimal amounts to Float; count mode plots Ints, so a
                    // count string with decimals throws in parseInt.
                    arrayAllMarketing[0].data(Array(chanceStatisticsList.size) {
                        index -> if (marketingSelectType == SELECT_MONEY){
                        BigDecimal(chanceStatisticsList[index].saleChancePrice).toFloat()
                    }else{
                        Integer.parseInt(chanceStatisticsList[index].saleChanceCount)
                    }
                    })

                    if (marketingSelectType == SELECT_MONEY){
                        arrayAllMarketing[0].name("机会金额")
                        // The total is summed with BigDecimal rather than floats, then passed to
                        // digitalInterval with the unit. Elements 0 and 1 of the result are joined
                        // and drawn at 16f; a null result or null element becomes empty text.
                        var totalChange = BigDecimal(0)

                        for (chanceCustomerLevel in chanceStatisticsList){
                            totalChange = totalChange.add(BigDecimal(chanceCustomerLevel.saleChancePrice))
                        }
                        val totalChangeMoney = digitalInterval(totalChange.toString(),"元")
                        requireView().findViewById<SplitTextView>(R.id.tvNewChangeMoney).setText("${totalChangeMoney?.get(0)?:""}${totalChangeMoney?.get(1)?:""}",16f)
                    }else{
                        arrayAllMarketing[0].name("机会数量")
                        var totalChange = BigDecimal(0)
                        for (chanceCustomerLevel in chanceStatisticsList){
                            totalChange = totalChange.add(BigDecimal(chanceCustomerLevel.saleChanceCount))
                        }
                        val totalChangeMoney = digitalInterval(totalChange.toString(),"个")
                        requireView().findViewById<SplitTextView>(R.id.tvNewChangeMoney).setText("${totalChangeMoney?.get(0)?:""}${totalChangeMoney?.get(1)?:""}",16f)
                    }

                    // The x-axis labels come from this response's names and replace those set by
                    // any earlier marketing response. The labels therefore follow whichever
                    // response arrives last, while each series keeps its own response's order.
                    aaChartModelMarketing.series(arrayAllMarketing)
                    aaChartModelMarketing.categories(Array(chanceStatisticsList.size) {
                        chanceStatisticsList[it].name
                    })
                    requireView().findViewById<AAChartView>(R.id.marketingChartView).aa_drawChartWithChartModel(aaChartModelMarketing)
                }
            }
        }

        // Receipt series in slot 2, with the same mode rules as the chance observer. Unlike that
        // observer, it leaves the remembered bar selection untouched.
        briefingViewModel.receiptStatisticsCustomerLevelLiveData.observe(this){
            when(it.status){
                Status.SUCCESS ->{
                    receiptStatisticsList.clear()
                    val data = it.data ?: return@observe
                    receiptStatisticsList.addAll(data)

                    // Data is set before marketUntil here, but both happen before the redraw, so
                    // the order has no visible effect.
                    arrayAllMarketing[2].data(Array(receiptStatisticsList.size) {
                            index -> if (marketingSelectType == SELECT_MONEY){
                        BigDecimal(receiptStatisticsList[index].receiptPrice).toFloat()
                    }else{
                        Integer.parseInt(receiptStatisticsList[index].receiptCount)
                    }
                    })

                    marketUntil()

                    if (marketingSelectType == SELECT_MONEY){
                        arrayAllMarketing[2].name("回款金额")
                        var totalReplay = BigDecimal(0)

                        for (replayCustomerLevel in receiptStatisticsList){
                            totalReplay = totalReplay.add(BigDecimal(replayCustomerLevel.receiptPrice))
                        }
                        val totalReplayMoney = digitalInterval(totalReplay.toString(),"元")
                        requireView().findViewById<SplitTextView>(R.id.tvNewReplayMoney).setText("${totalReplayMoney?.get(0)?:""}${totalReplayMoney?.get(1)?:""}",16f)
                    }else{
                        arrayAllMarketing[2].name("回款数量")
                        var totalReplay = BigDecimal(0)
                        for (replayCustomerLevel in receiptStatisticsList){
                            totalReplay = totalReplay.add(BigDecimal(replayCustomerLevel.receiptCount))
                        }
                        val totalReplayMoney = digitalInterval(totalReplay.toString(),"个")
                        requireView().findViewById<SplitTextView>(R.id.tvNewReplayMoney).setText("${totalReplayMoney?.get(0)?:""}${totalReplayMoney?.get(1)?:""}",16f)
                    }

                    aaChartModelMarketing.series(arrayAllMarketing)
                    aaChartModelMarketing.categories(Array(receiptStatisticsList.size) {
                        receiptStatisticsList[it].name
                    })
                    requireView().findViewById<AAChartView>(R.id.marketingChartView).aa_drawChartWithChartModel(aaChartModelMarketing)
                }
            }
        }

        // Contract series in slot 1, following the same pattern: fill the slot, set labels, total
        // the column, redraw.
        briefingViewModel.contractStatisticsCustomerLevelLiveData.observe(this){
            when(it.status){
                Status.SUCCESS ->{
                    contractStatisticsList.clear()
                    val data = it.data ?: return@observe
                    contractStatisticsList.addAll(data)

                    arrayAllMarketing[1].data(Array(contractStatisticsList.size) {
                            index -> if (marketingSelectType == SELECT_MONEY){
                        BigDecimal(contractStatisticsList[index].contractPrice).toFloat()
                    }else{
                        Integer.parseInt(contractStatisticsList[index].contractCount)
                    }
                    })

                    // Declared before the branch because both branches add into it; it starts at
                    // zero for every response.
                    var totalContract = BigDecimal(0)

                    marketUntil()

                    if (marketingSelectType == SELECT_MONEY){
                        arrayAllMarketing[1].name("合同金额")
                        for (contractCustomerLevel in contractStatisticsList){
                            totalContract = totalContract.add(BigDecimal(contractCustomerLevel.contractPrice))
                        }
                        val totalContractMoney = digitalInterval(totalContract.toString(),"元")
                        requireView().findViewById<SplitTextView>(R.id.tvNewContractMoney).setText("${totalContractMoney?.get(0)?:""}${totalContractMoney?.get(1)?:""}",16f)
                    }else{
                        arrayAllMarketing[1].name("合同数量")
                        for (contractCustomerLevel in contractStatisticsList){
                            totalContract = totalContract.add(BigDecimal(contractCustomerLevel.contractCount))
                        }
                        val totalContractMoney = digitalInterval(totalContract.toString(),"个")
                        requireView().findViewById<SplitTextView>(R.id.tvNewContractMoney).setText("${totalContractMoney?.get(0)?:""}${totalContractMoney?.get(1)?:""}",16f)
                    }

                    aaChartModelMarketing.series(arrayAllMarketing)
                    aaChartModelMarketing.categories(Array(contractStatisticsList.size) {
                        contractStatisticsList[it].name
                    })
                    requireView().findViewById<AAChartView>(R.id.marketingChartView).aa_drawChartWithChartModel(aaChartModelMarketing)
                }
            }
        }

        // Sale-phase funnel, rebuilt from scratch in changeChartView on each response.
        briefingViewModel.chanceStatisticsSalePhaseLiveData.observe(this){
            when(it.status){
                Status.SUCCESS ->{
                    val data = it.data ?: return@observe
                    drawSaleTrapezoid(data,requireView().findViewById(R.id.changeChartView))
                }
            }
        }

        // Customer-phase funnel drawn into customerFunlChartView. refreshNet sends its request
        // together with the sale-phase one.
        briefingViewModel.receiptStatisticsCustomerPhaseLiveData.observe(this){
            when(it.status){
                Status.SUCCESS ->{
                    val data = it.data ?: return@observe
                    drawCustomerLevelTrapezoid(data,requireView().findViewById(R.id.customerFunlChartView))
                }
            }
        }

        // Contract-based staff ranking. The list is cleared before the status check, so a loading
        // or error status also empties it.
        briefingViewModel.contractStatisticsUserLiveData.observe(this){
            employeePerformanceList.clear()
            when(it.status){
                Status.SUCCESS ->{
                    val data = it.data?.records ?: return@observe
                    employeePerformanceList.addAll(data)

                    // Units, series name and plotted field follow selectName. The contract-amount
                    // tab plots BigDecimal contractPrice in yuan; any other tab plots
                    // customerCount, parsed as an Int, with a count unit.
                    if (selectName == "合同金额"){
                        requireView().findViewById<TextView>(R.id.staffUnit).text = "单位：元"
                        aaChartModelStaff.tooltipValueSuffix = "元"
                    }else {
                        requireView().findViewById<TextView>(R.id.staffUnit).text = "单位：个"
                        aaChartModelStaff.tooltipValueSuffix = "个"
                    }
                    arrayAllStaff[0]
                        .name(if (selectName == "合同金额") "合同金额" else "客户数量")
                        .color("#5969FF")
                        .lineWidth(12f)
                        .size(12f)
                        .fillColor("#999999")
                        .innerSize(12f)
                        .data(Array(data.size) { index -> if (selectName == "合同金额")BigDecimal(data[index].contractPrice) else Integer.parseInt(data[index].customerCount)  }
                        )
                    // Names longer than 3 characters are cut to their first 3 plus "..." on the
                    // x-axis; for example, a 5-character name keeps 3.
                    aaChartModelStaff.categories(Array(data.size) {
                        if (data[it].realname.length > 3){
                            data[it].realname.substring(0,3)+"..."
                        }else{
                            data[it].realname
                        }

                    })
                    requireView().findViewById<AAChartView>(R.id.staffChartView).aa_drawChartWithChartModel(aaChartModelStaff)
                }
            }

        }

        // Created-customer staff ranking, which always plots customerCount. Unit and series name
        // still follow selectName; the create tab sets its own label there, so the count unit
        // applies.
        briefingViewModel.customerStatisticsUserLiveData.observe(this){
            when(it.status){
                Status.SUCCESS ->{
                    employeePerformanceList.clear()
                    val data = it.data?.records ?: return@observe
                    employeePerformanceList.addAll(data)

                    if (selectName == "合同金额"){
                        requireView().findViewById<TextView>(R.id.staffUnit).text = "单位：元"
                        aaChartModelStaff.tooltipValueSuffix = "元"
                    }else {
                        requireView().findViewById<TextView>(R.id.staffUnit).text = "单位：个"
                        aaChartModelStaff.tooltipValueSuffix = "个"
                    }
                    arrayAllStaff[0]
                        .name(if (selectName == "合同金额") "合同金额" else "客户数量")
                        .data(Array(data.size) { index -> Integer.parseInt(data[index].customerCount) }
                    )
                    aaChartModelStaff.categories(Array(data.size) {
                        if (data[it].realname.length > 3){
                            data[it].realname.substring(0,3)+"..."
                        }else{
                            data[it].realname
                        }
                    })
                    requireView().findViewById<AAChartView>(R.id.staffChartView).aa_drawChartWithChartModel(aaChartModelStaff)
                }
            }

        }
    }

    /**
     * Order matters: yesterdaySet fills the range before any request, initChart queues the chart
     * fetches, and the summary tiles are fetched once the adapter is attached.
     */
    private fun initView(){
        yesterdaySet()
        // The money tab starts selected to match the initial marketingSelectType. The layoutNew*
        // routes in onClick read this selected flag to choose count or amount.
        requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected = true
        requireView().findViewById<TextView>(R.id.tvSelectMoney).setTextColor(ContextCompat.getColor(requireContext(),R.color.select_text))
        requireView().findViewById<TextView>(R.id.tvSelectMoney).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvSelectMoney).setTextColor(ContextCompat.getColor(requireContext(),R.color.select_text))
            requireView().findViewById<TextView>(R.id.tvSelectNum).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
            requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected = true
            requireView().findViewById<TextView>(R.id.tvSelectNum).isSelected = false
            // Only a real mode change triggers a refetch; tapping the active tab just reapplies
            // its colours and selected flags.
            if (marketingSelectType != SELECT_MONEY){
                marketingSelectType = SELECT_MONEY
                refreshNet(marketingData = true)
            }
        }

        // Opens the full ranking for the current range and department. The tip name and type
        // follow whichever staff tab view is selected. listDetailTip is built with an empty
        // department and a fixed literal as the user part.
        requireView().findViewById<TextView>(R.id.tv_more_performance).setOnClickListener {
            startActivity(Intent(context, EmployeePerformanceActivity::class.java).apply {
                putExtra("startTime",startTimeStr)
                putExtra("endTime",endTimeStr)
                putExtra("departId",departId)
                putExtra("listDetailTip",getModuleClickTipText("", "&&##"))
                putExtra("tipName",getModuleClickTipText()+if (requireView().findViewById<TextView>(R.id.tvSelectContract).isSelected){
                    "员工合同金额排名"
                }else if (requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).isSelected){
                    "员工成交客户排名"
                }else{
                    "员工创建客户排名"
                })
                putExtra("type",if (requireView().findViewById<TextView>(R.id.tvSelectContract).isSelected){
                    SELECT_CONTRACT_PRICE
                }else if (requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).isSelected){
                    SELECT_DEL_CUSTOMER
                }else{
                    "CREATE_CUSTOMER"
                })
            })
        }

        requireView().findViewById<TextView>(R.id.tvSelectNum).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvSelectMoney).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
            requireView().findViewById<TextView>(R.id.tvSelectNum).setTextColor(ContextCompat.getColor(requireContext(),R.color.select_text))
            requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected = false
            requireView().findViewById<TextView>(R.id.tvSelectNum).isSelected = true
            if (marketingSelectType != SELECT_NUM){
                marketingSelectType = SELECT_NUM
                refreshNet(marketingData = true)
            }
        }

        // The contract tab starts selected to match the initial staffSelectType and selectName.
        requireView().findViewById<TextView>(R.id.tvSelectContract).isSelected = true
        requireView().findViewById<TextView>(R.id.tvSelectContract).setTextColor(ContextCompat.getColor(requireContext(),R.color.select_text))
        requireView().findViewById<TextView>(R.id.tvSelectContract).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvSelectContract).setTextColor(ContextCompat.getColor(requireContext(),R.color.select_text))
            requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
            requireView().findViewById<TextView>(R.id.tvSelectCreCustomer).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
            requireView().findViewById<TextView>(R.id.tvSelectContract).isSelected = true
            requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).isSelected = false
            requireView().findViewById<TextView>(R.id.tvSelectCreCustomer).isSelected = false
            // Each staff tab sets selectName along with staffSelectType, because the staff
            // observers read selectName, not staffSelectType, when formatting.
            if (staffSelectType != SELECT_CONTRACT_PRICE){
                staffSelectType = SELECT_CONTRACT_PRICE
                selectName = "合同金额"
                refreshNet(staffData = true)
            }
        }

        requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvSelectContract).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
            requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).setTextColor(ContextCompat.getColor(requireContext(),R.color.select_text))
            requireView().findViewById<TextView>(R.id.tvSelectCreCustomer).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
            requireView().findViewById<TextView>(R.id.tvSelectContract).isSelected = false
            requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).isSelected = true
            requireView().findViewById<TextView>(R.id.tvSelectCreCustomer).isSelected = false
            if (staffSelectType != SELECT_DEL_CUSTOMER){
                staffSelectType = SELECT_DEL_CUSTOMER
                selectName = "成交客户"
                refreshNet(staffData = true)
            }
        }

        requireView().findViewById<TextView>(R.id.tvSelectCreCustomer).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvSelectContract).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
            requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).setTextColor(ContextCompat.getColor(requireContext(),R.color.no_select_text))
            requireView().findViewById<TextView>(R.id.tvSelectCreCustomer).setTextColor(ContextCompat.getColor(requireContext(),R.color.select_text))
            requireView().findViewById<TextView>(R.id.tvSelectContract).isSelected = false
            requireView().findViewById<TextView>(R.id.tvSelectDelCustomer).isSelected = false
            requireView().findViewById<TextView>(R.id.tvSelectCreCustomer).isSelected = true
            if (staffSelectType != SELECT_CREATE_CUSTOMER){
                staffSelectType = SELECT_CREATE_CUSTOMER
                selectName = "创建客户"
                refreshNet(staffData = true)
            }
        }

        // Load-more is disabled. Pull-to-refresh sends all five request groups and ends the
        // animation at once, without waiting for any response.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            refreshNet(true,true,true,true,true)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        }
        // Passes the current department to the picker; the answer comes back through
        // onActivityResult under SELECT_DEP.
        requireView().findViewById<LinearLayout>(R.id.selectDep).setOnClickListener {
            startActivityForResult(Intent(context, SelectOrganizationActivity::class.java).apply {
                putExtra("dep_id", departId)
            },SELECT_DEP)
        }



        // initChart defers each chart fetch to a post callback. The summary tiles below are
        // fetched right away because they do not depend on view sizes.
        initChart()


        requireView().findViewById<RecyclerView>(R.id.recycleView).run {
            layoutManager = LinearLayoutManager(this@BriefingFragment.context)
            adapter = customerLevelAdapter
        }

        // Only the summary tiles here; every other group is requested from the initChart
        // callbacks.
        refreshNet(otherData = true)

        // Bottom sheet for choosing the range. Picking a preset or custom date only changes
        // selectType, the range strings and timeNameStr; nothing is fetched until selectTime is
        // tapped.
        requireView().findViewById<LinearLayout>(R.id.selectData).setOnClickListener {
            val builder = TDialog.Builder((requireActivity()).supportFragmentManager)
            builder.setLayoutRes(R.layout.dialog_selct_time)
                .setGravity(Gravity.BOTTOM or Gravity.START)
                .setScreenWidthAspect(requireContext(), 1.0f)
                .setOnBindViewListener {
                    it.getView<View>(R.id.selectTime).setOnClickListener {
                        // Recomputes startTimeStr, endTimeStr and dateType from selectType and
                        // reloads every section for that range.
                        refreshNet(true,true,true,true,true)
                        timeNameStr = "选择时间"

                        if (getModuleClickTipText() == "昨天"){
                            requireView().findViewById<TextView>(R.id.tvSelectMoney)
                                .performClick()
                        }
                    }
                    // Begin starts highlighted. Both rows show the current range strings, which
                    // are the last values written by refreshNet or by a picker.
                    it.getView<View>(R.id.begin).isSelected = true
                    it.getView<View>(R.id.end).isSelected = false

                    it.getView<View>(R.id.begin).findViewById<SplitTextView>(R.id.splitTextView).setText(startTimeStr)
                    it.getView<View>(R.id.end).findViewById<SplitTextView>(R.id.splitTextView).setText(endTimeStr)

                    it.getView<View>(R.id.begin).setOnClickListener {v->
                        v.isSelected = true
                        it.getView<View>(R.id.end).isSelected = false
                        // Year-month-day picker for the start date. On confirm it stores the date
                        // and sets selectType to -1, so refreshNet keeps the picked strings
                        // instead of computing a preset. It also relabels the range as "start -
                        // end".
                        val mPvTime: TimePickerView = TimePickerBuilder(getContext()) { date, v ->
                            startTimeStr = DateUtils.getDateToYMD(date)
                            it.getView<View>(R.id.begin).findViewById<SplitTextView>(R.id.splitTextView).setText(startTimeStr)
                            selectType = -1
                            timeNameStr = "$startTimeStr - $endTimeStr"
                        }.setTitleSize(dpToPx(16)).setType(
                            booleanArrayOf(
                                true,
                                true,
                                true,
                                false,
                                false,
                                false
                            )
                        )
                            .setLabel("", "", "日", "", "", "") //设置空字符串以隐藏单位提示   hour,min,second
                            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                            .setOutSideColor(0x00000000) //设置外部遮罩颜色
                            .setSelectNormalTextColor(Color.BLACK, true)
                            .setSelectTextColorSize(AutoSizeUtils.pt2px(getContext(), 28f))
                            .setClickSub {
                                it.isSelected = false
                                it.isSelected = true
                            }
                            .setSelectTextColor(ContextCompat.getColor(requireContext(), R.color.select))
                            .setContentTextSize(AutoSizeUtils.pt2px(getContext(), 26f))
                            .setItemVisibleCount(9) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                            .setLineSpacingMultiplier(2.0f)
                            .setTextColorOut(Color.parseColor("#cfcfd1"))
                            .isDialog(true) //是否显示为对话框样式
                            .build()
                        mPvTime.show()
                    }

                    // Same kind of picker for the end date. setType enables only year, month and
                    // day, and selectType -1 again makes refreshNet keep the picked strings.
                    it.getView<View>(R.id.end).setOnClickListener {v->
                        it.getView<View>(R.id.begin).isSelected = false
                        v.isSelected = true
                        val mPvTime: TimePickerView = TimePickerBuilder(
                            getContext()
                        ) { date, v ->
                            endTimeStr = DateUtils.getDateToYMD(date)
                            it.getView<View>(R.id.end).findViewById<SplitTextView>(R.id.splitTextView).setText(endTimeStr)
                            selectType = -1
                            timeNameStr = "$startTimeStr - $endTimeStr"
                        }.setTitleSize(dpToPx(16)).setType(
                            booleanArrayOf(
                                true,
                                true,
                                true,
                                false,
                                false,
                                false
                            )
                        )
                            .setLabel("", "", "", "", "", "") //设置空字符串以隐藏单位提示   hour,min,second
                            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                            .setOutSideColor(0x00000000) //设置外部遮罩颜色
                            .setSelectNormalTextColor(Color.BLACK, true)
                            .setSelectTextColorSize(AutoSizeUtils.pt2px(getContext(), 28f))
                            .setClickSub {
                                it.isSelected = false
                                it.isSelected = true
                            }
                            .setSelectTextColor(ContextCompat.getColor(requireContext(), R.color.select))
                            .setContentTextSize(AutoSizeUtils.pt2px(getContext(), 26f))
                            .setItemVisibleCount(9) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                            .setLineSpacingMultiplier(2.0f)
                            .setTextColorOut(Color.parseColor("#cfcfd1"))
                            .isDialog(true) //是否显示为对话框样式
                            .build()
                        mPvTime.show()
                    }

                    // Preset list backed by selectTimeSource. The callback stores the item's name
                    // and data and leaves exactly one item flagged as selected. The flags live in
                    // the field, so the highlight is still there the next time the dialog opens.
                    it.getView<RecyclerView>(R.id.rv_time_select).run {
                        adapter = SelectTimeAdapter(selectTimeSource,selectType){item,position->
                            timeNameStr = item.name
                            selectType = item.data
                            selectTimeSource.forEach { i->
                                i.isSelected = false
                            }
                            selectTimeSource[position].isSelected = true
                            if (getModuleClickTipText() == "昨天"){
                                requireView().findViewById<TextView>(R.id.tvSelectMoney)
                                    .performClick()
                            }
                        }
                        layoutManager = LinearLayoutManager(context)
                        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                    }

                }

                .create().show()
        }

        // The order here is the order of topViewIdArrays. onClick dispatches on view id, so the
        // order has no effect on routing.
        topViewIdArrays.add(requireView().findViewById(R.id.item_one))
        topViewIdArrays.add(requireView().findViewById(R.id.item_two))
        topViewIdArrays.add(requireView().findViewById(R.id.item_three))
        topViewIdArrays.add(requireView().findViewById(R.id.item_four))

        topViewIdArrays.add(requireView().findViewById(R.id.item_five))
        topViewIdArrays.add(requireView().findViewById(R.id.item_six))
        topViewIdArrays.add(requireView().findViewById(R.id.item_seven))
        topViewIdArrays.add(requireView().findViewById(R.id.item_eight))

        for (topView in topViewIdArrays){
            topView.setOnClickListener(this)
        }


        // The three marketing total blocks. The marketing chart's bar-click handler also clicks
        // layoutNewChangeMoney from code.
        requireView().findViewById<LinearLayout>(R.id.layoutNewChangeMoney).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layoutNewContractMoney).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layoutNewReplayMoney).setOnClickListener(this)
    }

    /**
     * Initial range is yesterday to yesterday, with DAY granularity. Calendar is lenient by
     * default, so on the first day of a month DATE 0 rolls back to the last day of the previous
     * month.
     */
    private fun yesterdaySet(){
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1)
        startTimeStr = DateUtils.getDateToYMD(calendar.time)
        endTimeStr = DateUtils.getDateToYMD(calendar.time)
        dateType = "DAY"
    }

    /**
     * Latest rows of each marketing response, kept so a bar tap can map a bar index back to its
     * row. Each observer clears and refills its own list in place.
     */
    private val chanceStatisticsList by lazy { LinkedList<ChanceStatisticsCustomerLevel>() }
    private val receiptStatisticsList by lazy { LinkedList<ReceiptStatisticsCustomerLevel>() }
    private val contractStatisticsList by lazy { LinkedList<ContractStatisticsCustomerLevel>() }

    /**
     * Bar selection used as a filter by the layoutNew* routes: the name goes into the caption and
     * the ids into levelId. The chance observer resets all four to empty; the bar-click handler
     * sets only the name and the chance id.
     */
    private var marketingSelectItemName = ""
    private var marketingSelectItemChangeCustomerId = ""
    private var marketingSelectItemContractCustomerId = ""
    private var marketingSelectItemReceiptCustomerId = ""

    /**
     * Each block runs after its view is laid out, so widths are known, and each sends its own
     * section's first request from inside the callback.
     */
    private fun initChart(){
        requireView().findViewById<AAChartView>(R.id.customerChartView).post {
            // Makes the pie view square, with height equal to its measured width, before pieChart
            // is derived and the first level request goes out.
            requireView().findViewById<AAChartView>(R.id.customerChartView).layoutParams = LinearLayout.LayoutParams(requireView().findViewById<AAChartView>(R.id.customerChartView).width,requireView().findViewById<AAChartView>(R.id.customerChartView).width)
            pieChart = BigDecimal(requireView().findViewById<AAChartView>(R.id.customerChartView).width).divide(BigDecimal(6),2,RoundingMode.HALF_DOWN).toFloat()
            refreshNet(customerData = true)
        }
        requireView().findViewById<AAChartView>(R.id.marketingChartView).post {
            // The marketing chart fills its parent. It gets a bar style with a yuan tooltip by
            // default and is drawn once with empty series; then the click handler is installed and
            // data is requested.
            requireView().findViewById<AAChartView>(R.id.marketingChartView).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            aaChartModelMarketing.chartType("bar")
                .backgroundColor("#ffffff")
                .title("")
                .dataLabelsEnabled(false)
                .xAxisLabelsEnabled(true)
                .legendEnabled(false)
                .tooltipValueSuffix("元")
                .yAxisTitle("")
                .animationType("easeInCubic")
                .animationDuration(1200)
                .series(arrayAllMarketing)
            requireView().findViewById<AAChartView>(R.id.marketingChartView).aa_drawChartWithChartModel(aaChartModelMarketing)

            aaChartModelMarketing.itemClick = itemClickEvent@{

                // Bar taps are looked up in chanceStatisticsList only, and an index past its end,
                // for example while that list is empty, is ignored. index is asserted non-null
                // with !!.
                val selectChangeItem = if (it.index!! < chanceStatisticsList.size){
                    chanceStatisticsList[it.index!!]
                }else{
                    return@itemClickEvent
                }

                marketingSelectItemName = selectChangeItem.name
                marketingSelectItemChangeCustomerId = selectChangeItem.levelId?:""

                // Reuses the change-money block's route, so a bar tap opens the same list filtered
                // by the tapped level.
                requireView().findViewById<LinearLayout>(R.id.layoutNewChangeMoney).performClick()

            }

            refreshNet(marketingData = true)
        }

        requireView().findViewById<AAChartView>(R.id.staffChartView).post {
            // The staff chart is made square like the pie. It is only styled here and is first
            // drawn when the staff observer receives data.
            requireView().findViewById<AAChartView>(R.id.staffChartView).layoutParams = LinearLayout.LayoutParams(requireView().findViewById<AAChartView>(R.id.staffChartView).width,requireView().findViewById<AAChartView>(R.id.staffChartView).width)

            aaChartModelStaff.chartType("bar")
                .title("")
                .backgroundColor("#FFFFFF")
                .dataLabelsEnabled(true)
                .xAxisLabelsEnabled(true)
                .borderRadius(6f)
                .legendEnabled(false)
                .scrollablePlotArea(AAScrollablePlotArea().apply {
                    minWidth = 12
                    opacity = 1f
                    scrollPositionY = 0f
                })
                .touchEventEnabled(true)
                .yAxisTitle("")
                .animationType("easeInCubic")
                .animationDuration(1200)
                .series(arrayAllStaff)
                .xAxisVisible(true)
                .yAxisVisible(false)

            refreshNet(staffData = true)
        }

        // Funnel rows take their widths from the parent's width, so the phase requests wait until
        // changeChartView is laid out.
        requireView().findViewById<LinearLayout>(R.id.changeChartView).post {
            refreshNet(changeData = true)
        }
    }

    /**
     * Each flag selects one group of requests, and all groups share the range computed here.
     * Callers pass the flags by position (marketing, staff, change, customer, other) or by name.
     */
    private fun refreshNet(marketingData : Boolean = false,staffData : Boolean = false,changeData : Boolean = false,customerData : Boolean = false, otherData : Boolean = false){

        // Reset first, so only the preset branches below set a granularity; a custom or unknown
        // range sends null.
        dateType = null

        // Start of the range. Custom uses the stored string, and today or yesterday use that same
        // day. The week, month and year presets call the date helpers with the offsets shown. Any
        // unknown value gives an empty string.
        val startTime = when(selectType){
            -1 ->{
                startTimeStr
            }
            0->{// 今天
                val calendar = Calendar.getInstance()
                dateType = "DAY"
                DateUtils.getDateToYMD(calendar.time)
            }

            // Same lenient roll-back across month boundaries as in yesterdaySet.
            1->{// 昨天
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1)
                dateType = "DAY"
                DateUtils.getDateToYMD(calendar.time)
            }
            2->{// 本周
                dateType = "WEEK"
                DateUtils.getDateToYMD(getWeekEndTime(-1).time)
            }
            3->{// 上周
                dateType = "WEEK"
                DateUtils.getDateToYMD(getWeekEndTime(-2).time)
            }
            4->{// 本月
                dateType = "MONTH"
                DateUtils.getDateToYMD(getMonthStartTime(0).time)
            }
            5->{// 上月
                dateType = "MONTH"
                DateUtils.getDateToYMD(getMonthStartTime(-1).time)
            }
            6->{// 今年
                dateType = "YEAR"
                DateUtils.getDateToYMD(getYearStartTime(0).time)
            }
            7->{// 去年
                dateType = "YEAR"
                DateUtils.getDateToYMD(getYearStartTime(-1).time)
            }
            else -> ""
        }

        // End of the range, chosen from selectType in the same way. The two week presets use
        // getWeekStuEndTime with 0 and -1.
        val endTime = when(selectType){
            -1 ->{
                endTimeStr
            }
            0->{// 今天
                val calendar = Calendar.getInstance()
                DateUtils.getDateToYMD(calendar.time)
            }

            1->{// 昨天
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1)
                DateUtils.getDateToYMD(calendar.time)
            }
            2->{// 本周
                DateUtils.getDateToYMD(getWeekStuEndTime(0).time)
            }
            3->{// 上周
                DateUtils.getDateToYMD(getWeekStuEndTime(-1).time)
            }
            4->{// 本月
                DateUtils.getDateToYMD(getMonthEndTime(0).time)
            }
            5->{// 上月
                DateUtils.getDateToYMD(getMonthEndTime(-1).time)
            }
            6->{// 今年
                DateUtils.getDateToYMD(getYearEndTime(0).time)
            }
            7->{// 去年
                DateUtils.getDateToYMD(getYearEndTime(-1).time)
            }
            else -> ""
        }

        // Written back so captions, dialog rows and launched screens all use exactly the range
        // sent to the ViewModel.
        this.startTimeStr = startTime
        this.endTimeStr = endTime



        // Three requests, one per marketing series; each response redraws the shared chart
        // independently.
        if (marketingData){
            briefingViewModel.getChanceStatisticsCustomerLevel(startTimeStr,endTimeStr,departId)
            briefingViewModel.getContractStatisticsCustomerLevel(startTimeStr,endTimeStr,departId)
            briefingViewModel.getReceiptStatisticsCustomerLevel(startTimeStr,endTimeStr,departId)
        }
        if (staffData){
            // Choose the request by staff tab: the create tab uses its own request, and the other
            // two share getContractStatisticsUser with staffSelectType as the type.
            if (staffSelectType == SELECT_CREATE_CUSTOMER){
                briefingViewModel.getCustomerStatisticsUser(startTimeStr,endTimeStr,departId)
            }else {
                briefingViewModel.getContractStatisticsUser(startTimeStr,endTimeStr,staffSelectType,departId)
            }

        }
        if (changeData){
            briefingViewModel.getChanceStatisticsSalePhase(startTimeStr,endTimeStr,departId)
            briefingViewModel.getReceiptStatisticsCustomerPhase(startTimeStr,endTimeStr,departId)
        }
        if (customerData){
            briefingViewModel.getCustomerStatisticsLevel(startTimeStr,endTimeStr,departId)
        }
        // Only the summary tile requests receive dateType. getContractStatisticsCount takes it
        // before departId, while the others take it last.
        if (otherData){
            briefingViewModel.getCustomerStatisticsCount(startTimeStr,endTimeStr,departId,dateType)
            briefingViewModel.getContractStatisticsCount(startTimeStr,endTimeStr,dateType,departId)
            briefingViewModel.getContractStatisticsContract(startTimeStr,endTimeStr,departId,dateType)
            briefingViewModel.getCustomerStatisticsTrends(startTimeStr,endTimeStr,departId,dateType)
            briefingViewModel.getSalesChanceStatistics(startTimeStr,endTimeStr,departId,dateType)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on the department picker's successful result; a cancelled picker leaves the
        // department and data unchanged.
        if (requestCode == SELECT_DEP && resultCode == Activity.RESULT_OK){
            departId = data?.getStringExtra("SELECT_DEP")
            data?.getStringExtra("SELECT_NAME")?.let {
                // The header is cut to 8 characters plus "...", so a 10-character name shows its
                // first 8. departmentName keeps the full string for captions.
                if (it.length>8){
                    requireView().findViewById<TextView>(R.id.tvDepName).text = "${it.substring(0,8)}..."
                }else{
                    requireView().findViewById<TextView>(R.id.tvDepName).text = it
                }
                departmentName = it
            }
            // A new department affects every section, so all five request groups run with the
            // current range.
            refreshNet(true,true,true,true,true)
        }
    }

    /**
     * Rows of the latest staff response; both staff observers clear and refill it.
     */
    private val employeePerformanceList by lazy { LinkedList<ContractStatisticsUser>() }

    /**
     * Sets the marketing unit label, tooltip suffix and the three total titles to the money or
     * count wording of marketingSelectType; it must run before the observers redraw so the tooltip
     * suffix applies.
     */
    private fun marketUntil() {
        if (marketingSelectType == SELECT_MONEY){
            requireView().findViewById<TextView>(R.id.marketingUnti).text = "单位：元"
            aaChartModelMarketing.tooltipValueSuffix = "元"
            requireView().findViewById<TextView>(R.id.titleNewChange).text = "新增机会金额"
            requireView().findViewById<TextView>(R.id.titleNewContract).text = "新增合同金额"
            requireView().findViewById<TextView>(R.id.titleNewReplay).text = "新增回款金额"
        }else{
            requireView().findViewById<TextView>(R.id.marketingUnti).text = "单位：个"
            aaChartModelMarketing.tooltipValueSuffix = "个"
            requireView().findViewById<TextView>(R.id.titleNewChange).text = "新增机会数量"
            requireView().findViewById<TextView>(R.id.titleNewContract).text = "新增合同数量"
            requireView().findViewById<TextView>(R.id.titleNewReplay).text = "新增回款数量"
        }
    }

    /**
     * Mode fields. marketingSelectType drives value parsing in the marketing observers and in
     * marketUntil; staffSelectType picks which staff request refreshNet sends.
     */
    var marketingSelectType : String = SELECT_MONEY
    var staffSelectType : String = SELECT_CONTRACT_PRICE
    /**
     * Sizes and colours one funnel row. Rows narrow by 80 px per step from mWidth with a 40f
     * slant; from the sixth row the width stays at mWidth - 400, flat. The last two rows are flat
     * and get c_ff8000 and c_ffc750. Example with mWidth 1000 and 4 rows: 1000, 920, 840, 840.
     * source is used only for its size.
     */
    private fun createFunl(source : List<Any>,view : TrapezoidView,num : Int,mWidth: Int){

        val params = LinearLayout.LayoutParams(
            mWidth - (80 * num),
            dpToPx(35)
        )

        // This colour overrides the draw colour the caller set just before, but only for the last
        // two rows. Both draw methods apply their grey empty state after this call, so grey wins.
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        view.setOffest(40f)

        if (num > 4) {
            params.width = mWidth - (80 * 5)
            view.setOffest(0f)
            if (num == (source.size - 2)) {
                view.setDrawColor(ContextCompat.getColor(requireContext(), R.color.c_ff8000))
            } else if (num == (source.size - 1)) {
                view.setDrawColor(ContextCompat.getColor(requireContext(), R.color.c_ffc750))
            }
        } else if (num == (source.size - 2)) {
            params.width = mWidth - (80 * (source.size - 2))
            view.setOffest(0f)
            view.setDrawColor(ContextCompat.getColor(requireContext(), R.color.c_ff8000))
        } else if (num == (source.size - 1)){
            // A single-row funnel has num 0 as its last row, so it takes the full width.
            if (source.size > 1) {
                params.width = mWidth - (80 * (source.size - 2))
            } else {
                params.width = mWidth
            }
            view.setOffest(0f)
            view.setDrawColor(ContextCompat.getColor(requireContext(), R.color.c_ffc750))
        }


        // A 1 px top margin separates stacked rows.
        params.setMargins(0, 1, 0, 0)
        view.layoutParams = params
    }

    /**
     * 销售机会画梯形
     */
    @SuppressLint("SetTextI18n")
    private fun drawSaleTrapezoid(source : List<ChanceStatisticsSalePhase>, parentView : ViewGroup){
        // Counts are summed as doubles parsed from their strings; a non-numeric count throws
        // NumberFormatException. A zero sum switches every row to the grey "(0  0%)" form.
        var sumDouble = 0.0
        for (chanceStatistics in source){
            sumDouble += chanceStatistics.saleChanceCount.toDouble()
        }
        val sum = BigDecimal(sumDouble)
        var sumNum = BigDecimal(0)
        // Old rows are removed so each response redraws the funnel instead of appending. mWidth is
        // read now, so the container must already be laid out.
        parentView.removeAllViews()
        val mWidth = parentView.width

        // Alpha steps down by 51 for the first five rows (255, 204, 153, 102, 51), and later rows
        // are opaque.
        var alpha = 255
        var num = 0

        source.forEach{ item ->
            val view = TrapezoidView(context)

            // A row tap opens the sales-chance list filtered by this phase's salePhaseId, with the
            // phase name added to the caption.
            view.setOnClickListener {
                startActivity(Intent(context, SalesOpportunitiesActivity::class.java).apply {
                    putExtra("PAGE_TYPE", "CRM_INDEX")
                    putExtra("start_time", startTimeStr)
                    putExtra("tipName", getModuleClickTipText()+(item.name?:""))
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("isChangeNumber",false)
                    putExtra("salePhaseId",item.salePhaseId?:"")
                })
            }


            // Base colour first, then createFunl may recolour the last two rows, then a zero sum
            // turns everything grey; this order decides which colour wins.
            view.setDrawColor(ContextCompat.getColor(requireContext(), R.color.select_text))

            if (num in 0..4){
                view.setDrawAlpha(alpha)
            }else{
                view.setDrawAlpha(255)
            }
            alpha-=51


            createFunl(source, view, num, mWidth)

            if (sum.compareTo(BigDecimal(0)) != 0){


                // The last phase whose count string is not exactly "0" receives the remainder; if
                // none matches, the last row does. The lookup is repeated for each row and gives
                // the same answer every time.
                val lastPhase = source.findLast {
                        it1 ->
                    it1.saleChanceCount != "0"
                }

                var lastNum = source.size - 1
                if (lastPhase != null){
                    lastNum = source.indexOf(lastPhase)
                }

                // Earlier rows show count/sum truncated to 4 decimals, accumulated in sumNum. The
                // chosen row shows 1 - sumNum, so the percentages shown add up to 100. For counts
                // 1, 1, 1 the rows show 33.33%, 33.33% and 1 - 0.6666 = 33.34%.
                if (num == lastNum) {
                    view.text = item.name + "(${item.saleChanceCount}  ${BigDecimal(1).subtract(sumNum).multiply(BigDecimal(100)).setScale(2,RoundingMode.DOWN)}%)"
                } else {
                    val sumOne = BigDecimal(item.saleChanceCount).divide(sum,4,RoundingMode.DOWN)
                    sumNum = sumNum.add(sumOne)
                    view.text = "${item.name}(${item.saleChanceCount}  ${
                        if (BigDecimal(item.saleChanceCount).compareTo(BigDecimal(0)) == 0){
                            BigDecimal(0)
                        }else{
                            BigDecimal(item.saleChanceCount).divide(sum,4,RoundingMode.DOWN).multiply(BigDecimal(100)).setScale(2,RoundingMode.DOWN)
                        }}%)"
                }
            }else{
                // With a zero sum, no division happens; each row shows zero and is drawn grey.
                view.text = item.name+"(0  0%)"
                view.setDrawColor(ContextCompat.getColor(requireContext(), R.color.no_select_text))
            }

            parentView.addView(view)
            // num counts rows, starting at 0, and feeds the alpha rule, createFunl and the
            // last-row check.
            num++
        }
    }

    /**
     * 客户阶段画梯形
     */
    @SuppressLint("SetTextI18n")
    private fun drawCustomerLevelTrapezoid(source : List<CustomerLevelStatisticsVO>, parentView : ViewGroup){
        // Same funnel algorithm as drawSaleTrapezoid, using phaseCustomerCount and phaseName; each
        // row opens the customer list filtered by customerPhaseId.
        var sumDouble = 0.0
        for (chanceStatistics in source){
            sumDouble += chanceStatistics.phaseCustomerCount.toDouble()
        }
        val sum = BigDecimal(sumDouble)
        var sumNum = BigDecimal(0)
        parentView.removeAllViews()
        val mWidth = parentView.width

        var alpha = 255
        var num = 0

        source.forEach{ item ->
            val view = TrapezoidView(context)

            // phaseId carries customerPhaseId; the caption ends with phaseName, and a null
            // phaseName is added to it as the text "null".
            view.setOnClickListener {
                val name = item.customerPhaseId
                val phaseName = item.phaseName
                startActivity(Intent(context, AllCustomerActivity::class.java).apply {
                    putExtra("FROM_SEA", false)
                    putExtra("start_time", startTimeStr)
                    putExtra("tipName",  getModuleClickTipText()+ phaseName)
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("phaseId", name)
                    putExtra("home_click", true)
                })
            }


            view.setDrawColor(ContextCompat.getColor(requireContext(), R.color.select_text))

            if (num in 0..4){
                view.setDrawAlpha(alpha)
            }else{
                view.setDrawAlpha(255)
            }
            alpha-=51


            createFunl(source, view, num, mWidth)

            if (sum.compareTo(BigDecimal(0)) != 0){
                val lastPhase = source.findLast {
                        it1 ->
                    it1.phaseCustomerCount != "0"
                }

                var lastNum = source.size - 1
                if (lastPhase != null){
                    lastNum = source.indexOf(lastPhase)
                }

                if (num == lastNum) {
                    view.text = (item.phaseName + "(${item.phaseCustomerCount}  ${BigDecimal(1).subtract(sumNum).multiply(BigDecimal(100)).setScale(2,RoundingMode.DOWN)}%)")
                } else {
                    val sumOne = (BigDecimal(item.phaseCustomerCount).divide(sum, 4, RoundingMode.DOWN))
                    sumNum = sumNum.add(sumOne)
                    view.text = "${item.phaseName}(${item.phaseCustomerCount}  ${
                        if (BigDecimal(item.phaseCustomerCount).compareTo(BigDecimal(0)) == 0) {
                            BigDecimal(0)
                        } else {
                            BigDecimal(item.phaseCustomerCount).divide(sum, 4, RoundingMode.DOWN)
                                .multiply(BigDecimal(100)).setScale(2, RoundingMode.DOWN)
                        }}%)"
                }
            }else {
                view.text = item.phaseName + "(0  0%)"
                view.setDrawColor(ContextCompat.getColor(requireContext(), R.color.no_select_text))
            }

            parentView.addView(view)
            num++
        }
    }

    /**
     * Routes the tiles and marketing totals to list screens. Each launch passes the current range,
     * the department and a caption from getModuleClickTipText plus the item's label.
     */
    override fun onClick(v: View) {
        when(v.id){
            // item_one and item_four share one screen; only item_four sets isChangeNumber, so
            // item_one lists by amount and item_four by count.
            R.id.item_one,R.id.item_four ->{
                startActivity(Intent(context, SalesOpportunitiesActivity::class.java).apply {
                    putExtra("PAGE_TYPE", "CRM_INDEX")
                    putExtra("start_time", startTimeStr)
                    putExtra("tipName", getModuleClickTipText()+(if(v.id == R.id.item_four) "新增机会数" else "新增机会金额"))
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("isChangeNumber",v.id == R.id.item_four)
                })
            }
            // For contracts the pairing is the other way round: item_two sets isOrderNumber, while
            // item_five does not.
            R.id.item_two,R.id.item_five ->{
                startActivity(Intent(context, ContractOrderActivity::class.java).apply {
                    putExtra("PAGE_TYPE", "CRM_INDEX")
                    putExtra("start_time", startTimeStr)
                    putExtra("tipName", getModuleClickTipText()+(if(v.id == R.id.item_two) "合同订单数" else "合同订单金额"))
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("isOrderNumber",v.id == R.id.item_two)
                })
            }
            // Customer list flagged by isFollowTime for the current range.
            R.id.item_three ->{//跟进客户
                startActivity(Intent(context, AllCustomerActivity::class.java).apply {
                    putExtra("FROM_SEA", false)
                    putExtra("start_time", startTimeStr)
                    putExtra("tipName", getModuleClickTipText()+ "跟进客户数")
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("isFollowTime", true)
                    putExtra("home_click", true)
                })
            }
            R.id.item_six ->{//新增客户
                startActivity(Intent(context, AllCustomerActivity::class.java).apply {
                    putExtra("FROM_SEA", false)
                    putExtra("start_time", startTimeStr)
                    putExtra("tipName", getModuleClickTipText()+ "新增客户数")
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("home_click", true)
                    putExtra("isNewCustomer", true)
                })
            }
            // Single-trade and multi-trade tiles open the same customer list with
            // transactionCustomer set, and differ only in number_transactions, "1" or "2".
            R.id.item_seven ->{
                startActivity(Intent(context, AllCustomerActivity::class.java).apply {
                    putExtra("FROM_SEA", false)
                    putExtra("start_time", startTimeStr)
                    putExtra("tipName", getModuleClickTipText()+ "单次成交客户数")
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("transactionCustomer", true)
                    putExtra("number_transactions", "1")
                    putExtra("home_click", true)
                })
            }
            R.id.item_eight -> {
                startActivity(Intent(context, AllCustomerActivity::class.java).apply {
                    putExtra("FROM_SEA", false)
                    putExtra("start_time", startTimeStr)
                    putExtra("tipName", getModuleClickTipText()+ "多次成交客户数")
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("transactionCustomer", true)
                    putExtra("number_transactions", "2")
                    putExtra("home_click", true)
                })
            }
            // Count mode is read from tvSelectMoney's selected flag rather than
            // marketingSelectType; the tab listeners update both together. levelId is empty unless
            // a bar was tapped since the last chance response.
            R.id.layoutNewChangeMoney ->{//按机会新增金额
                startActivity(Intent(context, SalesOpportunitiesActivity::class.java).apply {
                    putExtra("PAGE_TYPE", "CRM_INDEX")
                    putExtra("start_time", startTimeStr)
                    putExtra("levelId", marketingSelectItemChangeCustomerId )
                    putExtra("tipName", getModuleClickTipText()+marketingSelectItemName + (if(!requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected) "新增机会数量" else "新增机会金额") + " ")
                    putExtra("end_time", endTimeStr)
                    putExtra("department_id", departId)
                    putExtra("isChangeNumber",!requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected)
                })
            }
            R.id.layoutNewContractMoney ->{
                startActivity(Intent(context, ContractOrderActivity::class.java).apply {
                    putExtra("PAGE_TYPE", "CRM_INDEX")
                    putExtra("start_time", startTimeStr)
                    putExtra("end_time", endTimeStr)
                    putExtra("levelId", marketingSelectItemContractCustomerId )
                    putExtra("tipName", getModuleClickTipText()+marketingSelectItemName + (if(!requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected) "新增合同数量" else "新增合同金额") + " ")
                    putExtra("department_id", departId)
                    putExtra("isOrderNumber",!requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected)
                })
            }
            // Receipts are listed with status fixed to PASS and includeBadDebtFlag "0", plus the
            // same range, department and count flag as the other two blocks.
            R.id.layoutNewReplayMoney ->{
                startActivity(Intent(context, ReceivableOrderActivity::class.java).apply {
                    putExtra("start_time", startTimeStr)
                    putExtra("levelId", marketingSelectItemReceiptCustomerId )
                    putExtra("tipName", getModuleClickTipText()+marketingSelectItemName + (if(!requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected) "新增回款数量" else "新增回款金额") + " ")
                    putExtra("end_time", endTimeStr)
                    putExtra("status","PASS")
                    putExtra("includeBadDebtFlag","0")
                    putExtra("department_id", departId)
                    putExtra("isReplayNumber",!requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected)
                })
            }
        }
    }
}
