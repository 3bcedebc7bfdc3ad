/*
 * Copies plain text to the system clipboard through App's application context. It then reports
 * whether the clipboard holds a primary clip.
 */
@file:JvmName("ClipboardUtil")

package com.ixbebex.crm.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.ixbebex.commonlibrary.base.App

/**
 * 剪切一段普通的文本到剪贴板
 * @param text
 * @param label 剪贴板label，默认是""
 * @return
 */
@JvmOverloads
fun clipPlainText(text: CharSequence, label: CharSequence = "") : Boolean =
    with(App.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager){
        // 创建一个新的文本clip对象
        val clip = ClipData.newPlainText(label, text)
        // 把clip对象放在剪贴板中
        setPrimaryClip(clip)
        hasPrimaryClip()
    }
