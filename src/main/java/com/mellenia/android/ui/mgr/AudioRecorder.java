/*
 * Tracks how long an audio recording has run with a main-thread tick every half second and reports
 * each tick to a RecordingListener. Once 60 seconds are reached, it stops and releases the
 * MediaRecorder, and the listener gets onStop.
 */
package com.mellenia.android.ui.mgr;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AudioRecorder {

	private MediaRecorder				recorder	= null;
	private Handler						handler		= new Handler(Looper.getMainLooper());
	private boolean						idle		= true;
	private float						duration	= 0;
	private List<String>				files		= null;
	private RecordingListener			listener	= null;
	private String						filePath;

	public AudioRecorder(RecordingListener listener) {
		this.listener = listener;
		this.files = new ArrayList<String>();
	}

	/**
	 * Adds 0.5 s per run while recording, so 120 runs reach the 60 s cap, after which it stops
	 * rescheduling itself.
	 */
	private Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {
			// 每0.5秒累計一次
			if (!idle) {
				duration += 0.5f;
				checkProgress();
			}
			// 若秒數少於1分鐘則繼續執行
			if (duration < 60) {
				handler.postDelayed(tickRunnable, 500);
			} else {
				handler.removeCallbacks(this);
			}
		}
	};

	private void checkProgress() {
		// At the cap a live recorder is stopped, which also fires onStop; below the cap each tick
		// fires onProgress instead.
		if (recorder != null && !idle && duration >= 60) {
			stopRecording();
		} else if (!idle && listener != null) {
			listener.onProgress();
		}
	}

	public String getFilePath() {
		return this.filePath;
	}

	public float getDuration() {
		return this.duration;
	}

	/**
	 * 停止錄音
	 */
	public void stopRecording() {
		if (recorder != null) {
			// stop() can throw a RuntimeException; catching it lets reset, release and the
			// listener call still run.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.reset();
			recorder.release();
			handler.removeCallbacks(tickRunnable);
			idle = true;
			if (listener != null) {
				listener.onStop();
			}
		}
		recorder = null;
	}

	public interface RecordingListener {
		public void onProgress();

		public void onStop();
	}
}
