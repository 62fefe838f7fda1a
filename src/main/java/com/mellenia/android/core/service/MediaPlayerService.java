package com.mellenia.android.core.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.mellenia.android.ui.mgr.HMediaPlayer;

import java.io.IOException;

/**
 * Audio player service of the sound lists, the sound detail, the ringtone pickers and the SMS receiver.
 * It is started and bound (the binder is a {@link MediaPlayerService2}); one source at a time is played
 * through a MediaPlayer. Its state changes are sent as broadcasts inside the app:
 * asyncopencomplete (a stream is prepared), metachanged (a local file is open), playstatechanged,
 * progress.buffer (a stream's buffer grew) and playbackcomplete (the end was reached or playback failed),
 * all with the prefix "com.mellenia.android.mediaplayer.".
 * startService with the action "com.mellenia.android.mediaplayer.play" plays the extra "path" (a file)
 * or, without it, the extra "raw" (a raw resource id) at once.
 */
public class MediaPlayerService extends Service {

	private static final String TAG = "MediaPlayerService";
	private static final String ACTION_PLAY = "com.mellenia.android.mediaplayer.play";
	private static final String ASYNC_OPEN_COMPLETE = "com.mellenia.android.mediaplayer.asyncopencomplete";
	private static final String META_CHANGED = "com.mellenia.android.mediaplayer.metachanged";
	private static final String PLAYSTATE_CHANGED = "com.mellenia.android.mediaplayer.playstatechanged";
	private static final String PROGRESS_BUFFER = "com.mellenia.android.mediaplayer.progress.buffer";
	private static final String PLAYBACK_COMPLETE = "com.mellenia.android.mediaplayer.playbackcomplete";

	/** the open source's player, null when none is open */
	private HMediaPlayer mPlayer = null;
	/** url or path of the open source */
	private String mCurrentUrl = null;
	/** whether the open source is prepared and may be started */
	private boolean mPrepared = false;
	/** buffered percent of an open stream, -1 when no stream is open */
	private int mBufferPercent = -1;

	private final IBinder mBinder = new MediaPlayerService2.MediaPlayerServiceStub() {
		@Override
		public void stop() {
			MediaPlayerService.this.stop();
		}

		@Override
		public void start() {
			MediaPlayerService.this.start();
		}

		@Override
		public void pause() {
			MediaPlayerService.this.pause();
		}

		@Override
		public void enqueue(String url) {
			openStream(url);
		}

		@Override
		public void dequeue(String path) {
			openFile(path);
		}

		@Override
		public String getCurrentUrl() {
			return mCurrentUrl;
		}

		@Override
		public boolean isPlaying() {
			return MediaPlayerService.this.isPlaying();
		}

		@Override
		public boolean isPrepared() {
			return mPlayer == null;
		}

		@Override
		public int getStatus() {
			return mBufferPercent;
		}

		@Override
		public long getCurrentPosition() {
			return mPrepared ? mPlayer.getCurrentPosition() : -1;
		}

		@Override
		public long getDuration() {
			return mPrepared ? mPlayer.getDuration() : -1;
		}

		@Override
		public long getOffsetFor(long pos) {
			if (!mPrepared) {
				return -1;
			}
			mPlayer.seekTo((int) pos);
			return pos;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
			String path = intent.getStringExtra("path");
			int raw = intent.getIntExtra("raw", 0);
			if (!TextUtils.isEmpty(path)) {
				openFile(path);
				start();
			} else if (raw != 0) {
				openRaw(raw);
				start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**
	 * Opens a local file and prepares it at once.
	 */
	private void openFile(String path) {
		HMediaPlayer player = newPlayer(path);
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			Log.e(TAG, "couldn't open " + path + ": " + e);
			stop();
			return;
		}
		mPrepared = true;
		notifyChange(META_CHANGED);
	}

	/**
	 * Opens a raw resource and prepares it at once.
	 */
	private void openRaw(int raw) {
		HMediaPlayer player = newPlayer(null);
		try {
			AssetFileDescriptor afd = getResources().openRawResourceFd(raw);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "couldn't open raw " + raw + ": " + e);
			stop();
			return;
		}
		mPrepared = true;
		notifyChange(META_CHANGED);
	}

	/**
	 * Opens a stream and prepares it in the background; asyncopencomplete follows.
	 */
	private void openStream(String url) {
		HMediaPlayer player = newPlayer(url);
		mBufferPercent = 0;
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			Log.e(TAG, "couldn't open " + url + ": " + e);
			stop();
		}
	}

	/**
	 * Closes the open source and makes a player for a new one.
	 */
	private HMediaPlayer newPlayer(String url) {
		stop();
		final HMediaPlayer player = new HMediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp == mPlayer) {
					mPrepared = true;
					notifyChange(ASYNC_OPEN_COMPLETE);
				}
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mp == mPlayer) {
					mBufferPercent = percent;
					notifyChange(PROGRESS_BUFFER);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "playback error " + what + "/" + extra + " of " + mCurrentUrl);
				if (mp == mPlayer) {
					mPrepared = false;
				}
				return false;	// the completion listener follows
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == mPlayer) {
					notifyChange(PLAYBACK_COMPLETE);
				}
			}
		});
		mPlayer = player;
		mCurrentUrl = url;
		return player;
	}

	private void start() {
		if (mPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	private void pause() {
		if (isPlaying()) {
			mPlayer.pause();
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	private boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			mCurrentUrl = null;
			mPrepared = false;
			mBufferPercent = -1;
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	/**
	 * Sends a state broadcast to the app's own receivers.
	 */
	private void notifyChange(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
