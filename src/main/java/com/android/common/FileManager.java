/*
 * Runs two kinds of background folder jobs, recursive statistics (file count, folder count, total
 * bytes) and recursive deletion, on one worker thread, reporting progress through listener
 * callbacks. A start method checks the path, then under the instance lock raises a per-kind flag
 * and counts one more pending task before submitting a runnable. A stop method clears the flag,
 * and the recursive walker checks it before each entry. Each runnable ends with onFinish if the
 * flag is still set, or onStop if not, then decrements its count. Start calls must come before
 * onDestroy, which shuts down and nulls the executor.
 */
package com.android.common;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * <p>Title: FileManager</p> <p>Description: 文件管理器</p>
 */
public class FileManager {

	private ExecutorService mExecutor = null;

	/** 锁，用于控制停顿时间 **/
	private Object mutex = new Object();

	/** 统计文件夹开关 **/
	private boolean mFlagStatisticsFolder = false;

	/** 待执行的统计任务数 **/
	private int mStatisticsTaskCount = 0;

	/** 删除文件夹开关 **/
	private boolean mFlagDeleteFolder = false;

	/** 待执行的删除任务数 **/
	private int mDeleteTaskCount = 0;

	/** 构造函数 **/
	public FileManager() {
		// One worker thread runs tasks one at a time in submission order, so a statistics walk and
		// a delete walk never overlap.
		mExecutor = Executors.newSingleThreadExecutor();
	}

	public void onDestroy() {
		mFlagStatisticsFolder = false;
		mFlagDeleteFolder = false;
		if (null != mExecutor) {
			mExecutor.shutdown();
		}
		mExecutor = null;
	}

	/** 文件夹统计线程 */
	private class StatisticsFolderRunnable implements Runnable {

		private FolderStatisticsListener mListener = null;
		private FolderStatistics mStatictics = null;
		private String mFolderPath = null;

		public StatisticsFolderRunnable(final FolderStatisticsListener listener, final String folderPath) {
			mListener = listener;
			mFolderPath = folderPath;
			mStatictics = new FolderStatistics();
		}

		@Override
		public void run() {
			getFilesByFolder(mListener, mStatictics, mFolderPath);
			if (null != mListener) {
				// The flag is shared by every task of this kind, so a stop also makes queued tasks
				// break at their first entry and report onStop, unless a later start raises the
				// flag again.
				if (mFlagStatisticsFolder) {
					mListener.onFinish();
				} else {
					mListener.onStop();
				}
			}
			synchronized (FileManager.this) {
				// The count keeps the flag raised for tasks still queued: after two starts the
				// count is 2, and the first task to finish leaves 1 with the flag still true.
				if (--mStatisticsTaskCount == 0) {
					mFlagStatisticsFolder = false;
				}
			}
		}
	}

	/** 开始统计文件夹 */
	public boolean onStartStatisticsFolder(final FolderStatisticsListener listener, final String folderPath) {
		// A null listener, an empty path or a path that is not a directory returns false and
		// queues nothing.
		if (null != listener
				&& !TextUtils.isEmpty(folderPath)
				&& (new File(folderPath)).isDirectory()) {
			// The increment happens under the same lock as the decrement in run, so the count
			// stays consistent across threads.
			synchronized (this) {
				mStatisticsTaskCount++;
				mFlagStatisticsFolder = true;
			}
			mExecutor.submit(new StatisticsFolderRunnable(listener, folderPath));

			return true;
		} else {
			return false;
		}
	}

	/** 停止统计文件夹 **/
	public void onStopStatisticsFolder() {
		mFlagStatisticsFolder = false;
	}

	/**
	 * <p>
	 * Title: DeleteFolderRunnable
	 * </p>
	 * <p>
	 * Description: 文件夹删除线程
	 * </p>
	 */
	private class DeleteFolderRunnable implements Runnable {

		private FolderDeleteListener mListener = null;
		private String mFolderPath = null;
		private boolean mOnlyFile = false;

		public DeleteFolderRunnable(final FolderDeleteListener listener,
				final String folderPath, final boolean onlyFile) {
			mListener = listener;
			mFolderPath = folderPath;
			mOnlyFile = onlyFile;
		}

		@Override
		public void run() {
			deleteFolder(mListener, mFolderPath, mOnlyFile);
			if (null != mListener) {
				if (mFlagDeleteFolder) {
					mListener.onFinish();
				} else {
					mListener.onStop();
				}
			}
			synchronized (FileManager.this) {
				if (--mDeleteTaskCount == 0) {
					mFlagDeleteFolder = false;
				}
			}
		}
	}

