/*
 * Robolectric tests for DialogAnalysisBack and DialogLiveBack, opened over a running
 * WxStudyInfoActivity. The listener writes each callback into calls, so tests see which of
 * onRightButton and onOutCancel fired and in what order. Head-teacher tests copy the id, tap the
 * copy dialog's right button, then check the started intent or the missing-app toast, and wait for
 * the statistics and MasterIdCount counts that WebApiServer receives from worker threads.
 */
package com.solvito.newer.tiku.tools;

import static com.solvito.newer.tiku.test_activity.WxStudyInfoActivityTest.waitUntil;
import static com.solvito.newer.tiku.test_activity.WxStudyInfoActivityTest.webApiPort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.test_activity.SatisfactionSurveyActivity;
import com.solvito.newer.tiku.test_activity.WxStudyInfoActivity;
import com.solvito.tiku.info.HeadMasterInfo;
import com.solvito.wantiku.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.webapi.WebApiServer;
import stub.xn.XNChatActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private WebApiServer webApi;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    private final OnDialogListener listener = new OnDialogListener() {
        @Override
        public void onRightButton() {
            calls.add("right");
        }

        @Override
        public void onOutCancel() {
            calls.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server starts before any dialog, so the reports the dialogs send have somewhere to
        // land.
        webApi = new WebApiServer(webApiPort());
        activity = Robolectric.buildActivity(WxStudyInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        webApi.stop();
        // RapeXiaoNeng is a static shared across tests; it is switched back off so one test's true
        // value does not reach the next.
        ExamApplication.RapeXiaoNeng = false;
    }

    private static HeadMasterInfo master(int qqOrWeChat) {
        HeadMasterInfo info = new HeadMasterInfo();
        // 7 is the masterId the count checks look for.
        info.masterId = 7;
        info.QQOrWeChat = qqOrWeChat;
        info.weChat = "li_2024";
        info.masterName = "李老师";
        return info;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registered packages are what Utils.isQQClientAvailable and similar checks find.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Taps tv_wx, checks the copy, then taps the copy dialog's right button. */
    private void addHeadTeacher(Dialog dialog, String word, String rightButton) {
        TextView tvWx = dialog.findViewById(R.id.tv_wx);
        assertEquals(word, tvWx.getText().toString());
        // The tap must close the head-teacher dialog and put weChat on the clipboard.
        tvWx.performClick();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("li_2024", clipboard.getText().toString());
        // The copy dialog opened by the tap is now the latest dialog.
        Dialog copy = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) copy.findViewById(R.id.dialog_message)).getText().toString().contains("李老师"));
        TextView right = copy.findViewById(R.id.btn_positive);
        assertEquals(rightButton, right.getText().toString());
        assertEquals(0xFFFF7F00, right.getCurrentTextColor()); // the theme's new_wenzi_cheng
        // This tap opens WeChat or QQ, or shows a toast when the app is missing.
        right.performClick();
        assertFalse(copy.isShowing());
    }

    @Test
    public void positiveButtonCancelCloseAndXnEntry() {
        // A null HeadMasterInfo hides both entries; the positive button closes the dialog and adds
        // "right".
        Dialog dialog = new DialogAnalysisBack(activity, null, listener);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_xn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_wx).getVisibility());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());

        HeadMasterInfo noMaster = master(0);
        // A masterId of 0 alone hides the add entry, even with a name and id set.
        noMaster.masterId = 0;
        dialog = new DialogLiveBack(activity, "live42", noMaster, listener);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_wx).getVisibility());
        dialog.onBackPressed();
        // Back cancels the dialog, and the cancel message goes through the main looper, so idle
        // before "cancel" can appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        dialog = new DialogLiveBack(activity, "live42", master(0), listener);
        // Close dismisses without a callback: calls ends as right, cancel, with nothing from
        // close.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("right", "cancel"), calls);

        // With the flag on, the XN entry shows and starts XNChatActivity.
        ExamApplication.RapeXiaoNeng = true;
        dialog = new DialogLiveBack(activity, "live42", master(0), listener);
        dialog.findViewById(R.id.tv_xn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(XNChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAnalysisWeChatMissingThenQQGroupOpens() throws Exception {
        // Nothing is installed yet, so the WeChat button only shows a toast.
        addHeadTeacher(new DialogAnalysisBack(activity, master(0), listener), "加微信领资料", "打开微信");
        assertEquals("检查是否安装微信", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        addHeadTeacher(new DialogAnalysisBack(activity, master(1), listener), "加QQ群领资料", "打开QQ");
        assertEquals("com.tencent.mobileqq.activity.SplashActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Expected counts for category 7 over both taps: step 1 twice and step 2 once;
        // MasterIdCount type 1 twice.
        waitUntil(() -> webApi.count("WeChatStatistics", 7, 1) == 2 && webApi.count("WeChatStatistics", 7, 2) == 1
                && webApi.count("MasterIdCount", 7, 1) == 2);
        // Checked after the wait, since a count of zero cannot be awaited.
        assertEquals(0, webApi.count("MasterIdCount", 7, 2));
    }

    @Test
    public void afterLiveWeChatOpensThenQQMissing() throws Exception {
        install("com.tencent.mm");
        addHeadTeacher(new DialogLiveBack(activity, "live42", master(0), listener), "加微信领资料", "打开微信");
        Intent weChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", weChat.getComponent().getClassName());
        // WeChat must start in its own task.
        assertTrue((weChat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With WeChat opened, category 9 must show steps 1, 2 and 3 once each, and MasterIdCount
        // types 1 and 2 once each.
        waitUntil(() -> webApi.count("WeChatStatistics", 9, 1) == 1 && webApi.count("WeChatStatistics", 9, 2) == 1
                && webApi.count("WeChatStatistics", 9, 3) == 1
                && webApi.count("MasterIdCount", 7, 1) == 1 && webApi.count("MasterIdCount", 7, 2) == 1);

        // QQ is not installed here, so the QQ path ends in the missing-app toast.
        addHeadTeacher(new DialogLiveBack(activity, "live42", master(1), listener), "加QQ群领资料", "打开QQ");
        assertEquals("检查是否安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surveyOpensForTheCurrentLiveClass() {
        Dialog dialog = new DialogLiveBack(activity, "live42", master(0), listener);
        dialog.findViewById(R.id.survey).performClick();
        assertFalse(dialog.isShowing());
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(SatisfactionSurveyActivity.class.getName(), survey.getComponent().getClassName());
        // The survey gets the live class id and surveyType 1; no listener method fires.
        assertEquals("live42", survey.getStringExtra("currentId"));
        assertEquals(1, survey.getIntExtra("surveyType", 0));
        assertTrue(calls.isEmpty());
    }
}
