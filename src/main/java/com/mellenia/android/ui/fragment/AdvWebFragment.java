/*
 * Shows an advertisement's web page in an HWebView that is built in code rather than inflated.
 * setupView reads an AdvCurrentBean from the fragment arguments under "object" and loads its URL,
 * or closes the host activity when no bean is present. launch packs the bean into an intent for
 * UserFragActivity with "type" 1.
 */
package com.mellenia.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.bean.adv.AdvCurrentBean;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.activity.UserFragActivity;
import com.mellenia.android.ui.view.HWebView;

public class AdvWebFragment extends BaseV4Fragment {
		
	private AdvCurrentBean advBean = null;
	
	private HWebView webView = null;
	
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new HWebView(mContext);
		return webView;
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected void setupView() {
		
		Bundle bundle = this.getArguments();
		
		// The key "object" matches the extra that launch writes. A missing bean ends the screen
		// instead of showing an empty page.
		advBean = (AdvCurrentBean)bundle.getSerializable("object");
		if (advBean != null) {
			webView.loadUrl(advBean.getAdvUrl());
		} else {
			if (this.getActivity() != null) {
				this.getActivity().finish();
			}
		}
		
	}
	
	public static void launch(Context context, AdvCurrentBean object) {
		// Nothing starts when either argument is null.
		if (context != null && object != null) {
			Intent intent = new Intent(context, UserFragActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("object", object);
			// Required because the Context may not be an Activity; Android refuses to start an
			// activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
}
