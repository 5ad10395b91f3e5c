/*
 * Maps a pinyin string to an upper-case index letter taken from its first character, so "beijing"
 * gives "B".
 */
package com.dravevex.guardian.tools;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 拼音工具类
 */
public class PinyinUtils {
    /**
     * 获取拼音的首个字母(大写). 首字符为"1"返回"定位", 为"2"返回"最近", 其他返回"当前".
     * @param pinyin
     * @return
     */
    public static String getFirstLetter (String pinyin)  {

        if (TextUtils.isEmpty(pinyin)) {
            return "当前";
        }

        // Only the first character is tested, so "2abc" gives "最近". A first character that is not
        // a Latin letter, such as "#", falls through to "当前", the same result as empty input.
        String srcStr = pinyin.substring(0, 1);
        String ret = "";
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(srcStr).matches()) {
            ret = srcStr.toUpperCase();
        } else {
            if ("1".equals(srcStr)) {
                ret = "定位";
            } else if ("2".equals(srcStr)) {
                ret = "最近";
            } else {
                ret = "当前";
            }
        }
        return ret;
    }
}
