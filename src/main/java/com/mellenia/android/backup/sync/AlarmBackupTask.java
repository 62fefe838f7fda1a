/*
 * Uploads local alarms to the cloud by stepping through a local cursor and a paged cloud list
 * together, comparing the two by id. start counts local alarms and requests the current cloud
 * page; onItemsParsed parses that page, loads local alarms up to the page's last id, then calls
 * onFinished. onFinished compares the head of each side, drops or uploads one item, and calls
 * itself again until it starts a network request. After the last page, it loads alarms after
 * lastTimestamp and finally requests the cloud count, which onCountUpdated stores under "alarm".
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.AlarmBackupHandler;
import com.mellenia.android.cloud.api.AlarmApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.AlarmParser;

/**
 * Sync task for alarms.
 * Uploads new and changed local alarms to the cloud.
 */
public class AlarmBackupTask extends CursorBackupLoader {

	public AlarmBackupTask(Context context, CompletionCallback callback,
			String idColumn) {

		super(context, callback, new AlarmBackupHandler(), idColumn);
	}

	@Override
	public void start(Context context, ProgressReporter.ProgressListener listener, int cloudCount,
			int loadedCount, int currentPage, int frameRate) {

		super.start(context, listener, cloudCount, loadedCount, currentPage, frameRate);

		// visibleCount is the total passed to every progress report.
		visibleCount = store.getCount(context, null);

		goToPage(pageNumber.getCurrentPage());
	}

	public String reset() {

		return "_id";
	}

	public void goToPage(int page) {

		AlarmApi.getAlarmBackupList(newListHandler(), page);
	}

	public void saveAlarm(IBackupBean item) {

		AlarmApi.addAlarm(newDeleteHandler(item), (AlarmBean) item);
	}

	public void updateAlarm(IBackupBean item) {

		AlarmApi.updateAlarm(newUpdateHandler(item), (AlarmBean) item);
	}

	public void flushAlarms() {

		AlarmApi.getAlarmCount(newCountHandler());
	}

	@Override
	public void onCountUpdated(int count) {

		CloudCountStore.setCount("alarm", count);
	}

	@Override
	public void onItemsParsed(String response) {

		beans = AlarmParser.parseAlarms(response, pageNumber);

		// Fetch local alarms only within this page's ID range.
		long maxId = -1;
		if (beans != null && beans.size() > 0) {
			IBackupBean lastBean = beans.get(beans.size() - 1);
			// The local query stops at the last cloud id on this page, so both sides cover the
			// same id range; an empty page leaves maxId at -1.
			maxId = lastBean.getId();
		}

		loadByTimeRange(reset(), lastTimestamp, maxId);

		onFinished();
	}

	@Override
	public void onFinished() {

		boolean exec = true;
		IBackupBean mBean = getBean(beans, 0);
		IBackupBean cBean = currentBean();

		if (cBean == null && mBean == null) {

			if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {

				// Normal exit
				closeCursor();

				if (lastTimestamp != -1) {
					// Fetch local alarms from lastTimestamp
					loadByTimeRange(reset(), lastTimestamp, -1);
				}

				if (cursor != null && cursor.getCount() > 0) {

					// Local alarms remain after the last cloud page, so the loop runs again and
					// uploads them one by one.
					onFinished();

					exec = false;
				} else {

					flushAlarms();

					exec = false;
				}
			} else {

				goToPage(pageNumber.getCurrentPage() + 1);

				exec = false;
			}

		} else if (mBean == null) {

			// Setting exec to false stops the loop until this upload's handler answers.
			saveAlarm(cBean);
			loadedCount++;

			exec = false;
		} else if (cBean == null) {

			beans.remove(0);
		} else if (cBean.getId() < mBean.getId()) {

			saveAlarm(cBean);
			loadedCount++;

			exec = false;
		} else if (cBean.getId() > mBean.getId()) {

			// A cloud alarm with no local match is skipped, not deleted.
			beans.remove(0);

		} else if (cBean.getId() == mBean.getId()) {

			loadedCount++;

			// When the ids match, the alarm is uploaded only if its content differs; otherwise
			// both sides advance.
			if (!mBean.equals(cBean)) {

				updateAlarm(cBean);

				exec = false;
			} else {

				beans.remove(0);
				moveNext();

				exec = true;
			}
		} else {

			exec = false;
		}

		if (cBean != null) {
			progress.reportProgress(idColumn, cBean.getBTitle(), loadedCount, visibleCount);
		}

		// Each matched or skipped item adds one level of recursion.
		if (exec) {

			onFinished();
		}
	}
}
