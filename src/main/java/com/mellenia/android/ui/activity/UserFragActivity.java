/*
 * Shows one fragment, chosen by the intent's "type" extra. createFragment maps the type to a
 * fragment, and the activity finishes at once when no fragment matches. Only on a first creation
 * is the "object" extra passed as arguments and the fragment put into fl_content. After a
 * recreation the fragment manager restores the earlier one, and the newly built fragment serves
 * only as the type check.
 */
package com.mellenia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.fragment.AboutFragment;
import com.mellenia.android.ui.fragment.AdvWebFragment;
import com.mellenia.android.ui.fragment.FeedbackEditFragment;
import com.mellenia.android.user.ui.account.DonationListFragment;

import java.io.Serializable;

/**
 * 单一Fragment的画面
 * 
 * intent "type": 0 关于, 1 广告网页, 4 意见反馈编辑, 5 捐赠列表
 * intent "object": 交给Fragment的参数(arguments "object")
 */
public class UserFragActivity extends BaseMResFragActivity {

	/** 当前页面类型 */
	private int fragmentType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_user_frag"));

		Intent intent = getIntent();
		if (intent != null) {
			fragmentType = intent.getIntExtra("type", -1);
		}

		BaseV4Fragment f = createFragment();
		if (f == null) {
			finish();
			return;
		}
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			// intent is non-null here: without one, fragmentType stays -1, createFragment gives
			// null and onCreate has already finished.
			Serializable object = intent.getSerializableExtra("object");
			if (object != null) {
				bundle.putSerializable("object", object);
			}
			f.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(getResId("fl_content"), f).commit();
		}
	}

	@Override
	public void onShowNormalTitleRight() {
	}

	@Override
	public void onShowCancelTitleRight() {
	}

	/**
	 * 创建需要展示的Fragment
	 */
	private BaseV4Fragment createFragment() {
		BaseV4Fragment f = null;

		// Types 2 and 3, the default -1 and any other value leave f null.
		switch (fragmentType) {
			case 0:
				f = new AboutFragment();
				break;
			case 1:
				f = new AdvWebFragment();
				break;
			case 4:
				f = new FeedbackEditFragment();
				break;
			case 5:
				f = new DonationListFragment();
				break;
		}

		return f;
	}
}
