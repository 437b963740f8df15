/*
 * Robolectric tests for the WeChat-account screen: each builds the activity, fills the account
 * field, taps submit, then checks the loading dialog, toasts, the fragment in the content frame
 * and what the server received. Replies come from WebApiServer or from a local HttpServer whose
 * handler blocks on a latch, so a test can hold a reply until it has stopped or destroyed the
 * screen. Requests finish on other threads, so tests poll with waitUntil.
 */
package com.solvito.newer.tiku.test_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.util.PixelsUtil;
import com.solvito.tiku.service.LiveDownloadService;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.wantiku.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stub.webapi.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class WxStudyInfoActivityTest {

    private WebApiServer webApi;
    private HttpServer fakeServer;
    /**
     * Starts at zero, so servers made by answering reply at once unless a test first swaps in a
     * latch of one.
     */
    private CountDownLatch held = new CountDownLatch(0);
    private ActivityController<WxStudyInfoActivity> screen;
    private WxStudyInfoActivity activity;

    @After
    public void stopServers() {
        if (webApi != null) webApi.stop();
        if (fakeServer != null) fakeServer.stop(0);
    }

    /** The port that the url_* strings name. */
    public static int webApiPort() {
        // Relies on url_SaveWxStudyInfo giving an explicit port, which getPort returns.
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_SaveWxStudyInfo)).getPort();
    }

    /** Idles the main looper until the condition holds, for work that ends off the UI thread. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 passes of 20 ms, about 10 s in all; each pass runs tasks posted to the main
        // looper, where results from worker threads land.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void submit(String account) {
        screen = Robolectric.buildActivity(WxStudyInfoActivity.class).setup();
        activity = screen.get();
        ((EditText) activity.findViewById(R.id.edit_wx_account)).setText(account);
        activity.findViewById(R.id.button_submit_wx).performClick();
    }

    @Test
    public void appStartsOnTheWeChatScreenWithItsServicesDeclared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ExamApplication);
        assertTrue(ExamApplication.getInstance() == app);
        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WxStudyInfoActivity.class.getName(), launch.getComponent().getClassName());
        pm.getServiceInfo(new ComponentName(app, LiveDownloadService.class), 0);
        pm.getServiceInfo(new ComponentName(app, MusicPlayService.class), 0);

        activity = Robolectric.buildActivity(WxStudyInfoActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.button_submit_wx).isShown());
    }

    @Test
    public void submittedAccountIsKeptAndTheSuccessPageShows() throws Exception {
        webApi = new WebApiServer(webApiPort());
        // The padded input must arrive trimmed: "  teacher_li " is recorded as "teacher_li".
        submit("  teacher_li ");
        TextView loading = ShadowDialog.getLatestDialog().findViewById(R.id.text_loading_title);
        assertEquals("加载中请稍候", loading.getText().toString());

        waitUntil(() -> activity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof WxStudyInfoActivity.SuccessFragment && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Collections.singletonList("teacher_li"), webApi.accounts());
    }

    @Test
    public void blankAccountIsRefusedAndNothingIsSent() {
        submit("   ");
        // Spaces alone count as blank: a toast appears, no request is sent and no dialog is ever
        // made.
        assertEquals("请输入微信号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedSubmitsShowTheServersMsgOrTheGenericText() throws Exception {
        // Each row pairs a server body with the toast expected: a non-success MsgCode with a Msg
        // shows that Msg; an empty Msg or a non-JSON body shows the generic text; null starts no
        // server, so the connection fails.
        String[][] cases = {
                {"{\"MsgCode\":0,\"Msg\":\"该微信号已提交\"}", "该微信号已提交"},
                {"{\"MsgCode\":2,\"Msg\":\"\"}", "提交微信号失败"},
                {"<html>502</html>", "提交微信号失败"},
                {null, "提交微信号失败"}, // no server
        };
        for (String[] c : cases) {
            if (c[0] != null) fakeServer = answering(c[0]);
            // Reset so the wait sees this round's toast, not an identical one left from the last
            // round.
            ShadowToast.reset();
            submit("teacher_li");
            waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast())
                    && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.getFragmentManager().findFragmentById(android.R.id.content)
                    instanceof WxStudyInfoActivity.SuccessFragment);
            // Each round stops its server and forgets it, freeing the port for the next round.
            stopServers();
            fakeServer = null;
        }
    }

    @Test
    public void aResultThatComesAfterTheScreenIsLeftCrashesNothing() throws Exception {
        // answering reads held when it builds the server, so the latch must be replaced first.
        held = new CountDownLatch(1);
        fakeServer = answering("{\"MsgCode\":1,\"Msg\":\"\"}");
        submit("teacher_li");
        // The reply is released only after state is saved, so the result is handled while the
        // activity is stopped.
        screen.pause().stop().saveInstanceState(new Bundle());
        held.countDown();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen.restart().start().resume();
        waitUntil(() -> activity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof WxStudyInfoActivity.SuccessFragment);
        stopServers();

        held = new CountDownLatch(1);
        fakeServer = answering("{\"MsgCode\":0,\"Msg\":\"该微信号已提交\"}");
        ShadowToast.reset();
        submit("teacher_li");
        // This time the screen is destroyed before the failure reply arrives, and that reply must
        // then show no toast.
        screen.pause().stop().destroy();
        held.countDown();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Answers each request with body once held is counted down. */
    private HttpServer answering(String body) throws Exception {
        // Captured now, so later changes to held don't affect this server.
        CountDownLatch release = held;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", webApiPort()), 0);
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, which differs from the String length
            // for Chinese text.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void keyboardLiftsTheBannerAndClosingPutsItBack() {
        activity = Robolectric.buildActivity(WxStudyInfoActivity.class).setup().get();
        View banner = activity.findViewById(R.id.image_wx_banner);
        View scroll = activity.findViewById(R.id.scroll_submit_wx);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Half the screen, far above the quarter-window threshold in SoftKeyboardStateHelper.
        int keyboard = screenHeight / 2;
        int margin25dp = PixelsUtil.dip2px(activity, 25);

        // Shrinking the display and firing a global layout makes the screen see a keyboard of that
        // height.
        shadowOf(display).setHeight(screenHeight - keyboard);
        banner.getViewTreeObserver().dispatchOnGlobalLayout();
        // E.g. screen 800, keyboard 400, scroll bottom 700: overlap 400 - 100 = 300.
        int overlap = keyboard - (screenHeight - scroll.getBottom());
        assertTrue(overlap > 0);
        // The banner rises by the overlap plus 25 dp; at density 1 that is -(300 + 25) = -325.
        assertEquals(-(overlap + margin25dp), ((RelativeLayout.LayoutParams) banner.getLayoutParams()).topMargin);

        shadowOf(display).setHeight(screenHeight);
        banner.getViewTreeObserver().dispatchOnGlobalLayout();
        // Full height again reads as closed, leaving only the base -25 dp margin.
        assertEquals(-margin25dp, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).topMargin);
    }
}
