/*
 * Shows a web page in a fragment whose entire view is one WebView, loading the URL passed as the
 * "object" argument.
 */
package com.mellenia.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mellenia.android.base.BaseV4Fragment;

public class WebPageFragment extends BaseV4Fragment {

	private	WebView	webView	= null;
	
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView	= new WebView(mContext);

		return webView;
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Do nothing
	}

	@Override
	protected void setupView() {
		Bundle bundle	= getArguments();
		String url		= bundle.getString("object");
		
		// A null, empty or whitespace-only URL has nothing to show, so the host activity is
		// finished instead, if the fragment is still attached.
		if(url!=null && url.trim().length()>0) {
			webView.loadUrl(url);
		}else {
			if(getActivity()!=null) {
				getActivity().finish();
			}
		}
	}

}
