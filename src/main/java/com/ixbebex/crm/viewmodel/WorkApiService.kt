/*
 * Declares the Retrofit endpoints for office work features: to-do items and their comments,
 * scheduled tasks, work reports with their comments, and business cards. Each method returns a
 * LiveData of Result. Every method outside the card group takes the version header first. The card
 * methods put it last with a default of "1.0", so callers can leave it out. Several writes send
 * form-encoded fields, while to-do creation and updates, report submission and card writes send a
 * whole request body.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.AddCardRequest
import com.ixbebex.crm.entity.CardDetail
import com.ixbebex.crm.entity.CreateToDoDetail
import com.ixbebex.crm.entity.CustomerBusinessModel
import com.ixbebex.crm.entity.MyTaskList
import com.ixbebex.crm.entity.ReportCommentList
import com.ixbebex.crm.entity.ReportDetail
import com.ixbebex.crm.entity.ReportList
import com.ixbebex.crm.entity.ToDoComment
import com.ixbebex.crm.entity.ToDoDetail
import com.ixbebex.crm.entity.ToDoList
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

@Suppress("KDocMissingDocumentation")
interface WorkApiService {

    /**
     * The reportId parameter is sent as the form field named id.
     */
    @FormUrlEncoded
    @POST("/work/office/work-report/comment/delete")
    fun deleteReportComment(@Header("version") platFromVersion: String, @Field("id") reportId: String): LiveData<Result<Void>>


    @FormUrlEncoded
    @POST("/work/office/backlog-comment/delete")
    fun delComment(@Header("version") platFromVersion: String, @Field("id") id: String): LiveData<Result<Void>>

    /**
     * Pages the comments of one work report by workReportId, pageNo and pageSize; all three are
     * non-null and always sent.
     */
    @GET("/work/office/work-report/comment/list")
    fun getCommentList(@Header("version") platFromVersion: String, @Query("workReportId") reportId: String, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): LiveData<Result<ReportCommentList>>

    @GET("/work/office/schedule-task/my-task")
    fun getMyTaskList(@Header("version") platFromVersion: String, @Query("type") type: String, @Query("status") status: String, @Query("pageNo") index: Int, @Query("pageSize") pageSize: Int): LiveData<Result<MyTaskList>>

    /**
     *----------------获取待办列表--------------------
     */
    @GET("/work/office/backlog/my-backlog")
    fun getMyBackLog(@Header("version") platFromVersion: String, @Query("status") status: String, @Query("pageNo") pageNum: Int, @Query("pageSize") pageSize: Int = 20, @Query("type") type: String? = null): LiveData<Result<ToDoList>>

    @GET("/work/office/backlog/backlog-detail")
    fun getToDoDetail(@Header("version") platFromVersion: String, @Query("id") id: String): LiveData<Result<ToDoDetail>>

    /**
     * Unlike getMyBackLog, the filters arrive as a map, and each entry becomes one query
     * parameter, so the caller decides which filters are sent.
     */
    @GET("/work/office/backlog/business-backlog")
    fun getNewMyBackLog(@Header("version") platFromVersion: String, @QueryMap map: Map<String, String>): LiveData<Result<ToDoList>>

    /**
     * Takes a beginTime and a pageSize instead of a page number, and returns a plain list rather
     * than a paged wrapper.
     */
    @GET("/work/office/backlog-comment/list")
    fun getComment(@Header("version") platFromVersion: String, @Query("backlogId") id: String, @Query("pageSize") pageSize: Int, @Query("beginTime") beginTime: String): LiveData<Result<List<ToDoComment>>>

    @GET("/work/office/backlog/business")
    fun getCustomerBusinessModel(@Header("version") platFromVersion: String): LiveData<Result<List<CustomerBusinessModel>>>

    @FormUrlEncoded
    @POST("/work/office/backlog-comment/add")
    fun addComment(@Header("version") platFromVersion: String, @Field("backlogId") backlogId: String, @Field("comments") comments: String): LiveData<Result<ToDoComment>>

    /**
     * Not form-encoded: the client's converter serializes the CreateToDoDetail object as the body,
     * and updateToDoDetail below sends the same type.
     */
    @POST("/work/office/backlog/add")
    fun addToDoDetail(@Header("version") platFromVersion: String, @Body toDoDetail: CreateToDoDetail): LiveData<Result<ToDoDetail>>

    @POST("/work/office/backlog/update")
    fun updateToDoDetail(@Header("version") platFromVersion: String, @Body toDoDetail: CreateToDoDetail): LiveData<Result<ToDoDetail>>

    @FormUrlEncoded
    @POST("/work/office/backlog/delete")
    fun delToDo(@Header("version") platFromVersion: String, @Field("id") id: String): LiveData<Result<Void>>

    /**
     * targetIds is one string field rather than a list, so the caller has to pack any multiple
     * targets into that single value.
     */
    @FormUrlEncoded
    @POST("/work/office/backlog/share-message")
    fun shareToDo(@Header("version") platFromVersion: String, @Field("targetIds") targetIds: String, @Field("id") id: String): LiveData<Result<Void>>

    /**
     * Takes a raw OkHttp RequestBody, which Retrofit sends without conversion, so the caller sets
     * the content type and encoding itself.
     */
    @POST("/work/office/work-report/add")
    fun submitReport(@Header("version") platFromVersion: String, @Body create: RequestBody): LiveData<Result<Void>>

    /**
     * startDate and endDate are plain strings passed through unchanged, so the caller sets their
     * format.
     */
    @GET("/work/office/work-report/query/list")
    fun getReportListData(
            @Header("version") platFromVersion: String,
            @Query("type") type: String,
            @Query("dataType") dataType: String,
            @Query("startDate") startDate: String,
            @Query("endDate") endDate: String,
            @Query("pageNo") index: Int,
            @Query("pageSize") pageSize: Int,
                         ): LiveData<Result<ReportList>>

    /**
     *获取报告详情
     **/
    @GET("/work/office/work-report/query/detail")
    fun getReportDetail(
            @Header("version") platFromVersion: String,
            @Query("id") reportId: String
                       ): LiveData<Result<ReportDetail>>

    /**
     *删除报告
     **/
    @POST("/work/office/work-report/delete")
    fun deleteReportDetail(
            @Header("version") platFromVersion: String,
            @Query("id") reportId: String?
                          ): LiveData<Result<Void>>

    /**
     * Unlike the report comment delete, which sends a field named id, this call identifies the
     * report by workReportId.
     */
    @FormUrlEncoded
    @POST("/work/office/work-report/comment/add")
    fun addReportComment(@Header("version") platFromVersion: String,
                         @Field("workReportId") reportId: String,
                         @Field("content") content: String
                        ): LiveData<Result<Void>>

    /**
     * The body comes first so the trailing version header can take its default of "1.0". Kotlin
     * fills in that default at the call site, so the header is still sent.
     */
    @POST("/work/office/business/card/add")
    fun addCard(@Body addCardRequest: AddCardRequest, @Header("version") platFromVersion: String = "1.0"): LiveData<Result<Void>>

    /**
     * Lists every card with no paging parameters.
     */
    @GET("/work/office/business/card/list")
    fun cardList(@Header("version") platFromVersion: String = "1.0"): LiveData<Result<List<CardDetail>>>


    @POST("/work/office/business/card/edit")
    fun editCard(@Body cardDetail: CardDetail, @Header("version") platFromVersion: String = "1.0"): LiveData<Result<Void>>

    @GET("/work/office/business/card/detail")
    fun cardDetail(@Query("id") id: String, @Header("version") platFromVersion: String = "1.0"): LiveData<Result<CardDetail>>

    @FormUrlEncoded
    @POST("/work/office/business/card/update-chose")
    fun changeCard(@Field("id") id: String, @Header("version") platFromVersion: String = "1.0"): LiveData<Result<Void>>


    @FormUrlEncoded
    @POST("/work/office/business/card/delete")
    fun delCard(@Field("id") id: String, @Header("version") platFromVersion: String = "1.0"): LiveData<Result<Void>>

}
