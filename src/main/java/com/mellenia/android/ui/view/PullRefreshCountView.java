/*
 * Shows a short-lived message line, such as a count of newly loaded items. The line stays hidden
 * until showCount or setText fills it, makes it visible and starts the alpha_out animation with an
 * AnimationVisibilityListener.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.ui.listener.AnimationVisibilityListener;

public class PullRefreshCountView extends BaseResLinearLayout {
	
	private View mView	= null;
	private TextView mCountView	= null;
	
	public PullRefreshCountView(Context context) {
		super(context);
		initView();
	}
	
	public PullRefreshCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public PullRefreshCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
    public void initView(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mView = inflater.inflate(getResLayout("view_pull_refresh_count"), null);
        // INVISIBLE rather than GONE keeps the line's height in the layout, so showing it later
        // does not push other views around.
        mView.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams lp	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(mView, lp);
        mCountView	= (TextView) mView.findViewById(getResId("tv_pull_count"));
    }
    
    public void showCount(int count) {
    	String format	= getContext().getString(getResString("pull_refresh_count_format"));
    	// With a format such as "%d new", a count of 5 gives "5 new".
    	mCountView.setText(String.format(format, count));
    	mView.setVisibility(View.VISIBLE);
    	
		Animation anim = AnimationUtils.loadAnimation(getContext(), getResAnim("alpha_out"));
		anim.setAnimationListener(new AnimationVisibilityListener(1, mView));
		// startAnimation replaces any animation still running from an earlier call, so repeated
		// counts restart the effect.
		mView.startAnimation(anim);
    }
    
    public void setText(String text) {
    	// Null or empty text is ignored, and the view stays as it was.
    	if(!TextUtils.isEmpty(text)) {
    		mCountView.setText(text);
			mView.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getContext(), getResAnim("alpha_out"));
			anim.setAnimationListener(new AnimationVisibilityListener(1, mView));
			mView.startAnimation(anim);
    	}
    }

	
}
