/*
 * Shows a paged list of sound effects fetched through SoundEffectAPI, narrowed by category, label,
 * search text or rank, and plays a tapped entry through a bound media player service. A tap
 * records selectedPosition and hands the sound's URL or local file to the service. The service's
 * broadcasts then start playback, report the play to the server and redraw the list.
 * onShowItemView reads selectedPosition and the service's state to draw a playing or loading icon
 * on the selected row. setupView binds the service and registers the receiver, and onDestroyView
 * undoes both.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.api.bean.LabelBean;
import com.mellenia.android.base.BasePageListFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.core.service.MediaPlayerService;
import com.mellenia.android.core.service.MediaPlayerService2;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.bean.SoundEffectBaseBean;
import com.mellenia.android.soundeffect.bean.SoundEffectRecordBean;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.soundeffect.db.SoundEffectRecordLoader;
import com.mellenia.android.soundeffect.download.SoundEffectFileUtils;
import com.mellenia.android.soundeffect.ui.activity.SoundEffectFragActivity;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.io.File;
import java.util.List;

public class SoundEffectListFragment extends BasePageListFragment {

	private boolean showTitle = false;
	/**
	 * A value of -1 means no row is selected. An item click sets it, and playback completion or an
	 * info-icon click clears it.
	 */
	private int selectedPosition = -1;
	private CategoryBean category = null;
	private LabelBean label = null;
	/**
	 * This default holds only when there are no arguments, because setupData replaces it with -1
	 * whenever arguments exist without "rank_type".
	 */
	private int rankType = SoundEffectAPI.SOUNDRANK.normal.ordinal();
	private Animation loadingAnimation = null;
	/**
	 * Stays null until onServiceConnected runs, which happens asynchronously after bindService.
	 * Item clicks are ignored while it is null.
	 */
	private MediaPlayerService2 playerService = null;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder as the remote MediaPlayerService2 interface. onServiceDisconnected
			// leaves this reference as it is.
			playerService = MediaPlayerService2.Stub.asInterface(service);
		}
		
	};
	
	private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The async open has finished, so the enqueued URL is ready to play. The code starts
			// playback and reports one play for the selected row; 258 and the position travel
			// through the handler to httpListener, which uses them to update that row.
			if ("com.mellenia.android.mediaplayer.asyncopencomplete".equals(action)) {
				
				try {
					if (selectedPosition != -1) {
						playerService.start();
						
						SoundEffectAPI.addPlayCount(
								new CommonHttpHandler(mContext, 258, selectedPosition, httpListener),
								mDataList.get(selectedPosition).getId());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			} else if ("com.mellenia.android.mediaplayer.playbackcomplete".equals(action)) {
				try {
					if (selectedPosition != -1) {
						playerService.stop();
						selectedPosition = -1;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// Any other registered action, such as buffer progress, only triggers a redraw so
				// the row icon follows the service state.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);

		mUserLogin = false;
		mDonation = false;
		
		if (getArguments() != null) {
			showTitle = getArguments().getBoolean("show_title", false);
			category = (CategoryBean) getArguments().getSerializable("category");
			label = (LabelBean) getArguments().getSerializable("label");
			// Falls back to -1 when the argument is absent.
			rankType = getArguments().getInt("rank_type", -1);
		}
	}

	@Override
	protected void setupView() {
		super.setupView();
		
		if (showTitle && label != null) {
			setNormalBackMiddleTitleView(label.getTitle());
		}
		mSearchView.setVisibility(View.VISIBLE);
		loadingAnimation = AnimationUtils.loadAnimation(mContext, getResAnim("rotate_loading"));
		
		mSearchView.setListener(searchListener);
		
		// bindService with flags 0 does not create the service, so the startService call before it
		// is what brings the service up.
		Intent intent = new Intent(mContext, MediaPlayerService.class);
		mContext.startService(intent);
		Intent intent2 = new Intent(mContext, MediaPlayerService.class);
		mContext.bindService(intent2, serviceConnection, 0);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mellenia.android.mediaplayer.asyncopencomplete");
		filter.addAction("com.mellenia.android.mediaplayer.playbackcomplete");
		filter.addAction("com.mellenia.android.mediaplayer.progress.buffer");
		// The receiver is registered here and unregistered in onDestroyView, so playback events
		// reach this fragment only while its view exists.
		mContext.registerReceiver(playbackReceiver, filter);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mContext.unregisterReceiver(playbackReceiver);
		mContext.unbindService(serviceConnection);
		try {
			if (playerService != null) {
				playerService.stop();
			}
		} catch (RemoteException e) {
		}
		// Clearing the reference makes later item clicks return early.
		playerService = null;
	}

	@Override
	public void getDataList(final int PageIndex) {
		final String searchText = mSearchView.getSearchText();
		long cate1 = -1;
		long cate2 = -1;
		
		// A top-level category (id 5, parent 0) gives cate1=5 and cate2=-1. A subcategory (id 12
		// under parent 5) gives cate1=5 and cate2=12.
		if (category != null) {
			if (category.getParentId() <= 0) {
				cate1 = category.getId();
			} else {
				cate1 = category.getParentId();
				cate2 = category.getId();
			}
		}
		// Label queries send neither the search text nor the rank type.
		if (label != null) {
			SoundEffectAPI.getSoundListByLabel(getListHandler(PageIndex),
					cate1, cate2, label.getTitle(), PageIndex);
		} else {
			SoundEffectAPI.getSoundList(getListHandler(PageIndex),
					cate1, cate2, searchText, rankType, PageIndex);
		}
	}

	@Override
	public List<BaseBean> parseDataList(String result) {
		return SoundEffectParser.parseSoundList(result, mPage);
	}

	@Override
	public void onItemClickEvent(final int position) {
		if (playerService == null) {
			return;
		}
		// Click positions run one ahead of mDataList indexes, so a click at position 3 selects
		// item 2.
		selectedPosition = position - 1;
		
		playSound((SoundEffectBaseBean) mDataList.get(position - 1));
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void playSound(SoundEffectBaseBean bean) {
		if (playerService == null) {
			return;
		}
		if (bean == null || TextUtils.isEmpty(bean.getUrl())) {
			return;
		}
		try {
			// Stops whatever is playing before the new sound is loaded.
			playerService.stop();
			
			// For an http URL, a downloaded copy at the path built from the title and URL is
			// played at once. Otherwise the URL is enqueued and playback waits for the
			// asyncopencomplete broadcast. A URL that does not start with "http" is passed
			// straight to dequeue as a path.
			if (bean.getUrl().startsWith("http")) {
				String path = SoundEffectFileUtils.buildFilePath(bean.title, bean.getUrl());
				
				File file = new File(path);
				if (file.isFile()) {
					playerService.dequeue(path);
					playerService.start();
				} else {
					playerService.enqueue(bean.getUrl());
				}
			} else {
				playerService.dequeue(bean.getUrl());
				playerService.start();
			}
		} catch (Exception e) {
			String errorString = "couldn't start playback: " + e;
			Log.e("MelleniaAPI", errorString);
		}
	}

	@Override
	public View onShowItemView(View convertView, int position, BaseBean item) {
		
		// Reuses the holder stored in the tag of a recycled row, so child lookups happen only when
		// a row is first inflated.
		ViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = getRLayout("list_item_sound_effect");
			
			holder.titleView = (TextView) getRView(view, "tv_line1");
			holder.playView = (TextView) getRView(view, "tv_play");
			holder.downView = (TextView) getRView(view, "tv_down");
			holder.downView = (TextView) getRView(view, "tv_down");
			holder.cateView = (TextView) getRView(view, "tv_cate");
			holder.infoView = (ImageView) getRView(view, "iv_info");
			holder.playStateView = (ImageView) getRView(view, "iv_play_state");
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		SoundEffectBaseBean bean = (SoundEffectBaseBean) item;
		
		holder.titleView.setText(bean.title);
		// Under a top-level category the row shows its subcategory name; in every other case it
		// shows the parent category name.
		if (category != null && category.getParentId() <= 0) {
			holder.cateView.setText(bean.s_cate_name);
		} else {
			holder.cateView.setText(bean.p_cate_name);
		}
		// Both counts go through SystemHelper.formatDuration with 1 as its last argument.
		holder.playView.setText(SystemHelper.formatDuration(mContext, bean.play_count, 1));
		holder.downView.setText(SystemHelper.formatDuration(mContext, bean.down_count, 1));
		
		try {
            // The icon appears only on the selected row whose URL matches the service's current
            // URL. If the service is playing, the row shows the frame animation. If it is not
            // playing but the status is non-negative, it shows the rotating loading animation.
            // Otherwise the icon is hidden.
            if (selectedPosition == position && bean.getUrl().equals(playerService.getCurrentUrl())) {
                holder.playStateView.setVisibility(View.VISIBLE);
                

                if (playerService.isPlaying()) {
                	holder.playStateView.clearAnimation();
            		holder.playStateView.setImageResource(getResAnim("anim_playing"));
            		Drawable drawable = holder.playStateView.getDrawable();
            		if (drawable != null && drawable instanceof AnimationDrawable) {
            			((AnimationDrawable) drawable).start();
            		}
                } else if (playerService.getStatus() >= 0) {
                	stopAnimation(holder.playStateView);
                	holder.playStateView.setImageDrawable(getRDraw("ic_load_normal"));
                	holder.playStateView.startAnimation(loadingAnimation);
                } else {
                	stopAnimation(holder.playStateView);
                	holder.playStateView.clearAnimation();
                	holder.playStateView.setVisibility(View.GONE);
                }
            } else {
            	stopAnimation(holder.playStateView);
            	holder.playStateView.clearAnimation();
                holder.playStateView.setVisibility(View.GONE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
		
		// The position is kept in the tag so the click handler reads the row this view is
		// currently bound to.
		holder.infoView.setTag(position);
		holder.infoView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Opening the detail screen stops playback and clears the selection first.
            	selectedPosition = -1;
            	try {
					if (playerService != null) {
						playerService.stop();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            	mAdapter.notifyDataSetChanged();
            	
            	int position = (Integer) v.getTag();
            	BaseBean bean = mDataList.get(position);
            	
            	SoundEffectFragActivity.start(getActivity(), 0, bean, 0);
            }
        });
		
		return view;
	}
	
	/**
	 * Stops only a frame animation held by the drawable. View animations such as loadingAnimation
	 * need clearAnimation instead.
	 */
	private void stopAnimation(ImageView v) {
    	Drawable drawable = v.getDrawable();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
    }
	
	/**
	 * Holds a row's child views and is stored as the row's tag for reuse.
	 */
	class ViewHolder {
		public TextView titleView;
		public TextView playView;
		public TextView downView;
		public TextView cateView;
		public ImageView infoView;
		public ImageView playStateView;
	}
	
	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
		@Override
		public void onSearch(String searchKey) {
			// A new search resets to page 1 and reloads; getDataList reads the query text from
			// mSearchView.
			mSearchKey = searchKey;				
			mPage.setCurrentPage(1);
			onRefreshPage(mPage.getCurrentPage());
		}
	};
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object tag, String result) {
			// 258 is the request code passed when playbackReceiver reports a play.
			switch ((Integer) what) {
			case 258:
				int position = (Integer) tag;
				SoundEffectBaseBean bean = (SoundEffectBaseBean) mDataList.get(position);
				// The count shown is raised locally instead of reloading the page.
				bean.play_count += 1;
				mAdapter.notifyDataSetChanged();
				
				SoundEffectRecordBean r_bean = SoundEffectRecordLoader.queryByRecordId(bean.getId());
				// A local record is created only when none exists or its count is zero. An
				// existing record with plays is left unchanged here.
				if (r_bean == null || r_bean.play_count == 0) {
					r_bean = new SoundEffectRecordBean();
					r_bean.copy(bean);
					r_bean.play_count = 1;
					
					SoundEffectRecordLoader.save(null, r_bean);
				}
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object what, Object tag, int showErrMsgType,
				String errMsg) {
			switch ((Integer) what) {
			case 258:
				// A failed play report is ignored, and the displayed count stays as it was.
				break;
			}
		}
	};
	
}
