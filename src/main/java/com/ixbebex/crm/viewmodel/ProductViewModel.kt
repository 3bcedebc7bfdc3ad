/*
 * Sends product-catalogue network requests and exposes each result as observable LiveData for the
 * UI. Each request method builds an anonymous NetWorkOnlyResource whose callNet invokes one
 * ProductApiService endpoint. The method converts that resource with asLive() and hands it to its
 * matching SingleSourceLiveData field through setSource, so a screen observes a field and then
 * calls the method that feeds it. Only the getProductNoPower result is reshaped:
 * productNoPowerLiveData maps each ProductList resource into a ProductNoMore resource whose flag
 * comes from the page's record count. All requests share one service instance, created when the
 * ViewModel is built.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application

import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.commonlibrary.network.SingleSourceMapLiveData
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.entity.ProductClassify
import com.ixbebex.crm.entity.ProductList
import com.ixbebex.crm.entity.ProductNoMore
import com.ixbebex.crm.entity.UploadProductData

class ProductViewModel(application: Application) : AndroidViewModel(application) {


    val productListData = SingleSourceLiveData<Resource<ProductList>>()
    val productListDataNoPower = SingleSourceLiveData<Resource<ProductList>>()
    val productClassifyData = SingleSourceLiveData<Resource<List<ProductClassify>>>()
    val productDetailData = SingleSourceLiveData<Resource<Product>>()
    val productListDataNoP = SingleSourceLiveData<Resource<Product>>()
    val addEditProductGoods = SingleSourceLiveData<Resource<Void>>()
    val onAndOffShelvesProductGoods = SingleSourceLiveData<Resource<Void>>()
    val deleteProductGoods = SingleSourceLiveData<Resource<Void>>()
    val searchGoodsCategory = SingleSourceLiveData<Resource<List<ProductClassify>>>()
    /**
     * Built once per ViewModel from the shared HttpClientManager client, and every method below
     * passes "1.0" as the first argument to it.
     */
    private var productApiService =
        HttpClientManager.getInstance().client.createService(ProductApiService::class.java)

    /**
     * The defaults request the first page of 40 records with empty-string filters, and a caller
     * that passes null for a nullable filter has that null forwarded unchanged.
     */
    fun getProductList(
        targetType: String? = "",
        targetId: String? = "",
        invalid: String? = "",
        categoryId: String? = "",
        queryName: String? = "",
        pageNo: Int = 1,
        pageSize: Int = 40,
        sortRule: String = "",
        sortColumn: String = ""
    ) {
        productListData.setSource(object : NetWorkOnlyResource<ProductList, Result<ProductList>>() {
            override fun callNet(): LiveData<Result<ProductList>> {
                // Arguments are positional, and sortColumn is sent before sortRule, which is the
                // reverse of this method's parameter order, so any change must keep this order in
                // step with the service declaration.
                return productApiService.getProductList(
                    "1.0", targetType, targetId, invalid, categoryId, queryName, pageNo, pageSize, sortColumn
                    , sortRule
                )
            }
        }.asLive())
    }

    fun getProductListNoPower(
        targetType: String? = "",
        targetId: String? = "",
        invalid: String? = "",
        categoryId: String? = "",
        queryName: String? = "",
        pageNo: Int = 1,
        pageSize: Int = 40
    ) {
        productListDataNoPower.setSource(object :
            NetWorkOnlyResource<ProductList, Result<ProductList>>() {
            override fun callNet(): LiveData<Result<ProductList>> {
                // This takes the same filters as getProductList but sends no sort arguments, and
                // it publishes to productListDataNoPower instead.
                return productApiService.getProductListNoPower(
                    "1.0", targetType, targetId, invalid, categoryId, queryName, pageNo, pageSize
                )
            }
        }.asLive())
    }

    fun getProductClassifyData_2() {
        productClassifyData.setSource(object :
            NetWorkOnlyResource<List<ProductClassify>, Result<List<ProductClassify>>>() {
            override fun callNet(): LiveData<Result<List<ProductClassify>>> {
                return productApiService.getProductClassifyData("1.0")
            }
        }.asLive())
    }

    fun getProductDetailData(productId: String?) {
        productDetailData.setSource(object : NetWorkOnlyResource<Product, Result<Product>>() {
            override fun callNet(): LiveData<Result<Product>> {
                return productApiService.getProductDetailData("1.0", productId)
            }
        }.asLive())
    }

    /**
     * Maps each resource from getProductNoPower into a ProductNoMore. A SUCCESS with a non-null
     * list gives flag false when exactly 40 records came back, since a full page means more may
     * follow, and true otherwise: for example, 40 records gives false and 17 gives true. ERROR
     * keeps only the code and drops any data. A SUCCESS with null data, and every other status,
     * becomes loading(null).
     */
    val productNoPowerLiveData = SingleSourceMapLiveData<Resource<ProductList>, Resource<ProductNoMore>>(
        Function {
            if (it.status == Status.SUCCESS) {
                val productList = it.data
                if (productList != null) {
                    //调接口查询商品量时 接口写死最大查询量为40 所以默认超过40时 会有下一页
                    if (productList.records.size == 40) {
                        return@Function Resource.success(ProductNoMore(false, productList.records))
                    }
                    return@Function Resource.success(ProductNoMore(true, productList.records))
                }
            }
            if (it.status == Status.ERROR) {
                return@Function Resource.error(it.code, null)
            }
            return@Function Resource.loading(null)
        }
    )

    fun getProductNoPower(pageNo: Int) {
        productNoPowerLiveData.setSource(object:NetWorkOnlyResource<ProductList,Result<ProductList>>(){
            override fun callNet(): LiveData<Result<ProductList>> {
                // The page size 40 must stay equal to the count checked in productNoPowerLiveData,
                // or the more-pages flag will be wrong.
                return productApiService.getProductNoPower("1.0", pageNo, 40)
            }
        }.asLive())
    }

    fun addProductGoods(map: UploadProductData) {
        addEditProductGoods.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return productApiService.addProductGoods("1.0", map)
            }
        }.asLive())
    }

    fun editProductGoods(map: UploadProductData) {
        // This shares addEditProductGoods with addProductGoods, so observers of that field cannot
        // tell from the result alone whether an add or an edit produced it.
        addEditProductGoods.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return productApiService.editProductGoods("1.0", map)
            }
        }.asLive())
    }

    /**
     * The map is passed straight to the service, and its keys are neither built nor checked here.
     */
    fun onAndOffShelvesProductGoods(map: Map<String, String>) {
        onAndOffShelvesProductGoods.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return productApiService.onAndOffShelvesProductGoods("1.0", map)
            }
        }.asLive())
    }

    fun deleteProductGoods(map: Map<String, String>) {
        deleteProductGoods.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return productApiService.deleteProductGoods("1.0", map)
            }
        }.asLive())
    }

    fun searchGoodsCategory(key: String) {
        searchGoodsCategory.setSource(object :
            NetWorkOnlyResource<List<ProductClassify>, Result<List<ProductClassify>>>() {
            override fun callNet(): LiveData<Result<List<ProductClassify>>> {
                return productApiService.searchGoodsCategory("1.0", key)
            }
        }.asLive())
    }
}
