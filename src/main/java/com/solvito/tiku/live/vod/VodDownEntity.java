/*
 * Serializable, so entries can ride in Intent or Bundle extras; the get-prefixed names are public
 * fields, not methods.
 */
package com.solvito.tiku.live.vod;

import java.io.Serializable;

/**
 * One download of the list that LiveDownloadService broadcasts.
 */
public class VodDownEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int getnStatus;
    public String getVodSubject;
    public int getnPercent;
    public String getDownloadId;
    public long getnLength;
}
