/*
 * Stand-in for Gensee's SDK (not available here): only the member that LiveDownloadService calls.
 * The real one loads the chat's emoticon resources; nothing in this app shows the chat, so the
 * stand-in has nothing to load.
 */
package com.gensee.rtlib;

import android.content.Context;

public class ChatResource {

    public static void initChatResource(Context context) {
    }
}
