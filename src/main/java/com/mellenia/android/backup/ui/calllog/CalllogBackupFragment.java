/*
 * Shows the call log entries saved in the local backup file as a list, with one row per phone
 * number. setupView starts LoadBackupTask, which parses the file's "calllog" JSON array. The task
 * merges entries that share a number into the newest one, attaches an occurrence count, and hands
 * each merged bean to addItem. refreshList updates the count label and re-sorts the items by the
 * current search key. Tapping a row dials the number, and the info icon opens the detail screen;
 * the task reports progress and completion through dataLoader.
 */
package com.mellenia.android.backup.ui.calllog;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.fragment.common.count.CallLogCountLabel;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.SortUtils.CalllogTitleComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话记录备份
 * Name: CalllogBackupFragment
 */
public class CalllogBackupFragment extends BaseBackupJsonListFragment {

    @Override
    protected void setupView() {
        super.setupView();

        // The load task is handed to MelleniaAPI.runTask, and the count label is then created and
        // bound to the search view.
        MelleniaAPI.runTask(new LoadBackupTask());
        itemMenu = new CallLogCountLabel();
        itemMenu.bind(getActivity(), mSearchView);
    }

    @Override
    public String getCacheKey() {
        // The cache key is a localized string resource, so it serves both as a cache key and as
        // the label passed with each progress update.
        return MRes.getRString(mContext, "backup_calllog");
    }

    @Override
    public String getArrayName() {
        return "calllog";
    }

    @Override
    public String getSubArrayName() {
        // A null sub-array name makes LoadBackupTask read the "calllog" array directly from the
        // top-level JSON object.
        return null;
    }

    @Override
    public IBackupBean createBean() {
        return new CalllogBean();
    }

    /**
     * The count label is updated from the current list size before sorting, because sorting
     * changes only the order of the items.
     */
    @Override
    public void refreshList() {
        // 刷新菜单项
        itemMenu.updateCount(items.size());

        // 重新排序
        Collections.sort(items, new CalllogTitleComparator(searchKey));
    }

    @Override
    public void onItemClick(int position, IBackupBean bean) {
        // 拨打电话
        CalllogBean calllogBean = (CalllogBean)bean;
        // Each row holds the newest entry for its number, so dialing uses the number that all the
        // merged entries share.
        ContactHelper.dialNumber(mContext, calllogBean.getNumber());
    }

    @Override
    public void bindItemView(ViewHolder viewholder, int position, IBackupBean bean) {
        BaseBackupItemView.fillCallLog(mContext, viewholder, bean, searchKey);
        viewholder.arrow.setVisibility(View.GONE);
        // Clearing the long-click listener keeps rows from responding to long presses.
        viewholder.itemLayout.setOnLongClickListener(null);

        // The position is stored in the icon's tag so that the shared click listener can look up
        // the bean when the click happens.
        viewholder.infoIcon.setTag(position);
        // The info icon is hidden while the list is in edit-check mode.
        viewholder.infoIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
        viewholder.infoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                IBackupBean bean = items.get(pos);
                // The detail screen receives the search key so it can keep the same filter, and
                // 1026 is the request code for the result.
                BackupDetailFragActivity.startWithSearch(getActivity(), 2, 2, bean, searchKey, 1026);
            }
        });
    }

    /**
     * 刷新数据列表
     */
    protected class LoadBackupTask implements Runnable {

        /**
         * 读取本地备份文件
         */
        @Override
        public void run() {
            String jsonEntity = FileUtils.readFile(BackupFormat.getBackupFilePath());

            // An empty or unreadable file still calls notifyFinished, so the loader is never left
            // waiting.
            if(TextUtils.isEmpty(jsonEntity)) {
                // 没有备份数据
                dataLoader.notifyFinished();
            } else {
                try {
                    // 求和号码相同的数据
                    Map<String, IBackupBean> mapItems = new HashMap<String, IBackupBean>();
                    Map<String, Integer>     mapCounts = new HashMap<String, Integer>();

                    // 起始进度
                    int progress = 0;
                    // 缓存用户数据
                    final String cacheKey = getCacheKey();

                    // 最简单的方法，读取整个文件到内存，然后解析
                    JSONObject jsonObject = new JSONObject(jsonEntity);
                    // 获取通话记录数组
                    JSONArray array;
                    // This branch is always taken here, because getSubArrayName returns null.
                    if(TextUtils.isEmpty(getSubArrayName())) {
                        array = jsonObject.getJSONArray(getArrayName());
                    } else {
                        JSONObject subObject = jsonObject.getJSONObject(getArrayName());
                        array = subObject != null ? subObject.getJSONArray(getSubArrayName()) : null;
                    }

                    // An empty array ends the load without adding any items.
                    if(array == null || array.length() <= 0) {
                        // 没有备份数据
                        dataLoader.notifyFinished();
                    } else {
                        int count = array.length();
                        // The first pass groups entries by number, keeping the entry with the
                        // latest date and counting every entry. For example, three entries for one
                        // number with dates 10, 30 and 20 leave the date-30 bean with a count of
                        // 3. Because the comparison is strictly less-than, the first entry is kept
                        // when dates are equal.
                        for (int i = 0; i < count; i++) {
                            // 是否停止读取
                            if(stopped == true) {
                                break;
                            }
                            // 开始读取
                            try {
                                CalllogBean item = (CalllogBean)createBean();
                                item.toBean(array.getJSONObject(i));
                                // 求和重复项
                                if (!mapItems.containsKey(item.getNumber())) {
                                    // 第一次出现，立即添加
                                    mapItems.put(item.getNumber(), item);
                                    mapCounts.put(item.getNumber(), 1);
                                } else {
                                    IBackupBean item0 = mapItems.get(item.getNumber());
                                    int totalCount0 = mapCounts.get(item.getNumber());
                                    // 时间更近则替换
                                    if (((CalllogBean) item0).getDate() < item.getDate()) {
                                        mapItems.put(item.getNumber(), item);
                                    }
                                    // 数值增加
                                    mapCounts.put(item.getNumber(), totalCount0+1);
                                }
                            } catch (JSONException e) {
                                // A malformed entry is skipped and not counted, and parsing
                                // continues with the next one.
                                e.printStackTrace();
                            }
                        }

                        // The second pass walks the merged map in HashMap order, so refreshList
                        // has to sort the items afterwards.
                        int totalCount = mapItems.size();
                        for(Map.Entry<String, IBackupBean> entry : mapItems.entrySet()) {
                            // 是否停止读取
                            if(stopped == true) {
                                break;
                            }
                            CalllogBean calllog = (CalllogBean)entry.getValue();
                            // The count comes from the first pass, keyed by the same number as the
                            // kept bean.
                            calllog.setTotalCount((int)mapCounts.get(calllog.getNumber()));

                            // 刷新进度
                            dataLoader.postProgress(cacheKey, calllog.getBTitle(), (int)((float)progress / totalCount));

                            // 添加
                            addItem(calllog);
                        }

                        // 加载结束
                        dataLoader.notifyFinished();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failure to parse the whole document also ends the load, so the loader is
                    // notified on this path too.
                    dataLoader.notifyFinished();
                }
            }
        }
    }

    @Override
    public void onSelectContextMenu(int pos, int selectedMenu) {

    }

    @Override
    public void onKeysCollected(ArrayList<Long> keys) {

    }
}
