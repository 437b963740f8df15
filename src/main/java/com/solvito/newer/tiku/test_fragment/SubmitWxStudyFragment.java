/*
 * Collects a WeChat account from the user, sends it to the server on a worker thread, and moves
 * the host activity to its success page when the server accepts it. A click trims and checks the
 * input, shows a loading dialog and hands a SaveWxRequest to Utils.executeTask. The request posts
 * SAVE_WX_SUCCESS or SAVE_WX_FAILED to WxHandler, which runs on the thread that created it in
 * initWidget and either calls the host or shows a toast. Separately, a soft keyboard listener
 * gives the banner image a negative top margin so the input stays above the keyboard.
 */
package com.solvito.newer.tiku.test_fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.solvito.newer.tiku.group_book.base.BaseFragment;
import com.solvito.newer.tiku.test_activity.WxStudyInfoActivity;
import com.solvito.newer.tiku.util.PixelsUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.LogUtil;
import com.solvito.tiku.util.SoftKeyboardStateHelper;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SubmitWxStudyFragment extends BaseFragment implements View.OnClickListener {

    private Button mSubmitWx;
    private EditText mEditWxAccount;
    private MyDialog mDialog;

    /**
     * Values for Message.what that carry the outcome of SaveWxRequest to WxHandler; the handler
     * switches on exactly these two, so they only need to differ from each other.
     */
    private static final int SAVE_WX_SUCCESS = 3;
    private static final int SAVE_WX_FAILED = 4;
    /**
     * Created at the end of initWidget, where the submit button also gets its listener, so a
     * SaveWxRequest can only run after this handler exists.
     */
    private WxHandler mWxHandler;

    ScrollView mScrollView;
    LinearLayout mTopView;
    ImageView topImage;
    private int mScreenHeight;
    /**
     * Banner offset in dp: it is added to the lift while the keyboard is open, and used negated as
     * the margin once it closes.
     */
    private int mTopMargin = 25;
    WxStudyInfoActivity mStudyInfoActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only when it is a WxStudyInfoActivity, because switchToSuccessPage is
        // reached through that type; otherwise mStudyInfoActivity stays null.
        if (context instanceof WxStudyInfoActivity) {
            mStudyInfoActivity = (WxStudyInfoActivity) context;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_submit_wx_study;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mSubmitWx = root.findViewById(R.id.button_submit_wx);
        topImage = root.findViewById(R.id.image_wx_banner);
        mSubmitWx.setOnClickListener(this);
        mEditWxAccount = root.findViewById(R.id.edit_wx_account);
        mDialog = new MyDialog(getContext(), R.style.dialog);
        mScrollView = root.findViewById(R.id.scroll_submit_wx);
        mTopView = root.findViewById(R.id.ll_top_view);

        // Full display height in pixels, read once here; the keyboard listener subtracts the
        // scroll view's bottom from it to know how much room lies under the input.
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        SoftKeyboardStateHelper softKeyboardStateHelper =
                new SoftKeyboardStateHelper(root);
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                int scrollViewBottom = mScrollView.getBottom();
                // Example: screen 1920, scroll view bottom 1800, keyboard 800 gives diff 800 - 120
                // = 680. If 25dp is 75px, lift = 755 and the banner's top margin becomes -755, so
                // the input is lifted above the keyboard.
                int diffHeight = keyboardHeightInPx - (mScreenHeight - scrollViewBottom);
                int lift = diffHeight + PixelsUtil.dip2px(getContext(), mTopMargin);
                // When diffHeight is zero or negative the keyboard fits in the space below the
                // scroll view, so the banner margin is left as it is and lift goes unused.
                if (diffHeight > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
                    layoutParams.topMargin = -lift;
                    topImage.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                // Closing always resets the margin to -25dp (dip2px of the negated mTopMargin),
                // whatever lift was applied while the keyboard was open.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
                layoutParams.topMargin = PixelsUtil.dip2px(getContext(), -mTopMargin);
                topImage.setLayoutParams(layoutParams);
            }
        });

        mWxHandler = new WxHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit_wx:
                // The analytics event is logged on every tap, including taps rejected below for
                // empty input.
                MobclickAgent.onEvent(getActivity(), "btn_get_study_data_receice");
                String wxAccount = mEditWxAccount.getText().toString().trim();
                // Input made only of spaces is trimmed to empty and rejected here, without showing
                // the dialog or sending a request.
                if (TextUtils.isEmpty(wxAccount)) {
                    Toast.makeText(getContext(), "请输入微信号", Toast.LENGTH_SHORT).show();
                } else {
                    mDialog.setTitle("加载中请稍候");
                    mDialog.show();
                    // The mobile argument is an empty string, so the request URL carries only the
                    // account.
                    Utils.executeTask(new SaveWxRequest(wxAccount, ""));
                }
                break;
        }
    }

    private class WxHandler extends Handler {

        public void handleMessage(android.os.Message msg) {
            // The screen may have been left while the request ran: then there is nothing to show.
            if (getContext() == null) {
                return;
            }
            switch (msg.what) {
                case SAVE_WX_FAILED:
                    // The reason is either the server's Msg text or the fixed text set in the
                    // catch of SaveWxRequest; an empty Msg falls back to the default failure text.
                    String failedReason = (String) msg.obj;
                    if (TextUtils.isEmpty(failedReason)) {
                        failedReason = "提交微信号失败";
                    }
                    Toast.makeText(getContext(), failedReason, Toast.LENGTH_LONG).show();
                    break;
                case SAVE_WX_SUCCESS:
                    jumpToSuccessPage();
                    break;
            }
        }

    }

    /**
     * When the host is not a WxStudyInfoActivity, a success has no visible effect beyond the
     * loading dialog being dismissed.
     */
    private void jumpToSuccessPage() {
        if (mStudyInfoActivity != null) {
            mStudyInfoActivity.switchToSuccessPage();
        }
    }

    class SaveWxRequest implements Runnable {

        private String mWxAccount;
        private String mMobile;

        public SaveWxRequest(String wxAccount, String mobile) {
            mWxAccount = wxAccount;
            mMobile = mobile;
        }

        @Override
        public void run() {
            try {
                // Inside the try: getString throws once the screen is left, and the catch
                // reports that.
                String url = String.format(getString(R.string.url_SaveWxStudyInfo),
                        mWxAccount, mMobile);
                LogUtil.print("SaveWxRequest", "url " + url);
                HttpDownload download = new HttpDownload(url);
                String content = download.getContent();
                // The reply must be a JSON object with an integer MsgCode; a non-JSON body or a
                // missing MsgCode throws and ends in the catch below.
                JSONObject jsonObject = new JSONObject(content);
                LogUtil.print("SaveWxRequest", "content " + content);
                int MsgCode = jsonObject.getInt("MsgCode");
                Message message = Message.obtain();
                // Only MsgCode 1 counts as success. Any other value is a failure whose text comes
                // from the Msg field, and a missing Msg throws into the catch before anything is
                // sent.
                if (MsgCode == 1) {
                    message.what = SAVE_WX_SUCCESS;
                    mWxHandler.sendMessage(message);
                } else {
                    message.what = SAVE_WX_FAILED;
                    message.obj = jsonObject.getString("Msg");
                    mWxHandler.sendMessage(message);
                }
                // The loading dialog is dismissed on both the normal and the exception path, after
                // the outcome message has been posted.
                mDialog.dismiss();
            } catch (Exception e) {
                Log.e("SaveWxRequest", String.valueOf(e.getMessage()));
                e.printStackTrace();
                Message message = Message.obtain();
                message.what = SAVE_WX_FAILED;
                // Every exception, whatever its cause, reaches the user as the same default
                // failure text.
                message.obj = "提交微信号失败";
                mWxHandler.sendMessage(message);
                mDialog.dismiss();
            }
        }
    }
}
