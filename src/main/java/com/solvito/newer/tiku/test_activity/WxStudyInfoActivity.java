/*
 * Swaps fragments in the window's content frame: the submit form on first creation, then the
 * success page when switchToSuccessPage is called.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.os.Bundle;

import com.solvito.newer.tiku.group_book.base.BaseFragment;
import com.solvito.newer.tiku.test_fragment.SubmitWxStudyFragment;
import com.solvito.wantiku.R;

/**
 * Study-material screen: asks for a WeChat account, then shows the success page.
 */
public class WxStudyInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the form itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SubmitWxStudyFragment()).commit();
        }
    }

    public void switchToSuccessPage() {
        // commitAllowingStateLoss does not throw when called after state was saved, so a late
        // result still switches pages.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SuccessFragment()).commitAllowingStateLoss();
    }

    public static class SuccessFragment extends BaseFragment {
        @Override
        protected int getContentLayoutId() {
            return R.layout.fragment_wx_study_success;
        }
    }
}
