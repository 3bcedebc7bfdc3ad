/*
 * Shows one product's details, loaded by the id passed in the intent, across three swipeable tabs,
 * and offers shelf, edit and delete actions from a title-bar drop-down. The ViewModel's detail
 * LiveData drives the screen: each successful load stores the product, derives the shelf flag,
 * rebuilds the permitted action list and fills the header views. Choosing an action either opens
 * the edit screen or asks for confirmation and calls changeProduct, whose result observers show a
 * toast, broadcast an "updateProductGoods" event, and then reload or close. The activity also
 * listens for that event itself, registering in onCreate and unregistering in onDestroy.
 */
package com.ixbebex.crm.ui.marketing.product

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.yalantis.ucrop.util.ScreenUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import com.ixbebex.crm.ui.marketing.product.fragment.ProductDetailFragment
import com.ixbebex.crm.ui.marketing.product.fragment.ProductEnclosureFragment
import com.ixbebex.crm.ui.marketing.product.fragment.ProductScopeFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.DropDownBoxDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.ProductViewModel
import io.rong.eventbus.EventBus
import java.util.LinkedList
import kotlinx.android.synthetic.main.activity_product_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductDetailActivity : BaseTitleActivity() {
    /**
     * Obtained through ViewModelProvider so it is scoped to this activity and its LiveData
     * outlives configuration changes.
     */
    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }
    /**
     * Read from the "PRODUCT_ID" extra in onCreate; it stays null if the extra is absent and is
     * passed as-is to every detail request and to the contract screen.
     */
    private var productId: String? = null
    /**
     * Latest product from a successful detail load; while it is null, shelf and delete requests
     * send an empty id.
     */
    var productGoods: Product? = null
    /**
     * Holds the open drop-down; null means none is showing, which the title-bar click uses to
     * decide between opening and closing it.
     */
    var productUnitDialog: BasePopupView? = null
    var selectPosition = -1//当前位置
    /**
     * Set from the server's invalid field: true when that field is "0", and in that case the
     * status reads on-shelf and the menu offers taking the product off.
     */
    var isProductInvalid = true //是否可用 1：不可用
    /**
     * Menu labels in the order shelf toggle, edit, delete, filtered by permissions; the
     * drop-down's positions index into this list, and the label text, not the position, decides
     * the action.
     */
    val productList: LinkedList<String> by lazy { LinkedList<String>() }

    /**
     * Builds a fresh popup each time it is invoked; because the popup is destroyed on dismiss, the
     * dismiss callback clears productUnitDialog so the next tap builds a new one.
     */
    private val productPopupWindow = {
        val builder = XPopup.Builder(this@ProductDetailActivity)
            .atView(titleBar)
            .isClickThrough(false)
            .dismissOnTouchOutside(true)
            .isDestroyOnDismiss(true)
        val dropDownBox = DropDownBoxDialog(this@ProductDetailActivity)
        dropDownBox.builder(dismiss = { productUnitDialog = null },
            callBack = { position, _ ->
                val item = productList.getOrNull(position)
                if (item != "编辑") {
                    // A position outside the list gives a null item, which lands in this branch
                    // and is handled like the shelf toggle.
                    XPopup.Builder(this)
                        .asConfirm("", "是否确定${when (item) {
                            "删除" -> "删除"
                            else -> if (isProductInvalid) "下架" else "上架"
                        }}当前产品？", "取消", "确定", object : OnConfirmListener {
                            override fun onConfirm() {
                                // True means the shelf toggle and false means delete. The edit item
                                // never reaches here because it opens the edit screen instead.
                                changeProduct(item != "删除")
                            }
                        }, {}, false, R.layout.dialog_layout).show()
                } else {
                    // Passes the currently loaded product, which may still be null, to the edit
                    // screen.
                    startActivity(Intent(this, AddEditProductActivity::class.java).putExtra("DATA", productGoods))
                }
            },
            selectItem = { selectPosition }, list = { productList },
            dialogMaxWidth = ScreenUtils.getScreenWidth(this@ProductDetailActivity) * 0.4,
            marginEnd = 5f, backgroundRes = R.drawable.shape_circle_8_bg_fff, listTextSize = 16f
        )
        builder.asCustom(dropDownBox)
    }

    /**
     * 上下架/删除 产品
     */
    fun changeProduct(isOffShelf: Boolean = true) {
        // The invalid value sent is the opposite of the current state: an on-shelf product (server
        // invalid "0", isProductInvalid true) sends "1", and an off-shelf one sends "0".
        if (isOffShelf) {
            productViewModel.onAndOffShelvesProductGoods(mapOf("invalid" to if (isProductInvalid) "1" else "0", "id" to (productGoods?.id ?: "")))
        } else {
            productViewModel.deleteProductGoods(mapOf("id" to (productGoods?.id ?: "")))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Guarded so the same instance is never registered twice on the bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setContentView(R.layout.activity_product_detail)
        // productId must be read before initViewModel, which issues the first detail request with
        // it.
        productId = intent.getStringExtra("PRODUCT_ID")
        initView()
        initViewModel()
    }

    private fun initView() {
        titleBarTitle.text = "产品详情"
        titleBarRightImg.setImageResource(R.mipmap.icon_more)
        titleBarRightLayout.setOnClickListener {
            if (productUnitDialog == null) {
                productUnitDialog = productPopupWindow()
                productUnitDialog?.show()
            } else {
                productUnitDialog?.dismiss()
                productUnitDialog = null
            }
        }
        // Positions 0, 1 and 2 map to the detail, scope and enclosure fragments; getCount keeps
        // positions within those three, and each getItem call creates a new fragment.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> ProductDetailFragment()
                    1 -> ProductScopeFragment()
                    else -> ProductEnclosureFragment()
                }
            }

            override fun getCount(): Int = 3
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Each branch shows only the selected tab's underline and gives only that label bold
            // text and the darker colour, resetting the other two.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        lineData.visibility = View.VISIBLE
                        lineScope.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.INVISIBLE
                        tvData.paint.isFakeBoldText = true
                        tvScope.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = false
                        tvData.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_222))
                        tvScope.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_666))
                        tvEnclosure.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_666))
                    }
                    1 -> {
                        lineData.visibility = View.INVISIBLE
                        lineScope.visibility = View.VISIBLE
                        lineEnclosure.visibility = View.INVISIBLE
                        tvData.paint.isFakeBoldText = false
                        tvScope.paint.isFakeBoldText = true
                        tvEnclosure.paint.isFakeBoldText = false
                        tvData.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_666))
                        tvScope.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_222))
                        tvEnclosure.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_666))
                    }
                    2 -> {
                        lineData.visibility = View.INVISIBLE
                        lineScope.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.VISIBLE
                        tvData.paint.isFakeBoldText = false
                        tvScope.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = true
                        tvData.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_666))
                        tvScope.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_666))
                        tvEnclosure.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.c_222))
                    }
                }
            }
        })
        // Tapping a header only sets the page; the restyling then comes from onPageSelected.
        rlData.setOnClickListener {
            viewPager.currentItem = 0
        }
        rlScope.setOnClickListener {
            viewPager.currentItem = 1
        }
        rlEnclosure.setOnClickListener {
            viewPager.currentItem = 2
        }
        // onPageSelected does not fire for the initial page, so the first tab's bold label is set
        // here by hand.
        tvData.paint.isFakeBoldText = true
        llRelevanceContract.setOnClickListener {
            val intent = Intent(this, ContractOrderActivity::class.java)
            intent.putExtra("PRODUCT_ID", productId)
            startActivity(intent)
        }
        //长按复制
        Util.showClipPopup(this, tvProductName)
        Util.showClipPopup(this, tvProductPrice)
    }

    private fun initViewModel() {
        // Loading shows the dialog, and both success and error dismiss it, so a failed load does
        // not leave it open.
        productViewModel.productDetailData.observe(this) {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                productGoods = it.data
                // Example: invalid "0" gives true and the status "状态：上架"; "1" or a null product
                // gives false and "状态：下架".
                isProductInvalid = it.data?.invalid == "0"
                val tvProductState = "状态：${if (isProductInvalid) "上架" else "下架"} "
                findViewById<TextView>(R.id.tvProductState).text = tvProductState
                // Cleared first because this observer runs again after every reload, and appending
                // would duplicate entries.
                productList.clear()
                with(productList) {
                    if (AllAuthorityUtil.instant.getGoodsUpDown()) {//上下架
                        add(if (isProductInvalid) "下架" else "上架")
                    }
                    if (AllAuthorityUtil.instant.getGoodsEdit()) {//编辑

                        add("编辑")
                    }
                    if (AllAuthorityUtil.instant.getGoodsDelete()) {//删除

                        add("删除")
                    }
                }
                // With no permitted action the more button is hidden, so the drop-down never opens
                // empty.
                titleBarRightLayout.visibility = if (productList.isEmpty()) View.GONE else View.VISIBLE
                if (productGoods != null) {
                    val productName = productGoods?.name
                    // Name and price are overwritten only when non-empty, so a blank field keeps
                    // whatever the views already show.
                    if (!productName.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvProductName).text = productName
                    }
                    val productPrice = productGoods?.price
                    if (!productPrice.isNullOrEmpty()) {
                        val tvProductPrice = "单价：${productPrice}元"
                        findViewById<TextView>(R.id.tvProductPrice).text = tvProductPrice
                    }
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
        productViewModel.getProductDetailData(productId)
        //上下架
        productViewModel.onAndOffShelvesProductGoods.observe(this) {
            // isProductInvalid still holds the state from before the toggle because the reload has
            // not returned yet, so taking an on-shelf product off reports "下架成功".
            if (it.status == Status.SUCCESS) {
                ToastUtils.s(this, if (isProductInvalid) "下架成功" else "上架成功")
                EventBus.getDefault().post("updateProductGoods")
                productViewModel.getProductDetailData(productId)
            }
        }
        //删除
        productViewModel.deleteProductGoods.observe(this) {
            // Posts the event so other subscribers refresh, then closes this screen since the
            // product is gone.
            if (it.status == Status.SUCCESS) {
                ToastUtils.s(this, "删除成功")
                EventBus.getDefault().post("updateProductGoods")
                finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(any: Any) {
        // Any posted object reaches this method; only the "updateProductGoods" string triggers a
        // reload, including the ones this activity posts itself.
        if (any == "updateProductGoods") {
            productViewModel.getProductDetailData(productId)
        }
    }

    private var pageNo = 1

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the bus keeps no reference to the destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
