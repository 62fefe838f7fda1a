/*
 * Walks the server's list of backed-up apps page by page and hands each app that is not installed
 * on the device to a listener, with a target APK path under the configured backup directory. start
 * resets the base state and asks for the app count; a positive count leads to a request for the
 * current page. That page's reply is parsed on the base's worker thread and fed to processNext,
 * which takes the beans one at a time. After each handoff it blocks until notifyWaiters is called,
 * requests the next page when a page runs out, and finishes after the last page.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.android.common.MobileUtils;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBAppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.ui.utils.AppUtils;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.AppsApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.cloud.data.parse.AppsParser;

public class AppLoader extends HttpPagedLoader {

    /**
     * Receives each app that is not installed; when null, items are still counted and reported but
     * the worker never blocks.
     */
    private AppsResultListener listener = null;

    private String backupPath = null;

    public AppLoader(Context context, CursorBackupLoader.CompletionCallback callback, String idColumn) {
        // No provider is passed, so the base's range loaders skip querying and currentBean returns
        // null for this loader.
        super(context, callback, null, idColumn);
        backupPath = AppConfig.getInstance().getBackupPath();
    }

    @Override
    public void start(ProgressReporter.ProgressListener progress, int startValue, int endValue, int min,
            int max) {
        super.start(progress, startValue, endValue, min, max);
        // Must follow super.start, which resets paging and creates the worker executor that page
        // replies are parsed on.
        requestList();
    }

    public void setListener(AppsResultListener listener) {
        this.listener = listener;
    }

    /**
     * 联网请求应用总数
     */
    public void requestList() {
        // Code 257 sends the reply to pageListener, which stores totalCount and then requests the
        // first page or finishes.
        AppsApi.getAppsCount(new CommonHttpHandler(context, false,
                257, null, pageListener));
    }

    @Override
    public void requestPage(int pageNumber) {
        // The list handler's reply is parsed on the worker thread and comes back through
        // onItemsParsed.
        AppsApi.getAppsBackupList(newListHandler(), pageNumber);
    }

    @Override
    public void onCountUpdated(int count) {
        CloudCountStore.setCount("app", count);
    }

    @Override
    public void onPairParsed(IBackupBean local, IBackupBean server, String result) {
        // Empty method
    }

    @Override
    public void onItemsParsed(String result) {
        // Replaces any earlier page's list; pageNumber is passed to the parser, and processNext
        // compares its current and total pages to decide whether to fetch more.
        beans = AppsParser.parseApps(result, pageNumber);
        processNext();
    }

    public void processNext() {
        // Runs on the worker thread and calls itself once per item, so one call works through the
        // whole page in order.
        IBAppsBean serverItem = (IBAppsBean) getBean(beans, 0);
        boolean flag = false;
        if (serverItem == null) { // 服务器端数据加载完毕
            // Example: at current page 2 of 3 the next call requests page 3; at page 3 of 3 the
            // loader finishes and posts the completion callback.
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) { // 最后一个分页
                finish(true); // 接收结束
                flag = false;
            } else { // 请求下一页
                requestPage(pageNumber.getCurrentPage() + 1);
                flag = false;
            }
        } else {
            visibleCount++;
            progress.reportProgress(idColumn, serverItem.getBTitle(), visibleCount, totalCount);
            String packageName = serverItem.getName();
            // Items with a blank name or the literal text null are counted and reported but never
            // handed to the listener; the install check itself uses the packages field.
            if (packageName != null && packageName.length() > 0 && packageName.equals("null") == false) {
                if (MobileUtils.checkApkExist(context, serverItem.getPackages()) == false) {
                    String saveFilePath = AppUtils.buildApkPath(backupPath, serverItem);
                    if (listener != null) {
                        listener.onAppsLoaded(saveFilePath, serverItem);
                        // Blocks this worker thread until another thread calls notifyWaiters, so
                        // the next item is not handed out before the listener signals it is done.
                        waitForNotify();
                    }
                }
            }
            beans.remove(0);
            flag = true;
        }
        if (flag) {
            processNext();
        }
    }

    private CommonHttpHandler.HttpResultListener pageListener = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpSuccess(Object requestCode, Object param, String result) {
            switch ((Integer) requestCode) {
                case 257:
                    if (cancelled == false) {
                        totalCount = BaseParseAPI.getInteger("count", result);
                        onCountUpdated(totalCount);
                        // A count of zero or less ends loading at once with the completion
                        // callback.
                        if (totalCount <= 0) {
                            finish(true);
                        } else {
                            requestPage(pageNumber.getCurrentPage());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object requestCode, Object param, int statusCode, String errorMsg) {
            // Any failure of the count request ends loading with the completion callback unless
            // the loader was cancelled.
            if (cancelled == false) {
                finish(true);
            }
        }
    };
}
