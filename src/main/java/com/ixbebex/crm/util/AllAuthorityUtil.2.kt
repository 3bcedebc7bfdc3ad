package com.ixbebex.crm.util

import android.view.View

//是否有权限 有则显示 否则隐藏控件
fun Boolean.viewVisibleOrGone(): Int = if (this) View.VISIBLE else View.GONE
