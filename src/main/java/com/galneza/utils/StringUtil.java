package com.galneza.utils;

import android.text.TextUtils;

public class StringUtil {
    /** Plain text as HTML: escaped, line breaks (also a literal "\n") kept. */
    public static String toDisplayText(String text) {
        if (text == null) return "";
        // Escaping runs before the <br/> are added, so they stay tags: "a<b", a line break, then
        // "c" gives "a&lt;b<br/>c".
        return TextUtils.htmlEncode(text.replace("\\n", "\n")).replace("\n", "<br/>");
    }
}
