/*
 * Pulls one remote calendar's events page by page and writes them into a local calendar. start
 * asks the cloud API for the event count of targetId. Each parsed page fills beans, and mergeNext
 * consumes that list one event at a time, writing the local copy when it is absent or differs,
 * then either requests the next page or finishes. calendarId and targetId are used by every
 * request and local lookup, so setCalendarIds has to run before start.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.CalendarEventBackupHandler;
import com.mellenia.android.cloud.api.CalendarCloudApi;
import com.mellenia.android.backup.parse.CalendarJsonParser;

public class CalendarEventSync extends HttpPagedLoader {

    /**
     * The local calendar that events are matched against and written into; it stays -1 until
     * setCalendarIds is called.
     */
    private long calendarId = -1;
    /**
     * The remote calendar id sent with both the count request and every page request.
     */
    private long targetId = -1;

    public CalendarEventSync(final Context context,
                             final CursorBackupLoader.CompletionCallback nextListener,
                             final String idColumn) {
        super(context, nextListener, new CalendarEventBackupHandler(), idColumn);
    }

    @Override
    public void start(final ProgressReporter.ProgressListener listener, final int startValue,
                      final int endValue, final int minValue, final int maxValue) {
        super.start(listener, startValue, endValue, minValue, maxValue);
        requestEvents();
    }

    public void setCalendarIds(long calendarId, long targetId) {
        this.calendarId = calendarId;
        this.targetId = targetId;
    }

    /**
     * With calendarId 7 this yields "calendar_id = 7", which restricts local queries to that
     * calendar.
     */
    private String buildCalendarFilter() {
        final StringBuffer calendarFilter = new StringBuffer();
        calendarFilter.append("calendar_id").append(" = ").append(calendarId);
        return calendarFilter.toString();
    }

    public void requestEvents() {
        CalendarCloudApi.getEventCount(newCountHandler(), targetId);
    }

    @Override
    public void requestPage(final int page) {
        CalendarCloudApi.getEventList(newListHandler(), targetId, null, page);
    }

    @Override
    public void onCountUpdated(final int count) {

    }

    @Override
    public void onItemsParsed(final String json) {
        // Replaces the previous page's list, and mergeNext then drains it from index 0.
        beans = CalendarJsonParser.parseEvents(json, pageNumber);
        mergeNext();
    }

    @Override
    public void onPairParsed(final IBackupBean local, final IBackupBean remote, final String json) {

    }

    public void mergeNext() {

        // A null here is treated as the end of the current page.
        final CalendarEventBean remote = (CalendarEventBean) getBean(beans, 0);

        if (remote == null) {
            // At currentPage 3 of totalPage 3 the sync ends. At 2 of 3, page 3 is requested, and
            // parsing it re-enters mergeNext.
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
                finish(true);
            } else {
                requestPage(pageNumber.getCurrentPage() + 1);
            }
        } else {
            // The event is removed before the local write so that the recursive call below moves
            // on to the next event.
            beans.remove(0);

            final CalendarEventBackupHandler provider = (CalendarEventBackupHandler) store;
            final CalendarEventBean local = provider.findEvent(context, calendarId, remote);

            // Stamps the local calendar id on the remote event so the written record carries
            // calendarId.
            remote.setCalendarId(calendarId);

            // An event is written when no local match exists or when equals(false, local) reports
            // a difference; matching events are left untouched.
            if (local == null) {
                provider.replace(context, local, remote);
            } else if (!remote.equals(false, local)) {
                provider.replace(context, local, remote);
            }

            progress.reportProgressInSteps(idColumn, remote.getBTitle(), visibleCount, totalCount, minValue, maxValue);
            visibleCount++;
            // Recurses synchronously, once for each remaining event on the page.
            mergeNext();
        }
    }

    @Override
    protected void loadByTimeRange(String keyColumn, long lastValue, long endValue) {
        if (store != null && keyColumn != null && keyColumn.length() > 0) {
            final StringBuffer selection = new StringBuffer();
            selection.append(buildTimeClause(keyColumn, lastValue, endValue));
            // The AND joiner is added only when the time clause produced text, so an empty clause
            // leaves just the calendar filter.
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(buildCalendarFilter());
            lastTimestamp = endValue;
            query(selection.toString());
        }
    }
}
