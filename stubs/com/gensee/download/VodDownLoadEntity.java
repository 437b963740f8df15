/*
 * Stand-in for Gensee's SDK (not available here): one entry of the downloader's list.
 */
package com.gensee.download;

public class VodDownLoadEntity {

    final String downLoadId;
    volatile int nStatus = VodDownLoadStatus.WAIT.getStatus();
    volatile int nPercent;
    volatile long nLength;

    VodDownLoadEntity(String downLoadId) {
        this.downLoadId = downLoadId;
    }

    public String getDownLoadId() {
        return downLoadId;
    }

    /** Gensee's servers give the subject; the stand-in has only the id. */
    public String getVodSubject() {
        return downLoadId;
    }

    public String getNickName() {
        return downLoadId;
    }

    public int getnStatus() {
        return nStatus;
    }

    public int getnPercent() {
        return nPercent;
    }

    public long getnLength() {
        return nLength;
    }
}
