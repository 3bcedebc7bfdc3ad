/*
 * Orders users with letter "#" first and the rest ascending by pinyinLetter; a null pinyinLetter
 * compares as an empty string.
 */
package com.ixbebex.crm.ui.home

import com.ixbebex.crm.model.UserData

import java.util.Comparator

/**
 * 通讯录比较器
 */
class InitialComparator : Comparator<UserData> {

    override fun compare(p0: UserData, p1: UserData): Int = when {
        p0.letter == "#" && p1.letter != "#" -> -1
        p0.letter != "#" && p1.letter == "#" -> 1
        // The operands are swapped here, so "#" entries sort descending among themselves.
        p0.letter == "#" && p1.letter == "#" -> p1.pinyinLetter.orEmpty().compareTo(p0.pinyinLetter.orEmpty())
        else -> p0.pinyinLetter.orEmpty().compareTo(p1.pinyinLetter.orEmpty())
    }

}
