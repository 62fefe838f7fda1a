/*
 * Lists the system ringtones from a RingtoneManager cursor, filters them by a typed keyword, plays
 * a preview of the tapped one and reports its URI to the host activity. A background task walks
 * the shared cursor under the fragment's lock. It builds a filtered list of CategoryBean rows and
 * a map from ringtone id to cursor row, then swaps both into the fields on the UI thread and
 * refreshes the adapter. A tap leads from list position to bean, from bean id to cursor row, and
 * from there to the manager's ringtone and URI. onDestroyView closes the cursor under the same
 * lock, so the cursor cannot be closed in the middle of a walk.
 */
package com.mellenia.android.backup.ui.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地音效
 */
public class LocalSoundFragment extends BaseV4ContextMenuPageFragment {
	
	/**
	 * Ringtone cursor obtained once in setupData and reused for every load. Access to it is
	 * guarded by the fragment's monitor.
	 */
	private Cursor cursor = null;
	private RingtoneAdapter adapter = null;
	private RingtoneManager ringtoneManager = null;
	/**
	 * Index into categories of the last tapped row; it is not a cursor row.
	 */
	private int selectedPosition = -1;
	/**
	 * String form of the chosen ringtone URI. It starts from the path argument, is replaced on
	 * each tap, and is compared in getView against each row's base URI plus id.
	 */
	private String selectedUri = null;
    private String searchKeyword = null;
    
    /**
     * Filtered rows shown by the adapter; they are replaced only on the UI thread.
     */
    private List<CategoryBean> categories = null;
    /**
     * Maps every ringtone's id to its cursor row, including rows that the filter left out of
     * categories.
     */
    private Map<Long, Integer> positions = null;
    
