/*
 * Syncs calendars from the server and, for each calendar, its events. start requests the calendar
 * count and the event count, and the page reply (mode 258) is parsed into beans that mergeNext
 * takes one at a time. Each calendar is matched by account, replaced when new or changed, and then
 * handed to a CalendarEventSync. The next calendar runs only when that event sync calls
 * nextListener back, so calendars are handled strictly one after another. When the page runs out,
 * the next page is requested or the loader finishes.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.CalendarProvider;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CalendarCloudApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.CalendarJsonParser;

public class CalendarSync extends HttpPagedLoader {

    /**
     * The event sync for the calendar in progress, kept so cancellation can reach it. It is
     * replaced each time a new calendar starts.
     */
    private CalendarEventSync eventSync = null;

    public CalendarSync(final Context context,
                        final CursorBackupLoader.CompletionCallback nextListener,
                        final String idColumn) {
        super(context, nextListener,
				new CalendarProvider("_id ASC"),
                idColumn);
    }

    @Override
    public void start(final ProgressReporter.ProgressListener listener, final int startValue,
                      final int endValue, final int minValue, final int maxValue) {
        super.start(listener, startValue, endValue, minValue, maxValue);
        // Two independent requests. The calendar count goes through newCountHandler, while the
        // event count (mode 257) only updates the stored event count.
        requestCalendars();
        CalendarCloudApi.getEventCount(new CommonHttpHandler(
                context, false, 257, null, resultListener), -1L);
    }

    @Override
    public void setCancelled(boolean cancelled) {
        super.setCancelled(cancelled);

        // Only cancellation is forwarded; clearing the flag leaves the event sync alone.
        if (cancelled) {
            if (eventSync != null) {
                eventSync.setCancelled(true);
            }
        }
    }

    public void requestCalendars() {
        CalendarCloudApi.getCalendarCount(newCountHandler());
    }

    @Override
    public void requestPage(final int page) {
        CalendarCloudApi.getCalendarBackupList(new CommonHttpHandler(
                context, false, 258, null, resultListener), null, page);
    }

    @Override
    public void onCountUpdated(final int count) {
        CloudCountStore.setCount("calendar", count);
    }

    @Override
    public void onItemsParsed(final String json) {
        beans = CalendarJsonParser.parseCalendars(json, pageNumber);
        mergeNext();
    }

    /**
     * Left empty because mergeNext writes calendars directly and never requests a pair detail.
     */
    @Override
    public void onPairParsed(final IBackupBean local, final IBackupBean remote, final String json) {

    }

    public void mergeNext() {

        // No branch recurses, so after an event sync starts, progress depends entirely on
        // nextListener calling back.
        final CalendarBean remote = (CalendarBean) getBean(beans, 0);

        if (remote == null) {
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
                finish(true);
            } else {
                requestPage(pageNumber.getCurrentPage() + 1);
            }
        } else {
            // The head is removed before the asynchronous event sync starts, so the mergeNext in
            // the callback sees the next calendar.
            beans.remove(0);

            final CalendarProvider provider = (CalendarProvider) store;
            // Calendars are matched by account rather than by position in a cursor.
            final CalendarBean local = provider.findByAccount(context, remote);

            // The remote id is read before replace so the events are fetched with the server's id.
            if (local == null) {
                final long remoteCalendarId = remote.getId();
                // remote's id is read again after replace and passed as the local calendar id,
                // while remoteCalendarId keeps the value read before.
                provider.replace(context, local, remote);
                startEventSync(remote.getId(), remoteCalendarId);
            } else if (!remote.equals(false, local)) {
                final long remoteCalendarId = remote.getId();
                provider.replace(context, local, remote);
                startEventSync(local.getId(), remoteCalendarId);
            } else {
                // An unchanged calendar is not written; only its events are synced.
                startEventSync(local.getId(), remote.getId());
            }

            // Reported before the event sync finishes, since visibleCount only grows in
            // nextListener.onComplete.
            progress.reportProgress(idColumn, remote.getBTitle(), visibleCount, totalCount);
        }
    }

    // Syncs the events of one calendar; the next calendar follows once it completes.
    private void startEventSync(long localCalendarId, long remoteCalendarId) {
        eventSync = new CalendarEventSync(context, nextListener, idColumn);
        eventSync.setCalendarIds(localCalendarId, remoteCalendarId);
        eventSync.start(progress.getListener(), startValue, endValue, visibleCount, totalCount);
    }

    /**
     * Each CalendarEventSync gets this callback instead of the one given to the constructor, so
     * every finished event sync counts one calendar and resumes the merge. With 3 calendars,
     * mergeNext runs once from onItemsParsed and three times from here.
     */
    private CursorBackupLoader.CompletionCallback nextListener = new CursorBackupLoader.CompletionCallback() {

        @Override
        public void onComplete() {
            visibleCount++;
            mergeNext();
        }
    };

    private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpSuccess(final Object mode, final Object param1, final String response) {
            switch ((Integer) mode) {
                case 257:
                    // The event count is stored as it is and does not feed totalCount.
                    CloudCountStore.setCount("event", BaseParseAPI.getInteger("count", response));
                    break;
                case 258:
                    if (!cancelled) {
                        onItemsParsed(response);
                    }
                    break;
            }
        }

        @Override
        public void onHttpFailed(final Object mode, final Object param1, final int status, final String errorInfo) {
            // Only a failed page request ends the loader; a failed event count is ignored.
            if ((Integer) mode == 258 && !cancelled) {
                finish(true);
            }

        }
    };
}
