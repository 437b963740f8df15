/*
 * A singleton whose execute formats the report URL on the caller's thread and hands the GET to the
 * shared pool in Utils, returning at once; replies and failures are only logged.
 */
package com.solvito.tiku.util;

import android.content.Context;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.wantiku.R;

import java.io.IOException;

/**
 * Reports the steps of the add-WeChat funnel (category, step) to the web API off the UI thread.
 */
public class WeChatStatisticsUtils {

    private static final WeChatStatisticsUtils INSTANCE = new WeChatStatisticsUtils();

    public static WeChatStatisticsUtils getInstence() {
        return INSTANCE;
    }

    public void execute(int category, int step) {
        // Uses the Application as context, so no activity is needed, but ExamApplication must
        // exist.
        execute(ExamApplication.getInstance(), category, step);
    }

    public void execute(Context context, int category, int step) {
        // url_WeChatStatistics must take two integers, category then step; the URL is built here
        // so the task holds no Context.
        final String url = String.format(context.getString(R.string.url_WeChatStatistics), category, step);
        Utils.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.print("WeChatStatistics", new HttpDownload(url).getContent());
                } catch (IOException e) {
                    LogUtil.print("WeChatStatistics", "not reported: " + e);
                }
            }
        });
    }
}
