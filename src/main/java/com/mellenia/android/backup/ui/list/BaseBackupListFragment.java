/*
 * Shows a list of backup beans with a multi-select edit mode, and subclasses supply the row
 * content, the item click action and what to do with the selected ids. The adapter reads `items`,
 * tags each row and checkbox with its position, and routes clicks, long-clicks and checkbox taps
 * into `setItemChecked`. `setItemChecked` updates `checkedItems`, which is keyed by bean id, then
 * refreshes the control view's counts and redraws the list. The Runnable tasks change the same two
 * collections and then send message 2 or 3 to `handler`. Message 2 refreshes the views, and
 * message 3 passes the collected ids to `onKeysCollected`.
 */
package com.mellenia.android.backup.ui.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseBackupListFragment extends BaseV4ContextMenuPageFragment implements MelleniaAPIUtils.Defs, ListControlView.Mode {

    /**
     * 控制视图界面。
     */
    protected ListControlView                                   controlView         = null;

    /**
     * 列表显示的适配器。
     */
    protected BackupAdapter                                     adapter             = null;

    /**
     * 条目菜单。
     */
    protected com.mellenia.android.backup.ui.fragment.common.count.BackupItemMenu itemMenu = null;

    /**
     * 查询关键字。
     */
    protected String                                            searchKey           = null;

    /**
     * 列表数据项。
     */
    protected List<IBackupBean>                                 items               = null;

    /**
     * 当前操作的条目。
     */
    protected int                                               currentPosition     = -1;

    /**
     * 选择条目集合。
     */
    protected Map<Long, IBackupBean>                            checkedItems        = null;

    /**
     * 是否允许选择条目。
     */
    protected boolean                                           selectable          = true;

    protected int                                               pageIndex           = 0;

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // The inflated view is not attached to `group` here because the caller takes the returned
        // view as the fragment content.
        return inflater.inflate(getResLayout("activity_listview"), group, false);
    }

    /**
     * The lint warning is suppressed because the selection uses a HashMap with Long keys rather
     * than a sparse array.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    protected void setupData(Bundle savedInstanceState) {
        items = new ArrayList<IBackupBean>();
        // Selection is keyed by bean id rather than by row position, so it stays correct after
        // rows are removed or replaced and shifted.
        checkedItems = new HashMap<Long, IBackupBean>();
    }

    @Override
    protected void setupView() {
        // The control view is looked up by resource name in the inflated layout and starts hidden
        // until `showEditMode` makes it visible.
        controlView = (ListControlView) getRView(mView, "cv_control");
        mFragTitleView.setVisibility(View.GONE);

        adapter = new BackupAdapter(mContext);
        mPRListView.setAdapter(adapter);
        // A transparent selector keeps the list from drawing its own pressed highlight over the
        // rows.
        mListView.setSelector(getRDraw("transparent"));
        mListView.setDivider(getRDraw("ic_devider_level"));

        // 显示加载视图。
        mLoadView.onShowLoadView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1026 returns the outcome for the row at `currentPosition`, which the click
        // listener stored before the subclass opened that row.
        switch (requestCode) {
        case 1026:
            if (resultCode == Activity.RESULT_OK && data != null) {
                long deleteId = data.getLongExtra("delete", -1L);
                // The result only applies when a row was clicked and the list is non-empty. A
                // "delete" id that differs from the clicked bean's id falls through to the update
                // check.
                if (currentPosition >= 0 && items.size() > 0) {
                    if (items.get(currentPosition).getId() == deleteId) {
                        items.remove(currentPosition);
                        adapter.notifyDataSetChanged();
                    } else {
                        boolean isUpdate = data.getBooleanExtra("update", false);
                        if (isUpdate) {
                            IBackupBean item = (IBackupBean)data.getSerializableExtra("object");
                            if (item != null) {
                                items.remove(currentPosition);
                                // Removing and re-adding at the same index swaps in the returned
                                // object, so the row keeps its place in the list.
                                items.add(currentPosition, item);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            break;
        case 1027:
            // Request 1027 carries a merged bean plus the ids of the beans it absorbed. The
            // loading view shown here is hidden again when `MergeResultTask` sends message 2.
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isMerge = data.getBooleanExtra("merge", false);
                if (isMerge) {
                    List<Long> ids = (List<Long>)data.getSerializableExtra("del_id_arr");
                    IBackupBean item = (IBackupBean)data.getSerializableExtra("object");
                    mLoadView.onShowLoadView();
                    handler.post(new MergeResultTask(item, ids));
                }
            }
            break;
        default:
            break;
        }
    }

    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // A long press enters edit mode and checks the pressed row at once. Returning true
            // consumes the event.
            showEditMode();
            setItemChecked((Integer)v.getTag(), true);
            return true;
        }
    };

    /**
     * 绑定复选框。
     * 
     * @param checkBox - 复选框。
     * @param position - 位置。
     * @param id - 对应于复选框中的标识符。
     */
    protected void bindCheckBox(CheckBox checkBox, int position, long id) {
        // A negative id never gets a checkbox binding, and when `selectable` is false the checkbox
        // is left exactly as the recycled row had it.
        if (!selectable || checkBox == null || position < 0 || id < 0L) {
            return;
        }
        // The position tag is what `onClick` reads back, because recycled rows get re-bound to new
        // positions.
        checkBox.setTag(position);
        checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
        // Checked state is recomputed from `checkedItems` on every bind, so a recycled checkbox
        // never shows the previous row's state.
        checkBox.setChecked(checkedItems.containsKey(id));
        checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when `onClick` runs, so `isChecked()` is
                // the new state to record.
                int pos = (Integer)v.getTag();
                setItemChecked(pos, ((CheckBox)v).isChecked());
            }
        });
    }

    /**
     * 单击列表时的事件监听器。
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            // The position is recorded so that request 1026 in `onActivityResult` knows which row
            // its result refers to.
            currentPosition = position;
            onItemClick(position, items.get(position));
            // Toggling only has an effect in edit mode. Outside it, a click only reaches the
            // subclass's `onItemClick`.
            toggleItem(position, items.get(position));
        }
    };

    /**
     * 当前列表的模式。
     * 
     * @param enable - true表示列表需要处于可选择状态，否则不可选择。
     */
    @Override
    public void setEditCheck(boolean enable) {
        super.setEditCheck(enable);
        // Leaving edit mode drops the whole selection and fades the control view out. In both
        // directions the list is redrawn so the checkboxes appear or disappear.
        if (!enable) {
            checkedItems.clear();
            controlView.setVisibility(View.INVISIBLE, true, BaseResLinearLayout.AnimType.alpha);
        }
        mLoadView.onHideView();
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示编辑模式。
     * 
     * @see #setEditCheck(boolean)
     */
    protected void showEditMode() {
        // 进入编辑模式。
        super.setEditCheck(true);

        // `showEditMode` calls the superclass directly, so entering edit mode keeps any existing
        // selection. The host activity is asked to show its cancel action only when it is a
        // `BaseMResFragActivity`.
        if (getActivity() instanceof BaseMResFragActivity) {
            ((BaseMResFragActivity)getActivity()).onShowCancelTitleRight();
        }

        // 判断控制视图是否可见。
        if (controlView.getVisibility() != View.VISIBLE) {
            // The visibility check keeps the fade-in animation from replaying when edit mode is
            // already shown.
            controlView.setVisibility(View.VISIBLE, true, BaseResLinearLayout.AnimType.alpha);
        }
    }

    /**
     * 收集结束时调用该方法。
     * 
     * @param keys - 已收集的键集合。
     */
    public abstract void onKeysCollected(ArrayList<Long> keys);

    /**
     * 收集选择项的任务。
     * 
     * @see BaseBackupListFragment#onKeysCollected(ArrayList)
     * 
     */
    public class CollectKeysTask implements Runnable {

        @Override
        public void run() {
            // The keys are copied into a new list before handing them off. The handler ignores an
            // empty result, so `onKeysCollected` only runs with at least one id.
            ArrayList<Long> ids = new ArrayList<Long>();
            for (Map.Entry<Long, IBackupBean> entry : checkedItems.entrySet()) {
                ids.add(entry.getKey());
            }
            Message m = handler.obtainMessage();
            m.what = 3;
            m.obj = ids;
            handler.sendMessage(m);
        }
    }

    /**
     * 全选操作的任务。
     */
    public class SelectAllTask implements Runnable {

        @Override
        public void run() {
            synchronized (items) {
                for (IBackupBean bean : items) {
                    // Beans that share an id collapse into one entry. Message 2 then updates the
                    // control view count, for example to 5 of 5.
                    checkedItems.put(bean.getId(), bean);
                }
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 移除已选条目的任务。
     */
    public class RemoveCheckedTask implements Runnable {

        @Override
        public void run() {
            synchronized (items) {
                int len = items.size();
                if (len > 0) {
                    // The loop walks backwards so that removing a row does not shift the indices
                    // still to be visited. With ids [1, 2, 3] and 1 and 3 checked, index 2 is
                    // removed first, then index 0, leaving [2].
                    for (int pos = len - 1; pos >= 0; pos--) {
                        IBackupBean bean = items.get(pos);
                        if (checkedItems.containsKey(bean.getId())) {
                            items.remove(pos);
                        }
                    }
                    checkedItems.clear();
                }
                // Message 2 is sent even for an empty list, so the views are refreshed either way.
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 切换条目的状态。
     * 
     * @param position - 当前的位置。
     * @param bean - 对应的条目。
     */
    protected void toggleItem(int position, IBackupBean bean) {
        // A visible control view is the sign of edit mode. The click then flips the bean's
        // membership in `checkedItems`.
        if (controlView.getVisibility() == View.VISIBLE) {
            // 判断是否已被选择。
            if (!checkedItems.containsKey(bean.getId())) {
                // 未被选择。
                setItemChecked(position, true);
            } else {
                // 已被选择。
                setItemChecked(position, false);
            }
        }
    }

    /**
     * 选择列表项，将记录的条目添加到已选集合中。
     * 
     * @param position - 条目的位置，从0开始。
     * @param checked - true表示已选中，否则未选择。
     * @see #checkedItems
     * @see #selectable
     */
    protected void setItemChecked(int position, boolean checked) {
        // `position` must also be below `items.size()`, or `items.get` throws
        // IndexOutOfBoundsException.
        if (!selectable || position < 0) {
            return;
        }
        IBackupBean bean = items.get(position);
        if (checked) {
            checkedItems.put(bean.getId(), bean);
        } else {
            checkedItems.remove(bean.getId());
        }
        // The counts are refreshed first and then the rows are redrawn, so the control view and
        // the checkboxes agree.
        refreshModeView();
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新当前模式下的视图。
     */
    protected void refreshModeView() {
        // The control view shows the checked count against the total, for example 2 of 7. A null
        // list counts as 0.
        controlView.showMode(checkedItems.size(), items != null ? items.size() : 0);
    }

    /**
     * 单击列表所进行的操作。
     * 
     * @param position - 当前的位置。
     * @param tipo - 当前的条目对象。
     */
    public abstract void onItemClick(int position, IBackupBean tipo);

    /**
     * 绑定条目视图。
     * 
     * @param holder - 持有者。
     * @param position - 位置。
     * @param bean - 当前的条目。
     */
    public abstract void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean);

    /**
     * The adapter holds no copy of the data and reads the enclosing fragment's `items` on every
     * call, so it needs `notifyDataSetChanged` after each change.
     */
    public class BackupAdapter extends BaseAdapter {

        private Context context = null;

        @Override
        public Object getItem(int position) {
            return getBeanAt(position);
        }

        public BackupAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return (BaseBackupListFragment.this.items != null ? BaseBackupListFragment.this.items.size() : 0);
        }

        public IBackupBean getBeanAt(int pos) {
            return BaseBackupListFragment.this.items.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, not the bean's id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IBackupBean bean = BaseBackupListFragment.this.items.get(position);
            BaseBackupItemView.ViewHolder holder;
            View v;
            // A new row builds its holder through `createViewHolder`. A recycled row's holder is
            // read back from its tag, so that cast relies on the tag being the holder.
            if (convertView == null) {
                BaseBackupItemView view = new BaseBackupItemView(context);

                holder = BaseBackupItemView.createViewHolder(context, view);
                v = view;
            } else {
                holder = (BaseBackupItemView.ViewHolder)convertView.getTag();
                v = convertView;
            }
            // A null bean, or one whose `isAdv()` is true, gets no listeners, no checkbox binding
            // and no `bindItemView` call.
            if (bean != null && !bean.isAdv()) {
                holder.itemLayout.setTag(position);
                holder.itemLayout.setOnClickListener(clickListener);
                holder.itemLayout.setOnLongClickListener(longClickListener);
                bindCheckBox(holder.checkBox, position, bean.getId());
                bindItemView(holder, position, bean);
            }
            return v;
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment. Messages and posted tasks run there.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                refreshModeView();
                mLoadView.onHideView();
                adapter.notifyDataSetChanged();
                break;
            case 3:
                // Message 3 carries the ArrayList built by `CollectKeysTask`.
                ArrayList<Long> ids = (ArrayList<Long>)msg.obj;
                if (ids != null && ids.size() > 0) {
                    onKeysCollected(ids);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 合并后更新列表数据的任务。
     * 
     */
    private class MergeResultTask implements Runnable {

        private IBackupBean  bean    = null;
        private List<Long>   ids     = null;

        public MergeResultTask(IBackupBean backupBean, List<Long> keys) {
            this.bean = backupBean;
            this.ids = keys;
        }

        @Override
        public void run() {
            // The loop walks backwards for the same reason as in `RemoveCheckedTask`. With ids [5,
            // 7, 9], a merged bean with id 7 and absorbed ids [5, 9], it removes 9, replaces 7 in
            // place and removes 5, leaving only the merged 7.
            synchronized (items) {
                int len = items.size();
                if (len > 0 && bean != null) {
                    for (int pos = len - 1; pos >= 0; pos--) {
                        IBackupBean b = items.get(pos);
                        if (b.getId() == bean.getId()) {
                            items.remove(pos);
                            items.add(pos, bean);
                        } else if (ids != null) {
                            for (Long id : ids) {
                                if (b.getId() == id) {
                                    items.remove(pos);
                                    break;
                                }
                            }
                        }
                    }
                    // The selection is cleared only when the list was non-empty and a merged bean
                    // was supplied. Message 2 is still sent to hide the loading view.
                    checkedItems.clear();
                }
                handler.sendEmptyMessage(2);
            }
        }
    }
}
