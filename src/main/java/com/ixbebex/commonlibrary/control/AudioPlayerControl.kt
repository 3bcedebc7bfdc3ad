/*
 * Plays audio through one shared MediaPlayer: setSource resets it and prepares the path
 * asynchronously, the prepared listener starts playback, and on completion finishPlayer receives
 * the index passed to setSource.
 */
package com.ixbebex.commonlibrary.control

import android.media.MediaPlayer
import android.util.Log

/**
 * 音频播放控制工具
 */
object AudioPlayerControl {
    val mediaPlayer = MediaPlayer()

    /**
     * Stays -1 until setSource runs, which keeps the completion callback silent.
     */
    var postion = -1
    var isPrepared = false //准备播放

    init {
        mediaPlayer.setOnPreparedListener {
            isPrepared = true
            mediaPlayer.start()
        }

        mediaPlayer.setOnCompletionListener {
            if (finishPlayer != null && postion != -1) {
                finishPlayer?.invoke(postion)
            }
        }
    }

    var finishPlayer: ((Int) -> Unit)? = null

    /**
     *@description: 设置
     */
    fun setSource(index: Int, path: String) {
        postion = index
        try {
            isPrepared = false
            mediaPlayer.reset()
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.e("", "")
        }
    }

    fun stop() {
        mediaPlayer.stop()
    }
}
