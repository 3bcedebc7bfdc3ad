/*
 * Shows a sales opportunity's product list and its total, fed by a SaleViewModel scoped to the
 * host activity. onCreate registers the LiveData observer before any view exists, and LiveData
 * only delivers to it once the fragment is started, after onViewCreated has attached the adapter.
 * Each successful result refills the shared list in place and switches between the list and the
 * empty-state view.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SaleProductItem
import com.ixbebex.crm.util.AllAuthorityUtil
import kotlinx.android.synthetic.main.sale_change_product_fragment.*

class SaleProductFragment : Fragment() {
    // Scoped to the activity, so any other fragment of the same activity that asks for
    // SaleViewModel gets this instance and its data.
    private val saleViewModel by lazy {
        ViewModelProvider(activity!!).get(SaleViewModel::class.java)
    }


    // The adapter holds this same list, so the observer edits it in place and then notifies the
    // adapter.
    private val source: MutableList<SaleProductItem> = arrayListOf()
    private val saleProductAdapter by lazy {
        SaleProductAdapter(context!!, source)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.sale_change_product_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.adapter = saleProductAdapter


        // 判断是否有商机产品查询权限
        if (!AllAuthorityUtil.instant.getGoodsQuery()) {
            noData.visibility = View.VISIBLE
            dataSrollView.visibility = View.GONE
        }
    }

    private fun initModel() {
        saleViewModel.saleProductLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // Cleared and redrawn first, so a success with null data ends up showing an empty
                // list.
                source.clear()
                saleProductAdapter.notifyDataSetChanged()
                it.data?.let { product ->
                    source.addAll(product.chanceGoods)
                    if (source.isNotEmpty()) {
                        saleProductAdapter.notifyDataSetChanged()
                        noData.visibility = View.GONE
                        dataSrollView.visibility = View.VISIBLE

                        // 单位小数时补足两位
                        val tols = product.totalPrice?.split(".")
                        if (tols != null && tols.size > 1) {
                            if (tols[1]?.length == 1) {
                                tvSubTol.text = "产品合计：" + product.totalPrice + "0"
                                // Leaves the let block so the unpadded text below does not
                                // overwrite the padded total.
                                return@let
                            }

                        }
                        tvSubTol.text = "产品合计：" + product.totalPrice
                    } else {
                        noData.visibility = View.VISIBLE
                        dataSrollView.visibility = View.GONE
                    }


                }
            }
        })
    }
}
