/*
 * Stand-in for the WeChat SDK (not available here). Its support level comes from whether the
 * WeChat client, com.tencent.mm, is installed on this device.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {

    /** The level that an installed WeChat reports in this stand-in. */
    public static final int INSTALLED_SUPPORT_API = 0x27000D00;

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context appContext = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return getWXAppSupportAPI() > 0;
            }

            @Override
            public int getWXAppSupportAPI() {
                try {
                    appContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return INSTALLED_SUPPORT_API;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }
        };
    }
}
