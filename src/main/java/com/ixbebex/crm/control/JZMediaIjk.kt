package com.ixbebex.crm.control

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The media engine of the video player (JzvdStd.setUp(..., JZMediaIjk::class.java)). It plays
 * through JiaoZi's MediaPlayer engine, which handles the local video files the players are given.
 */
class JZMediaIjk(jzvd: Jzvd) : JZMediaSystem(jzvd)
