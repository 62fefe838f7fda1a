/*
 * Drives a music player control bar with a current and total time readout, a progress or seek bar,
 * and a play/pause button bound to a MediaPlayerService2. The host calls onCreate to supply the
 * service, listener and source, and pairs onStart with onStop so the status receiver is registered
 * and then unregistered. Player broadcasts update the duration, button icon, progress and buffer
 * level. A Handler loop re-runs refreshNow after the delay it returns. While the seek bar is
 * dragged, the target position is held in mPosOverride, and refreshNow shows it in place of the
 * service position until the drag ends.
 */
package com.mellenia.android.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellenia.android.core.service.MediaPlayerService2;

import java.util.Formatter;
import java.util.Locale;

/**
 * 音乐播放控制UI
 */
public class MusicPlayerControllerView extends BaseResLinearLayout {

    private static final String TAG = "MusicPlayerControllerView";
    /** 刷新器 */
    private static final int REFRESH = 1;

	/** 控制事件回调接口 */
	public interface IPlayerListener {
		/** 播放/暂停 */
		void onPlay();
	}
	
	/** 当前时间 */
	private TextView mCurrTimeV 	= null;
	/** 总时间 */
	private TextView mTotalTimeV 	= null;
	/** 播放进度 */
	private ProgressBar mPlayBar 	= null;
	/** 播放按钮 */
	private ImageView mPlayView 	= null;
	/** 前一首 */
	private ImageView mPervView		= null;
	/** 后一首 */
	private ImageView mNextView		= null;
	
	/** 回调接口 */
	private IPlayerListener mListener 	= null;
	/** 播放控制服务 */
	private MediaPlayerService2 mService 		= null;
	/** 总播放时间 */
	private long mDuration						= 0;
	/** 进度 */
	private long mPosOverride		= -1;
	/** 是否正在拖动 */
	private boolean mFromTouch		= false;
	/** 播放源 */
	private String mPath			= null;
	/** 最后一次拖动 */
	private long mLastSeekEventTime;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public MusicPlayerControllerView(Context context) {
		super(context);
		// Each constructor inflates and wires the layout right after the superclass setup, so the
		// child views exist before onCreate is called.
		initView();
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public MusicPlayerControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MusicPlayerControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
    /**
     * 初始化画面
     */
    public void initView(){
        // Inflates the layout resource by name at full width, then looks up children by id name;
        // each cast assumes the id resolves to that widget type.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(getRLayout("view_music_player_controller"), lp);
        mCurrTimeV	= (TextView) getRView("tv_curr_time");
        mTotalTimeV	= (TextView) getRView("tv_total_time");
        mPlayBar	= (ProgressBar) getRView("pb_play");
        mPlayView	= (ImageView) getRView("iv_player_play");
        mPervView	= (ImageView) getRView("iv_player_prev");
        mNextView	= (ImageView) getRView("iv_player_next");
        mPlayView.setOnClickListener(mPlayClickListener);
        
        // Seeking is wired only when the layout's bar is a SeekBar; a plain ProgressBar stays
        // display-only.
        if (mPlayBar instanceof SeekBar) {
            SeekBar seeker = (SeekBar) mPlayBar;
            seeker.setOnSeekBarChangeListener(mSeekListener);
        }
    }

    /**
     * 构造事件
     * @param service	播放服务
     * @param listener	事件回调接口
     * @param path		播放源
     */
    public void onCreate(MediaPlayerService2 service, IPlayerListener listener, String path){
    	// The click, refresh and seek paths return early until a service is set here, and the
    	// click path also needs a non-empty path.
    	mService	= service;
    	mListener	= listener;
    	mPath		= path;
    	// Previous and next are disabled, and this view attaches no handler to them.
    	mPervView.setEnabled(false);
    	mNextView.setEnabled(false);
    }

    /**
     * 销毁事件
     */
    public void onDestory(){
    	// Cancels any pending refresh so the Handler loop stops posting to this view.
    	mHandler.removeMessages(REFRESH);
    }

    /**
     * 开始事件
     */
    public void onStart(){
        // Each registration here must be matched by onStop, which unregisters the same receiver.
        IntentFilter f = new IntentFilter();
        f.addAction("com.mellenia.android.mediaplayer.asyncopencomplete");
        f.addAction("com.mellenia.android.mediaplayer.playstatechanged");
        f.addAction("com.mellenia.android.mediaplayer.metachanged");
        f.addAction("com.mellenia.android.mediaplayer.playbackcomplete");
        f.addAction("com.mellenia.android.mediaplayer.refreshui");
        f.addAction("com.mellenia.android.mediaplayer.progress.buffer");
        getContext().registerReceiver(mStatusListener, f);
    }
    
    /**
     * 停止事件
     */
    public void onStop(){
        getContext().unregisterReceiver(mStatusListener);
	}
	
    /**
     * 开始播放音乐
     * @param path	播放源
     */
    private void startPlayback(String path) {

        // There is nothing to play without a service and a non-empty source.
        if(mService == null || TextUtils.isEmpty(path)) {
            return;
        }

        try {
        	// Sources beginning with "http" only go to enqueue, and start is not called for them
        	// here; the receiver's asyncopencomplete branch calls start when that broadcast
        	// arrives.
        	mService.stop();
        	if(path.startsWith("http")) {
        		mService.enqueue(path);
        	} else {
        		mService.dequeue(path);
        		mService.start();
        	}
        } catch (Exception ex) {
            // A failure is only logged, and the UI is left as it was.
            Log.e(TAG, "couldn't start playback: " + ex);
        }
    }
	
	/**
	 * 进度事件
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		/**
		 * 进度改变事件
		 * @param bar			SeekBar组件
		 * @param progress		当前进度
		 * @param fromuser		是否由用户拖动
		 */
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // setProgress calls from refreshNow also fire this callback with fromuser false, so
            // only user drags seek.
            if (fromuser) {
                seekProgress(progress);
            }
        }
        
