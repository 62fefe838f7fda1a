/*
 * Shows a content provider's rows in a list and lets the user select, select all and delete them.
 * setupView builds ItemAdapter and calls loadCursor, which starts a background query through the
 * adapter's QueryHandler. onQueryComplete hands the result to onCursorUpdated, which swaps the
 * cursor with changeCursor and switches between the list and the no-data view. Row clicks, long
 * clicks and checkboxes all end in setItemChecked, which records beans in selectedMap keyed by id,
 * and the count in listControlView is read from that map. SelectAllTask and DeleteSelectedTask
 * work on the same map and cursor and report back through handler messages 2 and 3, while
 * subclasses supply the URI, selection, sort order, row binding and click action.
 */
package com.mellenia.android.backup.ui.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.fragment.common.count.BackupItemMenu;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.ListControlView;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <dl><dd>详细描述: 备份数据列表界面基类。</dd></dl>
 *
 */
public abstract class BackupListFragment extends BaseV4ContextMenuPageFragment implements MelleniaAPIUtils.Defs, ListControlView.Mode {
    /**
     * Bottom control bar showing selected and total counts; toggleItem treats its visibility as
     * the sign that edit mode is active.
     */
    protected ListControlView listControlView = null;
    // 备份辅助定义对象。
    protected BaseProvider backupHelper = null;
    // 设置列表数据适配器对象。
    protected ItemAdapter adapter = null;
    // 设置数据游标对象。
    protected Cursor cursor = null;
    // 查询数据表字段列表。
    protected String[] projection = null;
    // 当前查询关键字。
    protected String searchKeyword = null;
    // 当前单击项位置。
    protected int clickedPosition = AdapterView.INVALID_POSITION;
    // 是否第一次加载数据。
    private boolean firstLoad = true;
    // 是否定位到最后项。
    protected boolean scrollToLast = false;
    // 设置当前滚动条的位置。
    protected int scrollPosition = -1;
    // 计数监听对象。
    protected BackupItemMenu itemCountListener = null;
    // 被选中项数据列表对象。
    protected LongSparseArray<IBackupBean> selectedItems = null;
    // 被选中项数据列表对象。
    protected Map<Long, IBackupBean> selectedMap = null;

