/*
 * Shows a full-screen dialog after a live session, with a main button, a close icon, a
 * satisfaction survey entry and two optional links: one calls XNConfig.StartXNActivity, the other
 * copies a head master's contact and offers to open WeChat or QQ. The constructor stores the
 * session id and head master, lays out and wires the views, and shows the dialog at once. A
 * cancel, from the back key or a touch outside, is reported through listener.onOutCancel; every
 * click path dismisses instead. showWeiXinDialog logs statistics under code 9, copies the contact
 * and opens a DialogUtils prompt whose right button launches the app.
 */
package com.solvito.newer.tiku.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.alipay.Keys;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.test_activity.SatisfactionSurveyActivity;
import com.solvito.tiku.info.HeadMasterInfo;
import com.solvito.tiku.util.MasterIdCountRunnable;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.util.WeChatStatisticsUtils;
import com.solvito.tiku.util.XNConfig;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class DialogLiveBack extends Dialog implements android.view.View.OnClickListener {

    private OnDialogListener listener;
    Activity content;
    TextView tvPositive;
    TextView tv_xn;
    TextView tv_wx;
    HeadMasterInfo mHeadMasterInfo;
    LinearLayout survey;
    ImageView close;
    TextView red_dolt;
    /**
     * Passed to SatisfactionSurveyActivity as the currentId extra when the survey entry is tapped;
     * it is stored as given, even when null.
     */
    String CurrentId;

    public DialogLiveBack(Context context, String currentId, HeadMasterInfo headMasterInfo, OnDialogListener listener) {
        super(context, R.style.upgrade_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.view_live_back_dialog);
        setCanceledOnTouchOutside(true);
        mHeadMasterInfo = headMasterInfo;
        CurrentId = currentId;
        // findViewById reads mHeadMasterInfo, so the field must be assigned before this call;
        // content is not used there.
        findViewById();
        // The context must be an Activity; any other Context makes this cast throw.
        content = (Activity) context;

        this.listener = listener;
        // Only a cancel reaches onOutCancel; close, the buttons and the survey entry all call
        // dismiss(), which does not trigger this listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                listener.onOutCancel();
            }
        });
        // The dialog shows itself, so callers only construct it.
        show();
    }

    private void findViewById() {
        tvPositive = findViewById(R.id.btn_positive);
        tv_xn = findViewById(R.id.tv_xn);
        tv_wx = findViewById(R.id.tv_wx);
        survey = findViewById(R.id.survey);
        close = findViewById(R.id.close);
        red_dolt = findViewById(R.id.red_dolt);
        tvPositive.setOnClickListener(this);
        tv_xn.setOnClickListener(this);
        tv_wx.setOnClickListener(this);
        survey.setOnClickListener(this);
        close.setOnClickListener(this);
        // The tv_xn link is hidden unless ExamApplication.RapeXiaoNeng is set.
        if (!ExamApplication.RapeXiaoNeng)
            tv_xn.setVisibility(View.GONE);
        // Without a head master, or with masterId 0, the contact link is gone and takes no clicks,
        // so showWeiXinDialog only runs with a non-null mHeadMasterInfo.
        if (mHeadMasterInfo == null || mHeadMasterInfo.masterId == 0)
            tv_wx.setVisibility(View.GONE);
        if (mHeadMasterInfo != null) {
            // QQOrWeChat 0 labels the link for WeChat; any other value labels it for a QQ group.
            if (mHeadMasterInfo.QQOrWeChat == 0) {
                tv_wx.setText("加微信领资料");
            } else {
                tv_wx.setText("加QQ群领资料");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Close dismisses without calling any listener method, unlike btn_positive, which
                // calls onRightButton first.
                dismiss();
                break;
            case R.id.btn_positive:
                listener.onRightButton();
                dismiss();
                break;
            case R.id.tv_xn:
                dismiss();
                XNConfig.StartXNActivity(content);
                break;
            case R.id.tv_wx:
                dismiss();
                // Two statistics calls under code 9: one without a context (sub-code 1) and one
                // with the Activity (sub-code 2); the WeChat prompt's right button later adds
                // sub-code 3.
                WeChatStatisticsUtils.getInstence().execute(9, 1);
                WeChatStatisticsUtils.getInstence().execute(content, 9, 2);
                showWeiXinDialog();
                break;
            case R.id.survey:  //调查问卷
                // The dialog is dismissed before the survey starts; the activity receives the
                // constructor's currentId and surveyType 1.
                dismiss();
                MobclickAgent.onEvent(content, "live_satisfaction_survey");
                Intent intent = new Intent(content, SatisfactionSurveyActivity.class);
                intent.putExtra("currentId", CurrentId);
                intent.putExtra("surveyType", 1);
                content.startActivity(intent);
                break;

        }
    }

    private void showWeiXinDialog() {
        MobclickAgent.onEvent(content, "V4_add_weixin");
        Utils.executeTask(new MasterIdCountRunnable(mHeadMasterInfo.masterId, 1));// 点击微信按钮发送异步请求到服务器
        ClipboardManager cm = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
        // The weChat field is copied in both the WeChat and the QQ branch below.
        cm.setText(mHeadMasterInfo.weChat);
        if (mHeadMasterInfo.QQOrWeChat == 0) {
            DialogUtils dialogUtils = new DialogUtils(content, 2, "已经成功复制“" + mHeadMasterInfo.masterName
                    + "“的微信号啦！快去打开微信，加个好友吧！" + mHeadMasterInfo.masterName + "有问必答~", "好棒啊", new String[]{"加过了", "打开微信"}, true,
                    new OnDialogListener() {
                        @Override
                        public void onRightButton() {
                            WeChatStatisticsUtils.getInstence().execute(content, 9, 3);
                            IWXAPI api = WXAPIFactory.createWXAPI(ExamApplication.getInstance(), Keys.APP_ID);
                            api.registerApp(Keys.APP_ID);
                            // WeChat is opened only when the value from getWXAppSupportAPI is at
                            // least the constant 0x22000001; otherwise a toast asks the user to
                            // check that WeChat is installed.
                            boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
                            if (isPaySupported) {
                                MobclickAgent.onEvent(content, "V4_open_wexin");
                                // The count request with type 2 is sent only when WeChat is
                                // actually being opened, after the type 1 request made when the
                                // prompt appeared.
                                Utils.executeTask(new MasterIdCountRunnable(mHeadMasterInfo.masterId, 2));
                                Intent intent = new Intent();
                                // WeChat's launcher screen is started by its explicit package and
                                // class name.
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                content.startActivity(intent);

                            } else {
                                MyToast.show(content, "检查是否安装微信", Toast.LENGTH_LONG);
                            }
                        }
                    });
            dialogUtils.setPostiveTextColor(R.attr.new_wenzi_cheng);
            dialogUtils.setNegativeTextColor(R.attr.new_wenzi_qian);
        } else {
            DialogUtils dialogUtils = new DialogUtils(content, 2, "已经成功复制“" + mHeadMasterInfo.masterName
                    + "“的QQ群啦！快去打开QQ，加入QQ群吧！" + mHeadMasterInfo.masterName + "有问必答~", "好棒啊", new String[]{"加过了", "打开QQ"}, true,
                    new OnDialogListener() {
                        @Override
                        public void onRightButton() {
                            // QQ is opened only when Utils.isQQClientAvailable agrees; this branch
                            // sends no statistics event or count request.
                            if (Utils.isQQClientAvailable(content)) {
                                ComponentName componet = new ComponentName("com.tencent.mobileqq",
                                        "com.tencent.mobileqq.activity.SplashActivity");
                                Intent intent = new Intent();
                                intent.setComponent(componet);
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                content.startActivity(intent);
                            } else {
                                MyToast.show(content, "检查是否安装QQ", Toast.LENGTH_LONG);
                            }
                        }
                    });
            dialogUtils.setPostiveTextColor(R.attr.new_wenzi_cheng);
            dialogUtils.setNegativeTextColor(R.attr.new_wenzi_qian);
        }
    }
}
