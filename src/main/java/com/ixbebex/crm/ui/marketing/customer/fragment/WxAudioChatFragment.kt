/*
 * Shows the private chat history between two ids in a pull-to-refresh list and plays recorded
 * voice and video calls from it. onViewCreated reads the arguments, and only when both ids are
 * present does it run initView and then initModel. initModel observes the view model and sends the
 * first request; each pull-down asks for the next older page using msgId as the cursor. Each page
 * is added to the top of the shared source list, which both the adapter and playCall read.
 * playCall downloads a recording and then starts or stops it through AudioPlayerControl, while
 * postion lets onPause and unregistMeida clear the item that last started.
 */
package com.ixbebex.crm.ui.marketing.customer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixbebex.commonlibrary.control.AudioPlayerControl
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.control.downLoadCall
import com.ixbebex.crm.control.downLoadCallPath
import com.ixbebex.crm.entity.WorkWeChatEntity
import com.ixbebex.crm.entity.WxChatEntity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer.adapter.WxAllChatAdapter
import kotlinx.android.synthetic.main.only_refresh_recycle_view.*
import org.json.JSONObject

class WxAudioChatFragment : Fragment() {

    /**
     * Cursor sent with every request; it starts from the MSG_ID argument (getInstance never puts
     * one) and is replaced after each non-empty page.
     */
    var msgId : String? = null

    /**
     * Assigned only when both SEND_ID and RECYCLE_ID arguments exist; the lazy adapter reads it,
     * so the adapter must not be touched before that.
     */
    lateinit var sendId: String

    lateinit var recycleId: String

    /**
     * A value of 1 sends requests to the enterprise chat endpoint; any other value uses the
     * regular one.
     */
    private var status = 0

    private val allCustomerViewModel: AllCustomerViewModel by lazy { ViewModelProvider(this).get(AllCustomerViewModel::class.java) }

    private val source :MutableList<WorkWeChatEntity> = ArrayList()

    /**
     * 记录当前播放的语音
     */
    var postion = 0


    /**
     *处理消息
     */
    private val wxAllChatAdapter : WxAllChatAdapter by lazy { WxAllChatAdapter(context!!, source,sendId, status) }

    /**
     * Page counter; page 1 decides the empty state and a full redraw, and it goes up after every
     * page except an empty first one.
     */
    private var pageNo = 1


    companion object{

        fun getInstance(sendId:String,recycleId:String, status: Int = 0) : WxAudioChatFragment{
            val wxImageFragment = WxAudioChatFragment()
            val bundle = Bundle()
            bundle.putString(SEND_ID,sendId)
            bundle.putString(RECYCLE_ID,recycleId)
            bundle.putInt(IS_ENTERPRISE_WE_CHAT_RECORD, status)
            wxImageFragment.arguments = bundle
            return wxImageFragment
        }

        /**
         * 消息id
         */
        const val MSG_ID = "MSG_ID"

        /**
         * 发送人
         */
        const val SEND_ID = "SEND_ID"

        /**
         * 接收人
         */
        const val RECYCLE_ID = "RECYCLE_ID"
        /**
         * 获取获取企业微信界面(1)
         */
        const val IS_ENTERPRISE_WE_CHAT_RECORD = "IS_ENTERPRISE_WE_CHAT_RECORD"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.only_refresh_recycle_view, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        msgId = arguments?.getString(MSG_ID)
        // getInt already gives 0 for a missing key; the elvis covers null arguments.
        status = arguments?.getInt(IS_ENTERPRISE_WE_CHAT_RECORD) ?: 0
        val tempSendId = arguments?.getString(SEND_ID)
        val tempRecycleId = arguments?.getString(RECYCLE_ID)
        // If either id is missing, no view is wired and nothing is requested.
        tempSendId?.let {
            tempRecycleId?.let {
                sendId = tempSendId!!
                recycleId = tempRecycleId!!
                initView()
                initModel()
            }

        }

    }

    fun initView(){
        // Load-more is off; older history arrives through pull-down refresh with direction "UP".
        smartRefresh.setEnableLoadMore(false)
        smartRefresh.setEnableRefresh(true)
        smartRefresh.setOnRefreshListener {
            if (status == 1) {
                allCustomerViewModel.getEnterpriseWxChatMsgLiveData("PRIVATE",sendId,recycleId,true,msgId, "UP",pageNo)
            } else {
                allCustomerViewModel.getWxChatMsgLiveData("PRIVATE",sendId,recycleId,true,msgId, "UP",pageNo)
            }
        }

        val layoutManager = LinearLayoutManager(context)
        // Starts the list at the bottom so the newest messages show first and older pages grow
        // above them.
        layoutManager.stackFromEnd = true
        recycleView.layoutManager = layoutManager
        recycleView.adapter = this.wxAllChatAdapter

        // Both call types go to playCall; any other action string is ignored.
        wxAllChatAdapter.onClick = { action, pos->

            val item = source[pos]
            val json = JSONObject(item.content)

            when(action){

                "VIDEO_CALL" -> {

                    playCall(pos,item as WxChatEntity)

                }
                "VOICE_CALL" -> {

                    playCall(pos,item as WxChatEntity)
                }
            }

        }

    }

