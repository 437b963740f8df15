/*
 * Stores the running Application in a static field when it is created, so code without a Context
 * can reach resources. Also holds process-wide static flags that any screen, or a test, may change
 * at any time.
 */
package com.solvito.newer.tiku;

import android.app.Application;

/**
 * The app's Application. Holds the process-wide switches that the screens read.
 */
public class ExamApplication extends Application {

    private static ExamApplication instance;

    /** While true, the after-class dialogs offer the XN customer-service entry. */
    public static boolean RapeXiaoNeng = false;

    /** 1 opens every past paper for practice; otherwise a paper's own IsLock decides. */
    public static int IsPastExamLock = 0;

    /**
     * Null until onCreate has run.
     */
    public static ExamApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
