package com.mellenia.android.backup.ui.fragment.media.sound;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统音效：手机自带的铃声（内部存储中的铃声音频），选中后作为铃声选择结果返回。
 */
public class SystemSoundFragment extends BaseV4ContextMenuPageFragment {

	// 系统铃声列表。
	private List<Sound> sounds = null;
	private SoundAdapter adapter = null;
	// 当前选中的铃声地址（参数"path"）。
	private String selectedUri = null;
	private String searchKeyword = null;
	// 正在试听的铃声。
	private Ringtone ringtone = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			selectedUri = args.getString("path", null);
		}
		sounds = new ArrayList<Sound>();
	}

	@Override
	protected void setupView() {
		mFragTitleView.setVisibility(View.GONE);
		mSearchView.setListener(searchListener);

		adapter = new SoundAdapter();
		mPRListView.setAdapter(adapter);
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setSelector(getRDraw("list_item_press"));
		mListView.setDivider(getRDraw("ic_devider_level"));
		mListView.setOnItemClickListener(itemClickListener);

		loadSounds();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (ringtone != null) {
			ringtone.stop();
		}
		mPRListView.setAdapter(null);
	}

	@Override
	protected void onRefreshPage(int pageIndex) {
	}

	/**
	 * 单击铃声：试听并作为选择结果。
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 下拉列表的第一项为头部。
			int index = position - mListView.getHeaderViewsCount();
			if (index < 0 || index >= sounds.size()) {
				return;
			}
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sounds.get(index).id);
			selectedUri = uri.toString();
			adapter.notifyDataSetChanged();

			if (ringtone != null) {
				ringtone.stop();
			}
			ringtone = RingtoneManager.getRingtone(mContext, uri);
			if (ringtone != null) {
				ringtone.play();
			}

			if (getActivity() != null) {
				Intent intent = new Intent();
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
				getActivity().setResult(Activity.RESULT_OK, intent);
			}
		}
	};

	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
		@Override
		public void onSearch(String key) {
			searchKeyword = key;
			loadSounds();
		}
	};

	private void loadSounds() {
		mLoadView.onShowLoadView();
		MelleniaAPI.runTask(new LoadSoundsTask());
	}

	/**
	 * 读取内部存储中的铃声（按标题过滤）。
	 */
	private class LoadSoundsTask implements Runnable {
		@Override
		public void run() {
			final List<Sound> list = new ArrayList<Sound>();
			String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE };
			String selection = MediaStore.Audio.Media.IS_RINGTONE + " != 0";
			String[] args = null;
			if (!TextUtils.isEmpty(searchKeyword)) {
				selection += " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?";
				args = new String[] { "%" + searchKeyword + "%" };
			}
			Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					projection, selection, args, MediaStore.Audio.Media.TITLE + " ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Sound sound = new Sound();
					sound.id = cursor.getLong(0);
					sound.title = cursor.getString(1);
					list.add(sound);
				}
				cursor.close();
			}

			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sounds.clear();
					sounds.addAll(list);
					adapter.notifyDataSetChanged();
					if (sounds.size() > 0) {
						mLoadView.onHideView();
						mListView.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.INVISIBLE);
						mLoadView.onShowNotDataMsgView();
					}
				}
			});
		}
	}

	/**
	 * 一个系统铃声。
	 */
	private static class Sound {
		long id;
		String title;
	}

	private class SoundAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sounds.size();
		}

		@Override
		public Object getItem(int position) {
			return sounds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return sounds.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getRLayout("list_item_sound_effect");

				holder = new ViewHolder();
				holder.titleView = (TextView) getRView(convertView, "tv_line1");
				holder.infoIcon = (ImageView) getRView(convertView, "iv_info");
				holder.lineView = getRView(convertView, "ll_line2");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Sound sound = sounds.get(position);
			holder.titleView.setText(sound.title);
			holder.lineView.setVisibility(View.GONE);

			String uri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sound.id).toString();
			if (uri.equals(selectedUri)) {
				holder.infoIcon.setBackground(getRDraw("ic_dui"));
			} else {
				holder.infoIcon.setBackground(null);
			}

			return convertView;
		}

		class ViewHolder {
			public TextView titleView;
			public ImageView infoIcon;
			public View lineView;
		}
	}
}
