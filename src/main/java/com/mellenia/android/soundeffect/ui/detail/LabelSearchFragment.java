/*
 * Shows a paged grid of labels matching the search header's text and opens a sound list for the
 * tapped label. setupView wires the views and loads the current page. onRefreshPage requests that
 * page for the search text. On success the parsed labels are appended to the shared labels list,
 * which is cleared first when the current page is 1 or less. The handler then sets the empty view
 * and pull-up loading from mPage's current and total page counts. A new search resets the pager
 * before reloading, and the retry action reloads the current page.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.LabelBean;
import com.mellenia.android.base.BaseV4PageFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.soundeffect.ui.activity.SoundEffectFragActivity;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.ArrayList;
import java.util.List;

public class LabelSearchFragment extends BaseV4PageFragment implements MelleniaAPIUtils.Defs {
	
	private SearchHeaderView searchHeader = null;
	private LoadingMessageView loadingView = null;
	private LabelListAdapter adapter = null;
	/**
	 * Backing list shared by the adapter and the click listener; grid positions index directly
	 * into it.
	 */
	private List<LabelBean> labels = null;

	@Override
	protected View setupContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_gridview"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		adapter = new LabelListAdapter();
		// Created here because setupView, which runs after this, binds the adapter and loads the
		// first page.
		labels = new ArrayList<LabelBean>();
	}

	@Override
	protected void setupView() {
		searchHeader = (SearchHeaderView)getRView(mView, "sv_search");
		loadingView = (LoadingMessageView)getRView(mView, "load_msg_view");
		loadingView.setMsgListener(loadingClickListener);
		mFragTitleView.setVisibility(View.GONE);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(itemClickListener);
		searchHeader.setListener(searchListener);
		onRefreshPage(mPage.getCurrentPage());
	}

	@Override
	protected void onRefreshPage(int page) {
		loadingView.onShowLoadView();
		// The tag 257 is the value matched in httpListener's switch; other tags are ignored there.
		SoundEffectAPI.getLabelList(new CommonHttpHandler(mContext, false, Integer.valueOf(257), null, httpListener),
				searchHeader.getSearchText(), page, 36);
	}
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object tag, Object data, String result) {
			switch(((Integer)tag).intValue()) {
			case 257:
				// This local list shadows the field, which is why the field is reached through
				// LabelSearchFragment.this.
				List<LabelBean> labels = SoundEffectParser.parseLabelList(result, mPage);
				// A null parse leaves the shown list unchanged but still hides the loading view
				// below.
				if(labels != null) {
					if(mPage.getCurrentPage() <= 1) {
						LabelSearchFragment.this.labels.clear();
					}
					LabelSearchFragment.this.labels.addAll(labels);
					adapter.notifyDataSetChanged();
				}
				loadingView.onHideView();
				mGridView.setVisibility(View.VISIBLE);
				// Checks the whole accumulated list, so an empty later page does not bring up the
				// no-data view while earlier labels remain.
				if(LabelSearchFragment.this.labels == null || LabelSearchFragment.this.labels.size() <= 0) {
					mGridView.setVisibility(View.INVISIBLE);
					loadingView.onShowNotDataMsgView();
				}
				// if all data load over, disable pull-refresh
	            if (mPage.getCurrentPage() >= mPage.getTotalPage()) {
	                // disable pull up refresh
	                mPRGridView.setMode(PullToRefreshBase.Mode.DISABLED);
	            } else {
	                // For example, page 2 of 5 keeps pull-from-end loading enabled, while page 5
	                // of 5 turns it off above.
	                mPRGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	            }
				break;
			}
		}
		@Override
		public void onHttpFailed(Object tag, Object data, int code, String result) {
			// Failure only shows the network error view; labels already shown stay in the list.
			switch(((Integer)tag).intValue()) {
			case 257:
				loadingView.onShowNetErrorMsgView();
				break;
			}
		}
	};
	
	private LoadingMessageView.OnClickListener loadingClickListener = new LoadingMessageView.OnClickListener() {

		@Override
		public void onClick() {
			onRefreshPage(mPage.getCurrentPage());
		}

		@Override
		public void onLogin() {
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position maps straight to the labels index because the adapter shows that list
			// in order.
			LabelBean label = labels.get(position);
			SoundEffectFragActivity.start(getActivity(), 2, label, 0);
		}
	};
	
	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
		@Override
		public void onSearch(String keyword) {
			// After the reset, a current page of 1 or less makes the success handler clear the old
			// results instead of appending to them.
			mPage.reset();
			onRefreshPage(mPage.getCurrentPage());
		}
	};
	
	private class LabelListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return labels != null ? labels.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return getLabel(position);
		}
		
		public LabelBean getLabel(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LabelViewHolder vh = null;
			// Reused rows keep their TextViews in the tag, so only new rows are inflated and
			// looked up.
			LabelBean label = labels.get(position);
			if(convertView == null) {
				vh = new LabelViewHolder();
				convertView = getRLayout("list_item_single");
				vh.titleView = (TextView)getRView(convertView, "tv_line1");
				vh.rightView = (TextView)getRView(convertView, "tv_right");
				convertView.setTag(vh);
			} else {
				vh = (LabelViewHolder) convertView.getTag();
			}
			vh.titleView.setText(label.getTitle());
			vh.titleView.setGravity(Gravity.CENTER);
			// Each row shows only the centered title; the right-hand text is always hidden.
			vh.rightView.setVisibility(View.GONE);
            return convertView;
		}
	}
	
	private class LabelViewHolder {
		public TextView titleView;
		public TextView rightView;
	}

}
