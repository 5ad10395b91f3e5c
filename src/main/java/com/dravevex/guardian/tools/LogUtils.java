/*
 * Wraps android.util.Log at four levels behind one static flag, outputSwitch, which every method
 * checks before writing. A tag that ValidateUtils.isEmpty reports as empty is replaced by a fixed
 * tag naming the level.
 */
package com.dravevex.guardian.tools;

import android.util.Log;

/**
 * Log输出帮助类. 此类的 output 在产品发布是, 必须要关闭.
 */
public class LogUtils {
    /**
     *	Log 输出开关.
     */
    private static boolean outputSwitch = true;

    /**
     * 错误等级 error
     */
    public static void error(String localName, String message)
    {
        // With outputSwitch false, nothing is written at any level. No method here changes the
        // flag, so it stays true unless the code is edited.
        if ( outputSwitch )
        {
            // Example: error("", "x") logs "x" under the tag "ERROR"; warn, info and debug fall
            // back to "WARNING", "INFO" and "DEBUG" the same way.
            if ( ValidateUtils.isEmpty(localName) == false )
            {
                Log.e(localName, message);
            }
            else
            {
                Log.e("ERROR", message);
            }
        }



    }

    /**
     * 错误等级 warn
     */
    public static void warn(String localName, String message)
    {
        if ( outputSwitch )
        {

            if ( ValidateUtils.isEmpty(localName) == false )
            {
                Log.w(localName, message);
            }
            else
            {
                Log.w("WARNING", message);
            }


        }
    }


    /**
     * 输出等级 information
     */
    public static void info(String localName, String message)
    {
        if ( outputSwitch )
        {
            if ( ValidateUtils.isEmpty(localName) == false )
            {
                Log.i(localName, message);
            }
            else
            {
                Log.i("INFO", message);
            }
        }

    }


    /**
     * 输出等级 debug
     */
    public static void debug(String localName, String message)
    {
        if ( outputSwitch )
        {
            if ( ValidateUtils.isEmpty(localName) == false )
            {
                Log.d(localName, message);
            }
            else
            {
                Log.d("DEBUG", message);
            }

        }

    }
}
