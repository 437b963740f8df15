/*
 * Holds the WeChat app id in one public constant, read wherever the id is needed.
 */
package com.solvito.alipay;

public final class Keys {

    /**
     * The WeChat app id. The first commit doesn't give it: this is a placeholder, to be replaced by
     * the id registered with WeChat.
     */
    public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
}
