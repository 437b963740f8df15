/*
 * Sends one counting GET and logs the reply; it blocks, so it is meant for a worker thread such as
 * Utils.executeTask.
 */
package com.solvito.tiku.util;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.wantiku.R;

import java.io.IOException;

/**
 * Reports to the web API that a head teacher's add button was tapped (type 1) or that WeChat was
 * opened for them (type 2).
 */
public class MasterIdCountRunnable implements Runnable {

    private final int masterId;
    private final int type;

    public MasterIdCountRunnable(int masterId, int type) {
        this.masterId = masterId;
        this.type = type;
    }

    @Override
    public void run() {
        // url_MasterIdCount must take two integer arguments, masterId then type, and
        // ExamApplication must already be created.
        String url = String.format(ExamApplication.getInstance().getString(R.string.url_MasterIdCount),
                masterId, type);
        try {
            LogUtil.print("MasterIdCount", new HttpDownload(url).getContent());
        } catch (IOException e) {
            LogUtil.print("MasterIdCount", "not counted: " + e);
        }
    }
}
