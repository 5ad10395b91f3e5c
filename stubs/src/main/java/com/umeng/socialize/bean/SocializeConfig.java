/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: the platform handlers added to the SDK, by request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

    private static final SocializeConfig sConfig = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<>();

    private SocializeConfig() {
    }

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.put(handler.getRequestCode(), handler);
    }

    /** The handler added for the request code, or null when none was. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }
}
