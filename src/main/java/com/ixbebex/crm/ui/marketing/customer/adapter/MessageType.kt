/*
 * Builds the bubble view for each kind of chat message from a WxChatEntity, inflating a layout
 * into parent without attaching it and filling it in. Most functions parse entity.content as JSON
 * and read fields by name, so a missing key surfaces as a JSONException from getString; only
 * getTranAccount catches it. Where status is read, 1 selects a second JSON layout with different
 * keys. getCall and getAudio write isDownOver back onto the entity after checking for a local
 * file, and they read playback and download flags set elsewhere. messageSize fits pictures for the
 * image bubble into a square box.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.youth.banner.util.LogUtils
import com.ixbebex.commonlibrary.util.dpToPx
import com.ixbebex.crm.R
import com.ixbebex.crm.control.downLoadCallPath
import com.ixbebex.crm.entity.WxChatEntity
import com.ixbebex.crm.util.MoHuGlide

import java.io.File
import java.math.BigDecimal
import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

import pl.droidsonroids.gif.GifImageView

/**
 * A message counts as the user's own when senderId equals selfId, and that choice only picks
 * between two background drawables; status is accepted to match the other builders but is not
 * read.
 */
fun getTextMsgView(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId:String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.text_view_holder, parent, false)
    (view.findViewById(R.id.tv_message) as TextView).text = entity.content
    if (entity.senderId == selfId) {
        view.setBackgroundResource(R.drawable.shape_circle_4_bg_e7e9ff)
    } else {
        view.setBackgroundResource(R.drawable.shape_circle_4_bg_fff)
    }
    return view
}


fun getImgMsgView(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId: String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.image_view_holder, parent, false)
    LogUtils.d("getImgMsgView----------->${entity.content}")
    val json = JSONObject(entity.content)
    // The image view gets its size from the JSON width and height before Glide starts the load, so
    // the bubble is already bounded when the bitmap arrives.
    view.findViewById<GifImageView>(R.id.img).layoutParams = messageSize(json,status)
    MoHuGlide.getInstance()
        .glideImgNoDefault(context, json.getString("url"), view.findViewById(R.id.img))
    return view
}


fun getTranAccount(
    context: Context,
    parent: ViewGroup,
    entity: WxChatEntity,
    selfId: String,
    status: Int = 0
): View {
    val view =
        LayoutInflater.from(context).inflate(R.layout.transfer_account_view_holder, parent, false)
    LogUtils.d("getTranAccount----------->${entity.content}")
    // Parsing sits outside the try, so malformed content still throws. Only a missing feedesc or
    // msg is caught; if feedesc is missing, msg is never set either, and both views keep their
    // layout text.
    val json = JSONObject(entity.content)
    try {
        view.findViewById<TextView>(R.id.tv_money).text = json.getString("feedesc")
        view.findViewById<TextView>(R.id.tv_dsc).text = json.getString("msg")
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    view.setBackgroundResource(R.drawable.shape_circle_4_bg_fff)
    return view
}


fun getReadPack(
    context: Context,
    parent: ViewGroup,
    entity: WxChatEntity,
    selfId: String,
    status: Int = 0
): View {
    val view = LayoutInflater.from(context).inflate(R.layout.read_pack_view_holder, parent, false)
    // This builder reads only the type string and never content; the description line is visible
    // just for RED_ENVELOPE_OPEN.
    if (entity.type == "RED_ENVELOPE_OPEN") {
        view.findViewById<TextView>(R.id.tv_dsc).visibility = View.VISIBLE
    } else {
        view.findViewById<TextView>(R.id.tv_dsc).visibility = View.GONE
    }
    view.setBackgroundResource(R.drawable.shape_circle_4_bg_fff)
    return view
}


fun getCall(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId: String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.call_view_holder, parent, false)
    LogUtils.d("getCall----------->${entity.content}")
    val json = JSONObject(entity.content)
    // With status 1 the label is built from the numeric duration, so duration "15" gives 语音通话15s.
    // Otherwise the chatTimeInfo text is reused with every 聊天时长 replaced by 语音通话.
    if (entity.type == "VOICE_CALL") {
        view.findViewById<TextView>(R.id.tv_time).text = if (status == 1) {
            "语音通话" + json.getString("duration") + "s"
        }else{
            json.getString("chatTimeInfo").replace("聊天时长","语音通话")
        }
    } else {
        view.findViewById<TextView>(R.id.tv_time).text =if (status == 1) {
            "视频通话" + json.getString("duration") + "s"
        }else{
            json.getString("chatTimeInfo").replace("聊天时长","视频通话")
        }
    }
    // The entity's isDownOver flag is rewritten on every bind to match whether the local file for
    // this url exists right now. The action button's text and colours follow from that flag
    // together with isPlayer or isDowlad.
    val path = downLoadCallPath(json.getString("url"))
    if(File(path).exists()){
        entity.isDownOver = true
        if(entity.isPlayer){
            view.findViewById<TextView>(R.id.tv_action).text = "播放中"
        }else{
            view.findViewById<TextView>(R.id.tv_action).text = "试听"
        }
        view.findViewById<TextView>(R.id.tv_action).setTextColor(ContextCompat.getColor(context, R.color.white))
        view.findViewById<TextView>(R.id.tv_action).setBackgroundResource(R.drawable.shape_circle_4_bg_5969ff)
    }else{
        entity.isDownOver = false
        // While a download is running, the button shows entity.progress, a string kept on the
        // entity, in place of the fixed 下载 label.
        if(entity.isDowlad){
            view.findViewById<TextView>(R.id.tv_action).text = entity.progress
        }else{
            view.findViewById<TextView>(R.id.tv_action).text = "下载"
        }
        view.findViewById<TextView>(R.id.tv_action).setTextColor(ContextCompat.getColor(context, R.color.select_text))
        view.findViewById<TextView>(R.id.tv_action).setBackgroundResource(R.drawable.solide_circile_2_5969ff)
    }
    return view
}


