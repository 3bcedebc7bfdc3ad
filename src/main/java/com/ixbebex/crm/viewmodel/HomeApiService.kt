/*
 * Declares the Retrofit endpoints for schedules, tasks, task comments and the user list. Every
 * method sends the caller's platform version in a "version" header and returns
 * LiveData<Result<...>>, so the client that creates this service must have a call adapter
 * producing that type. POST bodies arrive as prebuilt RequestBody objects, leaving their encoding
 * to callers.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.Comments
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.entity.ScheduleTaskList
import com.ixbebex.crm.model.UserData
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Date

interface HomeApiService {
    @GET("/sys/user/list/all")
    fun getScheduleAllUser(
        @Header("version") platFromVersion: String
    ): LiveData<Result<List<UserData>>>

    /**
     * Result<Void> reports only success or failure, with no payload to read.
     */
    @POST("/work/office/schedule/add")
    fun creteSchedule(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<Void>>

    @POST("/work/office/schedule-task/add")
    fun creteTask(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<Void>>

    @GET("/work/office/schedule-task/list-app")
    fun getCurrentPageScheduleTaskData(
        @Header("version") platFromVersion: String,
        @Query("date")date:String
    ): LiveData<Result<List<ScheduleTaskList>>>

    /**
     * Retrofit leaves a null days argument out of the query string, so only date is sent.
     */
    @GET("/work/office/backlog/list")
    fun queryMonthData(
        @Header("version") platFromVersion: String,
        @Query("date")date:String,
        @Query("days")days:String?
    ): LiveData<Result<List<ScheduleTaskList>>>

    @GET("/work/office/schedule-task/list-by-date")
    fun getScheduleTaskList(
        @Header("version") platFromVersion: String,
        @Query("date")date:String
    ): LiveData<Result<ScheduleTaskList>>
    /**
     * Marks the task with this id complete; Retrofit URL-encodes the {id} value before inserting
     * it into the path.
     */
    @POST("/work/office/schedule-task/complete/{id}")
    fun setTaskStatus(
        @Header("version") platFromVersion: String,
        @Path("id") taskId: String
    ): LiveData<Result<Date>>

    @GET("/work/office/schedule/{id}")
    fun getScheduleDetail(
        @Header("version") platFromVersion: String,
        @Path("id")id:String,
        @Query("date")date:String
    ): LiveData<Result<ScheduleTask>>

    @POST("/work/office/schedule/update")
    fun requestScheduleCreateUpdate(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<Void>>

    /**
     * Deletion is scoped by date and type as well as the id; for example, id 42 becomes
     * /work/office/schedule/delete/42?date=...&type=...
     */
    @POST("/work/office/schedule/delete/{id}")
    fun requestScheduleDelete(
        @Header("version") platFromVersion: String,
        @Path("id")id:String,
        @Query("date")date:String,
        @Query("type")type:String
    ): LiveData<Result<Void>>

    @GET("/work/office/schedule-task/{id}")
    fun getTaskDetail(
        @Header("version") platFromVersion: String,
        @Path("id")id:String
    ): LiveData<Result<ScheduleTask>>

    @POST("/work/office/schedule-task/update")
    fun requestTaskCreateUpdate(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<Void>>

    @POST("/work/office/schedule-task/delete-task/{id}")
    fun requestTaskDelete(
        @Header("version") platFromVersion: String,
        @Path("id")id:String
    ): LiveData<Result<Void>>

    /**
     * Query names differ from parameter names: pageNo goes out as pageSize and pageSize as
     * beginTime, so the arguments ("7", 1, "t") request ?scheduleTaskId=7&pageSize=1&beginTime=t.
     */
    @GET("/work/office/schedule-task/schedule-task-comment")
    fun getTaskCommentsData(
        @Header("version") platFromVersion: String,
        @Query("scheduleTaskId")taskId:String,
        @Query("pageSize")pageNo:Int,
        @Query("beginTime")pageSize:String
    ): LiveData<Result<List<Comments>>>

    @POST("/work/office/task-comment/delete/{id}")
    fun requestDeleteComments(
        @Header("version") platFromVersion: String,
        @Path("id")id:String
    ): LiveData<Result<Void>>

    /**
     * Unlike the other add calls, this one returns the created Comments object.
     */
    @POST("/work/office/task-comment/add")
    fun addTaskComments(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<Comments>>
}
