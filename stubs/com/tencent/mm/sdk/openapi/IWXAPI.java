/*
 * Stand-in for the WeChat SDK (not available here): the members that the dialogs call.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** The SDK level that the installed WeChat supports; 0 when WeChat isn't installed. */
    int getWXAppSupportAPI();
}
