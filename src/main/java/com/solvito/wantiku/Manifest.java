/*
 * Holds the custom push message permission name as a constant.
 */
package com.solvito.wantiku;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.solvito.jiaoshiZP.permission.JPUSH_MESSAGE";
    }
}
