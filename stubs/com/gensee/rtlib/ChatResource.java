/*
 * Stand-in for Gensee's SDK (not available here): only the member that LiveDownloadService calls.
 * The real one loads the chat's emoticon resources, which nothing in this app shows.
 */
package com.gensee.rtlib;

import android.content.Context;

public class ChatResource {

    private static Context appContext;

    public static void initChatResource(Context context) {
        appContext = context.getApplicationContext();
    }
}
