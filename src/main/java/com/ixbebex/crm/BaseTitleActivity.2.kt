package com.ixbebex.crm

import android.app.Activity
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

// 标题栏各控件的 Activity 扩展访问
val Activity.exported_titleBarTitle: AppCompatTextView
    get() = findViewById(R.id.titleBarTitle)
/**
 * Each getter looks the view up again on every access. If the current content view lacks that id,
 * the non-null type makes the access throw.
 */
val Activity.exported_titleBarLeftLayout: FrameLayout
    get() = findViewById(R.id.titleBarLeftLayout)
val Activity.exported_titleBarLeftImg: AppCompatImageView
    get() = findViewById(R.id.titleBarLeftImg)
val Activity.exported_titleBarRightLayout: FrameLayout
    get() = findViewById(R.id.titleBarRightLayout)
val Activity.exported_titleBarRightTxt: AppCompatTextView
    get() = findViewById(R.id.titleBarRightTxt)
val Activity.exported_titleBarRightImg: AppCompatImageView
    get() = findViewById(R.id.titleBarRightImg)
