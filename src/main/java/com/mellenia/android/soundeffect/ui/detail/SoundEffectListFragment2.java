/*
 * Lists a user's sound-effect records and plays them through a bound media player service.
 * setupView starts and binds the service and registers playback and login receivers, and
 * onDestroyView undoes all of these. getDataList either loads records on a worker thread (a scan
 * of the local sounds folder or a database query by type) and hands them to onUpdateList through
 * messageHandler, or requests a server page that parseDataList decodes. Tapping a row stores
 * playingPosition and starts playback, and each playback broadcast redraws the list so
 * onShowItemView can show a playing, loading or hidden state icon on the selected row.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.FileUtils;
import com.android.common.TimestampUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BasePageListFragment;
import com.mellenia.android.core.service.MediaPlayerService;
import com.mellenia.android.core.service.MediaPlayerService2;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.api.SoundEffectAPI.RecordType;
import com.mellenia.android.soundeffect.bean.SoundEffectBaseBean;
import com.mellenia.android.soundeffect.bean.SoundEffectRecordBean;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.soundeffect.db.SoundEffectRecordLoader;
import com.mellenia.android.soundeffect.download.SoundEffectFileUtils;
import com.mellenia.android.soundeffect.ui.activity.SoundEffectFragActivity;
import com.mellenia.android.ui.storage.SoundStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SoundEffectListFragment2 extends BasePageListFragment {

	/**
	 * Index into mDataList of the selected row, stored as the click position minus one; -1 means
	 * nothing is selected, and then the playback receiver neither starts nor stops the service.
	 */
	private int playingPosition = -1;
	private int recordType = RecordType.PLAY.ordinal();
	private Animation rotateAnim = null;
	
	@Override
	protected void setupData(Bundle aSaveInstanceState) {
		super.setupData(aSaveInstanceState);
		mUserLogin = false;
		mDonation = false;
		if (getArguments() != null) {
			// When arguments exist but lack "rec_type", recordType becomes -1, which matches
			// neither LOCAL nor the PLAY default.
			recordType = getArguments().getInt("rec_type", -1);
		}
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		rotateAnim = AnimationUtils.loadAnimation(mContext, getResAnim("rotate_loading"));
		
		Intent serv = new Intent(mContext, MediaPlayerService.class);
		// The bind below passes flags 0, so it does not create the service; starting it first
		// makes sure there is a service to connect to.
		mContext.startService(serv);
		
		serv = new Intent(mContext, MediaPlayerService.class);
		mContext.bindService(serv, serviceConnection, 0);

		// 监听媒体播放器
		IntentFilter filter = new IntentFilter();
		// These three actions drive playbackReceiver: open finished, playback finished, and buffer
		// progress.
		filter.addAction("com.mellenia.android.mediaplayer.asyncopencomplete");
		filter.addAction("com.mellenia.android.mediaplayer.playbackcomplete");
		filter.addAction("com.mellenia.android.mediaplayer.progress.buffer");
		mContext.registerReceiver(playbackReceiver, filter);

		// 用户登录
        filter = new IntentFilter();
        filter.addAction("com.mellenia.android.core.userlogin.succ.action");
        filter.addAction("com.mellenia.android.core.userlogout.succ.action");
        mContext.registerReceiver(loginReceiver, filter);
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // 取消注册广播
        mContext.unregisterReceiver(playbackReceiver);
        // 取消注册广播
        mContext.unregisterReceiver(loginReceiver);
        // playerService is set to null after the final stop, so playRecord returns early from then
        // on.
        mContext.unbindService(serviceConnection);
        
        try {
        	if (playerService != null) {
        		playerService.stop();
        	}
		} catch (RemoteException e) {
		}
        playerService = null;
    }

	@Override
	public void getDataList(int aPageIndex) {
		// A first page, or a page index of zero or less, empties the list first so a reload
		// replaces rows instead of appending to them.
		if (aPageIndex <= 1) {
			mDataList.clear();
			mAdapter.notifyDataSetChanged();
		}
		// With no logged-in user, or for the LOCAL type, records come from the device; otherwise
		// the server is asked for this page of the given type.
		if (BaseApplication.getApplication().getUserInfo() == null
				|| recordType == RecordType.LOCAL.ordinal()) {
			mLoadView.onShowLoadView();
			MelleniaAPI.runTask(new LoadRecordsTask());
		} else {
			SoundEffectAPI.getRecordList(getListHandler(aPageIndex), recordType, aPageIndex);
		}
	}
	
	private class LoadRecordsTask implements Runnable {
		@Override
		public void run() {
			// objList stays null when the folder is missing or empty, and that null is what gets
			// passed to onUpdateList.
			List objList = null;
			if (recordType == RecordType.LOCAL.ordinal()) {
				String soundsFolderPath = SoundStorage.getSoundInstance().getSoundPath(false);
				File soundsFolder = new File(soundsFolderPath);
				if (soundsFolder.isDirectory()) {
					File[] files = soundsFolder.listFiles();
					if (files != null && files.length > 0) {
						objList = new ArrayList<Object>();
						SoundEffectRecordBean bean = null;
						for (File file : files) {
							bean = new SoundEffectRecordBean();
							bean.title = file.getName();
							// A local absolute path never starts with "http", so playRecord plays
							// these files directly.
							bean.setUrl(file.getAbsolutePath(), null);
							// s_cate_name carries the formatted file size here; onShowItemView
							// shows it in playText.
							bean.s_cate_name = FileUtils.FormetFileSize(file.length());
							bean.update_date = file.lastModified();
							objList.add(bean);
						}
						Collections.sort(objList, new RecordDateComparator());
					}
				}
			} else {
				objList = SoundEffectRecordLoader.queryByType(
						null, recordType);
			}
			// Posting to messageHandler moves the result off the worker thread onto the looper the
			// handler was created on, where onUpdateList runs.
			Message msg = messageHandler.obtainMessage(0);
			msg.obj = objList;
			messageHandler.sendMessage(msg);
		}
    }
	
	/**
	 * Sorts records by update date, newest first.
	 */
	private static class RecordDateComparator implements Comparator<Object> {
		
		@Override
		public int compare(Object object1, Object object2) {
			SoundEffectRecordBean first = (SoundEffectRecordBean) object1;
			SoundEffectRecordBean second = (SoundEffectRecordBean) object2;
			// Descending order: dates 100 and 200 return 1, so the record dated 200 sorts first.
			return first.update_date < second.update_date ? 1
					: (first.update_date > second.update_date ? -1 : 0);
		}
	}
	
	@Override
	public List<BaseBean> parseDataList(String aDataString) {
		return SoundEffectParser.parseRecordList(aDataString, mPage);
	}

	@Override
	public void onSelectContextMenu(int aMenuItem, int aPosition) {}

	@Override
	public void onItemClickEvent(int aPosition) {
		// playingPosition is only recorded while the service is bound; otherwise it stays -1.
		playingPosition = playerService != null ? aPosition - 1 : -1;
    	// Click positions are one ahead of mDataList, so position 3 reads mDataList index 2.
    	SoundEffectRecordBean bean = (SoundEffectRecordBean) mDataList.get(aPosition - 1);
		playRecord(bean);
		mAdapter.notifyDataSetChanged();
	}

	private void playRecord(SoundEffectRecordBean bean) {
		if (playerService == null || bean == null || TextUtils.isEmpty(bean.getUrl())) {
			return;
		}
		
		try {
			// Stopping first keeps the previous sound from overlapping the new one.
			playerService.stop();
			
			// For a remote URL, an already-downloaded copy at buildFilePath is played at once;
			// otherwise the URL is enqueued, and playback starts later when the asyncopencomplete
			// broadcast reaches playbackReceiver.
			if (bean.getUrl().startsWith("http")) {
				String filePath = SoundEffectFileUtils.buildFilePath(bean.title, bean.getUrl());
				File file = new File(filePath);
				if (file.isFile()) {
					playerService.dequeue(filePath);
					playerService.start();
				} else {
					playerService.enqueue(bean.getUrl());
				}
			} else {
				playerService.dequeue(bean.getUrl());
				playerService.start();
			}
		} catch (Exception e) {
			// Any failure, remote or otherwise, is only logged; the row stays selected.
			Log.e("MelleniaAPI", "couldn't start playback: " + e);
		}
	}
	
	class ViewHolder {
		public TextView titleText;
		public ImageView playIcon;
		public TextView playText;
		public ImageView downIcon;
		public TextView downText;
		public TextView cateText;
		public ImageView infoIcon;
		public ImageView playStateIcon;
	}
	
	@Override
	public View onShowItemView(View aConvertView, int aPosition, BaseBean aBean) {
		ViewHolder holder = null;
		
		if (aConvertView == null) {
			holder = new ViewHolder();
			aConvertView = getRLayout("list_item_sound_effect");
			holder.titleText = (TextView) getRView(aConvertView, "tv_line1");
			holder.playIcon = (ImageView) getRView(aConvertView, "iv_play");
			holder.playText = (TextView) getRView(aConvertView, "tv_play");
			holder.downIcon = (ImageView) getRView(aConvertView, "iv_down");
			holder.downText = (TextView) getRView(aConvertView, "tv_down");
			holder.cateText = (TextView) getRView(aConvertView, "tv_cate");
			holder.infoIcon = (ImageView) getRView(aConvertView, "iv_info");
			holder.playStateIcon = (ImageView) getRView(aConvertView, "iv_play_state");
			aConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) aConvertView.getTag();
		}

		SoundEffectRecordBean bean = (SoundEffectRecordBean) aBean;
		
		holder.titleText.setText(bean.title);
		holder.playText.setText(bean.s_cate_name);
		holder.cateText.setText(TimestampUtils.getTimeString(mContext, bean.update_date, null));
		
		// The play, download and download-text widgets are hidden on every row of this list.
		holder.playIcon.setVisibility(View.GONE);
		holder.downIcon.setVisibility(View.GONE);
		holder.downText.setVisibility(View.GONE);
		
		// The info button opens a detail screen and is shown only for records that are not local
		// files.
		if (recordType == RecordType.LOCAL.ordinal()) {
			holder.infoIcon.setVisibility(View.GONE);
		} else {
			holder.infoIcon.setVisibility(View.VISIBLE);
		}
		
		// Views are recycled, so the row position travels in the tag and the listener reads it
		// back instead of capturing it.
		holder.infoIcon.setTag(Integer.valueOf(aPosition));
		holder.infoIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening a record's details first stops playback and clears the selection so no
				// row keeps a stale state icon.
				playingPosition = -1;
				try {
					if (playerService != null) {
						playerService.stop();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
				
				int position = ((Integer)v.getTag()).intValue();
				SoundEffectRecordBean bean = (SoundEffectRecordBean) mDataList
						.get(position);
				SoundEffectBaseBean newBean = bean.newBaseBean();
				SoundEffectFragActivity.start(getActivity(), 0, newBean, 0);
			}
		});
		
		// 播放状态显示控制
		try {
			// A row shows state only if it is the selected index and the service is on this bean's
			// URL; if playing, a frame animation runs, if status is zero or more it spins a
			// loading icon, and otherwise the icon is hidden.
			if (playingPosition == aPosition && bean.getUrl().equals(playerService.getCurrentUrl())) {
				holder.playStateIcon.setVisibility(View.VISIBLE);
				if (playerService.isPlaying()) {
			    	// The rotate animation from the loading state is removed before the frame
			    	// animation starts.
			    	holder.playStateIcon.clearAnimation();
					holder.playStateIcon.setImageResource(getResAnim("anim_playing"));
					Drawable animView = holder.playStateIcon.getDrawable();
					if (animView != null && animView instanceof AnimationDrawable) {
						((AnimationDrawable) animView).start();
					}
				} else if (playerService.getStatus() >= 0) {
			    	// The frame animation is stopped before the drawable is swapped for the static
			    	// loading image that rotateAnim spins.
			    	stopAnimation(holder.playStateIcon);
			    	holder.playStateIcon.setImageDrawable(getRDraw("ic_load_normal"));
			    	holder.playStateIcon.startAnimation(rotateAnim);
				} else {
					stopAnimation(holder.playStateIcon);
					holder.playStateIcon.clearAnimation();
					holder.playStateIcon.setVisibility(View.GONE);
				}
			} else {
				stopAnimation(holder.playStateIcon);
				holder.playStateIcon.clearAnimation();
		    	holder.playStateIcon.setVisibility(View.GONE);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return aConvertView;
	}
	
	/**
	 * Stops a frame animation if the view's drawable is an AnimationDrawable; other drawables are
	 * left untouched.
	 */
	private void stopAnimation(ImageView ivPlaying) {
    	Drawable animView = ivPlaying.getDrawable();
		if (animView != null && animView instanceof AnimationDrawable) {
			((AnimationDrawable) animView).stop();
		}
	}
	
	// ----------------- Play Record begin -------------------
	
	private MediaPlayerService2 playerService = null;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {
			// Turns the raw binder into the service interface; until this runs, playerService is
			// null and clicks do not play.
			playerService = MediaPlayerService2.MediaPlayerServiceStub.asInterface(iservice);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};
	
	/**
	 * 接受语音播放消息
	 */
	private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The service finished opening an enqueued URL; it is started only if a row is still
			// selected, since the info button clears the selection.
			if ("com.mellenia.android.mediaplayer.asyncopencomplete".equals(action)) {
				try {
					if (playingPosition != -1) {
						playerService.start();
					}
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
				mAdapter.notifyDataSetChanged();
			} else if ("com.mellenia.android.mediaplayer.playbackcomplete".equals(action)) {
				// Finished playback stops the service and clears the selection, so the next redraw
				// hides the state icon.
				try {
					if (playingPosition != -1) {
						playerService.stop();
						playingPosition = -1;
					}
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
				mAdapter.notifyDataSetChanged();
			} else {
				// Buffer progress needs no service call; redrawing refreshes the playing or
				// loading icon.
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	// ----------------- Play Record end -------------------

	// ----------------- Data begin ---------------------
	
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message aMsg) {
			super.handleMessage(aMsg);

			switch (aMsg.what) {
			case 0: {
				@SuppressWarnings("unchecked")
				List<BaseBean> list = (List<BaseBean>) aMsg.obj;
				onUpdateList(list);
			}
				break;
			}
		}
	};
	
	// ----------------- Data end ---------------------
	
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
        	// Login or logout resets paging and reloads, so the list switches between the device
        	// and server sources according to the user check in getDataList.
        	mPage.reset();
			getDataList(mPage.getCurrentPage());
        }
    };
}
