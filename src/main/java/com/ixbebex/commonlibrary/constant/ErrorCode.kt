/*
 * Maps numeric error codes to enum entries and resolves each entry's message from string resources
 * through an application held in the companion object, which init must set first.
 */
package com.ixbebex.commonlibrary.constant

import android.app.Application

import com.ixbebex.commonlibrary.R

enum class ErrorCode(val code: Int, val messageResId: Int = 0) {
    IM_ERROR(-4), // IM 错误
    RTC_ERROR(-5), // RTC 错误
    IM_TOKEN_ERROR(-6), // im 初始化 token错误
    QRCODE_ERROR(-7), //二维码解析错误
    UNKNOWN_ERROR(999999), // 未知错误

    UPLOADING_ERROR(-90, R.string.s_upload_failure),
    FILE_NO_FIND_ERROR(-91, R.string.s_upload_failure),
    NONE_ERROR(-1), // 无错误
    ;

    /**
     * Returns empty text when init was never given an application or the entry has no resource id;
     * only the two upload entries carry one.
     */
    fun getMessage(): String {
        return application?.run {
            return if (messageResId > 0)
                application?.resources?.getString(messageResId) ?: ""
            else ""
        } ?: ""
    }

    companion object {

        /**
         * Any unmatched code, such as 5, falls back to UNKNOWN_ERROR.
         */
        fun fromCode(code: Int): ErrorCode {
            return values().find { it.code == code } ?: UNKNOWN_ERROR
        }

        private var application: Application? = null

        fun init(application: Application?) {
            this.application = application
        }
    }
}
