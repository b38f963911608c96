/*
 * Tells whether a string is exactly eleven digits beginning with 1; null or empty input gives
 * false.
 */
package com.melromex.task.ychy;

import java.util.regex.Pattern;

public class TextHelper {
    public static boolean IsPhone(String num) {
        if (num != null && num.length() > 0) {
            Pattern p = Pattern.compile("^1\\d{10}$");
            return p.matcher(num).matches();
        }
        return false;
    }
}