    /**
     * Works per item: while isDowlad is set, taps do nothing; until isDownOver is set, a tap
     * starts the download; after that, a tap toggles playback of the local file.
     */
    private fun playCall(position : Int,source : WxChatEntity){

        val json = JSONObject(source.content)

        if(!this.source[position].isDowlad) {
            if (this.source[position].isDownOver) {
                if (this.source[position].isPlayer) {
                    AudioPlayerControl.stop()
                    this.source[position].isPlayer = false
                } else {

                    // Clears every flag so only one row shows as playing, then redraws all rows so
                    // the previous one updates.
                    for (entity in this.source){
                        entity.isPlayer = false
                    }

                    this.source[position].isPlayer = true
                    this.wxAllChatAdapter.notifyDataSetChanged()
                    val url = json.getString("url")
                    // The position goes to the player so finishPlayer can report which row
                    // finished.
                    AudioPlayerControl.setSource(position, downLoadCallPath(url))
                    postion = position
                }

                this.wxAllChatAdapter.notifyItemChanged(position)
            } else {

                this.source[position].isDowlad = true
                val url = json.getString("url")

                // Observed with the view's lifecycle, so progress updates stop once the view is
                // destroyed.
                downLoadCall(url)?.observe(viewLifecycleOwner) {
                    // Each progress value is stored on the item so its row can redraw.
                    if (it.status == Status.LOADING) {
                        it.data?.let { data ->
                            this.source[position].progress = data
                            this.wxAllChatAdapter.notifyItemChanged(position)
                        }

                    }

                    if (it.status == Status.SUCCESS) {
                        it.data?.let { data ->
                            this.source[position].isDowlad = false
                            this.wxAllChatAdapter.notifyItemChanged(position)
                        }
                    }

                    // Clearing the flag on error lets a later tap try the download again.
                    if (it.status == Status.ERROR) {
                        this.source[position].isDowlad = false
                        this.wxAllChatAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * Registers the observer before sending the first request, so the first result is not missed.
     */
    fun initModel(){
        /**
         * 获取微信聊天记录
         */
        allCustomerViewModel.wxChatMsgLiveData.observe(viewLifecycleOwner){
            if(it.status == Status.SUCCESS){
                it.data?.let {
                    // An empty first page hides the list and shows the empty view; an empty later
                    // page just falls through.
                    if(pageNo == 1 && it.records.isEmpty()){
                        requireView().findViewById<View>(R.id.empty_data).visibility = View.VISIBLE
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).visibility = View.GONE
                    }else{
                        requireView().findViewById<View>(R.id.empty_data).visibility = View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).visibility = View.VISIBLE

                        // Pages hold older messages, so they go at index 0; for example, 20 new
                        // records fill rows 0 to 19 and the old row 0 moves to row 20.
                        source.addAll(0,it.records)
                        if(pageNo == 1){
                            wxAllChatAdapter.notifyDataSetChanged()
                        }else{
                            wxAllChatAdapter.notifyItemRangeInserted(0,it.records.size)
                        }
                        // Fewer than 20 records is taken as the oldest page, so pulling is
                        // switched off.
                        if(it.records.size < 20){
                            smartRefresh.setEnableRefresh(false)
                        }else{
                            smartRefresh.setEnableRefresh(true)
                        }
                        //存储消息id
                        if(it.records.isNotEmpty()){
                            // The top record of this batch becomes the cursor for the next "UP"
                            // request.
                            msgId = it.records.first().id
                        }
                        pageNo++
                    }

                    // Ends the refresh spinner for both the empty and the filled case.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                }
            }
            // Errors only stop the spinner; the data and pageNo stay as they were.
            if(it.status == Status.ERROR){
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
            }
        }
        // First request: pageNo is 1 and msgId comes from the arguments.
        if (status == 1) {
            allCustomerViewModel.getEnterpriseWxChatMsgLiveData("PRIVATE",sendId,recycleId,true,msgId, "UP",pageNo)
        } else {
            allCustomerViewModel.getWxChatMsgLiveData("PRIVATE",sendId,recycleId,true,msgId, "UP",pageNo)
        }
    }

    fun registMedia(){
        // When playback ends, the row at the reported position is set back to not playing.
        AudioPlayerControl.finishPlayer = { position ->
            this.source[position].isPlayer = false
            this.wxAllChatAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Drops the callback before stopping, so stop does not report back to this fragment.
     */
    fun unregistMeida(){
        AudioPlayerControl.finishPlayer = null
        AudioPlayerControl.stop()
        // The guard only checks that the list is not empty; postion is 0 until a playback starts.
        if(source.isNotEmpty()){
            this.source[postion].isPlayer = false
            this.wxAllChatAdapter.notifyItemChanged(postion)
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops audio when the fragment leaves the foreground, but keeps any finishPlayer
        // callback.
        AudioPlayerControl.stop()

        if(source.isNotEmpty()){
            this.source[postion].isPlayer = false
            this.wxAllChatAdapter.notifyItemChanged(postion)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared player callback so the player no longer holds this fragment.
        unregistMeida()
    }
}