        public void onStartTrackingTouch(SeekBar bar) {
            // Resetting the timestamp lets the first move of a drag pass the 300 ms throttle, and
            // mFromTouch stops seekProgress from clearing the override mid-drag.
            mLastSeekEventTime = 0;
            mFromTouch = true;
        }
        public void onStopTrackingTouch(SeekBar bar) {
        	// On release the final position is sought with the throttle reset so it is not
        	// dropped, then the override is cleared so refreshNow reads the service again.
        	int progress = mPlayBar.getProgress();
        	mLastSeekEventTime = 0;
        	seekProgress(progress);
            mPosOverride	= -1;
            mFromTouch = false;
        }
    };
	
    /**
     * 播放/暂停
     */
    private OnClickListener mPlayClickListener = new OnClickListener(){

        /**
         * 播放/暂停
         */
		@Override
		public void onClick(View v) {
			
	        if (mService == null || TextUtils.isEmpty(mPath)) {
	            return;
	        }
	        	
	        try {
	        	
	        	// When isPrepared is true the source is restarted and the listener notified;
	        	// otherwise the button toggles pause and resume on the current track.
	        	if(mService.isPrepared()) {
	        		
	        		startPlayback(mPath);
	                
	                if(mListener != null) {
	                	mListener.onPlay();
	                }
	                
	        	} else {
	
		            final long pos	= mService.getCurrentPosition();
		            
		            if (mService.isPlaying()) {
		                mService.pause();
		            } else {
	
		                // A position at or past the duration counts as finished and restarts from
		                // 0; e.g. pos 180000 with mDuration 180000 restarts. While mDuration is
		                // still 0, any position takes this branch.
		                if (pos >= mDuration) {
		                	// 已播放到结尾，从头开始
		                	mService.getOffsetFor(0);
		                	mService.start();
		                } else {
	
		                	mService.getOffsetFor(pos);
		                	mService.start();
		                }
		            }
		            
		            // Redraws the time and icon at once instead of waiting for a broadcast or
		            // tick.
		            refreshNow();
		            setPauseButtonImage();
	        	}
	            
	        } catch (RemoteException ex) {
	        }
        
		}
    };
    
    /**
     * 音频广播改变事件
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.mellenia.android.mediaplayer.asyncopencomplete")) {
            	try {
	            	// Open-complete starts playback, reads the new duration and begins the refresh
	            	// loop with the delay refreshNow returns.
	            	mService.start();
	            	
					updateTrackInfo();
	                setPauseButtonImage();
	                long next = refreshNow();
	                queueNextRefresh(next);
            	} catch(RemoteException ex) {
            		ex.printStackTrace();
            	}
            } else if (action.equals("com.mellenia.android.mediaplayer.metachanged")) {
                // New metadata reloads the duration and restarts the refresh loop after 1 ms.
                updateTrackInfo();
                setPauseButtonImage();
                queueNextRefresh(1);
            } else if(action.equals("com.mellenia.android.mediaplayer.playstatechanged")) {
            	setPauseButtonImage();
            } else if(action.equals("com.mellenia.android.mediaplayer.refreshui")) {
            	refreshNow();
            } else if(action.equals("com.mellenia.android.mediaplayer.progress.buffer")) {
            	refreshSecondaryProgress();
            } else if(action.equals("com.mellenia.android.mediaplayer.playbackcomplete")) {
            	refreshNow();
            	setPauseButtonImage();
            	
            }
        }
    };

    /**
     * 刷新播放缓冲时间
     */
	private void refreshSecondaryProgress() {
		try {
			// A negative status clears the buffer bar; otherwise it is scaled by 10 to the 0–1000
			// range refreshNow uses, e.g. status 45 gives 450.
			int bufferStatus	= mService.getStatus();
			if(bufferStatus < 0) {
				mPlayBar.setSecondaryProgress(0);
			} else {
			    mPlayBar.setSecondaryProgress(bufferStatus * 10);
			}
		} catch(RemoteException ex) {
		}
	}

    /**
     * 刷新当前播放位置
     * @return 距下次刷新的毫秒数
     */
    private long refreshNow() {
        // Returns the milliseconds until the next refresh, with 500 when there is no service or a
        // remote call fails.
        if(mService == null) {
            return 500;
        }
        
        try {
            long pos	= -1;
            // During a drag the override position is shown instead of the service position.
            if(mPosOverride < 0){
                pos	= mService.getCurrentPosition();
            } else {
                pos	= mPosOverride;
            }
            // Delay to the next whole second of playback, e.g. pos 12340 gives 660 ms.
            long remaining = 1000 - (pos % 1000);
            
            if ((pos >= 0) && (mDuration > 0)) {
                // Rounds to the nearest second, so pos 12500 shows 13 s.
                mCurrTimeV.setText(makeTimeString(getContext(), (pos + 500) / 1000));

                if (mService.isPlaying()) {
                    mCurrTimeV.setVisibility(View.VISIBLE);
                } else {
                    // blink the counter
                    int vis = mCurrTimeV.getVisibility();
                    // When not playing, each call flips the time's visibility and the loop runs
                    // every 500 ms, making it blink.
                    mCurrTimeV.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    remaining = 500;
                }
                
                // Progress is per mille of the duration, so pos 90000 of 180000 gives 500.
                mPlayBar.setProgress((int) (pos * 1000 / mDuration));
            } else {
                // With no position or duration known, a placeholder is shown and the bar is
                // filled.
                mCurrTimeV.setText("--:--");
                mPlayBar.setProgress(1000);
            }

            return remaining;
        } catch (RemoteException ex) {
        }
        return 500;
    }

    /**
     * 更新播放歌曲信息
     */
    private void updateTrackInfo() {
        if (mService == null) {
            return;
        }
        try {
        	// Caches the duration for refreshNow, seekProgress and the click handler, and shows
        	// the total rounded to the nearest second.
        	long duration	= mService.getDuration();
        	mDuration		= duration;
        	mTotalTimeV.setText(makeTimeString(getContext(), (mDuration + 500) / 1000));
        } catch(RemoteException ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * 设置按钮图标
     */
    private void setPauseButtonImage() {
        if(mService == null) {
            return;
        }
        try {
            if (mService.isPlaying()) {
                mPlayView.setImageDrawable(getRDraw("ic_player_pause"));
            } else {
                mPlayView.setImageDrawable(getRDraw("ic_player_play"));
            }
        } catch (RemoteException ex) {
        }
    }
	
    /**
     * 进度事件
     * @param progress	当前进度
     */
    private void seekProgress(int progress) {
        if(mService == null) {
            return;
        }
        // Seeks are throttled to one per 300 ms of elapsedRealtime, and calls inside that window
        // are dropped.
        long now = SystemClock.elapsedRealtime();
        if ((now - mLastSeekEventTime) > 300) {
            mLastSeekEventTime = now;
            // Maps the 0–1000 bar value to milliseconds, e.g. progress 250 of a 200000 ms track
            // gives 50000.
            mPosOverride = mDuration * progress / 1000;
            try {
            	mService.getOffsetFor(mPosOverride);
            } catch (RemoteException ex) {

            }

            // not dragging, refresh immediately
            if (!mFromTouch) {
                // Outside a drag the new position is drawn once and the override is cleared right
                // away.
                refreshNow();
                mPosOverride = -1;
            }
        }
    }

	/**
	 * Bound to the Looper of the thread that creates the view; each REFRESH redraws and schedules
	 * the next, looping until onDestory removes the pending message.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    long next = refreshNow();
                    queueNextRefresh(next);
                    break;
                default:
                    break;
            }
        }
    };
	
    private void queueNextRefresh(long delay) {
        // Removing pending REFRESH messages first keeps a single refresh scheduled when both
        // broadcasts and the loop queue one.
        Message msg = mHandler.obtainMessage(REFRESH);
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(msg, delay);
    }
	
    /**
     * 获取时间
     * @param context
     * @param secs
     * @return
     */
    private String makeTimeString(Context context, long secs) {
        // Looks up the pattern by resource name and switches to the long pattern from one hour up.
        String durationformat = getRString("durationformatshort");
        
        /*
         * Provide multiple arguments so the format can be changed easily
         * by modifying the xml.
         */
        if (secs >= 3600) {
             durationformat = getRString("durationformatlong");
        };
        
        final String duration;
        Formatter f = null;
        try {
             f = new Formatter(new StringBuilder(), Locale.getDefault());
			// Passes hours, total minutes, minutes within the hour, total seconds and seconds
			// within the minute so the pattern picks which to show; e.g. 3725 s passes 1, 62, 2,
			// 3725, 5.
			duration = f.format(durationformat,
			     secs/3600, secs/60, secs/60%60, secs, secs % 60).toString();
			return duration;
        } finally {
        	if(f != null) {
        		f.close();
        	}
        }
    }
}
