/*
 * Stand-in for Gensee's VOD downloader and its servers (neither is available here), with only the
 * members that LiveDownloadService calls. It keeps its list for the process and works one queued
 * entry at a time off the UI thread: prepare, start, a position for each chunk written, then
 * finish with the recording file's path under the app's files folder. The recording's bytes would
 * come from Gensee's servers; the stand-in writes blank chunks. Callbacks reach the listener on
 * the main thread.
 */
package com.gensee.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodDownLoader {

    public interface OnDownloadListener {
        void onDLPrepare(String downLoadId);

        void onDLStart(String downLoadId);

        void onDLPosition(String downLoadId, int percent);

        void onDLFinish(String downLoadId, String localPath);

        void onDLStop(String downLoadId);

        void onDLError(String downLoadId, int errorCode);
    }

    /** onDLError's code when the recording file can't be written. */
    public static final int ERROR_WRITE = 1;
    private static final int CHUNKS = 10;
    private static final int CHUNK_BYTES = 4096;
    private static final long CHUNK_MILLIS = 30;

    private static VodDownLoader sInstance;

    private final List<VodDownLoadEntity> downloadList = new ArrayList<>();
    private final LinkedList<String> queue = new LinkedList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnDownloadListener listener;
    private File dir;
    private ExecutorService worker;
    private String current;
    private boolean stopCurrent;
    private boolean autoDownloadNext;

    /** The process's downloader, now reporting to listener; dir null means the app's files folder. */
    public static synchronized VodDownLoader instance(Context context, OnDownloadListener listener, String dir) {
        if (sInstance == null) {
            sInstance = new VodDownLoader();
        }
        synchronized (sInstance) {
            sInstance.listener = listener;
            sInstance.dir = dir != null ? new File(dir) : new File(context.getFilesDir(), "vod");
            if (sInstance.worker == null) {
                sInstance.worker = Executors.newSingleThreadExecutor();
            }
        }
        return sInstance;
    }

    public synchronized void setAutoDownloadNext(boolean autoDownloadNext) {
        this.autoDownloadNext = autoDownloadNext;
    }

    public synchronized List<VodDownLoadEntity> getDownloadList() {
        return new ArrayList<>(downloadList);
    }

    /**
     * Queues the recording. Returns 5 for an empty id, 1 for one already in the list (queued again
     * unless it is finished, queued or running), else 0.
     */
    public synchronized int download(String downLoadId) {
        if (downLoadId == null || downLoadId.isEmpty()) {
            return 5;
        }
        VodDownLoadEntity entity = find(downLoadId);
        int ret = entity == null ? 0 : 1;
        if (entity == null) {
            entity = new VodDownLoadEntity(downLoadId);
            downloadList.add(entity);
        }
        if (entity.nStatus != VodDownLoadStatus.FINISH.getStatus() && !downLoadId.equals(current)
                && !queue.contains(downLoadId)) {
            entity.nStatus = VodDownLoadStatus.WAIT.getStatus();
            queue.add(downLoadId);
        }
        workNext();
        return ret;
    }

    public synchronized void stop(String downLoadId) {
        if (queue.remove(downLoadId)) {
            find(downLoadId).nStatus = VodDownLoadStatus.STOP.getStatus();
            report(() -> listener.onDLStop(downLoadId));
        } else if (downLoadId != null && downLoadId.equals(current)) {
            stopCurrent = true;
        }
    }

    /** Removes the recordings from the list and their files, stopping one that is running. */
    public synchronized void delete(List<String> downLoadIds) {
        for (String id : downLoadIds) {
            VodDownLoadEntity entity = find(id);
            if (entity == null) {
                continue;
            }
            queue.remove(id);
            downloadList.remove(entity);
            recordingFile(id).delete();
            if (id.equals(current)) {
                current = null;
                workNext();
            }
        }
    }

    /** Stops the work and the callbacks; the list and its states stay for the next instance(). */
    public synchronized void release() {
        listener = null;
        queue.clear();
        current = null;
        worker.shutdownNow();
        worker = null;
    }

    private VodDownLoadEntity find(String downLoadId) {
        for (VodDownLoadEntity entity : downloadList) {
            if (entity.downLoadId.equals(downLoadId)) {
                return entity;
            }
        }
        return null;
    }

    private File recordingFile(String downLoadId) {
        return new File(dir, downLoadId + ".vod");
    }

    private void workNext() {
        if (current != null || queue.isEmpty() || worker == null) {
            return;
        }
        current = queue.poll();
        stopCurrent = false;
        final VodDownLoadEntity entity = find(current);
        worker.execute(() -> work(entity));
    }

    private void report(Runnable callback) {
        mainHandler.post(() -> {
            if (listener != null) {
                callback.run();
            }
        });
    }

    /** Ends the running entry with status, then goes on to the next one when auto-next is set. */
    private void end(VodDownLoadEntity entity, VodDownLoadStatus status) {
        entity.nStatus = status.getStatus();
        current = null;
        if (autoDownloadNext) {
            workNext();
        }
    }

    private void work(VodDownLoadEntity entity) {
        final String id = entity.downLoadId;
        File file = recordingFile(id);
        synchronized (this) {
            if (!id.equals(current)) {
                return;
            }
            entity.nStatus = VodDownLoadStatus.BEGIN.getStatus();
            entity.nPercent = 0;
            report(() -> listener.onDLPrepare(id));
        }
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            synchronized (this) {
                entity.nStatus = VodDownLoadStatus.START.getStatus();
                report(() -> listener.onDLStart(id));
            }
            byte[] chunk = new byte[CHUNK_BYTES];
            for (int i = 1; i <= CHUNKS; i++) {
                Thread.sleep(CHUNK_MILLIS);
                out.write(chunk);
                synchronized (this) {
                    if (!id.equals(current)) {
                        return;
                    }
                    if (stopCurrent) {
                        end(entity, VodDownLoadStatus.STOP);
                        report(() -> listener.onDLStop(id));
                        return;
                    }
                    entity.nLength = (long) i * CHUNK_BYTES;
                    entity.nPercent = i * 100 / CHUNKS;
                    final int percent = entity.nPercent;
                    report(() -> listener.onDLPosition(id, percent));
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (id.equals(current)) {
                    end(entity, VodDownLoadStatus.FAILED);
                    report(() -> listener.onDLError(id, ERROR_WRITE));
                }
            }
            return;
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            if (id.equals(current)) {
                end(entity, VodDownLoadStatus.FINISH);
                report(() -> listener.onDLFinish(id, file.getAbsolutePath()));
            }
        }
    }
}