fun getCard(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId: String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.card_view_holder, parent, false)
    LogUtils.d("getCard----------->${entity.content}")
    val json = JSONObject(entity.content)
    // With status 1 the fields come from a nested card object, and the card decoration is hidden.
    // Otherwise they come from the top level and an avatar is loaded. A status 1 bind therefore
    // never touches img_head.
    if (status == 1) {
        val card = json.getJSONObject("card")
        view.findViewById<TextView>(R.id.tv_nickname).text = card.getString("corpname")
        view.findViewById<TextView>(R.id.tv_wx_id).text = card.getString("userid")
        view.findViewById<View>(R.id.view_card).visibility = View.GONE
    } else {
        view.findViewById<TextView>(R.id.tv_nickname).text = json.getString("nickname")
        view.findViewById<TextView>(R.id.tv_wx_id).text = json.getString("alias")
        MoHuGlide.getInstance()
            .glideImgNoDefault(
                context,
                json.getString("smallheadimgurl"),
                view.findViewById(R.id.img_head)
            )
    }
    return view
}

fun getVideo(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId: String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.video_view_holder, parent, false)
    LogUtils.d("getVideo----------->${entity.content}")
    val json = JSONObject(entity.content)
    // A video snapshot query is appended to the url, so the cover image is requested as a still
    // frame from that address rather than as the video itself.
    MoHuGlide.getInstance()
        .glideImgNoDefault(context,
            json.getString("url") + "?x-oss-process=video/snapshot,t_1000,m_fast",
            view.findViewById(R.id.img_conver))
    return view
}


fun getFile(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId: String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.file_view_holder, parent, false)
    LogUtils.d("getFile----------->${entity.content}")
    val json = JSONObject(entity.content)
    if (entity.type == "LINK") {
        view.findViewById<ImageView>(R.id.img_tmp).setImageResource(R.mipmap.link_icon)
        view.findViewById<TextView>(R.id.tv_file).text = json.getString("url")
    } else {
        view.findViewById<ImageView>(R.id.img_tmp).setImageResource(R.mipmap.wenj_icon)
        // Only the last path segment is shown, URL-decoded. For example, ".../a%20b.pdf" becomes
        // "a b.pdf", and a "+" in the name also turns into a space.
        view.findViewById<TextView>(R.id.tv_file).text = URLDecoder.decode(json.getString("url").split("/").last())
    }
    return view
}


fun getDoc(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId: String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.file_view_holder, parent, false)
    LogUtils.d("getFile----------->${entity.content}")
    // The title is read from a nested doc object, so content without doc throws before any view is
    // filled. The file icon is always used.
    val json = JSONObject(entity.content).getJSONObject("doc")
    view.findViewById<ImageView>(R.id.img_tmp).setImageResource(R.mipmap.wenj_icon)
    view.findViewById<TextView>(R.id.tv_file).text = json.getString("title")
    return view
}


