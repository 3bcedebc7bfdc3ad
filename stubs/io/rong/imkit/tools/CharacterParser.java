// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the
// pinyin spelling of a name for sorting, through the TinyPinyin stand-in (pinyin4j).
package io.rong.imkit.tools;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Locale;

public final class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /** Every Chinese character as its pinyin, in lower case and run together: "张三a" gives "zhangsana". */
    public String getSelling(String text) {
        return text == null ? null : Pinyin.toPinyin(text, "").toLowerCase(Locale.ROOT);
    }
}
