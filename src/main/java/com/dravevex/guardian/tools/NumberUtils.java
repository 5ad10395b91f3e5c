/*
 * Formats a number with a DecimalFormat pattern; with the "#,###" constant, 1234567 becomes
 * "1,234,567" under an English default locale.
 */
package com.dravevex.guardian.tools;

import java.text.DecimalFormat;

/**
 * 数字类
 */
public class NumberUtils {

    /**
     * 3位数加千分位
     */
    public static final String NUMBER_THREE_BIT_ONE_COMMA_PATTERN = "#,###";

    /**
     * 按指定格式转换数字
     * @param number
     * @param pattern
     * @return
     */
    public static String numberFormat(Number number, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(number);
    }
}
