/*
 * Builds the string that name searches match against, from the pinyin spelling of each character.
 */
package com.ixbebex.crm.im

import com.github.promeg.pinyinhelper.Pinyin
import java.util.Locale

/**
 * The searchable spelling of names (group and member names kept by GroupDao / GroupMemberDao).
 */
object SearchUtils {

    /**
     * The name's full pinyin and its initials, lower case, separated by "|": "张三" gives
     * "zhangsan|zs". A name without Chinese characters gives itself twice.
     */
    @JvmStatic
    fun fullSearchableString(name: String?): String {
        // A null or empty name gives "".
        if (name.isNullOrEmpty()) return ""
        // toPinyin returns upper case with a separator between characters. Empty pieces are
        // dropped, so substring(0, 1) always finds a first letter.
        val syllables = Pinyin.toPinyin(name, "|").lowercase(Locale.ROOT).split("|").filter { it.isNotEmpty() }
        return syllables.joinToString("") + "|" + syllables.joinToString("") { it.substring(0, 1) }
    }
}
