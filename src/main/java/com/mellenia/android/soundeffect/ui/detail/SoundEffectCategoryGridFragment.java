/*
 * Loads sound effect categories into a grid and opens a sound list for the tapped category.
 * setupView wires the grid and the loading view, then calls loadData. loadData shows the loading
 * view and requests the category list with 0L. On success the parsed list goes to the adapter and
 * the loading view is hidden. On failure the network error view appears, and its retry action
 * calls loadData again.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.soundeffect.ui.activity.SoundEffectFragActivity;
import com.mellenia.android.ui.adapter.CategoryListAdapter;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.ScrollGridExtView;

import java.util.List;

public class SoundEffectCategoryGridFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
	
	private ScrollGridExtView gridView = null;
	private LoadingMessageView loadingView = null;
	private CategoryListAdapter adapter = null;

	@Override
	protected View setupContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("fragment_category_grid"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// The adapter starts with null categories until the first response supplies them.
		adapter = new CategoryListAdapter(mContext, null, 17);
	}

	@Override
	protected void setupView() {
		gridView = (ScrollGridExtView)getRView(mView, "sgxv_category");
		loadingView = (LoadingMessageView)getRView(mView, "load_msg_view");
		loadingView.setMsgListener(loadingClickListener);
		gridView.setAdapter(adapter);
		gridView.setSelector(getRDraw("list_item_grid"));
		gridView.setOnItemClickListener(itemClickListener);
		loadData();
	}
	
	private void loadData() {
		loadingView.onShowLoadView();
		// The tag 257 is matched in httpListener's switch; responses with other tags are ignored.
		SoundEffectAPI.getCategoryList(new CommonHttpHandler(mContext, false, Integer.valueOf(257), null, httpListener), 0L);
	}
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object tag, Object data, String result) {
			switch(((Integer)tag).intValue()) {
			case 257:
				List<CategoryBean> categories = SoundEffectParser.parseCategoryList(result, null);
				// The parsed list is handed over as it is, and each response replaces the previous
				// one rather than appending to it.
				adapter.setCategories(categories);
				adapter.notifyDataSetChanged();
				loadingView.onHideView();
				break;
			}
		}
		@Override
		public void onHttpFailed(Object tag, Object data, int code, String result) {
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
			loadData();
		}

		@Override
		public void onLogin() {
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The category is read from the grid's own adapter, so it is the item shown at that
			// position.
			CategoryListAdapter adapter = (CategoryListAdapter) parent.getAdapter();
			CategoryBean bean = (CategoryBean) adapter.getItem(position);
			// Passes 1 with a CategoryBean here, where the label screen passes 2 with a LabelBean.
			SoundEffectFragActivity.start(getActivity(), 1, bean, 0);
		}
	};

}
