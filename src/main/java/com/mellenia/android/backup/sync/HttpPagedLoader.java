/*
 * Base for loaders that pull items from a server in pages. A count request fills totalCount and,
 * when positive, leads to requestPage for the current page. List and pair replies go to a
 * single-thread executor made in start, which runs onItemsParsed or onPairParsed off the reply
 * thread. The worker can block in waitForNotify until another thread calls notifyWaiters, which
 * paces item handoffs. finish clears paging and progress state, shuts the executor and may post to
 * a Handler that calls the completion callback.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.base.CommonHttpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpPagedLoader implements MelleniaAPIUtils.Defs {

    protected Context context = null;

    protected Cursor cursor = null;

    /**
     * Monitor shared by waitForNotify and notifyWaiters.
     */
    protected Object lock = new Object();

    /**
     * Set by setCancelled and cleared by reset; replies and failures that arrive while it is set
     * are ignored.
     */
    protected boolean cancelled = false;

    protected BaseProvider store = null;

    protected PageNumberBean pageNumber = null;

    protected CursorBackupLoader.CompletionCallback callback = null;

    protected ProgressReporter progress = null;

    protected String idColumn = null;

    protected int startValue = 0;

    protected int endValue = 0;

    protected int visibleCount = 0;

    /**
     * Filled by the count reply and reset to zero by finish; subclasses can use it as the progress
     * total.
     */
    protected int totalCount = 0;

    protected int minValue = -1;

    protected int maxValue = -1;

    /**
     * Created in each start and dropped in finish; while null, list and pair replies are ignored.
     */
    private ExecutorService executor = null;

    protected List<Integer> ids = null;

    protected List<IBackupBean> beans = null;

    protected long lastTimestamp = -1;

    protected String lastKey = null;

    public HttpPagedLoader(Context context, CursorBackupLoader.CompletionCallback callback,
            BaseProvider storage,
            String idColumn) {
        this.context = context;
        this.callback = callback;
        this.store = storage;
        this.idColumn = idColumn;
        this.pageNumber = new PageNumberBean();
        this.progress = new ProgressReporter();
        this.ids = new ArrayList<Integer>();
    }

    public void start(ProgressReporter.ProgressListener progressListener, int startValue,
            int endValue) {
        this.start(progressListener, startValue, endValue, -1, -1);
    }

    public void start(ProgressReporter.ProgressListener progressListener, int startValue,
            int endValue, int min, int max) {
        // reset runs finish(false) first, so an earlier run's executor is shut down without firing
        // the callback before the new one is made.
        reset();
        this.startValue = startValue;
        this.endValue = endValue;
        this.minValue = min;
        this.maxValue = max;
        progress.setListener(progressListener);
        progress.setPageAndFrameRate(startValue, endValue);
        // One worker thread keeps parse tasks in order; a task waiting in waitForNotify holds up
        // every later task.
        this.executor = Executors.newSingleThreadExecutor();
        beans = null;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (this.cancelled) {
            finish(false);
        }
    }

    /**
     * The field is read only when the completion message is handled, so a change made before then
     * still applies.
     */
    public void setCallback(CursorBackupLoader.CompletionCallback callback) {
        this.callback = callback;
    }

    protected void reset() {
        cancelled = false;
        finish(false);
    }

    /**
     * The parameter shadows the callback field and only controls whether completion is posted.
     */
    protected void finish(boolean callback) {
        pageNumber.reset();
        ids.clear();
        startValue = 0;
        endValue = 0;
        visibleCount = 0;
        totalCount = 0;
        minValue = -1;
        lastTimestamp = -1;
        lastKey = null;
        closeCursor();
        if (this.executor != null) {
            if (this.executor.isShutdown() == false) {
                this.executor.shutdown();
            }
            this.executor = null;
        }
        if (callback) {
            // Completion goes through uiHandler, so the callback runs on that handler's thread
            // even when finish runs on the worker.
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Subclasses send the page request; using newListHandler routes the reply to onItemsParsed.
     */
    abstract public void requestPage(int pageNumber);

    /**
     * Receives the two beans given to newPairHandler together with that request's reply body, on
     * the worker thread.
     */
    public abstract void onPairParsed(IBackupBean local, IBackupBean server, String result);

    public abstract void onItemsParsed(String result);

    public abstract void onCountUpdated(int count);

    private class ParseTask implements Runnable {

        private BeanPair pair = null;

        private String result = null;

        public ParseTask(BeanPair pair, String content) {
            this.pair = pair;
            this.result = content;
        }

        @Override
        public void run() {
            // A null pair param leads to no call at all.
            if (pair != null) {
                onPairParsed(pair.first, pair.second, result);
            }
        }
    }

    /**
     * Blocks the calling thread on lock until notifyWaiters runs; an interrupt is printed and the
     * method returns as if it had been notified. notifyWaiters must come after the wait has begun,
     * since notifyAll only wakes threads that are already waiting.
     */
    protected void waitForNotify() {
        try {
            synchronized (lock) {
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void notifyWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Carries the local and server beans of one request through the handler param to ParseTask.
     */
    protected class BeanPair {

        private IBackupBean first;

        private IBackupBean second;

        protected BeanPair(IBackupBean first, IBackupBean second) {
            this.first = first;
            this.second = second;
        }
    }

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpSuccess(Object requestCode, Object param, String result) {
            switch ((Integer) requestCode) {
                case 257:
                    if (cancelled == false) {
                        totalCount = BaseParseAPI.getInteger("count", result);
                        onCountUpdated(totalCount);
                        // Zero or less finishes with the callback; otherwise the page that
                        // pageNumber currently points at is requested.
                        if (totalCount <= 0) {
                            finish(true);
                        } else {
                            requestPage(pageNumber.getCurrentPage());
                        }
                    }
                    break;
                case 258:
                    if (cancelled == false && executor != null) {
                        // Parsing runs on the worker so it may block in waitForNotify without
                        // holding the thread that delivered the reply.
                        executor.execute(new ItemsParseTask(result));
                    }
                    break;
                case 259:
                    if (cancelled == false && executor != null) {
                        // param is the BeanPair built by newPairHandler; any other param type
                        // fails this cast.
                        executor.execute(new ParseTask((BeanPair) param, result));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object requestCode, Object param, int statusCode, String errorMsg) {
            if (cancelled == false) {
                finish(true);
            }
        }
    };

    /**
     * Each factory tags its handler with the code the listener switches on: 257 for count, 258 for
     * list, 259 for pair.
     */
    protected CommonHttpHandler newCountHandler() {
        return new CommonHttpHandler(context, false, 257, null, httpListener);
    }

    protected CommonHttpHandler newListHandler() {
        return new CommonHttpHandler(context, false, 258, null, httpListener);
    }

    protected CommonHttpHandler newPairHandler(IBackupBean local, IBackupBean server) {
        BeanPair pair = new BeanPair(local, server);
        return new CommonHttpHandler(context, false, 259, pair, httpListener);
    }

    private class ItemsParseTask implements Runnable {

        private String result = null;

        private ItemsParseTask(String content) {
            this.result = content;
        }

        @Override
        public void run() {
            onItemsParsed(result);
        }
    }

    protected void loadByTimeRange(String columnName, long from, long to) {
        if (store != null && columnName != null && columnName.length() > 0) {
            String selection = buildTimeClause(columnName, from, to);
            lastTimestamp = to;
            query(selection.toString());
        }
    }

    /**
     * Arguments come as to, then from, and are swapped when from is empty or not below to.
     * Example: to "x", from empty gives only col > "x" and sets lastKey to empty; to "m", from "b"
     * gives col > "b" AND col <= "m".
     */
    protected void loadByKeyRange(String columnName, String to, String from) {
        if (store != null && columnName != null && columnName.length() > 0) {
            from = from == null ? "" : from;
            to = to == null ? "" : to;
            if (from.length() <= 0 || from.compareTo(to) >= 0) {
                String temp = from;
                from = to;
                to = temp;
            }
            lastKey = to;
            StringBuffer ret = new StringBuffer();
            if (from.length() > 0) {
                ret.append(columnName);
                ret.append(" > ");
                ret.append(quote(from));
            }
            if (to.length() > 0 && from.length() > 0) {
                ret.append(" AND ");
            }
            if (to.length() > 0) {
                ret.append(columnName);
                ret.append(" <= ");
                ret.append(quote(to));
            }
            query(ret.toString());
        }
    }

    protected void query(String sqlStr) {
        // Closing first keeps at most one cursor open; the new cursor is moved to its first row.
        closeCursor();
        cursor = store.query(context, sqlStr.toString());
        if (cursor != null) {
            cursor.moveToFirst();
        }
    }

    /**
     * Returns null without a provider or cursor, or once the cursor has passed the last row.
     */
    protected IBackupBean currentBean() {
        if (store != null && cursor != null) {
            if (cursor.isAfterLast() == false) {
                return store.readBean(context, cursor);
            }
        }
        return null;
    }

    protected void moveNext() {
        if (cursor != null) {
            // The guard leaves the cursor at the after-last position on repeated calls.
            if (cursor.isAfterLast() == false) {
                cursor.moveToNext();
            }
        }
    }

    protected void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Bounds swap only when to is non-negative and below from, and non-positive bounds are
     * dropped. Example: from 200, to 50 gives col > 50 AND col <= 200; from 0, to 90 gives col <=
     * 90. An empty column name returns null.
     */
    protected String buildTimeClause(String timeColumnName, long modifiedFrom, long modifiedTo) {
        String ret = null;
        if (timeColumnName != null && timeColumnName.length() > 0) {
            if (modifiedTo >= 0 && modifiedTo < modifiedFrom) { // time reverse
                long temp = modifiedFrom;
                modifiedFrom = modifiedTo;
                modifiedTo = temp;
            }
            StringBuffer tempStr = new StringBuffer();
            if (modifiedFrom > 0) {
                tempStr.append(timeColumnName);
                tempStr.append(" > ");
                tempStr.append(modifiedFrom);
            }
            if (modifiedTo > 0 && modifiedFrom > 0) {
                tempStr.append(" AND ");
            }
            if (modifiedTo > 0) {
                tempStr.append(timeColumnName);
                tempStr.append(" <= ");
                tempStr.append(modifiedTo);
            }
            ret = tempStr.toString();
        }
        return ret;
    }

    private String quote(String text) {
        // Null or empty text yields an empty string.
        StringBuffer ret = new StringBuffer();
        if (text != null && text.length() > 0) {
            // embedded quotes are doubled so the value cannot end the literal
            ret.append("\"").append(text.replace("\"", "\"\"")).append("\"");
        }
        return ret.toString();
    }

    protected IBackupBean getBean(List<IBackupBean> list, int position) {
        // Returns null for a null list or an out-of-range index, which subclasses can treat as the
        // list being used up.
        if (list != null && list.size() > position && position >= 0) {
            return list.get(position);
        }
        return null;
    }

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed the loader, and callback.onComplete runs there.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // finished
                    if (callback != null) {
                        callback.onComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
