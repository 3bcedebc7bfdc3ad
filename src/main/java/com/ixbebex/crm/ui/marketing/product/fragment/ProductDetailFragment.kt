/*
 * Shows one product's detail fields and a grid of its images, using product detail data observed
 * from a ViewModel that is scoped to the hosting activity. Once the view exists, the adapter is
 * set up first, so the shared picture list and adapter are ready before any observed data is
 * handled. Observation then starts, and long-press copy popups are attached to the text fields.
 * Each update fills only the non-empty text fields, refills the shared picture list in place, and
 * switches between the image grid and the no-image label.
 */
package com.ixbebex.crm.ui.marketing.product.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.MyItemDecoration
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.ProductViewModel

class ProductDetailFragment : Fragment()

{
    /**
     * Scoped to requireActivity(), so fragments in the same activity get this same instance; the
     * first access must happen while the fragment is attached.
     */
    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(requireActivity())[ProductViewModel::class.java]
    }

    private lateinit var productLogoAdapter: ProductLogoAdapter
    /**
     * The adapter keeps this same list object, so updateUI changes it in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private var pictureList: MutableList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_product_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initAdapter must run before initViewModel, because updateUI uses the lateinit
        // productLogoAdapter and would throw if a value were handled first.
        initAdapter()
        initViewModel()
    }



    private fun initViewModel() {
        productViewModel.productDetailData.observe(viewLifecycleOwner, Observer {
            // A result whose data is null is ignored, so the screen keeps whatever it last showed.
            if (it.data != null) {
                updateUI(it.data!!)
            }
        })
        // Long-press copy popups on the detail fields
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvProductName))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvProductNo))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvProductCode))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvProductClassify))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvProductUnits))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvProductPrice))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvProductCost))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvCreateName))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvCreateTime))
        Util.showClipPopup(requireActivity(), requireView().findViewById<TextView>(R.id.tvUpdateTime))
    }

    private fun initAdapter(){
        productLogoAdapter = ProductLogoAdapter(requireActivity(),R.layout.layout_item_product_logo, pictureList)
        // Three columns that scroll vertically.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(MyItemDecoration(
            10,
            R.color.c_f4f4f4
        ))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = productLogoAdapter
    }

    /**
     * A nested, not inner, class, so it takes the context explicitly; itemDatas is the fragment's
     * pictureList, so updateUI's changes appear after notifyDataSetChanged.
     */
    class ProductLogoAdapter(val context: Context, layoutRes: Int, val itemDatas: MutableList<String>) : BaseAdapter<String>(
        context,
        layoutRes,
        itemDatas,
        true
    ) {
        override fun convert(holder: BaseHolder, position: Int) {
            val view = holder.getView<ImageView>(R.id.imgLogo)
            val options = RequestOptions.circleCropTransform()
                .transform(CenterCrop(), RoundedCorners(4))
            // A placeholder drawable, loaded as a thumbnail, shows in the cell until the image at
            // this position arrives.
            val loadingGlide = Glide.with(context).asBitmap().load(R.mipmap.icon_product_placeholder)
                .apply(RequestOptions().centerCrop().transform(CenterCrop(), RoundedCorners(4)))
            Glide.with(context).asBitmap()
                .load(itemDatas[position])
                .apply(options)
                .thumbnail(loadingGlide)
                .into(view)

            // Wraps every path in a LocalMedia, so the preview can swipe across all images,
            // starting at the tapped position; the cast to Activity holds because the fragment
            // builds the adapter with requireActivity().
            holder.itemView.setOnClickListener{
                val selectList: ArrayList<LocalMedia> = ArrayList()
                for (fileName in itemDatas) {
                    val media = LocalMedia()
                    media.path = fileName
                    selectList.add(media)
                }
                PictureSelector.create(context as Activity)
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(true)
                    .imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(position, selectList)
            }
        }
    }

    /**
     * A text field is set only when its value is non-empty, so an empty value leaves the view's
     * earlier text in place. Price and cost get a 元 suffix: a price of "12.5" shows as "12.5元".
     */
    private fun updateUI(data: Product) {
        if (data.name.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvProductName).text = data.name
        if (data.code.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvProductNo).text = data.code
        if (data.barCode.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvProductCode).text = data.barCode
        if (data.goodsCategory.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvProductClassify).text = data.goodsCategory
        if (data.goodsUnit.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvProductUnits).text = data.goodsUnit
        if (data.price.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvProductPrice).text = "${data.price}元"
        if (data.cost.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvProductCost).text = "${data.cost}元"
        if (data.createUser.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvCreateName).text = data.createUser
        if (data.createTime.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvCreateTime).text = data.createTime
        if (data.updateTime.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvUpdateTime).text = data.updateTime
        // The list is cleared before the new images are checked. For example, after a product with
        // two images, a product with none empties the list, hides the grid and shows the no-image
        // label.
        pictureList.clear()
        val imageList = data.imageList
        // isNullOrEmpty treats a null image list the same as an empty one.
        if (!imageList.isNullOrEmpty()) {
            pictureList.addAll(imageList)
            productLogoAdapter.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.tv_no_image).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }else {
            requireView().findViewById<TextView>(R.id.tv_no_image).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
    }
}