fun getAudio(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId: String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.audio_view_holder, parent, false)
    LogUtils.d("getAudio----------->${entity.content}")
    val json = JSONObject(entity.content)
    val left_time = view.findViewById<TextView>(R.id.tv_left_time)
    val left_img = view.findViewById<ImageView>(R.id.left_img)
    val right_time = view.findViewById<TextView>(R.id.tv_right_time)
    val right_img = view.findViewById<ImageView>(R.id.right_img)

    // Both casts assume the layout sets an AnimationDrawable as the image background; any other
    // drawable throws ClassCastException here.
    val leftDrawable = left_img.background as AnimationDrawable
    val rightDrawable = right_img.background as AnimationDrawable
    val path = downLoadCallPath(json.getString("url"))
    // Unlike getCall, this builder only ever sets isDownOver to true and never clears it when the
    // file is absent.
    if(File(path).exists()){
        entity.isDownOver = true
    }
    // Own messages show the left icon and time, and others show the right ones. Only the visible
    // side's animation is started or stopped according to isPlayer. The time reads duration
    // followed by a closing quote mark, so "7" becomes 7”.
    if (entity.senderId == selfId) {
        view.setBackgroundResource(R.drawable.shape_circle_4_bg_e7e9ff)
        left_time.visibility = View.VISIBLE
        right_time.visibility = View.GONE
        left_img.visibility = View.VISIBLE
        right_img.visibility = View.GONE
        if(entity.isPlayer){
            leftDrawable.start()
        }else{
            leftDrawable.stop()
        }
        left_time.text = json.getString("duration") + "”"
    } else {
        view.setBackgroundResource(R.drawable.shape_circle_4_bg_fff)
        left_time.visibility = View.GONE
        right_time.visibility = View.VISIBLE
        left_img.visibility = View.GONE
        right_img.visibility = View.VISIBLE
        if(entity.isPlayer){
            rightDrawable.start()
        }else{
            rightDrawable.stop()
        }
        right_time.text = json.getString("duration") + "”"
    }
    return view
}


fun getLitPro(context: Context, parent: ViewGroup, entity: WxChatEntity, selfId: String,status: Int = 0): View {
    val view = LayoutInflater.from(context).inflate(R.layout.lit_pro_view_holder, parent, false)
    LogUtils.d("getLitPro----------->${entity.content}")
    val json = JSONObject(entity.content)
    val img_conver = view.findViewById<ImageView>(R.id.img_conver)
    val tv_title = view.findViewById<TextView>(R.id.tv_title)
    val tv_small = view.findViewById<TextView>(R.id.tv_small)
    val img_smal_icon = view.findViewById<ImageView>(R.id.img_smal_icon)
    // With status 1 the title and name come from a nested weapp object, and the small icon is
    // hidden. In that branch img_conver is left unloaded and shows whatever the layout holds.
    if (status == 1) {
            val weapp = json.getJSONObject("weapp")
            tv_title.text = weapp.getString("title")
            tv_small.text = weapp.getString("displayname")
            img_smal_icon.visibility = View.GONE
    }else{
        MoHuGlide.getInstance().glideImgNoDefault(context, json.getString("coverUrl"), img_conver)
        MoHuGlide.getInstance().glideImgNoDefault(context, json.getString("weappiconurl"), img_smal_icon)
        tv_title.text = json.getString("title")
        tv_small.text = json.getString("sourcedisplayname")
    }
    view.setBackgroundResource(R.drawable.shape_circle_4_bg_fff)
    return view
}


fun getLocationMessage(
        context: Context,
        parent: ViewGroup,
        entity: WxChatEntity,
        selfId: String,
        status: Int = 0
): View {
    val view =LayoutInflater.from(context).inflate(R.layout.location_view_holder, parent, false)
    // Location messages show only the sender's nickname in quotes, followed by a fixed sentence;
    // the entity's content is not parsed.
    view.findViewById<TextView>(R.id.tv_content).text = "\"${entity.senderNickname}\"发了一个位置消息"
    return view
}




/**
 * Returns a layout for a box whose longer side is dpToPx(124) and whose shorter side follows the
 * picture's aspect ratio. The ratio is rounded to two decimals with HALF_UP before scaling, and
 * the product is truncated by toInt.
 */
private fun messageSize(jsonObject: JSONObject,status: Int = 0):  FrameLayout.LayoutParams{

    return if(status == 1){
        FrameLayout.LayoutParams(dpToPx(124), FrameLayout.LayoutParams.WRAP_CONTENT)
    }else{
        // Status 1, or an empty or "0" width or height, falls back to a fixed width with
        // wrap-content height. Values are compared as strings, so "0.0" or non-numeric text
        // reaches the BigDecimal parsing below; non-numeric text throws NumberFormatException.
        if(jsonObject.getString("height") == "" || jsonObject.getString("width") == "" || jsonObject.getString("height") == "0" || jsonObject.getString("width") == "0"){
            FrameLayout.LayoutParams(dpToPx(124), FrameLayout.LayoutParams.WRAP_CONTENT)
        }else{
            val maxSize = BigDecimal(dpToPx(124))
            val width = BigDecimal(jsonObject.getString("width"))
            val height = BigDecimal(jsonObject.getString("height"))
            // compareTo returns 1 only for a wider image, so a square one takes the else branch
            // and gets maxSize by maxSize. If dpToPx(124) is 372, an 800×600 image has a ratio of
            // 0.75 and gives 372×279. A 600×900 image has a ratio of 0.67 and gives 249×372.
            if(width.compareTo(height) == 1){
                FrameLayout.LayoutParams(dpToPx(124), height.divide(width, 2, BigDecimal.ROUND_HALF_UP).multiply(maxSize).toInt())
            }else{
                FrameLayout.LayoutParams(width.divide(height, 2, BigDecimal.ROUND_HALF_UP).multiply(maxSize).toInt(), dpToPx(124))
            }
        }
    }


}
