/*
 * Shows one past exam paper as a list row, filled from a PastExamInfo. The info-taking constructor
 * inflates the item layout in initView, which then calls setUI. setUI fills the title, difficulty,
 * user count, done status and practice icon. setpastExamInfo swaps the info and reruns setUI on
 * the views initView found. The practice icon depends on both the global
 * ExamApplication.IsPastExamLock and the paper's own lock flag.
 */
package com.solvito.tiku.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.tiku.info.PastExamInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

public class PastExamView extends LinearLayout {

	private PastExamInfo mPastExamInfo;
	private Context mContext;
	private TextView mTvTitle;
	private TextView mTextDifficulty;// 难度系数
	private TextView mTextUserCount;// 已做人数
	private TextView mCheckedTextDone;// 当前点击的试卷的做题情况
	private ColorTextView tv_excise;

	public PastExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PastExamView(Context context) {
		super(context);
	}

	/**
	 * Builds the row at once, so pastExamInfo must be non-null here.
	 */
	public PastExamView(Context context, PastExamInfo pastExamInfo) {
		super(context);
		mContext = context;
		this.mPastExamInfo = pastExamInfo;
		initView();
	}


	/**
	 * Re-renders in place using the child views found by initView, so it needs the view to have
	 * been built first.
	 */
	public void setpastExamInfo(PastExamInfo pastExamInfo)
	{
		this.mPastExamInfo = pastExamInfo;
		setUI();
	}
	private void initView() {

		// Clears earlier children so the row holds only the freshly inflated layout.
		removeAllViews();
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.new_adapter_simulation_item, null);
		mTvTitle = rootView.findViewById(R.id.text_title);
		mTextDifficulty = rootView.findViewById(R.id.text_difficulty);
		mTextUserCount = rootView.findViewById(R.id.text_examusercount);
		mCheckedTextDone = rootView.findViewById(R.id.checked_text_done);
		tv_excise = rootView.findViewById(R.id.tv_excise);
		addView(rootView);
		setUI();
	}
	private void setUI(){
		int FinishCount = mPastExamInfo.getFinishCount();
		int UnFinishCount = mPastExamInfo.getUnFinishCount();
		String defficulty=String.format(
				mContext.getString(R.string.difficulty),
				mPastExamInfo.getDifficultyFactor());
		String doneNumber = String.format(
				mContext.getString(R.string.already_done_number), FinishCount);
		// The source string must be a decimal drawable resource id, or parseInt throws
		// NumberFormatException.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(id);
				// Bounds are set to the drawable's intrinsic size because Html does not size
				// inline images itself.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		String addPic = "";
	    if(mPastExamInfo.getIsNew()==1){
	    	// src is a drawable resource id, resolved by imgGetter
	    	addPic="<img src='" + R.drawable.new_icon + "'/>";
	    }
		// The image tag is prefixed before the paper name, so the new icon sits in front of the
		// title text.
		mTvTitle.setText(Html.fromHtml(Utils.ToDBC(addPic + mPastExamInfo.getPaperName()), imgGetter, null));

		mTextDifficulty.setText(defficulty);
		mTextUserCount.setText(mPastExamInfo.getExamUserCount() + "人已做");
		
		// Resets visibility first, since an earlier setUI call may have hidden it.
		mCheckedTextDone.setVisibility(View.VISIBLE);
		// With 0 finished and 0 unfinished the status is hidden, and INVISIBLE keeps its space.
		// With 2 finished and 1 unfinished it shows not_done; with 3 finished and 0 unfinished it
		// shows the finished count.
		if ((FinishCount + UnFinishCount) == 0) {
			mCheckedTextDone.setVisibility(View.INVISIBLE);
		} else {
			if (UnFinishCount > 0) {
				mCheckedTextDone.setText(mContext.getString(R.string.not_done));
			} else {
				mCheckedTextDone.setText(doneNumber);
			}
		}
		// If the global flag equals 1, the normal icon is always used; otherwise a paper with
		// getIsLock()==1 gets the lock icon.
		if(ExamApplication.IsPastExamLock!=1){
			if(mPastExamInfo.getIsLock()==1){
				tv_excise.setDrawTop(R.attr.new_btn_practice_lock);
			}else{
				tv_excise.setDrawTop(R.attr.new_btn_practice1_normal);
			}
		}else{
			tv_excise.setDrawTop(R.attr.new_btn_practice1_normal);
		}
	
	}

}