    /**
     * Receives the picked URI on each tap, alongside the activity result.
     */
    private Intent pickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getResLayout("activity_listview"), container, false);
		
		return view;
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		Bundle args = this.getArguments();
		if (args != null) {
			this.selectedUri = args.getString("path", null);
		}
		
		this.ringtoneManager = new RingtoneManager(this.mContext);
		
		this.categories = new ArrayList<CategoryBean>();
		this.positions = new HashMap<Long, Integer>();
		
		this.cursor = this.ringtoneManager.getCursor();
		
		this.pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		this.pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		int ringtoneType = this.pickerIntent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1);
		if (ringtoneType != -1) {
			this.ringtoneManager.setType(ringtoneType);
		}
	}

	@Override
	protected void setupView() {
		
		this.mFragTitleView.setVisibility(View.GONE);
		
		this.mSearchView.setListener(this.searchListener);
		
		this.adapter = new RingtoneAdapter();
		
		this.mPRListView.setAdapter(this.adapter);
		this.mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.mListView.setSelector(this.getRDraw("list_item_press"));
		this.mListView.setDivider(this.getRDraw("ic_devider_level"));
		this.mListView.setOnItemClickListener(this.itemClickListener);
		
		this.loadRingtones();
	}

	@Override
    public void onDestroyView() {
		super.onDestroyView();
		
		// Holds the lock so the cursor is not closed while LoadRingtonesTask is iterating it; a
		// later task then finds the cursor null.
		synchronized (this) {
			if (this.cursor != null) {
	        	this.cursor.close();
	        }
	        this.cursor = null;
		}
        
        this.mPRListView.setAdapter(null);
        // Stops the preview started by the last ringtone played.
        this.ringtoneManager.stopPreviousRingtone();
	}
	
	@Override
	protected void onRefreshPage(int what) {
		
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
			// The click position runs one ahead of the categories index: i = 1 maps to
			// categories.get(0).
			i = Integer.valueOf(i);
			LocalSoundFragment.this.selectedPosition = i - 1;
			CategoryBean bean = LocalSoundFragment.this.categories.get(LocalSoundFragment.this.selectedPosition);
			// The bean's id leads back to its cursor row, because an index in the filtered list
			// can differ from the cursor position; for example, the second match may be cursor row
			// 7.
			int position = LocalSoundFragment.this.positions.get(bean.getId());
			
			LocalSoundFragment.this.adapter.notifyDataSetChanged();
			
			// RingtoneManager stops the previous ringtone when it hands out a new one, so only one
			// preview plays at a time.
			Ringtone ringtone = LocalSoundFragment.this.ringtoneManager.getRingtone(position);
			if (ringtone != null) {
				ringtone.play();
			}
			 
			Uri uri = ringtoneManager.getRingtoneUri(position);
			LocalSoundFragment.this.pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
			// Stored as a string so that getView's base-URI-plus-id comparison moves the check
			// mark to this row.
			LocalSoundFragment.this.selectedUri = uri.toString();
			
			if (LocalSoundFragment.this.getActivity() != null) {
				Intent intent = new Intent();
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
				LocalSoundFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
			}
		}
	};
	
	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
		
		@Override
		public void onSearch(String newText) {
			// Each search reloads from the same cursor; matching is a case-sensitive substring
			// test on the title.
			LocalSoundFragment.this.searchKeyword = newText;
			LocalSoundFragment.this.loadRingtones();
		}
	};
	
	/**
	 * Clears the lists so the adapter shows nothing while loading, then hands the cursor walk to
	 * MelleniaAPI.runTask. The results come back through runOnUiThread.
	 */
	private void loadRingtones() {
		LocalSoundFragment.this.mLoadView.onShowLoadView();
		
		LocalSoundFragment.this.categories.clear();
		LocalSoundFragment.this.positions.clear();
		
		MelleniaAPI.runTask(new LoadRingtonesTask(LocalSoundFragment.this.mContext));
	}
	
	private class LoadRingtonesTask extends BaseRunnable implements Runnable {
		
		public LoadRingtonesTask(Context context) {
			super(context);
		}

		@Override
		public void run() {
			// The results are built in locals and copied into the fields only on the UI thread, so
			// the adapter never sees a half-filled list.
			final List<CategoryBean> loaded = new ArrayList<CategoryBean>();
			final Map<Long, Integer> loadedPositions = new HashMap<Long, Integer>();
			synchronized (LocalSoundFragment.this) {
			// A cursor that is null after onDestroyView, or that is empty, yields empty results
			// and then the no-data message.
			if (LocalSoundFragment.this.cursor != null && LocalSoundFragment.this.cursor.moveToFirst()) {
				do {
					int position = LocalSoundFragment.this.cursor.getPosition();
					
					// Columns 0, 1 and 2 are the id, title and base URI in RingtoneManager's
					// cursor layout.
					long id = LocalSoundFragment.this.cursor.getLong(0);
					String title = LocalSoundFragment.this.cursor.getString(1);
					String url = LocalSoundFragment.this.cursor.getString(2);
					
					// An empty or null keyword keeps every row.
					if (TextUtils.isEmpty(LocalSoundFragment.this.searchKeyword) || title.contains(LocalSoundFragment.this.searchKeyword)) {
						CategoryBean bean = new CategoryBean();
						bean.setId(id);
						bean.setTitle(title);
						bean.setUrl(url);
						
						loaded.add(bean);
					}
					
					// Recorded for every row, matched or not, so positions can resolve any id.
					loadedPositions.put(id, position);
				} while (LocalSoundFragment.this.cursor.moveToNext());
			}
			}
			
			Activity activity = LocalSoundFragment.this.getActivity();
			// With no activity, the fragment is detached and the result is dropped.
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LocalSoundFragment.this.categories.clear();
					LocalSoundFragment.this.categories.addAll(loaded);
					LocalSoundFragment.this.positions.clear();
					LocalSoundFragment.this.positions.putAll(loadedPositions);
					LocalSoundFragment.this.adapter.notifyDataSetChanged();
					if (LocalSoundFragment.this.categories == null) {
		        		LocalSoundFragment.this.mListView.setVisibility(View.INVISIBLE);
		            	LocalSoundFragment.this.mLoadView.onShowNotDataMsgView();
		        	} else if (LocalSoundFragment.this.categories.size() > 0) {
		        		LocalSoundFragment.this.mLoadView.onHideView();
		        		LocalSoundFragment.this.mListView.setVisibility(View.VISIBLE);
		        	} else {
		        		LocalSoundFragment.this.mListView.setVisibility(View.INVISIBLE);
		            	LocalSoundFragment.this.mLoadView.onShowNotDataMsgView();
		        	}
				}
			});
		}
	}
	
	private class RingtoneAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return LocalSoundFragment.this.categories.size();
		}

		@Override
		public Object getItem(int position) {
			return LocalSoundFragment.this.categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A recycled row reuses its cached holder; only a new row is inflated and has its
			// children looked up.
			if (convertView == null) {
				convertView = LocalSoundFragment.this.getRLayout("list_item_sound_effect");
				
				holder = new ViewHolder();
				holder.titleView = (TextView) LocalSoundFragment.this.getRView(convertView, "tv_line1");
				holder.infoIcon = (ImageView) LocalSoundFragment.this.getRView(convertView, "iv_info");
				holder.playStateIcon = (ImageView) LocalSoundFragment.this.getRView(convertView, "iv_play_state");
				holder.lineView = LocalSoundFragment.this.getRView(convertView, "ll_line2");
				holder.playIcon = (ImageView) LocalSoundFragment.this.getRView(convertView, "iv_play");
				holder.playText = (TextView) LocalSoundFragment.this.getRView(convertView, "tv_play");
				holder.downIcon = (ImageView) LocalSoundFragment.this.getRView(convertView, "iv_down");
				holder.downText = (TextView) LocalSoundFragment.this.getRView(convertView, "tv_down");
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			CategoryBean bean = LocalSoundFragment.this.categories.get(position);
			
			holder.titleView.setText(bean.getTitle());
			// The second line shows the row's base URI.
			holder.playText.setText(bean.getUrl());
			
			holder.playIcon.setVisibility(View.GONE);
        	holder.downIcon.setVisibility(View.GONE);
			
        	// Rebuilds the string form of the row's ringtone URI: base U and id 12 give U/12. This
        	// matches selectedUri after a tap on that row, or when the path argument uses that
        	// form.
        	String path = String.format("%s/%s", bean.getUrl(), bean.getId());
			if (path.equals(LocalSoundFragment.this.selectedUri)) {
				holder.infoIcon.setBackground(LocalSoundFragment.this.getRDraw("ic_dui"));
			} else {
				holder.infoIcon.setBackground(null);
			}
			
			return convertView;
		}
		
		/**
		 * Child views of one row, kept in the row's tag.
		 */
		class ViewHolder {
	    	public TextView titleView;
	    	public ImageView infoIcon;
	    	public ImageView playStateIcon;
	    	public View lineView;
	    	public ImageView playIcon;
	        public TextView playText;
	        public ImageView downIcon;
	        public TextView downText;
	    }
	}
}
