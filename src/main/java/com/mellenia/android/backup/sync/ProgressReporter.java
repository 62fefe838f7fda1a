package com.mellenia.android.backup.sync;

import android.os.Handler;
import android.os.Message;

/**
 * Handles backup progress callbacks. Provides methods for reporting progress
 * and notifying completion via a Handler-based message system.
 */
public class ProgressReporter {

	private long currentPage = 0;
	private long frameRate = 0;
	private ProgressListener listener = null;

	protected ProgressListener getListener() {
		return listener;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				ProgressMessage message = (ProgressMessage) msg.obj;

				if (message != null && listener != null) {
					listener.onProgress(message.taskName, message.path,
							message.progress, message.startTime, message.duration);
				}
				break;
			case 1:

				if (listener != null) {
					listener.onFinished();
				}
				break;
			}
		}
	};

	/**
	 * Listener interface for receiving backup progress callbacks.
	 * Implemented by callers to track sync progress and completion.
	 */
	public static interface ProgressListener {

		void onProgress(String taskName, String path, int progress,
				long startTime, long duration);

		void onFinished();
	}

	/**
	 * Internal message holder for progress updates posted to the Handler.
	 */
	private class ProgressMessage {

		String taskName = null;
		String path = null;
		int progress = 0;
		long startTime = 0;
		long duration = 0;

		public ProgressMessage(String taskName, String path, int progress,
				long startTime, long duration) {

			this.taskName = taskName;
			this.path = path;
			this.progress = progress;
			this.startTime = startTime;
			this.duration = duration;
		}
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Set the current page and frame rate for progress normalization.
	 * These values allow progress fractions to map into 0-1000 range.
	 *
	 * @param page Current page number (1-based)
	 * @param rate Total pages for normalization
	 */
	public void setPageAndFrameRate(long page, long rate) {

		currentPage = page;
		frameRate = rate;
	}

	/**
	 * Report progress from current backup loader. Calculates normalized progress
	 * based on current page, frame rate, and item count.
	 *
	 * @param taskName Name of the task
	 * @param path Current item being processed
	 * @param progress Items completed so far
	 * @param total Total items
	 */
	public void reportProgress(String taskName, String path, int progress,
			int total) {

		if (total > 0) {

			float perPage = 1000f / frameRate;
			float pages = ((float) progress) / total;

			int percent = (int) (perPage * pages + (currentPage - 1) * 1000
					/ frameRate);

			postProgress(taskName, path, percent);
		}
	}

	/**
	 * Report progress with frame step support. Allows passing a step/stepCount
	 * pair for more granular progress within a page.
	 *
	 * @param taskName Name of the task
	 * @param path Current item being processed
	 * @param progress Items completed so far in current page
	 * @param total Total items in current page
	 * @param step Current step (0-based)
	 * @param stepCount Total steps
	 */
	public void reportProgressInSteps(String taskName, String path,
			int progress, int total, int step, int stepCount) {

		if (total > 0 && stepCount > 0) {

			float perPage = 1000f / frameRate;
			float prepare = (currentPage - 1) * 1000 / frameRate;
			float pages = ((float) progress) / total;
			float subs = perPage / stepCount;

			int percent = (int) (prepare + pages * subs + subs * step);

			postProgress(taskName, path, percent);
		}
	}

	public void postProgress(String taskName, String path, int progress) {

		ProgressMessage msg = new ProgressMessage(taskName, path, progress,
				currentPage, frameRate);
		Message message = handler.obtainMessage(0);
		message.obj = msg;

		handler.sendMessage(message);
	}

	public void notifyFinished() {

		handler.sendEmptyMessage(1);
	}
}
