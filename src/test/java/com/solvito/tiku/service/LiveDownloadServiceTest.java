/*
 * Drives LiveDownloadService in Robolectric only through broadcasts whose action is VOD plus a
 * verb, usually with a vodId extra. Each test checks the outcome in two places: the row that
 * DatabaseUtil holds for that id, and the newest list the service broadcasts as VOD plus
 * notifyWTKlist. startService makes a fresh service and database helper before every test, and
 * stopService destroys the service afterwards. Downloads finish on VodDownLoader's worker thread,
 * so tests poll with waitUntil. Receivers and posted callbacks run only when the main looper is
 * idled.
 */
package com.solvito.tiku.service;

import static com.solvito.newer.tiku.test_activity.WxStudyInfoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gensee.download.VodDownLoadStatus;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.VodDownEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDownloadServiceTest {

    /**
     * One prefix serves both the commands sent to the service and the list broadcasts it sends
     * back, so a rename on either side must change it here too.
     */
    private static final String VOD = "com.solvito.jiaoshiZP.tiku.live.vod.";
    /**
     * shadowOf(app) records every broadcast sent through this Application, including the service's
     * own, and lastListBroadcast reads that record.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LiveDownloadService> service;
    private DatabaseUtil db;

    @Before
    public void startService() {
        // create() runs onCreate, and startCommand(0, 1) then delivers the intent with flags 0 and
        // start id 1.
        service = Robolectric.buildService(LiveDownloadService.class,
                new Intent(app, LiveDownloadService.class)).create().startCommand(0, 1);
        // Opened on the same Application as the service, so it reads the rows the service writes.
        db = new DatabaseUtil(app);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private void send(String action, String vodId) {
        app.sendBroadcast(new Intent(VOD + action).putExtra("vodId", vodId));
    }

    private String status(String vodId) {
        // The stored status is text, so callers compare it with code(...) rather than with the
        // enum.
        return db.queryByVodId(vodId).status;
    }

    /**
     * Turns the enum's number into the stored text; with the enum shown, FINISH(5) gives "5".
     */
    private static String code(VodDownLoadStatus status) {
        return String.valueOf(status.getStatus());
    }

    /** The latest notifyWTKlist broadcast. */
    private Intent lastListBroadcast() {
        // Walks the record from the end so that the newest list broadcast wins over older ones.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((VOD + "notifyWTKlist").equals(sent.get(i).getAction())) {
                // Fails when the newest list broadcast has flag missing (default -1) or other than
                // 0.
                assertEquals(0, sent.get(i).getIntExtra("flag", -1));
                return sent.get(i);
            }
        }
        throw new AssertionError("no list broadcast");
    }

    @SuppressWarnings("unchecked")
    private VodDownEntity entry(String vodId) {
        // The list travels as a serializable extra; getDownloadId and getnPercent are read as
        // fields of VodDownEntity, not called.
        for (VodDownEntity entity : (List<VodDownEntity>) lastListBroadcast().getSerializableExtra("vodentity")) {
            if (entity.getDownloadId.equals(vodId)) return entity;
        }
        // Null when the id is absent from the newest list, which the delete test relies on.
        return null;
    }

    @Test
    public void addedRecordingDownloadsToTheEndAndIsStored() throws Exception {
        send("add", "vod-finish");
        waitUntil(() -> code(VodDownLoadStatus.FINISH).equals(status("vod-finish")));
        LiveVod vod = db.queryByVodId("vod-finish");
        // The file must be non-empty and inside the app's files folder, where VodDownLoader writes
        // when no folder is given.
        assertTrue(new File(vod.localPath).length() > 0);
        assertTrue(vod.localPath.startsWith(app.getFilesDir().getPath()));
        assertEquals(100, entry("vod-finish").getnPercent);

        // Asking the service to broadcast the list again should raise index by one, e.g. from 3 to
        // 4.
        int index = lastListBroadcast().getIntExtra("index", -1);
        app.sendBroadcast(new Intent(VOD + "notifylist.service"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(index + 1, lastListBroadcast().getIntExtra("index", -1));
    }

    @Test
    public void addToastsTheDownloadersRefusals() throws Exception {
        send("add", "");
        // Idling delivers the add and shows its toast before the assertion reads the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("传入参数为空", ShadowToast.getTextOfLatestToast());
        // The first add queues the id. The second meets an id already in the downloader's list,
        // which download() reports with 1, and the test expects the matching toast.
        send("add", "vod-twice");
        send("add", "vod-twice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录制件已在下载队列中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopPausesAStoredRecordingAndLeavesAnUnstoredOneEmpty() throws Exception {
        // The worker runs one entry at a time, so vod-running starts and vod-queued waits in the
        // queue until it is stopped.
        send("add", "vod-running");
        send("add", "vod-queued");
        send("stop", "vod-queued");
        send("stop", "vod-running");
        waitUntil(() -> code(VodDownLoadStatus.STOP).equals(status("vod-running")));
        // The queued recording's stored status stays empty, yet the broadcast list shows it as
        // STOP.
        assertEquals("", status("vod-queued"));
        assertEquals(VodDownLoadStatus.STOP.getStatus(), entry("vod-queued").getnStatus);

        // begin must restart the stopped entry, which then runs to FINISH.
        send("begin", "vod-queued");
        waitUntil(() -> code(VodDownLoadStatus.FINISH).equals(status("vod-queued")));
    }

    @Test
    public void deleteDropsTheRecordingFromTheList() throws Exception {
        send("add", "vod-delete");
        waitUntil(() -> code(VodDownLoadStatus.FINISH).equals(status("vod-delete")));
        File file = new File(db.queryByVodId("vod-delete").localPath);
        ArrayList<String> ids = new ArrayList<>(List.of("vod-delete"));
        // Delete takes a list of ids under vodlist, not the single vodId extra that send() uses.
        app.sendBroadcast(new Intent(VOD + "delete").putStringArrayListExtra("vodlist", ids));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, entry("vod-delete"));
        // The recording file goes as well as the list entry.
        assertFalse(file.exists());
    }

    @Test
    public void unfinishedDownloadsResumeWhenTheServiceStartsAgain() throws Exception {
        send("add", "vod-resume");
        shadowOf(Looper.getMainLooper()).idle();
        // VodDownLoader needs at least CHUNKS × CHUNK_MILLIS = 10 × 30 = 300 ms per recording, so
        // destroying right after the add leaves it unfinished.
        service.destroy();
        assertFalse(code(VodDownLoadStatus.FINISH).equals(status("vod-resume")));

        // Only create() runs, with no start command, so onCreate alone must pick the unfinished
        // download up again.
        service = Robolectric.buildService(LiveDownloadService.class).create();
        waitUntil(() -> code(VodDownLoadStatus.FINISH).equals(status("vod-resume")));
    }
}