    /**
     * 搜索框事件监听。
     */
    private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
        @Override
        public void onSearch(String name) {
            // The keyword is only stored here; the reload below asks the subclass again for
            // getContentUri, getSelection and getSortOrder, which decide what is queried.
            searchKeyword = name;
            // 重新加载。
            loadCursor(adapter.getQueryHandler(), null, true);
        }
    };

    /**
     * 长按事件监听。
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Edit mode is entered first so the bottom bar is visible, then the long-pressed row
            // becomes selected; returning true consumes the event so no click follows it.
            enterEditMode();
            // 修改当前被选项。
            setItemChecked((Integer) view.getTag(), true);
            return true;
        }
    };

    /**
     * 单击事件监听。
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the cursor position set in bindView.
            int position = (Integer) view.getTag();
            clickedPosition = position;
            if (backupHelper != null && cursor != null) {
                // The shared cursor is moved to the clicked row before getBean reads it; if the
                // position is no longer valid, for instance after a reload shrank the list,
                // nothing happens.
                if (cursor.moveToPosition(position)) {
                    IBackupBean backupBean = backupHelper.getBean(mContext, cursor);
                    // toggleItem changes the selection only while the bottom bar is visible, so
                    // outside edit mode a click just reaches onItemSelected.
                    onItemSelected(position, backupBean);
                    // 修改当前被选项。
                    toggleItem(position, backupBean);
                }
            }
        }
    };

    // 消息句柄对象。
    protected Handler handler = new Handler() {
        // Created without a looper argument, so it runs on the thread that constructed the
        // fragment; the two tasks post to it instead of touching views themselves.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by SelectAllTask: the map is already filled, so only the count and the row
                // checkboxes need redrawing.
                case 2: {
                    // 刷新数量
                    refreshSelectionCount();
                    // 关闭等待界面
                    mLoadView.onHideView();
                    adapter.notifyDataSetChanged();
                } break;
                // Sent by DeleteSelectedTask: rows were removed from the provider, so a new query
                // replaces the cursor.
                case 3: {
                    // 刷新数量。
                    refreshSelectionCount();
                    // 关闭等待界面。
                    mLoadView.onHideView();
                    // 重新加载。
                    loadCursor(adapter.getQueryHandler(), null, true);
                } break;
            }
        }
    };

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_listview"), container, false);
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Both collections are created here, before setupView starts any query; setItemChecked and
        // bindCheckBox use selectedMap without a null check.
        selectedItems = new LongSparseArray<>();
        selectedMap = new HashMap<>();
    }

    @Override
    protected void setupView() {
        // 加载界面。
        listControlView = (ListControlView) getRView(mView, "cv_control");

        mFragTitleView.setVisibility(View.GONE);
        // 设置搜索事件监听。
        mSearchView.setListener(searchListener);
        // 显示等待界面。
        mLoadView.onShowLoadView();

        // 设置数据适配器。
        int layoutId = getResLayout("list_item_backup");
        // The from and to arrays are empty, so SimpleCursorAdapter binds no column itself and all
        // row content comes from bindView and bindItem.
        adapter = new ItemAdapter(mContext, this, layoutId, null, new String[] {  }, new int[] {  });
        // Must come before the first query, because changeCursor writes each result into
        // fragment.cursor.
        adapter.setFragment(this);
        mPRListView.setAdapter(adapter);
        // Pull-to-refresh is disabled; data is reloaded only through calls to loadCursor.
        mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setSelector(getRDraw("transparent"));
        mListView.setDivider(getRDraw("ic_devider_level"));

        loadCursor(adapter.getQueryHandler(), null, true);
    }

    @Override
    protected void onRefreshPage(int position) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's cursor and the cursor field are normally the same object, since
        // changeCursor keeps them in step; both are closed and the field is cleared so later
        // callbacks see no cursor.
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;

        // Detaching the adapter stops the list from binding rows against the closed cursor.
        mPRListView.setAdapter(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // selectedItems is cleared for every handled result, while selectedMap, which drives the
        // checkboxes and the count, is cleared only in the merge case.
        switch (requestCode) {
            case 1026: {
                if (resultCode == Activity.RESULT_OK) {
                    selectedItems.clear();
                    // 刷新数据。
                    loadCursor(adapter.getQueryHandler(), null, true);
                }
            } break;
            case 1027: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedItems.clear();
                    // With the update flag the rows are redrawn from the current cursor; otherwise
                    // the data is queried again.
                    boolean update = data.getBooleanExtra("update", false);
                    if (update) {
                        adapter.notifyDataSetChanged();
                    } else {
                        loadCursor(adapter.getQueryHandler(), null, true);
                    }
                }
            } break;
            case 1028: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedItems.clear();
                    boolean merge = data.getBooleanExtra("merge", false);
                    // Without the merge flag nothing besides selectedItems changes.
                    if (merge) {
                        selectedMap.clear();
                        loadCursor(adapter.getQueryHandler(), null, true);
                    }
                }
            } break;
        }
    }

    /**
     * 获取内容提供者地址。
     * @return
     */
    public abstract Uri getContentUri();

    /**
     * 获取查询表达式。
     * @return
     */
    public abstract String getSelection();

    /**
     * 获取对数据项排序字段。
     * @return
     */
    public abstract String getSortOrder();

    /**
     * 刷新控制器显示数字。
     */
    protected void refreshSelectionCount() {
        // Example: 3 selected rows out of a 40-row cursor calls showMode(3, 40); with no cursor
        // the total is 0.
        int selectCount = selectedMap.size();
        listControlView.showMode(selectCount, cursor != null ? cursor.getCount() : 0);
    }

    /**
     * 项目被单击是触发。
     * @param position 项目位置。
     * @param backupBean 数据项。
     */
    public abstract void onItemSelected(int position, IBackupBean backupBean);

    /**
     * 加载数据。
     * @param queryHandler 查询句柄。
     * @param select 表达式。
     * @param async 是否异步查询。
     * @return 返回游标对象。
     */
    protected Cursor loadCursor(ItemAdapter.QueryHandler queryHandler, String select, boolean async) {
        // Every caller passes adapter.getQueryHandler(), so the adapter must already exist; a null
        // handler is rejected at once.
        if (queryHandler == null) {
            throw new IllegalArgumentException();
        }
        Cursor cursor = null;
        Uri uri = getContentUri();
        // A subclass returning no URI is shown as an empty list with a count of 0, and no query is
        // made.
        if (uri == null) {
            if (itemCountListener != null) {
                itemCountListener.updateCount(0);
            }
            mListView.setVisibility(View.INVISIBLE);
            // 显示无数据界面。
            mLoadView.onShowNotDataMsgView();
        } else {
            // With async true, query starts a background query and returns null; the result
            // arrives later in onQueryComplete, which calls onCursorUpdated.
            cursor = queryHandler.query(getContentUri(), projection, getSelection(), null, getSortOrder(), async);
            if (cursor != null && async) {
                onCursorUpdated(cursor, false);
            }
        }
        return cursor;
    }

    /**
     * 当游标内数据项变化时。
     */
    public void onCursorUpdated(Cursor newCursor, boolean complete) {
        // changeCursor runs first and sets the cursor field, so the checks below look at the field
        // rather than newCursor; if the activity is finishing, changeCursor closes the result and
        // the field becomes null.
        if (adapter != null) {
            // 改变当前游标。
            adapter.changeCursor(newCursor);
            if (cursor == null) {
                // A null result on the first load triggers one retry and clears firstLoad, which
                // also stops later queries from being limited to 100 rows; a null result after
                // that shows the no-data view.
                if (firstLoad) {
                    firstLoad = false;
                    // 刷新数据。
                    loadCursor(adapter.getQueryHandler(), null, true);
                } else {
                    mListView.setVisibility(View.INVISIBLE);
                    // 显示无数据界面。
                    mLoadView.onShowNotDataMsgView();
                }
            } else {
                int count = cursor != null ? cursor.getCount() : 0;
                if (itemCountListener != null) {
                    itemCountListener.updateCount(count);
                }
                // Header views keep the list visible even when the cursor has zero rows.
                if (cursor.getCount() > 0 || mListView.getHeaderViewsCount() > 0) {
                    mLoadView.onHideView();
                    mListView.setVisibility(View.VISIBLE);
                    if (scrollToLast) {
                        // 修改当前滚动条位置。
                        scrollPosition = cursor.getCount() - 1;
                        // Posted so the selection is applied after the list has processed the
                        // adapter change.
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mListView.requestFocusFromTouch();
                                mListView.setSelection(mListView.getHeaderViewsCount() + scrollPosition);
                            }
                        });
                    }

                } else {
                    mListView.setVisibility(View.INVISIBLE);
                    // 显示无数据界面。
                    mLoadView.onShowNotDataMsgView();
                }
            }
        }
    }

    /**
     * 来设置数据项。
     * @param context 上下文对象。
     * @param holder 数据对象。
     * @param position 位置。
     * @param cursor 游标。
     */
    public abstract void bindItem(Context context, BaseBackupItemView.ViewHolder holder, int position, Cursor cursor);

    /**
     * 设置CheckBox选中项目。
     * @param checkBox 选择控件。
     * @param position 项目位置。
     * @param rowId 项目ID。
     */
    protected void bindCheckBox(CheckBox checkBox, int position, long rowId) {
        // Rows with a negative position or id get no checkbox setup.
        if (checkBox != null && position >= 0 && rowId >= 0) {
            checkBox.setTag(position);
            // The checked state looks up the id from backupHelper.getId in selectedMap, while
            // setItemChecked stores bean ids, so the two ids must match for a row to appear
            // checked.
            checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
            checkBox.setChecked(selectedMap.containsKey(rowId));
            checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
            // By the time onClick runs the checkbox has already toggled, so its new state is
            // passed to setItemChecked.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    setItemChecked(pos, ((CheckBox) view).isChecked());
                }
            });
        }
    }

    /**
     * 刷新所有项目选中状态。
     *
     * @param editCheck 是否正处于编辑模式。
     */
    @Override
    public void setEditCheck(boolean editCheck) {
        // Leaving edit mode drops the whole selection and hides the bottom bar with an alpha
        // animation; toggleItem then stops responding because the bar is no longer visible.
        super.setEditCheck(editCheck);
        if (!editCheck) {
            selectedMap.clear();
            listControlView.setVisibility(View.INVISIBLE, true, BaseResLinearLayout.AnimType.alpha);
        }
        // 隐藏提示界面。
        mLoadView.onHideView();
        // Redrawing rebinds every row, so bindCheckBox shows or hides the checkboxes for the new
        // mode.
        adapter.notifyDataSetChanged();
    }

    /**
     * 进入编辑模式。
     */
    protected void enterEditMode() {
        // Calls the superclass directly, skipping this class's override, so the selection is kept;
        // the row redraw comes from the setItemChecked call that follows in the long-click
        // listener.
        super.setEditCheck(true);
        if (getActivity() instanceof BaseMResFragActivity) {
            // 显示右上角标题的取消按钮。
            ((BaseMResFragActivity) getActivity()).onShowCancelTitleRight();
        }
        // The bar is shown only when hidden, so a second long press does not replay the animation.
        if (listControlView.getVisibility() != View.VISIBLE) {
            // 显示底部控制器。
            listControlView.setVisibility(View.VISIBLE, true, BaseResLinearLayout.AnimType.alpha);
        }
    }

    /**
     * 单击触发切换选中项。
     *
     * @param position 项目位置。
     * @param backupBean 项目对象。
     */
    protected void toggleItem(int position, IBackupBean backupBean) {
        // Acts only in edit mode; whether the bean's id is already in selectedMap decides if this
        // click adds or removes the row.
        if (listControlView.getVisibility() == View.VISIBLE) {
            if (!selectedMap.containsKey(backupBean.getId())) {
                // 修改当前被选项。
                setItemChecked(position, true);
            } else {
                // 修改当前被选项。
                setItemChecked(position, false);
            }
        }
    }

    /**
     * 设置项目选中状态。
     *
     * @param position 项目位置。
     * @param isCheck 是否选中。
     */
    protected void setItemChecked(int position, boolean isCheck) {
        // Positions outside the cursor are ignored without touching the selection or the views.
        if (cursor != null && position >= 0 && cursor.moveToPosition(position)) {
            IBackupBean backupBean = backupHelper.getBean(mContext, cursor);
            if (isCheck) {
                // Keyed by id, so checking the same row twice keeps one entry.
                selectedMap.put(backupBean.getId(), backupBean);
            } else {
                selectedMap.remove(backupBean.getId());
            }
            // 刷新数量。
            refreshSelectionCount();
            // 刷新适配器。
            adapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * <dl><dd>详细描述: 列表数据适配器。</dd></dl>
     *
     */
    public class ItemAdapter extends SimpleCursorAdapter {
        /**
         * Set through setFragment, because the constructor's baseFragment argument is not stored.
         */
        private BackupListFragment fragment = null;
        private QueryHandler queryHandler = null;

        @SuppressWarnings("deprecation")
        public ItemAdapter(Context context, BackupListFragment baseFragment, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            // One QueryHandler per adapter; its lastArgs tracks the newest background query.
            queryHandler = new QueryHandler(context.getContentResolver());
        }

        public QueryHandler getQueryHandler() {
            return queryHandler;
        }

        public void setFragment(BackupListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void changeCursor(Cursor c) {
            // When the activity is finishing, the new cursor is closed and replaced by null, so no
            // open cursor is handed to a list that is going away.
            if (getActivity() != null && getActivity().isFinishing()) {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            // Only a different cursor is swapped in; super.changeCursor closes the previous one,
            // and fragment.cursor is updated in the same step so both refer to the same cursor.
            if (c != fragment.cursor) {
                fragment.cursor = c;
                super.changeCursor(c);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            // bindView later reads the view's tag as a ViewHolder, so every new row view needs its
            // holder set up here.
            BaseBackupItemView.createViewHolder(context, view);
            return view;
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            super.bindView(v, context, c);
            // The cursor is positioned on the row being bound, so its position is the list
            // position used by the click and checkbox tags.
            int position = c.getPosition();
            BaseBackupItemView.ViewHolder viewHolder = (BaseBackupItemView.ViewHolder) v.getTag();
            // 设置为单行滚动。
            viewHolder.line2.setSingleLine();
            viewHolder.line2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // 设置单击事件。
            viewHolder.itemLayout.setTag(position);
            viewHolder.itemLayout.setOnClickListener(clickListener);
            // 设置长按事件。
            viewHolder.itemLayout.setOnLongClickListener(longClickListener);
            // 获取数据项ID。
            long id = backupHelper.getId(c);
            // The provider's row id decides the checkbox state; bindItem then fills in the
            // subclass's content.
            bindCheckBox(viewHolder.checkBox, position, id);
            // 设置数据项。
            bindItem(context, viewHolder, position, c);
        }

        /**
         *
         * <dl><dd>详细描述: 数据库辅助对象。</dd></dl>
         *
         */
        public class QueryHandler extends AsyncQueryHandler {

            /**
             * 构造函数。
             * @param resolver
             */
            QueryHandler(ContentResolver resolver) {
                super(resolver);
            }

            /** 最近一次查询的条件；较早搜索的完整查询不再启动。 */
            private QueryArgs lastArgs = null;

            /**
             * 查询数据项。
             * @param uri 内容提供者地址。
             * @param projection 定义数据字段。
             * @param selection 查询表达式。
             * @param selectionArgs 查询参数。
             * @param sortOrder 排序字段、方式。
             * @return
             */
            public Cursor query(Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder, boolean async) {
                Cursor cursor = null;
                if (async) {
                    // 首次加载只查询前100项，后续查询使用原地址。
                    Uri queryUri = uri;
                    // firstLoad stays true until a query returns no cursor, so until then each
                    // background query first asks for at most 100 rows; only the URI sent now
                    // carries the limit, and QueryArgs keeps the plain URI.
                    if (firstLoad) {
                        queryUri = uri.buildUpon().appendQueryParameter("limit", "100").build();
                    }
                    QueryArgs queryArgs = new QueryArgs();
                    queryArgs.uri = uri;
                    queryArgs.projection = projection;
                    queryArgs.selection = selection;
                    queryArgs.selectionArgs = selectionArgs;
                    queryArgs.sortOrder = sortOrder;
                    // Remembering the newest arguments lets onQueryComplete ignore the completion
                    // of an older search when deciding on the full query.
                    lastArgs = queryArgs;
                    // Token 0 with the arguments as cookie marks this as a first-stage query.
                    startQuery(0, queryArgs, queryUri, projection, selection, selectionArgs, sortOrder);
                } else {
                    // The synchronous path uses the URI without any limit and returns the cursor
                    // directly.
                    ContentResolver contentResolver = mContext.getContentResolver();
                    if (contentResolver == null) {
                        return null;
                    }
                    cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
                }
                return cursor;
            }

            /** {@inheritDoc} */
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // The result is shown first, so a limited query puts its first rows on screen
                // before the full query runs.
                fragment.onCursorUpdated(cursor, cookie != null);
                // A follow-up runs only for the newest token-0 query whose cursor is still open;
                // onCursorUpdated may have closed it if the activity is finishing.
                if (token == 0 && cookie != null && cookie == lastArgs && cursor != null && !cursor.isClosed()) {
                    // Example: a limited query returning exactly 100 rows may have been cut off,
                    // so the full URI is queried; 60 rows means everything is already loaded.
                    if (cursor.getCount() >= 100) {
                        QueryArgs queryArgs = (QueryArgs) cookie;
                        // Token 1 with a null cookie: its completion is displayed but never starts
                        // another query, which ends the chain.
                        startQuery(1, null, queryArgs.uri, queryArgs.projection,
                                queryArgs.selection, queryArgs.selectionArgs, queryArgs.sortOrder);
                    }
                }
            }

            /**
             *
             * <dl><dd>详细描述: 查询条件对象。</dd></dl>
             *
             */
            class QueryArgs {
                /**
                 * Holds the URI without the limit parameter, used by the follow-up full query.
                 */
                public Uri uri = null;
                public String[] projection = null;
                public String selection = null;
                public String[] selectionArgs = null;
                public String sortOrder = null;
            }
        }
    }

    /**
     *
     * <dl><dd>详细描述: 全选项目。</dd></dl>
     *
     */
    public class SelectAllTask implements Runnable {

        @Override
        public void run() {
            // Walks the shared cursor from the first row, adding every row's bean keyed by id, so
            // rows already selected are overwritten rather than duplicated; the cursor is left
            // past the last row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    IBackupBean backupBean = backupHelper.getBean(mContext, cursor);
                    selectedMap.put(backupBean.getId(), backupBean);

                } while (cursor != null && cursor.moveToNext());
            }
            // Views are refreshed through the handler rather than from this method.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     *
     * <dl><dd>详细描述: 删除选中项目。</dd></dl>
     *
     */
    public class DeleteSelectedTask implements Runnable {
        private BaseProvider helper = null;

        /**
         *
         * <dl><dd>详细描述: 构造函数。</dd></dl>
         *
         * @param helper
         */
        public DeleteSelectedTask(BaseProvider helper) {
            this.helper = helper;
        }

        @Override
        public void run() {
            // Without a helper nothing is deleted and no message is sent.
            if (helper != null) {
                for (Map.Entry<Long, IBackupBean> entry : selectedMap.entrySet()) {
                    // Each selected id is turned into a row URI and deleted one at a time.
                    Uri uri = helper.getUri(mContext, entry.getKey());
                    helper.delete(mContext, uri);
                }
                // The map is cleared after the loop rather than during it, so the iteration is not
                // disturbed; message 3 then reloads the list.
                selectedMap.clear();
                handler.sendEmptyMessage(3);
            }
        }
    }

}
