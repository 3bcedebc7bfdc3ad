/*
 * Exposes home-screen schedule and task requests as observable network resources. Each request
 * method wraps one call on homeApiService in a NetWorkOnlyResource and passes its asLive() result
 * to setSource on a SingleSourceLiveData field that the UI observes. Write requests pack their
 * arguments into a HashMap and convert it with RetrofitUtil.create; read requests pass ids and
 * dates directly. Several methods feed the same field, so an observer of that field receives
 * results from whichever of them is called. Every service call gets the literal "1.0" as its first
 * argument.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.entity.Comments
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.entity.ScheduleTaskList
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.util.RetrofitUtil

import java.util.Date

/**
 * Besides homeApiService and the LiveData fields, the class keeps no state; the Application goes
 * only to the AndroidViewModel constructor.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created once per ViewModel from the HttpClientManager client; every request method below
     * reaches it only from inside callNet.
     */
    private var homeApiService: HomeApiService =
        HttpClientManager.getInstance().client.createService(HomeApiService::class.java)

    /**
     * Only getCreteSchedule feeds this field; the Void type parameter means no body value is
     * expected, only the status carried by Resource.
     */
    val scheduleCreate = SingleSourceLiveData<Resource<Void>>()

    /**
     * Every argument, including repeat and allDay, is a String; nothing here checks or converts
     * them before sending.
     */
    fun getCreteSchedule(
        content: String,
        startTime: String,
        endTime: String,
        repeat: String,
        startRemind: String,
        allDay: String
    ) {
        // The map is built before the resource object and captured by callNet, unlike
        // requestScheduleCreateUpdate, which builds its map inside callNet.
        val mapParam = HashMap<String, Any>().apply {
            put("content", content)
            put("startTime", startTime)
            put("endTime", endTime)
            put("repeat", repeat)
            put("startRemind", startRemind)
            put("allDay", allDay)
        }
        // Each call builds its own resource object; none is kept on the ViewModel for reuse.
        scheduleCreate.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> =
                homeApiService.creteSchedule("1.0", RetrofitUtil.create(mapParam))

        }.asLive())
    }

    val scheduleAllUser = SingleSourceLiveData<Resource<List<UserData>>>()

    /**
     * Takes no arguments, so every call repeats the same request into scheduleAllUser.
     */
    fun getScheduleAllUser_2() {
        scheduleAllUser.setSource(object : NetWorkOnlyResource<List<UserData>, Result<List<UserData>>>() {

            override fun callNet(): LiveData<Result<List<UserData>>> =
                homeApiService.getScheduleAllUser("1.0")

        }.asLive())
    }

    /**
     * 新建计划
     */
    val taskCreate = SingleSourceLiveData<Resource<Void>>()

    /**
     * Compared with getCreteSchedule, this adds endRemind, principals, participants and force and
     * drops repeat and allDay; requestTaskCreateUpdate sends these same keys plus id.
     */
    fun getCreteTask(
        content: String,
        startTime: String,
        endTime: String,
        startRemind: String,
        endRemind: String,
        principals: Array<String>,
        participants: Array<String>,
        force: Int
    ) {
        val mapParam = HashMap<String, Any>().apply {
            put("content", content)
            put("startTime", startTime)
            put("endTime", endTime)
            put("startRemind", startRemind)
            put("endRemind", endRemind)
            // principals and participants go into the map as Array<String> objects rather than
            // joined strings, so their wire form depends on how RetrofitUtil.create serializes the
            // map.
            put("principals", principals)
            put("participants", participants)
            // Besides the two arrays, force is the only non-String value in the map; it is stored
            // as a boxed Int.
            put("force", force)
        }
        taskCreate.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> =
                homeApiService.creteTask("1.0", RetrofitUtil.create(mapParam))

        }.asLive())
    }

    /**
     * 日程计划列表
     */
    val scheduleTaskListData = SingleSourceLiveData<Resource<List<ScheduleTaskList>>>()

    /**
     * queryMonthData also feeds scheduleTaskListData, so observers of that field get lists from
     * both methods.
     */
    fun getCurrentPageHasData(date: String) {
        scheduleTaskListData.setSource(object :
            NetWorkOnlyResource<List<ScheduleTaskList>, Result<List<ScheduleTaskList>>>() {
            override fun callNet(): LiveData<Result<List<ScheduleTaskList>>> =
                homeApiService.getCurrentPageScheduleTaskData("1.0", date)
        }.asLive())
    }

    /**
     * 日程/计划详情
     */
    val scheduleTaskDetail = SingleSourceLiveData<Resource<ScheduleTask>>()

    /**
     * Schedule detail needs a date as well as an id, while getTaskDetail needs only the id; both
     * publish into scheduleTaskDetail, so the observer has to track which one it asked for.
     */
    fun getScheduleDetail(id: String, date: String) {
        scheduleTaskDetail.setSource(object : NetWorkOnlyResource<ScheduleTask, Result<ScheduleTask>>() {
            override fun callNet(): LiveData<Result<ScheduleTask>> =
                homeApiService.getScheduleDetail(
                    "1.0", id, date
                )
        }.asLive())
    }

    fun getTaskDetail(id: String) {
        scheduleTaskDetail.setSource(object : NetWorkOnlyResource<ScheduleTask, Result<ScheduleTask>>() {
            override fun callNet(): LiveData<Result<ScheduleTask>> =
                homeApiService.getTaskDetail(
                    "1.0", id
                )
        }.asLive())
    }

    /**
     * 日程删除
     */
    val scheduleTaskDelete = SingleSourceLiveData<Resource<Void>>()

    /**
     * The type string is passed through unchanged; requestTaskDelete shares scheduleTaskDelete but
     * sends only the id.
     */
    fun requestScheduleDelete(id: String, date: String, type: String) {
        scheduleTaskDelete.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> =
                homeApiService.requestScheduleDelete(
                    "1.0", id, date, type
                )
        }.asLive())
    }

    /**
     * 计划删除
     */
    fun requestTaskDelete(id: String) {
        scheduleTaskDelete.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> =
                homeApiService.requestTaskDelete("1.0", id)
        }.asLive())
    }

    /**
     * 计划评论
     */
    val taskComments = SingleSourceLiveData<Resource<Comments>>()

    /**
     * The body map is built inline with the keys scheduleTaskId and comments, and the response is
     * read as a single Comments value.
     */
    fun addTaskComments(taskId: String, comments: String) {
        taskComments.setSource(object : NetWorkOnlyResource<Comments, Result<Comments>>() {
            override fun callNet(): LiveData<Result<Comments>> =
                homeApiService.addTaskComments(
                    "1.0",
                    RetrofitUtil.create(HashMap<String, Any>().apply {
                        put("scheduleTaskId", taskId)
                        put("comments", comments)
                    })
                )
        }.asLive())
    }

    val taskCommentsList = SingleSourceLiveData<Resource<List<Comments>>>()

    /**
     * Paging here uses pageSize and createTime with no page number; how createTime bounds a page
     * is left to the service.
     */
    fun getTaskCommentsData(
        id: String,
        pageSize: Int,
        createTime: String
    ) {
        taskCommentsList.setSource(object :
            NetWorkOnlyResource<List<Comments>, Result<List<Comments>>>() {
            override fun callNet(): LiveData<Result<List<Comments>>> =
                homeApiService.getTaskCommentsData(
                    "1.0",
                    id, pageSize, createTime
                )
        }.asLive())
    }

    /**
     * 更改计划状态
     */
    val changeTaskStatus = SingleSourceLiveData<Resource<Date>>()

    /**
     * Only the id is sent, so the new status is not chosen on this side; the response carries a
     * Date into changeTaskStatus.
     */
    fun setTaskStatus(id: String) {
        changeTaskStatus.setSource(object : NetWorkOnlyResource<Date, Result<Date>>() {
            override fun callNet(): LiveData<Result<Date>> =
                homeApiService.setTaskStatus(
                    "1.0",
                    id
                )
        }.asLive())
    }

    /**
     * 计划/日程数据
     */

    val scheduleTaskData = SingleSourceLiveData<Resource<ScheduleTaskList>>()

    /**
     * Fetches one ScheduleTaskList for the date into scheduleTaskData, whereas
     * getCurrentPageHasData fetches a list of them into scheduleTaskListData.
     */
    fun getScheduleTaskData(date: String) {
        scheduleTaskData.setSource(object :
            NetWorkOnlyResource<ScheduleTaskList, Result<ScheduleTaskList>>() {
            override fun callNet(): LiveData<Result<ScheduleTaskList>> =
                homeApiService.getScheduleTaskList(
                    "1.0",
                    date
                )
        }.asLive())
    }

    /**
     * 删除评论
     */
    val commentsDelete = SingleSourceLiveData<Resource<Void>>()

    /**
     * Sends only the comment id, and the outcome is published on commentsDelete.
     */
    fun requestDeleteComments(id: String) {
        commentsDelete.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> =
                homeApiService.requestDeleteComments(
                    "1.0", id
                )

        }.asLive())
    }

    /**
     * 修改/新建 计划
     */
    val scheduleTaskCreateUpdate = SingleSourceLiveData<Resource<Void>>()

    /**
     * Differs from getCreteTask only by the id key and the target field; here the map is built
     * inside callNet from the captured parameters.
     */
    fun requestTaskCreateUpdate(
        id: String,
        content: String,
        startTime: String,
        endTime: String,
        startRemind: String,
        endRemind: String,
        principals: Array<String>,
        participants: Array<String>,
        force: Int
    ) {
        scheduleTaskCreateUpdate.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                val createMap = HashMap<String, Any>().apply {
                    put("id", id)
                    put("content", content)
                    put("startTime", startTime)
                    put("endTime", endTime)
                    put("startRemind", startRemind)
                    put("endRemind", endRemind)
                    put("principals", principals)
                    put("participants", participants)
                    put("force", force)
                }
                return homeApiService.requestTaskCreateUpdate(
                    "1.0",
                    RetrofitUtil.create(createMap)
                )
            }

        }.asLive())
    }

    /**
     * 修改/新建 日程
     */
    fun requestScheduleCreateUpdate(
        id: String,
        content: String,
        startTime: String,
        endTime: String,
        repeat: String,
        startRemind: String,
        allDay: String
    ) {
        // Shares scheduleTaskCreateUpdate with requestTaskCreateUpdate, so an observer of that
        // field sees results from either one.
        scheduleTaskCreateUpdate.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                val createMap = HashMap<String, Any>().apply {
                    put("id", id)
                    put("content", content)
                    put("startTime", startTime)
                    put("endTime", endTime)
                    put("repeat", repeat)
                    put("startRemind", startRemind)
                    put("allDay", allDay)
                }
                return homeApiService.requestScheduleCreateUpdate("1.0",
                    RetrofitUtil.create(createMap))
            }

        }.asLive())

    }

    /**
     * 查询月份数据
     */

    fun queryMonthData(date: String) {
        scheduleTaskListData.setSource(object :
            NetWorkOnlyResource<List<ScheduleTaskList>, Result<List<ScheduleTaskList>>>() {
            // queryMonthData and queryDayData call the same service method: this one passes null
            // as the third argument and writes to scheduleTaskListData, while queryDayData passes
            // "1" and writes to scheduleDayTaskListData.
            override fun callNet(): LiveData<Result<List<ScheduleTaskList>>> =
                homeApiService.queryMonthData("1.0", date, null)
        }.asLive())
    }

    /**
     * 查询某天的数据
     */
    val scheduleDayTaskListData = SingleSourceLiveData<Resource<List<ScheduleTaskList>>>()

    fun queryDayData(date: String) {
        scheduleDayTaskListData.setSource(object :
            NetWorkOnlyResource<List<ScheduleTaskList>, Result<List<ScheduleTaskList>>>() {
            // The "1" third argument is the only difference from queryMonthData's request.
            override fun callNet(): LiveData<Result<List<ScheduleTaskList>>> =
                homeApiService.queryMonthData("1.0", date, "1")
        }.asLive())
    }
}
