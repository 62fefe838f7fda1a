/*
 * Merges the cloud call-log backup into the local call log by walking remote pages and local rows
 * in date order. start requests the remote count, which onCountUpdated stores under "calllog".
 * Each parsed page triggers a local query from lastTimestamp up to the page's last date, and then
 * mergeNext compares the heads of the remote list and the local cursor. Remote entries missing
 * locally are fetched in detail asynchronously and written in onPairParsed, which then resumes the
 * merge.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBCalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.cloud.api.CalllogCloudApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.CalllogParser;

public class CallLogSync extends HttpPagedLoader {

    public CallLogSync(final Context context,
                       final CursorBackupLoader.CompletionCallback nextListener,
                       final String idColumn) {
        super(context, nextListener, new CallLogBackupHandler(), idColumn);
    }

    @Override
    public void start(final ProgressReporter.ProgressListener listener, final int startValue,
                      final int endValue, final int minValue, final int maxValue) {
        super.start(listener, startValue, endValue, minValue, maxValue);
        requestCounts();
    }

    /**
     * The local column used for the time-range query; it has to hold the same values that
     * mergeNext compares through getDate.
     */
    public String getKeyColumn() {
        return "date";
    }

    public void requestCounts() {
        CalllogCloudApi.getCount(newCountHandler());
    }

    @Override
    public void requestPage(final int page) {
        CalllogCloudApi.getBackupList(newListHandler(), -1L, page);
    }

    public void updateCallLog(final IBackupBean local, final IBackupBean remote) {
        // This call is asynchronous, and the merge resumes in onPairParsed once the detail
        // arrives.
        CalllogCloudApi.getDetail(newPairHandler(local, remote), remote.getId());
    }

    @Override
    public void onCountUpdated(final int count) {
        CloudCountStore.setCount("calllog", count);
    }

    @Override
    public void onItemsParsed(final String json) {
        beans = CalllogParser.parseCalllogs(json, pageNumber);
        long lastKeyValue = lastTimestamp;
        // Stays -1 when the page parsed to nothing.
        long endKeyValue = -1;

        if (beans != null && beans.size() > 0) {
            // The page's last entry supplies the upper date bound for the local query.
            IBCalllogBean bean = (IBCalllogBean) beans.get(beans.size() - 1);
            endKeyValue = bean.getDate();
        }

        loadByTimeRange(getKeyColumn(), lastKeyValue, endKeyValue);
        mergeNext();
    }

    @Override
    public void onPairParsed(final IBackupBean local, final IBackupBean remote, final String json) {
        // The full record from the detail response is written, not the shorter list entry.
        final CalllogBean remoteBean = CalllogParser.parseCalllog(json);
        ((CallLogBackupHandler) store).replace(context, local, remoteBean);
        // The bean is removed by object rather than by index, because this callback ends a fetch
        // started for that particular remote bean.
        beans.remove(remote);
        mergeNext();
    }

    // Walks the remote page and the local cursor in date order, syncing the differences.
    public void mergeNext() {

        final IBCalllogBean remote = (IBCalllogBean) getBean(beans, 0);
        CalllogBean local = (CalllogBean) currentBean();
        boolean quickNext = false;

        if (remote == null) {
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
                finish(true);
            } else {
                requestPage(pageNumber.getCurrentPage() + 1);
            }
        } else if (local == null) {
            updateCallLog(local, remote);
            visibleCount++;
        } else if (local.getDate() < remote.getDate()) {
            moveNext();
            quickNext = true;
        } else if (local.getDate() > remote.getDate()) {
            updateCallLog(null, remote);
            visibleCount++;
        } else if (local.getDate() == remote.getDate()) {
            visibleCount++;
            beans.remove(0);
            moveNext();
            quickNext = true;
        }

        if (remote != null) {
            progress.reportProgress(idColumn, remote.getBTitle(), visibleCount, totalCount);
        }

        // Only the branches that finish synchronously recurse here; the fetch branches wait for
        // onPairParsed.
        if (quickNext) {
            mergeNext();
        }
    }
}
