/*
 * Runs the work module's server calls for reports, tasks, to-dos, comments and business cards, and
 * hands each result to the screens as LiveData. Each public method wraps one WorkApiService call
 * in a NetWorkOnlyResource, turns it into LiveData with asLive(), and passes that to one of the
 * SingleSourceLiveData fields with setSource. Observers subscribe to a field once, and each later
 * call feeds that same field. addCard and editCard first upload local images through FileManager,
 * then send the card request. They join both steps in a MediatorLiveData, so the screen sees a
 * single loading, error or success stream.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.commonlibrary.network.Status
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
import com.ixbebex.crm.util.FileManager
import com.ixbebex.crm.util.RetrofitUtil

/**
 * Extends AndroidViewModel so it can get the Application, whose context the card upload paths
 * need.
 */
class WorkViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Assigned once in init and used by every request method.
     */
    private var workApiService: WorkApiService
    /**
     * Holds the application context rather than an Activity context, so keeping it for the
     * ViewModel's lifetime holds no screen. Only the FileManager upload calls in addCard and
     * editCard use it.
     */
    var context: Context
    /**
     * Each field below carries the result of one operation. Void-typed fields are for calls whose
     * success is all that matters, so their Resource data stays empty.
     */
    val reportCreateData = SingleSourceLiveData<Resource<Void>>()
    val reportListData = SingleSourceLiveData<Resource<ReportList>>()
    val myTaskListData = SingleSourceLiveData<Resource<MyTaskList>>()
    val reportCommentListData = SingleSourceLiveData<Resource<ReportCommentList>>()
    val reportCommentAddData = SingleSourceLiveData<Resource<Void>>()
    val reportCommentDeleteData = SingleSourceLiveData<Resource<Void>>()
    val reportDeleteData = SingleSourceLiveData<Resource<Void>>()
    val reportDetailData = SingleSourceLiveData<Resource<ReportDetail>>()
    val customerBusinessModelLiveData = SingleSourceLiveData<Resource<List<CustomerBusinessModel>>>()
    val toDoDetailLiveData = SingleSourceLiveData<Resource<ToDoDetail>>()
    val addToDoDetailLiveData = SingleSourceLiveData<Resource<ToDoDetail>>()
    val updateToDoDetailLiveDoData = SingleSourceLiveData<Resource<ToDoDetail>>()
    /**
     * Fed by two methods, getWaitMyBlockList for plain paging and getNewMyBlockList for filtered
     * queries. An observer of this field sees the result of whichever was called last.
     */
    val myWaitBlockLogListLiveData = SingleSourceLiveData<Resource<ToDoList>>()
    /**
     * Fed only by getHistoryMyBlockList, so the finished list stays apart from the pending list
     * even though both use the same endpoint.
     */
    val myHistoryBlockListLiveData = SingleSourceLiveData<Resource<ToDoList>>()
    val delToDoLiveData = SingleSourceLiveData<Resource<Void>>()
    val shareToDoLiveData = SingleSourceLiveData<Resource<Void>>()
    val addCommentLiveData = SingleSourceLiveData<Resource<ToDoComment>>()
    val delCommentLiveData = SingleSourceLiveData<Resource<Void>>()
    val commentLiveData = SingleSourceLiveData<Resource<List<ToDoComment>>>()
    val delCardLiveData = SingleSourceLiveData<Resource<Void>>()
    val cardListLiveData = SingleSourceLiveData<Resource<List<CardDetail>>>()
    val addCardLiveData = SingleSourceLiveData<Resource<Void>>()
    val editCardLiveData = SingleSourceLiveData<Resource<Void>>()
    val cardDetailLiveData = SingleSourceLiveData<Resource<CardDetail>>()
    val changeCardLiveData = SingleSourceLiveData<Resource<Void>>()

    init {
        // Built from the shared HttpClientManager client, so these requests use that client's
        // configuration.
        workApiService = HttpClientManager.getInstance().client.createService(WorkApiService::class.java)
        // Taken from the application rather than stored as the Application itself; it is read
        // later when uploads start.
        context=application.applicationContext
    }


    /**
     * 提交日报
     */
    fun submitReport(type: String, content: String, tasterList: List<String>, ccList: List<String>) {
        // The request body is built inside callNet, so it is created when the resource runs the
        // network call, using the arguments captured at call time.
        reportCreateData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                // The reviewer list is sent under the key "reviewList", although the parameter is
                // named tasterList.
                val map = HashMap<String,Any>().apply {
                    put("type", type)
                    put("content", content)
                    put("reviewList", tasterList)
                    put("ccList", ccList)
                }
                // The map is turned into the request body by RetrofitUtil.create. The "1.0"
                // literal is the same first argument the report, task and to-do calls pass; the
                // card calls below do not pass it.
                return workApiService.submitReport("1.0",RetrofitUtil.create(map))
            }
        }.asLive())
    }


    /**
     * 获取日报/周报列表
     * @param dataType 数据记录类型
     * @param type 日报类型
     * @param startDate 开始日期
     * @param endDate 结束日期
     */
    fun getReportListData(dataType: String, type: String, startDate: String, endDate: String, pageNo: Int, pageSize: Int =40) {
        // pageSize defaults to 40 when the caller gives only the page number.
        reportListData.setSource(object : NetWorkOnlyResource<ReportList, Result<ReportList>>() {
            override fun callNet(): LiveData<Result<ReportList>> {
                val map = HashMap<String,Any>().apply {
                    put("type",type)
                    put("dataType",dataType)
                    put("startDate",startDate)
                    put("endDate",endDate)
                    put("pageNo",pageNo)
                    put("pageSize",pageSize)
                }
                // The filters and paging values are passed as separate arguments to
                // getReportListData.
                return workApiService.getReportListData("1.0", type, dataType, startDate, endDate, pageNo, pageSize)
            }
        }.asLive())
    }

    /**
     * 获取日报评论列表
     */
    fun getCommentList(reportId: String, pageNo: Int, pageSize: Int=20) {
        // Comment pages default to 20 entries, half the report list's default page size.
        reportCommentListData.setSource(object : NetWorkOnlyResource<ReportCommentList, Result<ReportCommentList>>() {
            override fun callNet(): LiveData<Result<ReportCommentList>> {
                return workApiService.getCommentList("1.0", reportId, pageNo, pageSize)
            }
        }.asLive())
    }


    /**
     * 我的任务列表
     */
    fun getMyTaskList(type: String, status: String, pageIndex: Int, pageSize: Int=40) {
        // Paging here uses pageIndex and is passed straight through. The defaults match
        // getReportListData: 40 per page.
        myTaskListData.setSource(object : NetWorkOnlyResource<MyTaskList, Result<MyTaskList>>() {
            override fun callNet(): LiveData<Result<MyTaskList>> {
                return workApiService.getMyTaskList("1.0",type, status, pageIndex, pageSize)
            }
        }.asLive())
    }


    /**
     * 增加日报评论
     */
    fun addReportComment(reportId: String, content: String) {
        // Only the report id and the text are sent, and the result has no body. To see the new
        // comment, the caller has to reload with getCommentList.
        reportCommentAddData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return workApiService.addReportComment("1.0",reportId, content)
            }
        }.asLive())
    }

    /**
     * 删除评论
     */

    fun deleteReportComment(reportId: String) {
        // The single id argument is forwarded unchanged as the id of the comment to delete.
        reportCommentDeleteData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return workApiService.deleteReportComment("1.0",reportId)
            }
        }.asLive())
    }


    /**
     * 日报详情
     */
    fun getReportDetail(reportId: String) {
        reportDetailData.setSource(object : NetWorkOnlyResource<ReportDetail,Result<ReportDetail>>(){
            override fun callNet(): LiveData<Result<ReportDetail>> {
                return workApiService.getReportDetail("1.0",reportId)
            }
        }.asLive())
    }

    /**
     * 删除日报
     */
    fun deleteReportDetail(reportId: String?) {
        // reportId may be null and is forwarded as is, with no check here.
        reportDeleteData.setSource(object : NetWorkOnlyResource<Void,Result<Void>>(){
            override fun callNet(): LiveData<Result<Void>> {
                return workApiService.deleteReportDetail("1.0",reportId)
            }
        }.asLive())
    }


    /**
     * 客户业务信息枚举
     */

    fun getCustomerBusinessModel(){
        // Takes no arguments and returns the whole list of business model entries in one response,
        // with no paging.
        customerBusinessModelLiveData.setSource(object : NetWorkOnlyResource<List<CustomerBusinessModel>,Result<List<CustomerBusinessModel>>>(){
            override fun callNet(): LiveData<Result<List<CustomerBusinessModel>>> {
                return workApiService.getCustomerBusinessModel("1.0")
            }
        }.asLive())
    }



    /**
     * 待办详情
     */
    fun getToDoDetail(id:String){
        toDoDetailLiveData.setSource(object :NetWorkOnlyResource<ToDoDetail,Result<ToDoDetail>>(){
            override fun callNet(): LiveData<Result<ToDoDetail>> {
                return workApiService.getToDoDetail("1.0",id)
            }
        }.asLive())
    }


    /**
     * 新建待办
     */
    fun addToDoDetail(toDoDetail: CreateToDoDetail){
        addToDoDetailLiveData.setSource(object :NetWorkOnlyResource<ToDoDetail,Result<ToDoDetail>>(){
            override fun callNet(): LiveData<Result<ToDoDetail>> {
                return workApiService.addToDoDetail("1.0",toDoDetail)
            }
        }.asLive())
    }


    /**
     * 编辑待办
     */
    fun updateToDoDetail(toDoDetail: CreateToDoDetail){
        updateToDoDetailLiveDoData.setSource(object :NetWorkOnlyResource<ToDoDetail,Result<ToDoDetail>>(){
            override fun callNet(): LiveData<Result<ToDoDetail>> {
                return workApiService.updateToDoDetail("1.0",toDoDetail)
            }
        }.asLive())
    }




    /**
     * 是我待办（代办未完成）
     */
    fun getWaitMyBlockList(status: String, pageNo: Int=1) {
        // pageNo defaults to 1, so a call with only status loads the first page.
        myWaitBlockLogListLiveData.setSource(object : NetWorkOnlyResource<ToDoList, Result<ToDoList>>() {
            override fun callNet(): LiveData<Result<ToDoList>> {
                return workApiService.getMyBackLog("1.0",status, pageNo)
            }

        }.asLive())
    }

    /**
     * 是我待办 筛选
     */
    fun getNewMyBlockList(map:Map<String,String>) {
        // The filter map goes to a different endpoint but fills the same field as
        // getWaitMyBlockList, so the list screen shows whichever query ran last.
        myWaitBlockLogListLiveData.setSource(object : NetWorkOnlyResource<ToDoList, Result<ToDoList>>() {
            override fun callNet(): LiveData<Result<ToDoList>> {
                return workApiService.getNewMyBackLog("1.0",map)
            }

        }.asLive())
    }

    /**
     * 已办事
     */
    fun getHistoryMyBlockList(status: String, pageNo: Int = 1) {
        // Calls the same getMyBackLog endpoint as getWaitMyBlockList. Only the status value the
        // caller passes and the target field tell the two lists apart.
        myHistoryBlockListLiveData.setSource(object : NetWorkOnlyResource<ToDoList, Result<ToDoList>>() {
            override fun callNet(): LiveData<Result<ToDoList>> {
                return workApiService.getMyBackLog("1.0",status, pageNo)
            }
        }.asLive())
    }


    /**
     * 删除待办
     */
    fun delToDo(id:String){
        delToDoLiveData.setSource(object : NetWorkOnlyResource<Void,Result<Void>>(){
            override fun callNet(): LiveData<Result<Void>> {
                return workApiService.delToDo("1.0",id)
            }
        }.asLive())
    }


    /**
     * 分享待办
     */
    fun shareToDo(targIds: String , id: String){
        // targIds is a single String and is passed as is; no splitting or joining happens here.
        shareToDoLiveData.setSource(object : NetWorkOnlyResource<Void,Result<Void>>(){
            override fun callNet(): LiveData<Result<Void>> {
                return workApiService.shareToDo("1.0",targIds,id)
            }
        }.asLive())
    }


    /**
     * 添加代办评论
     */
    fun addComment(backlogId: String, comments: String) {
        addCommentLiveData.setSource(object : NetWorkOnlyResource<ToDoComment, Result<ToDoComment>>() {
            override fun callNet(): LiveData<Result<ToDoComment>> {
                return workApiService.addComment("1.0",backlogId, comments)
            }

        }.asLive())
    }


    /**
     * 删除代办评论
     */
    fun delComment(id: String) {
        delCommentLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return workApiService.delComment("1.0",id)
            }
        }.asLive())
    }


    /**
     * 获取代办评论
     */
    fun getComment(id: String, pageSize: Int, beginTime: String) {
        // Paging is by pageSize plus a beginTime string rather than a page number; both are
        // forwarded unchanged.
        commentLiveData.setSource(object : NetWorkOnlyResource<List<ToDoComment>, Result<List<ToDoComment>>>() {
            override fun callNet(): LiveData<Result<List<ToDoComment>>> {
                return workApiService.getComment("1.0",id, pageSize, beginTime)
            }
        }.asLive())
    }


    /**
     * 删除名片
     */
    fun delCard(id: String) {
        // The card endpoints from here on take no "1.0" argument.
        delCardLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return workApiService.delCard(id)
            }
        }.asLive())
    }


    /**
     * 名片列表
     */
    fun cardList() {
        // Takes no parameters and returns the whole card list in one response.
        cardListLiveData.setSource(object : NetWorkOnlyResource<List<CardDetail>, Result<List<CardDetail>>>() {
            override fun callNet(): LiveData<Result<List<CardDetail>>> {
                return workApiService.cardList()
            }
        }.asLive())
    }
    /**
     * 创建名片
     */
    fun addCard(addCardRequest: AddCardRequest) {
        // An avatar equal to "" skips the upload and sends the request as it is.
        if (addCardRequest.avatar == "")
            addCardLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
                override fun callNet(): LiveData<Result<Void>> {
                    return workApiService.addCard(addCardRequest)
                }
            }.asLive())
        else {
            // The mediator is the single stream the screen sees. It emits loading at once, because
            // there is no network resource yet to report loading.
            val result = MediatorLiveData<Resource<Void>>()
            result.setValue(Resource.loading(null))
            // Starts the avatar upload from the local value in addCardRequest.avatar.
            val uploadResource = FileManager.uploadToOSS(context, addCardRequest.avatar)
            result.addSource(uploadResource, object : Observer<Resource<String>> {
                override fun onChanged(listResource: Resource<String>) {
                    // The upload source is detached once it reaches SUCCESS or ERROR, so no later
                    // emission from it can start a second addCard request.
                    if (listResource.status != Status.LOADING) {
                        result.removeSource(uploadResource)
                    }
                    if (listResource.status == Status.ERROR) {
                        // An upload failure ends the flow here with the upload's code. No card
                        // request is sent.
                        result.setValue(Resource.error(listResource.code, null))
                    } else if (listResource.status == Status.SUCCESS) {
                        // Overwrites the request's avatar with the uploaded value. If the upload
                        // reports success with null data, the original avatar value is sent.
                        listResource.data?.let { addCardRequest.avatar  = it }

                        // The card request is created only after a successful upload, so the
                        // server never receives the pre-upload avatar value from this branch.
                        val updateAvatarData = object : NetWorkOnlyResource<Void, Result<Void>>() {
                            override fun callNet(): LiveData<Result<Void>> {
                                return workApiService.addCard(addCardRequest)
                            }
                        }.asLive()
                        result.addSource(updateAvatarData, object : Observer<Resource<Void>> {
                            override fun onChanged(resource: Resource<Void>) {
                                // The same detach-on-terminal rule as for the upload. Loading
                                // emissions from the request are not forwarded, since the mediator
                                // is already in loading.
                                if (resource.status != Status.LOADING) {
                                    result.removeSource(updateAvatarData)
                                }
                                if (resource.status == Status.ERROR) {
                                    result.setValue(Resource.error(resource.code, null))
                                } else if (resource.status == Status.SUCCESS) {
                                    // A successful response is passed through unchanged, so the
                                    // final value carries the card request's Resource.
                                    result.value = resource
                                }
                            }
                        })
                    }
                }
            })

            // The field receives the mediator, not either inner source. Observers therefore see
            // loading, then one terminal value.
            addCardLiveData.setSource(result)
        }
    }


    /**
     * 编辑名片，功能和创建名片基本相同
     */
    fun editCard(cardDetail: CardDetail) {
        // Records how many images each slot holds, in the order the uploaded list is later read
        // back: background 1, avatar 1, company images, then one count per business entry. For
        // example, companyImages "a;b" and business entries "c" and "d;e;f" give [1, 1, 2, 1, 3].
        // An empty string splits to one empty element, so an empty field still takes one slot.
        val list = mutableListOf(1, 1, cardDetail.companyImages.split(";").size)
        // Flattens all image values into one list in the same order as the counts. For the example
        // above it holds eight items: bgImg, avatar, a, b, c, d, e, f.
        val listTemp = mutableListOf(cardDetail.bgImg, cardDetail.avatar)
        listTemp.addAll(cardDetail.companyImages.split(";"))
        for (it in cardDetail.businessList){
            list.add(it.businessImages.split(";").size)
            listTemp.addAll(it.businessImages.split(";"))
        }
        val result = MediatorLiveData<Resource<Void>>()
        // Editing always goes through the upload step, even when no images changed.
        result.setValue(Resource.loading(null))
        // All images are uploaded in one call. The reassembly below reads the returned list by
        // position, so it relies on that list having the same length and order as listTemp.
        val uploadResource = FileManager.uploadToOSSList(context, listTemp)
        Log.e("TD=====>LOCAL", listTemp.toString())
        result.addSource(uploadResource, object : Observer<Resource<List<String>>> {
            // The observer parameter is nullable here, and the let below ignores a null emission.
            override fun onChanged(listResource: Resource<List<String>>?) {
                listResource?.let {
                    if (listResource.status != Status.LOADING) {
                        result.removeSource(uploadResource)
                    }
                    if (listResource.status == Status.ERROR) {
                        result.setValue(Resource.error(listResource.code, null))
                    } else if (listResource.status == Status.SUCCESS) {
                        listResource.data?.let {
                            // i is a cursor into the flattened upload result. It keeps advancing
                            // across slots, so each slot reads the next list[index] items.
                            var i=0
                            for (index in 0 until list.size){
                                val sb = StringBuffer("")
                                // Joins the slot's items with ";" and no trailing separator. In
                                // the example, slot 4 has count 3 and takes the items at positions
                                // 5, 6 and 7, giving "x;y;z".
                                for (j in 0 until list[index]){
                                    sb.append(it[i])
                                    if (j!=list[index]-1)
                                        sb.append(";")
                                    i++
                                }
                                Log.e("TD=====>Net", it.toString())
                                // Slots 0 to 2 map to the card's own fields. Slot 3 and above map
                                // to businessList[index - 3], matching the order in which the
                                // counts were added.
                                when(index){
                                    0 ->{
                                        cardDetail.bgImg = sb.toString()
                                    }
                                    1 -> cardDetail.avatar = sb.toString()
                                    2 -> cardDetail.companyImages = sb.toString()
                                    else -> cardDetail.businessList[index-3].businessImages = sb.toString()
                                }
                            }
                        }
                        // Sends the card with its image fields replaced by the reassembled values.
                        // If the upload succeeded with null data, the card is sent unchanged.
                        val updateAvatarData = object : NetWorkOnlyResource<Void, Result<Void>>() {
                            override fun callNet(): LiveData<Result<Void>> {
                                return workApiService.editCard(cardDetail)
                            }
                        }.asLive()
                        // Uses the same detach-on-terminal and error/success forwarding as in
                        // addCard.
                        result.addSource(updateAvatarData, object : Observer<Resource<Void>> {
                            override fun onChanged(resource: Resource<Void>) {
                                if (resource.status != Status.LOADING) {
                                    result.removeSource(updateAvatarData)
                                }
                                if (resource.status == Status.ERROR) {
                                    result.setValue(Resource.error(resource.code, null))
                                } else if (resource.status == Status.SUCCESS) {
                                    result.value = resource
                                }
                            }
                        })
                    }
                }
            }
        })
        // The screen observes only this mediator, which covers both the bulk upload and the edit
        // request.
        editCardLiveData.setSource(result)
    }


    /**
     * 名片详情
     */
    fun cardDetail(id: String) {
        // Loads a single card by id into its own field, separate from cardListLiveData.
        cardDetailLiveData.setSource(object : NetWorkOnlyResource<CardDetail, Result<CardDetail>>() {
            override fun callNet(): LiveData<Result<CardDetail>> {
                return workApiService.cardDetail(id)
            }
        }.asLive())
    }


    /**
     * 更换名片
     */
    fun changeCard(id: String) {
        // Only the id is sent, and success is reported with no body.
        changeCardLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return workApiService.changeCard(id)
            }
        }.asLive())
    }

}
