/*
 * Shows who a product applies to: departments as wrapping text chips in a FlexboxLayout and users
 * in a six-column grid, both rebuilt from the productDetailData of a ProductViewModel scoped to
 * the host activity. onViewCreated runs initView, initAdapter and initViewModel in that order, and
 * the adapter must exist before the observer runs because each emission ends by notifying it. Two
 * header rows each toggle their section between shown and hidden and flip its arrow icon. Tapping
 * a user opens PersonalInformationActivity for that user.
 */
package com.ixbebex.crm.ui.marketing.product.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.entity.UserList
import com.ixbebex.crm.ui.marketing.product.adapter.ProductPeopleAdapter
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.util.DensityUtil
import com.ixbebex.crm.util.MyItemDecoration
import com.ixbebex.crm.viewmodel.ProductViewModel

class ProductScopeFragment : Fragment() {


    private val productViewModel by lazy {
        ViewModelProvider(activity!!)[ProductViewModel::class.java]
    }


    private val userList: MutableList<UserList> = mutableListOf()
    private lateinit var productPeopleAdapter: ProductPeopleAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_product_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initAdapter()
        initViewModel()
    }

    private fun initView() {
        // The section's visibility is the toggle state. GONE means collapsed, so a tap expands it
        // and shows the pull-up arrow, and any other state collapses it and shows the pull-down
        // arrow.
        requireView().findViewById<LinearLayout>(R.id.llDepartment).setOnClickListener {
            if (requireView().findViewById<View>(R.id.flexBoxLayout).visibility == View.GONE) {
                showAnimation()
                requireView().findViewById<View>(R.id.flexBoxLayout).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imgDepartment).setImageResource(R.mipmap.title_pull_up_icon)
            } else {
                hideAnimation()
                requireView().findViewById<View>(R.id.flexBoxLayout).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgDepartment).setImageResource(R.mipmap.title_pull_down_icon)
            }
        }
        // The same toggle for the people grid, driven by the RecyclerView's own visibility.
        requireView().findViewById<LinearLayout>(R.id.llPeople).setOnClickListener {
            if (requireView().findViewById<View>(R.id.recyclerView).visibility == View.GONE) {
                showAnimation()
                requireView().findViewById<View>(R.id.recyclerView).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imgPeople).setImageResource(R.mipmap.title_pull_up_icon)
            } else {
                hideAnimation()
                requireView().findViewById<View>(R.id.recyclerView).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgPeople).setImageResource(R.mipmap.title_pull_down_icon)
            }
        }
    }

    private fun showAnimation() {
        // Describes a 500 ms slide, relative to the view's own size, from one full height above
        // its place down to its place. X stays at 0 throughout.
        val animation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF,
            -1f, TranslateAnimation.RELATIVE_TO_SELF, 0f
        )
        animation.duration = 500
    }

    private fun hideAnimation() {
        // The mirror of showAnimation: the view moves from its place up to one full height above
        // it, also over 500 ms.
        val animation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF, -1f
        )
        animation.duration = 500
    }


    private fun initViewModel() {
        // Each emission first clears the chips and userList, so repeated emissions never duplicate
        // entries. When data is null, both sections are left empty.
        productViewModel.productDetailData.observe(viewLifecycleOwner) { it ->
            requireView().findViewById<FlexboxLayout>(R.id.flexBoxLayout).removeAllViews()
            userList.clear()
            it.data?.let { productDetail ->
                productDetail.departList?.let {
                    if (it.isNotEmpty()) {
                        // One TextView chip is built in code for each department. Nothing is built
                        // for a null or empty list.
                        it.forEach { departList ->
                            val itemView = TextView(activity!!)
                            itemView.background = ContextCompat.getDrawable(activity!!, R.drawable.shape_circle_2_bg_f7f7f7)
                            itemView.textSize = 14f
                            // The padding is 13 dp left and right and 7.5 dp top and bottom. The
                            // fractional dp value is converted to pixels and then truncated to an
                            // Int.
                            itemView.setPadding(DensityUtil.dp2px(13), DensityUtil.dp2px(7.5f).toInt(), DensityUtil.dp2px(13), DensityUtil.dp2px(7.5f).toInt())
                            // The department id travels with its chip as the view's tag, and its
                            // name is the visible text.
                            itemView.tag = departList.targetId
                            itemView.text = departList.targetName
                            itemView.setTextColor(resources.getColor(R.color.black_22))
                            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            // Only the right and bottom margins are set, so chips get a 10 dp gap
                            // from their neighbours and from the next row when the FlexboxLayout
                            // wraps them.
                            layoutParams.setMargins(0, 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10))
                            itemView.layoutParams = layoutParams
                            requireView().findViewById<FlexboxLayout>(R.id.flexBoxLayout).addView(itemView)
                        }
                    }
                }

                productDetail.userList?.let {
                    if (it.isNotEmpty())
                        // toList copies the incoming users into the list the adapter is already
                        // bound to.
                        userList.addAll(it.toList())
                }

            }
            // This call sits outside the data branch, so the grid is refreshed even after a null
            // emission has cleared it.
            productPeopleAdapter.notifyDataSetChanged()
        }
    }


    private fun initAdapter() {

        // The adapter keeps a reference to userList, which initViewModel later clears and refills.
        // This call must run before initViewModel, because productPeopleAdapter is lateinit.
        productPeopleAdapter = ProductPeopleAdapter(activity!!, R.layout.layout_itme_product_people, userList)
        // Six users fit in each grid row.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity!!, 6)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(MyItemDecoration(10, R.color.c_f4f4f4))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = productPeopleAdapter
        productPeopleAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(activity!!, PersonalInformationActivity::class.java)
                // The position is used as an index into userList, the adapter's own backing list,
                // so it points at the tapped user. The user's targetId is passed under the
                // "USER_ID" extra.
                intent.putExtra("USER_ID", userList[position].targetId)
                startActivity(intent)
            }
        })
    }
}
