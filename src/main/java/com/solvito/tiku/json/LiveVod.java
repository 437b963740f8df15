/*
 * Mutable record that DatabaseUtil fills on reads and persists on writes; every field starts
 * non-null.
 */
package com.solvito.tiku.json;

/**
 * A live-class recording as the local database keeps it.
 */
public class LiveVod {
    public String vodId = "";
    /** A VodDownLoadStatus value, 100 while preparing, or "" when nothing is stored. */
    public String status = "";
    public String localPath = "";
}
