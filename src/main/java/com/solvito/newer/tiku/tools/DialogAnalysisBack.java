/*
 * Shows a full-screen dialog with a main button and two optional links: one calls
 * XNConfig.StartXNActivity, the other copies a head master's contact and offers to open WeChat or
 * QQ. The constructor lays out the views, wires the clicks and shows the dialog at once. A cancel,
 * from the back key or a touch outside, is reported through listener.onOutCancel, while the button
 * paths dismiss instead. Which links appear, and how the contact link is labelled, depend on
 * ExamApplication.RapeXiaoNeng and the given HeadMasterInfo. showWeiXinDialog logs statistics,
 * copies the contact and opens a DialogUtils prompt whose right button launches the app.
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
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.alipay.Keys;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.inter.OnDialogListener;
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

public class DialogAnalysisBack extends Dialog implements android.view.View.OnClickListener {

    private OnDialogListener listener;
    Activity content;
    TextView tvPositive;
    TextView tv_xn;
    TextView tv_wx;
    HeadMasterInfo mHeadMasterInfo;

    public DialogAnalysisBack(Context context, HeadMasterInfo headMasterInfo, OnDialogListener listener) {
        super(context, R.style.upgrade_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.view_analysis_back_dialog);
        setCanceledOnTouchOutside(true);
        mHeadMasterInfo = headMasterInfo;
        // findViewById reads mHeadMasterInfo to decide visibility and labels, so the field must be
        // assigned before this call; content is not used there, so setting it afterwards works.
        findViewById();
        // The context must be an Activity; any other Context makes this cast throw.
        content = (Activity) context;

        this.listener = listener;
        // Only a cancel reaches onOutCancel; dismiss() in onClick does not trigger an
        // OnCancelListener, so the button paths never report it.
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
        tvPositive.setOnClickListener(this);
        tv_xn.setOnClickListener(this);
        tv_wx.setOnClickListener(this);
        // The tv_xn link is hidden unless ExamApplication.RapeXiaoNeng is set.
        if (!ExamApplication.RapeXiaoNeng)
            tv_xn.setVisibility(View.GONE);
        // Without a head master, or with masterId 0, the contact link is hidden. A gone view takes
        // no clicks, so showWeiXinDialog, which reads mHeadMasterInfo without a null check, is
        // only reached with a non-null head master.
        if (mHeadMasterInfo == null || mHeadMasterInfo.masterId == 0)
            tv_wx.setVisibility(View.GONE);
        if (mHeadMasterInfo != null) {
            // QQOrWeChat 0 labels the link for WeChat; any other value labels it for a QQ group,
            // and showWeiXinDialog makes the same split.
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
            case R.id.btn_positive:
                // The caller's onRightButton runs before the dialog is dismissed.
                listener.onRightButton();
                dismiss();
                break;
            case R.id.tv_xn:
                dismiss();
                XNConfig.StartXNActivity(content);
                break;
            case R.id.tv_wx:
                dismiss();
                // Records the contact-link tap with codes 7 and 1; the right button of the WeChat
                // prompt later records 7 and 2.
                WeChatStatisticsUtils.getInstence().execute(content, 7, 1);
                showWeiXinDialog();
                break;

        }
    }

    private void showWeiXinDialog() {
        MobclickAgent.onEvent(content, "V4_add_weixin");
        Utils.executeTask(new MasterIdCountRunnable(mHeadMasterInfo.masterId, 1));// 点击微信按钮发送异步请求到服务器
        // The weChat field is copied in both the WeChat and the QQ branch below.
        ClipboardManager cm = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(mHeadMasterInfo.weChat);
        if (mHeadMasterInfo.QQOrWeChat == 0) {
            DialogUtils dialogUtils = new DialogUtils(content, 2, "已经成功复制“" + mHeadMasterInfo.masterName
                    + "“的微信号啦！快去打开微信，加个好友吧！" + mHeadMasterInfo.masterName + "有问必答~", "好棒啊", new String[]{"加过了", "打开微信"}, true,
                    new OnDialogListener() {
                        @Override
                        public void onRightButton() {
                            WeChatStatisticsUtils.getInstence().execute(content, 7, 2);
                            IWXAPI api = WXAPIFactory.createWXAPI(ExamApplication.getInstance(), Keys.APP_ID);
                            api.registerApp(Keys.APP_ID);
                            // WeChat is opened only when the value from getWXAppSupportAPI is at
                            // least the constant 0x22000001; otherwise the user is asked to check
                            // that WeChat is installed.
                            boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
                            if (isPaySupported) {
                                MobclickAgent.onEvent(content, "V4_open_wexin");
                                // The second count request, with type 2, is sent only when WeChat
                                // is actually being opened.
                                Utils.executeTask(new MasterIdCountRunnable(mHeadMasterInfo.masterId, 2));
                                Intent intent = new Intent();
                                // WeChat's launcher screen is started by its explicit package and
                                // class name rather than through an intent filter.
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
            // The text colours are passed as attribute references after the prompt has been built.
            dialogUtils.setPostiveTextColor(R.attr.new_wenzi_cheng);
            dialogUtils.setNegativeTextColor(R.attr.new_wenzi_qian);
        } else {
            DialogUtils dialogUtils = new DialogUtils(content, 2, "已经成功复制“" + mHeadMasterInfo.masterName
                    + "“的QQ群啦！快去打开QQ，加入QQ群吧！" + mHeadMasterInfo.masterName + "有问必答~", "好棒啊", new String[]{"加过了", "打开QQ"}, true,
                    new OnDialogListener() {
                        @Override
                        public void onRightButton() {
                            // QQ is opened only when Utils.isQQClientAvailable agrees; unlike the
                            // WeChat branch, no statistics event or count request is sent here.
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