	/** 开始删除文件夹 **/
	public boolean onStartDeleteFolder(final FolderDeleteListener listener,
			final String folderPath, final boolean onlyFile) {

		if (null != listener
				&& !TextUtils.isEmpty(folderPath)
				&& (new File(folderPath)).isDirectory()) {
			synchronized (this) {
				mDeleteTaskCount++;
				mFlagDeleteFolder = true;
			}
			mExecutor.submit(new DeleteFolderRunnable(listener,
					folderPath, onlyFile));

			return true;
		} else {
			return false;
		}
	}

	/** 停止删除文件夹 */
	public void onStopDeleteFolder() {
		mFlagDeleteFolder = false;
	}

	/** 文件夹统计结果数据 */
	private class FolderStatistics {
		int nTotalFilesCount;
		int  nTotalFoldersCount;
		long nTotalFileSize;
	}

	/** 结果监听器 */
	public interface FolderStatisticsListener {
		/** 正常结束 */
		public void onFinish();

		/** 中途停止 */
		public void onStop();

		/** 返回统计结果 */
		public void onResult(final int nTotalFilesCount, final int nTotalFoldersCount, final long nTotalFileSize);
	}

	/** 文件删除监听器 */
	public interface FolderDeleteListener {
		/** 正常结束 */
		public void onFinish();

		/** 停止 **/
		public void onStop();

		/** 返回删除结果 */
		public void onResult(final boolean isFile, final String folderPath);
	}

	/** 文件夹扫描 */
	private void getFilesByFolder(final FolderStatisticsListener listener, final FolderStatistics statistics, final String folderPath) {
		if (null == statistics) {
			mFlagStatisticsFolder = false;
			return;
		}

		try {
			File folder = new File(folderPath);
			if (!folder.exists() || !folder.isDirectory()) {
				return;
			}

			String[] filePaths = folder.list();

			File file = null;
			for (int i = 0; i < filePaths.length; i++) {
				// The check avoids a doubled separator for a caller path ending in one, e.g.
				// "/sdcard/" plus "a" gives "/sdcard/a".
				if (folderPath.endsWith(File.separator)) {
					file = new File(folderPath + filePaths[i]);
				} else {
					file = new File(folderPath + File.separator + filePaths[i]);
				}

				// Because every recursion level checks the flag before each entry, clearing it
				// unwinds the whole walk quickly.
				if (!mFlagStatisticsFolder) {
					break;
				}

				if (file.isFile()) {
					statistics.nTotalFilesCount++;
					statistics.nTotalFileSize += file.length();
				} else if (file.isDirectory()) {
					getFilesByFolder(listener, statistics, folderPath + File.separator + filePaths[i]);
				}

				if (null != listener && null != statistics) {
					listener.onResult(statistics.nTotalFilesCount, statistics.nTotalFoldersCount, statistics.nTotalFileSize);
				}

				// Each entry adds a short pause, which throttles the walk and the callback rate.
				waitTime(10);
			}

			statistics.nTotalFoldersCount++;
		} catch (Exception e) {
			// The exception is printed, and the counts gathered so far are still reported below.
			e.printStackTrace();
		}

		if (null != listener && null != statistics) {
			listener.onResult(statistics.nTotalFilesCount, statistics.nTotalFoldersCount, statistics.nTotalFileSize);
		}
	}

	/** 删除文件夹 **/
	private void deleteFolder(final FolderDeleteListener listener,
			final String folderPath, final boolean onlyFile) {

		try {
			File folder = new File(folderPath);
			if (!folder.exists() || !folder.isDirectory()) {
				return;
			}

			String[] filePaths = folder.list();
			File file = null;
			for (int i = 0; i < filePaths.length; i++) {
				if (folderPath.endsWith(File.separator)) {
					file = new File(folderPath + filePaths[i]);
				} else {
					file = new File(folderPath + File.separator + filePaths[i]);
				}

				if (!mFlagDeleteFolder) {
					break;
				}

				if (file.isFile()) {
					// The boolean from delete is not checked. onResult receives false as its first
					// argument for files here and for folders below.
					file.delete();
                    if (null != listener) {
                        listener.onResult(false, file.getAbsolutePath());
                    }
				} else if (file.isDirectory()) {
					deleteFolder(listener, folderPath + File.separator + filePaths[i], onlyFile);
				}

				waitTime(10);
			}

            // With onlyFile set, the directory tree is kept and only files are removed. Otherwise
            // the folder is deleted after its children, because a directory must be empty to
            // delete.
            if (!onlyFile) {
                folder.delete();
            }

            if (null != listener) {
                listener.onResult(false, folder.getAbsolutePath());
            }

		} catch (Exception e) {

		}
	}

	/** 停顿一段时间 **/
	private void waitTime(final long elapsedtime) {
		synchronized (mutex) {
			try {
				// The wait always lasts about 10 ms, since this class never notifies the mutex. An
				// interrupt ends it early and is ignored.
				mutex.wait(10);
			} catch (InterruptedException e) {

			}
		}
	}
}
