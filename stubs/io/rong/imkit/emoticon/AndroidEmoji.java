// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: emoji
// detection in text.
package io.rong.imkit.emoticon;

public final class AndroidEmoji {
    private AndroidEmoji() {
    }

    /** True when [text] holds an emoji (pictographs, symbols and dingbats, flags, the variation selector). */
    public static boolean isEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if ((c >= 0x1F000 && c <= 0x1FAFF) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
                    || c == 0xFE0F || c == 0x200D || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299) {
                return true;
            }
            i += Character.charCount(c);
        }
        return false;
    }
}
