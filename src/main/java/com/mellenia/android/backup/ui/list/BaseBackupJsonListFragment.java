/*
 * Reads the backup JSON file, turns each element of one configured array into an IBackupBean, and
 * shows the beans in a list. JsonLoadRunnable does the parsing and hands each bean to itemHandler,
 * so `items` and the adapter are only changed on the handler's thread. ProgressReporter receives
 * progress and finish notices, and its listener's onFinished hides the loading view and shows
 * either the list or a no-data message. The `stopped` flag is shared between the runnable and the
 * UI callbacks. setupData must run before setupView, because setupView uses the `dataLoader`
 * created in setupData.
 */
package com.mellenia.android.backup.ui.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.common.FileUtils;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.SearchHeaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json列表基类
 */
public abstract class BaseBackupJsonListFragment extends BaseBackupListFragment {

    /**
     * Created in setupData. setupView attaches its listener, so a call to setupView before
     * setupData would throw a NullPointerException.
     */
    protected ProgressReporter dataLoader = null;

    /**
     * Cleared at the start of each JsonLoadRunnable run. Set again when the view is destroyed or
     * loading finishes. The parse loop checks it before each element and stops when it is true.
     */
    protected boolean stopped = false;

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);

        dataLoader = new ProgressReporter();
    }

    @Override
    protected void setupView() {
        super.setupView();

        mSearchView.setListener(searchListener);
        dataLoader.setListener(dataLoaderListener);

        dataLoader.setPageAndFrameRate(0L, 1L);
        // Pull-to-refresh is turned off because all data comes from the JSON load and
        // onRefreshPage does nothing.
        mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }


    @Override
    protected void onRefreshPage(int refreshType) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Makes a running JsonLoadRunnable leave its loop at the next element.
        stopped = true;
    }

    /**
     * Uses what code 0, the only code itemHandler acts on. The bean travels in msg.obj.
     */
    protected void addItem(IBackupBean bean) {
        Message msg = itemHandler.obtainMessage(0);
        msg.obj = bean;
        itemHandler.sendMessage(msg);
    }

    /**
     * Subclasses supply the loader key, the array location, a fresh bean per element, and the
     * rebuild of the displayed list.
     */
    public abstract String getCacheKey();

    public abstract String getArrayName();

    /**
     * An empty sub-array name means the array sits directly under getArrayName(). Otherwise it
     * sits inside the object stored under that name.
     */
    public abstract String getSubArrayName();

    public abstract IBackupBean createBean();

    public abstract void refreshList();

    private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
        @Override
        public void onSearch(String key) {
            searchKey = key;
            // A new search restarts at page 1 so refreshList rebuilds from the first page with the
            // new searchKey.
            mPage.setCurrentPage(1);
            refreshList();

            adapter.notifyDataSetChanged();
        }
    };

    private ProgressReporter.ProgressListener dataLoaderListener = new ProgressReporter.ProgressListener() {
        @Override
        public void onProgress(String cacheKey, String key, int percent, long current, long total) {
        }

        @Override
        public void onFinished() {
            // Loading is done, so any loop still running exits at its next check.
            stopped = true;
            refreshList();

            adapter.notifyDataSetChanged();
            mLoadView.onHideView();
            mListView.setVisibility(View.VISIBLE);
            mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);

            // Covers both a null list and an empty one. In either case the list is hidden and the
            // no-data message is shown instead.
            if (items == null || items.size() <= 0) {
                mListView.setVisibility(View.INVISIBLE);
                mLoadView.onShowNotDataMsgView();
            }
        }
    };

    public class JsonLoadRunnable implements Runnable {
        @Override
        public void run() {
            // 标识数据加载开始
            stopped = false;
            // A missing or empty file falls through to an immediate notifyFinished, so the loading
            // view is still dismissed.
            String backupStr = FileUtils.readFile(BackupFormat.getBackupFilePath());

            // json文件不存在或为空
            if (TextUtils.isEmpty(backupStr)) {
                // 通知加载结束
                dataLoader.notifyFinished();
            } else {
                // 取出加载器的key
                String cacheKey = getCacheKey();
                try {
                    JSONObject backupObj = new JSONObject(backupStr);
                    JSONArray bookmarkArr = null;

                    // 有子数组名时从子对象中取数组
                    if (TextUtils.isEmpty(getSubArrayName())) {
                        bookmarkArr = backupObj.getJSONArray(getArrayName());
                    } else {
                        JSONObject smsObj = backupObj.getJSONObject(getArrayName());
                        if (smsObj != null) {
                            bookmarkArr = smsObj.getJSONArray(getSubArrayName());
                        }
                    }

                    // An empty or absent array skips the loop but still reports finished.
                    if (bookmarkArr != null && bookmarkArr.length() > 0) {
                        int count = bookmarkArr.length();

                        for (int i = 0; i < count; i ++) {
                            // 已经被外部中止停止
                            if (stopped) break;

                            // Each element has its own try block, so one malformed element is
                            // logged and skipped while the rest still load.
                            try {
                                IBackupBean bean = createBean();
                                bean.toBean(bookmarkArr.getJSONObject(i));

                                // 这里发送进度
                                dataLoader.postProgress(cacheKey, bean.getBTitle(), (int) ((float) i / (float) count));

                                // Each bean is posted as soon as it is parsed, so the list grows
                                // element by element.
                                addItem(bean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // 通知加载结束
                        dataLoader.notifyFinished();
                    } else {
                        // 通知加载结束
                        dataLoader.notifyFinished();
                    }
                } catch (JSONException e) {
                    // Any failure to parse the file or locate the array still ends in
                    // notifyFinished, so the UI never waits forever.
                    e.printStackTrace();
                    // 通知加载结束
                    dataLoader.notifyFinished();
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, which
     * is where handleMessage runs.
     */
    private Handler itemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    items.add((IBackupBean) msg.obj);

                    // Every added item rebuilds the list and notifies the adapter. N elements
                    // cause N refreshes.
                    refreshList();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    };

}
