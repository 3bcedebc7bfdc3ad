/*
 * Declares the Retrofit endpoints for goods: listing with and without permission, detail, add,
 * edit, shelving, deletion, and the category tree and search. Each method sends the caller's
 * version string as a "version" header. Each method returns LiveData of Result, which needs a
 * matching call adapter registered on the Retrofit instance that creates this service. Shelving
 * and deletion send their fields as query parameters from a map, while add and edit send an
 * UploadProductData body.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.entity.ProductClassify
import com.ixbebex.crm.entity.ProductList
import com.ixbebex.crm.entity.UploadProductData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ProductApiService {
    // 商品列表数据
    @GET("/crm/sales/goods/query/list")
    fun getProductList(@Header("version") platFromVersion: String, @Query("targetType") body: String?,@Query("targetId") targetId:String?,
                       @Query("invalid") invalid: String?="0",@Query("categoryId") categoryId: String?,
                       @Query("queryName") queryName: String?,@Query("pageNo") pageNo: Int,@Query("pageSize") pageSize: Int,@Query("sortColumn") sortColumn: String,
                       @Query("sortRule") sortRule: String) : LiveData<Result<ProductList>>

    // 无权商品列表（带筛选条件）
    @GET("/crm/sales/goods/anon-list")
    fun getProductListNoPower(@Header("version") platFromVersion: String, @Query("targetType") body: String?,@Query("targetId") targetId:String?,
                              @Query("invalid") invalid: String?,@Query("categoryId") categoryId: String?,
                              @Query("queryName") queryName: String?,@Query("pageNo") pageNo: Int,@Query("pageSize") pageSize: Int) : LiveData<Result<ProductList>>

    // 无权商品列表
    @GET("/crm/sales/goods/anon-list")
    fun getProductNoPower(@Header("version") platFromVersion: String, @Query("pageNo") pageNo: Int,@Query("pageSize") pageSize: Int,@Query("invalid") invalid: Int=0) : LiveData<Result<ProductList>>

    // 商品详情
    @GET("/crm/sales/goods/query/detail")
    fun getProductDetailData(@Header("version") platFromVersion: String, @Query("id") productId : String?) : LiveData<Result<Product>>

    // 添加
    @POST("/crm/sales/goods/add")
    fun addProductGoods(@Header("version") platFromVersion: String,@Body map: UploadProductData) : LiveData<Result<Void>>

    // 编辑
    @POST("/crm/sales/goods/edit")
    fun editProductGoods(@Header("version") platFromVersion: String, @Body map: UploadProductData) : LiveData<Result<Void>>

    // 上下架
    @POST("/crm/sales/goods/updown")
    fun onAndOffShelvesProductGoods(@Header("version") platFromVersion: String, @QueryMap map: Map<String, String>) : LiveData<Result<Void>>

    // 删除
    @POST("/crm/sales/goods/delete")
    fun deleteProductGoods(@Header("version") platFromVersion: String, @QueryMap map: Map<String, String>) : LiveData<Result<Void>>

    // 商品分类数据
    @GET("/crm/sales/goods/category/tree")
    fun getProductClassifyData(@Header("version") platFromVersion: String) : LiveData<Result<List<ProductClassify>>>


    // 商品分类搜索
    @GET("/crm/sales/goods/category/list")
    fun searchGoodsCategory(@Header("version") platFromVersion: String, @Query("name")name: String) : LiveData<Result<List<ProductClassify>>>


}
