/*
 * Shows one private chat history in a pull-to-refresh list and plays the call and voice recordings
 * in it. onViewCreated reads the arguments written by getInstance, then initModel observes the
 * view model and sends the first page request. Each pull-down requests another page, which is put
 * at the front of source, the list the adapter shares. Row taps are routed by message type to an
 * image or video screen or to playCall, which downloads a recording once and then turns playback
 * on or off through AudioPlayerControl. The shared postion field holds the row being played, so
 * pause, destroy and the conversion observer can reset that row.
 */
package com.ixbebex.crm.ui.marketing.customer.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbebex.commonlibrary.control.AudioPlayerControl
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.control.downLoadCall
import com.ixbebex.crm.control.downLoadCallPath
import com.ixbebex.crm.entity.WorkWeChatEntity
import com.ixbebex.crm.entity.WorkWeChatResponse
import com.ixbebex.crm.entity.WxChatEntity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer.ImageActivity
import com.ixbebex.crm.ui.marketing.customer.VideoActivity
import com.ixbebex.crm.ui.marketing.customer.adapter.WxAllChatAdapter
import kotlinx.android.synthetic.main.only_refresh_recycle_view.view.*
import org.json.JSONObject

class WxAllChatFragment : Fragment() {


    /**
     * ViewModelProvider(this) ties the view model to the fragment instance, not to its view, so
     * its LiveData outlives a recreated view.
     */
    private val allCustomerViewModel by lazy {
        ViewModelProvider(this)[AllCustomerViewModel::class.java]
    }
    /**
     * sendId and recycleId are assigned only when both arguments are present. Without them
     * onViewCreated returns early, and initView and initModel never run.
     */
    lateinit var sendId: String
    lateinit var recycleId: String
    /**
     * msgId is the paging cursor: after each non-empty page it is replaced with the id of that
     * page's first record.
     */
    var msgId: String? = null
    /**
     * The value 1 selects the enterprise endpoint, and any other value the regular one. A missing
     * argument reads as 0.
     */
    private var status = 0
    var includeMsg = "0"
    var direction = "UP"
    /**
     * Row positions in the adapter are indices into this list. Putting a page at index 0 moves
     * every existing row's index up by the page size.
     */
    internal val source: MutableList<WorkWeChatEntity> = mutableListOf()
    /**
     * The adapter is built lazily and reads sendId and status when it is first used, so nothing
     * may touch it before onViewCreated has assigned them.
     */
    internal val wxAllChatAdapter by lazy { WxAllChatAdapter(context!!, source, sendId, status) }
    /**
     * pageNo 1 marks the first load. Only then does an empty result show the empty view and the
     * layout manager get attached.
     */
    private var pageNo: Int = 1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout holds the smartRefresh, recycleView and empty_data views that the
        // synthetic accessors below look up on view.
        return inflater.inflate(R.layout.only_refresh_recycle_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            msgId = it.getString(MSG_ID)
            status = it.getInt(IS_ENTERPRISE_WE_CHAT_RECORD,0)
        }
        // Direction and includeMsg keep their defaults unless the arguments carry non-null strings
        // for them.
        if (arguments?.getString(DIRECTION) != null) {
            direction = arguments?.getString(DIRECTION)!!
        }
        if (arguments?.getString(INCLUDE_MSG) != null) {
            includeMsg = arguments?.getString(INCLUDE_MSG)!!
        }
        if (arguments?.getString(SEND_ID) != null && arguments?.getString(RECYCLE_ID) != null) {
            sendId = arguments?.getString(SEND_ID)!!
            recycleId = arguments?.getString(RECYCLE_ID)!!
        } else {
            return
        }
        initView()
        initModel()
    }

    /**
     * Installs the playback-finished callback. The index it receives is used directly in source,
     * so it must be a row index of this list.
     */
    fun registMedia() {

        AudioPlayerControl.finishPlayer = {
            source[it].isPlayer = false
            wxAllChatAdapter.notifyItemChanged(it)
        }
    }

    /**
     * The callback is cleared before playback stops. The isNotEmpty check keeps source[postion]
     * from being read on an empty list.
     */
    fun unregistMeida() {
        AudioPlayerControl.finishPlayer = null
        AudioPlayerControl.stop()
        if (source.isNotEmpty() ) {
            source[postion].isPlayer = false
            wxAllChatAdapter.notifyItemChanged(postion)
        }

    }

    /**
     * Leaving the foreground always stops playback and redraws the row at postion as not playing.
     * The finish callback stays installed.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayerControl.stop()
        if (source.isNotEmpty()) {
            source[postion].isPlayer = false
            wxAllChatAdapter.notifyItemChanged(postion)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregistMeida()
    }
    /**
     * Only pull-down loading is enabled. Each pull-down sends "UP" with the current msgId and
     * pageNo, whatever direction the arguments gave.
     */
    fun initView() {
        view!!.smartRefresh.setEnableRefresh(true)
        view!!.smartRefresh.setEnableLoadMore(false)
        view!!.smartRefresh.setOnRefreshListener {
            if (status == 1){
                allCustomerViewModel.getEnterpriseWxChatMsgLiveData(
                    "PRIVATE",
                    sendId,
                    recycleId,
                    false,
                    msgId,
                    "UP",
                    pageNo,
                    includeMsg
                )
            }else {
                allCustomerViewModel.getWxChatMsgLiveData(
                    "PRIVATE",
                    sendId,
                    recycleId,
                    false,
                    msgId,
                    "UP",
                    pageNo,
                    includeMsg
                )
            }
        }
        // The content is parsed as JSON on every tap, even for types that never read it. Content
        // that is not valid JSON makes JSONObject throw before the when is reached.
        wxAllChatAdapter.onClick = { type, position ->
            val entity = source[position]
            val jsonObject = JSONObject(entity.content)
            when (type) {
                "VIDEO_CALL" -> {
                    // Both call types go to playCall, and the cast throws ClassCastException if
                    // the row is not a WxChatEntity.
                    playCall(position,entity as WxChatEntity)
                }
                "VOICE_CALL" -> {
                    playCall(position,entity as WxChatEntity)
                }
                "IMAGE" -> {
                    val intent = Intent(context, ImageActivity::class.java)
                    // The image screen gets a list holding this one url and opens at index 0.
                    intent.putStringArrayListExtra("IMGS", arrayListOf("${jsonObject.getString("url")}"))
                    intent.putExtra("INDEX", 0)
                    startActivity(intent)
                }
                "AUDIO" -> {

                    // A row that is not playing records postion and asks the view model to convert
                    // its message id. Amr2Mp3Observer then plays the result, and playCall still
                    // runs after this for the same row.
                    if (!source[position].isPlayer){
                        postion = position
                        allCustomerViewModel.amr2mp3(source[position].id)
                    }
                    playCall(position,entity as WxChatEntity)
                }
                "VIDEO" -> {
                    val intent = Intent(context, VideoActivity::class.java)
                    intent.putExtra("videoUri", jsonObject.getString("url"))
                    // The appended query asks the storage service for a snapshot frame of the
                    // video to use as its preview image.
                    intent.putExtra("IMG_URI", jsonObject.getString("url") + "?x-oss-process=video/snapshot,t_1000,m_fast")
                    intent.putExtra("FROM", "message")
                    startActivity(intent)
                }
                else -> {

                }
            }
        }
    }

    /**
     * postion is the index of the row most recently started. Amr2Mp3Observer,
     * DownloadPathObserver, onPause and unregistMeida all read it, and it defaults to 0.
     */
    var postion = 0
    // Plays the downloaded recording, or downloads it first and plays it once done
    private fun playCall(position: Int,entity: WxChatEntity) {
        val jsonObject = JSONObject(entity.content)
        // While isDowlad is set, taps on the row do nothing. Once isDownOver is set, a tap turns
        // playback on or off. Otherwise a tap starts the download.
        if (!source[position].isDowlad) {
            if (source[position].isDownOver) {
                if (source[position].isPlayer) {
                    AudioPlayerControl.stop()
                    source[position].isPlayer = false
                } else {
                    // Every row's flag is cleared and the whole list is redrawn, so only one row
                    // shows as playing without tracking which row played before.
                    for (item in source){
                        item.isPlayer = false
                    }
                    source[position].isPlayer = true
                    wxAllChatAdapter.notifyDataSetChanged()
                    postion = position
                    val downLoadPath = downLoadCallPath(jsonObject.getString("url"))
                    AudioPlayerControl.setSource(position, downLoadPath)
                }
                wxAllChatAdapter.notifyItemChanged(position)
            } else {
                // The flag is set before the download starts, so repeated taps during the download
                // fall past the outer check.
                source[position].isDowlad = true
                val downLoadCall = downLoadCall(jsonObject.getString("url"))
                downLoadCall?.observe(
                    viewLifecycleOwner,
                    Observer<Resource<String>> { t ->
                        if (t?.status == Status.LOADING) {
                            // The progress value that a LOADING result carries is stored on the
                            // row, and the row is redrawn to show it.
                            t?.data?.let {
                                source[position].progress = it
                                wxAllChatAdapter.notifyItemChanged(position)
                            }
                        }
                        // On SUCCESS playback starts from the path built from the url, even when
                        // data is null. isDowlad is cleared only when data is non-null.
                        if (t?.status == Status.SUCCESS) {
                            if (t?.data != null) {
                                source[position].isDowlad = false
                                wxAllChatAdapter.notifyItemChanged(position)
                            }
                            source[position].isPlayer = true
                            val downLoadPath = downLoadCallPath(jsonObject.getString("url"))
                            AudioPlayerControl.setSource(position, downLoadPath)
                            wxAllChatAdapter.notifyItemChanged(position)
                        }
                        if (t?.status == Status.ERROR) {
                            // A failed download clears the flag so the row can be tapped again.
                            source[position].isDowlad = false
                            wxAllChatAdapter.notifyItemChanged(position)
                        }
                    })
            }
        }

    }

    /**
     * Both observers are registered before the first request. That request uses the direction
     * argument, while later pull-downs always send "UP".
     */
    fun initModel() {
        allCustomerViewModel.wxChatMsgLiveData.observe(
            viewLifecycleOwner,
            Observer<Resource<WorkWeChatResponse>> { t ->
                if (t?.status == Status.SUCCESS) {
                    t?.data?.let {
                        // An empty first page shows the empty view and leaves pageNo at 1.
                        if (pageNo == 1 && it.records.isEmpty()) {
                            view!!.empty_data.visibility = View.VISIBLE
                            view!!.smartRefresh.visibility = View.GONE
                        } else {
                            view!!.empty_data.visibility = View.GONE
                            view!!.smartRefresh.visibility = View.VISIBLE
                            // The records go in at index 0, above the rows already shown.
                            source.addAll(0, it.records)

                            // The layout manager and adapter are attached only on the first page.
                            // With "UP", stackFromEnd makes the list open at its last row.
                            if (pageNo == 1) {
                                val layoutManager = LinearLayoutManager(context)
                                if (direction == "UP") {
                                    layoutManager.stackFromEnd = true
                                }
                                view!!.recycleView.layoutManager = layoutManager
                                view!!.recycleView.adapter = wxAllChatAdapter
                                wxAllChatAdapter.notifyDataSetChanged()
                            } else {
                                // Later pages only report a range insert at 0, so the existing
                                // rows keep their views.
                                wxAllChatAdapter.notifyItemRangeInserted(0, it.records.size)
                            }
                            // A page of fewer than 20 records is taken as the last one. For
                            // example, 12 records turn refresh off, while exactly 20 keep it on.
                            if (it.records.size < 20) {
                                view!!.smartRefresh.setEnableRefresh(false)
                            } else {
                                view!!.smartRefresh.setEnableRefresh(true)
                            }
                            if (it.records.isNotEmpty()) {
                                // The first record is now the topmost row, so its id becomes the
                                // cursor for the next pull-down.
                                msgId = it.records.first().id
                            }
                            pageNo++
                        }
                        // Refresh is finished only when data is non-null or when an ERROR arrives.
                        view!!.smartRefresh.finishRefresh()
                    }
                }
                if (t?.status == Status.ERROR) {
                    view!!.smartRefresh.finishRefresh()
                }
            })
        // The conversion observer is bound to the view lifecycle and reads postion from this
        // fragment.
        allCustomerViewModel.amr2mp3LiveData.observe(
            viewLifecycleOwner,
            Amr2Mp3Observer(this)
        )
        if (status == 1){
            allCustomerViewModel.getEnterpriseWxChatMsgLiveData(
                "PRIVATE",
                sendId,
                recycleId,
                false,
                msgId,
                direction,
                pageNo,
                includeMsg
            )
        }else {
            allCustomerViewModel.getWxChatMsgLiveData(
                "PRIVATE",
                sendId,
                recycleId,
                false,
                msgId,
                direction,
                pageNo,
                includeMsg
            )
        }
    }

    /**
     * These constants are the argument bundle keys shared by getInstance and onViewCreated.
     */
    companion object {
        const val SEND_ID = "SEND_ID"
        const val RECYCLE_ID = "RECYCLE_ID"
        const val MSG_ID = "MSG_ID"
        const val INCLUDE_MSG = "INCLUDE_MSG"
        const val DIRECTION = "DIRECTION"
        const val IS_ENTERPRISE_WE_CHAT_RECORD = "IS_ENTERPRISE_WE_CHAT_RECORD"
        /**
         * Every argument is written, including a null msgId, which onViewCreated reads back as
         * null. Passing status 1 selects the enterprise endpoint.
         */
        fun getInstance(
            sendId: String,
            recycleId: String,
            msgId: String? = null,
            includeMsg: String = "0",
            direction: String = "UP",
            status: Int =0,
        ): WxAllChatFragment {
            return WxAllChatFragment().apply {
                arguments = Bundle().apply {
                    putString(SEND_ID, sendId)
                    putString(RECYCLE_ID, recycleId)
                    putString(MSG_ID, msgId)
                    putString(INCLUDE_MSG, includeMsg)
                    putString(DIRECTION, direction)
                    putInt(IS_ENTERPRISE_WE_CHAT_RECORD, status)
                }
            }
        }
    }
}
