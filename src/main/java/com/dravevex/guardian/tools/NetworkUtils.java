package com.dravevex.guardian.tools;

/**
 * 网络处理帮助类
 */
public class NetworkUtils {


    /**
     * 设置RestfulAPI参数
     * @param sb
     * @param key
     * @param value
     */
    public static void setRestfulParam(StringBuilder sb, String key, String value) {
        // An empty value adds nothing, so no "/key/" segment is left without its value. For
        // example, key "id" and value "5" append "/id/5".
        if (!ValidateUtils.isEmpty(value)) {
            sb.append("/");
            sb.append(key);
            sb.append("/");
            sb.append(value);
        }
    }
}
