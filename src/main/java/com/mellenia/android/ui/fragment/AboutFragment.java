package com.mellenia.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.MobileUtils;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.activity.UserFragActivity;

import java.util.Calendar;

public class AboutFragment extends BaseV4Fragment {
		
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(this.getResLayout("activity_mellenia_about"), container, false);
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected void setupView() {
		String version = MobileUtils.getVersionName(mContext);
		TextView versionTextView = (TextView)getRView(mView, "about_version");
		versionTextView.setText(version);
		
		this.setNormalBackMiddleTitleView(getRString("about_title"));
		
		TextView companyTextView = (TextView)getRView(mView, "about_company");
		ServerInfoBean info = BaseApplication.getApplication().getServerInfo();
		// The company is set only when the view exists, server info has been loaded and its
		// company is non-empty; otherwise the layout's own text stays.
		if (companyTextView != null && info != null && !TextUtils.isEmpty(info.getCompany())) {
			companyTextView.setText(info.getCompany());
		}
		
		TextView copyrightTextView = (TextView)getRView(mView, "about_copyright");
		Calendar c = Calendar.getInstance();
		// The "about_copyright" resource is used as a format string, and the current four-digit
		// year from Calendar.YEAR fills its placeholder.
		copyrightTextView.setText(String.format(getString(getResString("about_copyright")), c.get(Calendar.YEAR)));
	}
	
	public static void launch(Activity activity) {
		// A null activity makes this a no-op. The intent carries only the "type" value 0 for the
		// receiving activity.
		if (activity != null){
			Intent intent = new Intent(activity, UserFragActivity.class);
			intent.putExtra("type", 0);
			activity.startActivity(intent);
		}
	}
	
}
