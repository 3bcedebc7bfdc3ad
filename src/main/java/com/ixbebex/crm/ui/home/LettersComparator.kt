/*
 * Sorts users by letter with "@" first and "#" last, others in plain string order; equal letters
 * compare as zero.
 */
package com.ixbebex.crm.ui.home

import com.ixbebex.crm.model.UserData

import java.util.Comparator

/**
 * 字母顺序比较器
 */
class LettersComparator : Comparator<UserData> {

    override fun compare(p0: UserData, p1: UserData): Int = when {
        p0.letter == p1.letter -> 0
        p0.letter == "@" || p1.letter == "#" -> -1
        p0.letter == "#" || p1.letter == "@" -> 1
        else -> p0.letter!!.compareTo(p1.letter!!)
    }

}
