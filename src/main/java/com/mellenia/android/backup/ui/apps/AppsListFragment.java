/*
 * Lists installed apps and lets the user back up, share or uninstall them. A background load fills
 * the inherited item list and a map from package name to bean, while taps, long presses and check
 * boxes keep a second map of selected package names. The control bar acts on that selection:
 * select all, clear, export through AppBackupTask with a progress dialog, share one app, or
 * uninstall the selected apps one at a time. Worker runnables hand their results back through
 * uiHandler, which handles message codes 224 and 225. Uninstalls chain: each removal broadcast
 * drops the package from both maps and, in edit mode, starts the next uninstall until the
 * selection is empty.
 */
package com.mellenia.android.backup.ui.apps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.fragment.common.count.SearchHelper;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.task.AppBackupTask;
import com.mellenia.android.backup.ui.utils.AppUtils;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.receiver.PackageReceiver;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APP列表
 */
public class AppsListFragment extends BaseBackupJsonListFragment {

    // 所有APP
    private Map<String, AppsBean> appsByPackage           = null;
    // 选中的APP列表
    private Map<String, Boolean>  selectedPackages        = null;
    // APP广播接收器
    private PackageReceiver packageObserver        = null;
    // 系统APP标题
    private LinearLayout systemAppHeader        = null;
    // 进度框
    private ProgressDialog progressDialog          = null;
    // 批量任务
    private AppBackupTask  batchTask               = null;
    // 搜索控制
    private SearchHelper searchHelper            = null;

    @Override
    protected void setupView() {
        super.setupView();

        // Items are not selectable through the base class; selection is tracked here by package
        // name in selectedPackages instead.
        this.selectable = false;

        this.appsByPackage = new HashMap<String, AppsBean>();
        this.selectedPackages = new HashMap<String, Boolean>();
        // One task instance is created here and reused by every export started later in
        // startBatch.
        this.batchTask = new AppBackupTask(this.mContext);

        // 分享、导出、全选、卸载
        controlView.initView(150, controlListener);

        // The receiver is registered here and unregistered in onDestroyView, so removal callbacks
        // stop once the view is torn down.
        this.packageObserver = new PackageReceiver(this.mContext, this.packageListener);
        this.packageObserver.register();

        // The dialog's button listener is resumeListener, which cancels a running export.
        this.progressDialog = new ProgressDialog(this.mContext, this.resumeListener);

        // Loading starts before the search helper is created on the next lines, while LoadAppsTask
        // calls searchHelper.updateCount for each app it adds.
        MelleniaAPI.runTask(new LoadAppsTask());

        this.searchHelper = new SearchHelper();
        this.searchHelper.bind(this.getActivity(), this.mSearchView);

        // The header row exists only when system apps are shown, and tapping it removes it through
        // headerClickListener.
        if(PreferenceCache.isShowSystemApp() == true) {
            this.systemAppHeader = new LinearLayout(this.mContext);
            this.systemAppHeader.setGravity(Gravity.CENTER);
            // Adds 2dp of padding above and below the header text, converted to pixels for this
            // screen's density.
            this.systemAppHeader.setPadding(0, DisplayUtil.dip2px(this.mContext, 2.0f), 0, DisplayUtil.dip2px(this.mContext, 2.0f));
            TextView textView = new TextView(this.mContext);
            this.systemAppHeader.addView(textView);
            textView.setTextColor(this.getRColor("app_font_color"));
            textView.setSingleLine();
            textView.setText(this.getRString("backup_system_app_not_delete"));
            this.mListView.addHeaderView(this.systemAppHeader);
            this.systemAppHeader.setOnClickListener(this.headerClickListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops package broadcasts so packageListener cannot touch the adapter after the view is
        // gone.
        this.packageObserver.unregister();
        this.selectedPackages.clear();
        this.appsByPackage.clear();
    }

    @Override
    public String getCacheKey() {
        // A localized string serves as the cache key, and LoadAppsTask also passes it as the key
        // for each progress update.
        return MRes.getRString(this.mContext, "backup_app");
    }

    @Override
    public String getArrayName() {
        return null;
    }

    @Override
    public String getSubArrayName() {
        return null;
    }

    @Override
    public IBackupBean createBean() {
        return new AppsBean();
    }

    @Override
    public void refreshList() {
        // Sorts the shared item list in place by title, passing the current search key to the
        // comparator.
        Collections.sort(this.items, new SortUtils.AppsTitleComparator(this.searchKey));
    }

    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {

        @Override
        public void onClick(int action) {

            // Each case handles one action code passed in from the control bar.
            switch (action) {
                // 全选
                case 16:
                    // The loading view stays up until SelectAllTask posts 224, whose handler hides
                    // it.
                    mLoadView.onShowLoadView();
                    MelleniaAPI.runTask(new SelectAllTask());
                    break;
                // 取消
                case 32:
                    // Clearing the map unchecks every row on the next bind, and updateModeView
                    // refreshes the selected and total counts.
                    selectedPackages.clear();
                    adapter.notifyDataSetChanged();
                    updateModeView();
                    break;
                // 导出
                case 4:
                {
                    String savePath = AppConfig.getInstance().getAppsPath();
                    // The message is the localized label followed by the save path; it is set
                    // after show() so the dialog's text view already exists.
                    String buffer = "";
                    buffer += getRString("backup_apps_local_path");
                    buffer += savePath;

                    MessageDialog confirmDialog = new MessageDialog(mContext, new EventCallback(){

                        @Override
                        public void onEvent() {
                            // 导出到本地
                            MelleniaAPI.runTask(new CollectSelectedTask());
                        }

                    });
                    confirmDialog.show();
                    confirmDialog.setMessageText(buffer);
                }
                    break;
                // 分享
                case 2:
                    // Despite its name, uninstallSelected shares the first selected app.
                    uninstallSelected();
                    break;
                // 卸载
                case 128:
                {
                    MessageDialog confirmDialog = new MessageDialog(mContext, new EventCallback(){

                        @Override
                        public void onEvent() {
                            // 卸载APP
                            mLoadView.onShowLoadView();
                            // Starts the uninstall chain; packageListener calls uninstallNext
                            // again after each removal until the selection is empty.
                            uninstallNext();
                        }

                    });
                    confirmDialog.show();
                    // The title shows the number of selected packages at the time the dialog
                    // opens.
                    confirmDialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, selectedPackages.size()));
                }
                    break;
            }
        }

    };

    // 全选
    private class SelectAllTask implements Runnable {

        @Override
        public void run() {
            // Locks the item list while it is iterated, then posts 224 so the view update runs
            // through uiHandler instead of in this task.
            synchronized (items) {
                for (IBackupBean item : items) {
                    // Entries are keyed by package name, so selecting all again leaves the map the
                    // same size.
                    selectedPackages.put(((AppsBean) item).getPackages(), true);
                }

                uiHandler.sendEmptyMessage(224);
            }
        }

    }

    // UI回调Handler
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 224 refreshes the count bar, hides the loading view and rebinds the rows; code
            // 225 carries the list of apps to export.
            switch (msg.what) {
                case 224: {
                    updateModeView();
                    mLoadView.onHideView();
                    adapter.notifyDataSetChanged();
                }
                    break;
                case 225: {
                    // Resets the shared cancel flag before a new batch so an earlier stop does not
                    // also end this one.
                    AppUtils.cancelled = false;

                    List<AppsBean> apps = (List<AppsBean>) msg.obj;
                    startBatch(apps);
                }
                    break;

            }
        }

    };

    // APP列表数据加载
    private class LoadAppsTask implements Runnable {

        @Override
        public void run() {
            // The preference is read once per load, so changing it during a load does not affect
            // that load.
            boolean showSystemApps = PreferenceCache.isShowSystemApp();

            List<ApplicationInfo> apps = AppUtils.getInstalledApps(mContext);

            // A null result from getInstalledApps is treated as an empty list.
            int size = apps != null ? apps.size() : 0;

            for (int i = 0; i < size; i++) {

                // Ends the loop early once the fragment's stopped flag is set; the finish notice
                // and final count below still run.
                if (stopped == true) {
                    break;
                }

                ApplicationInfo app = apps.get(i);

                // Every app is kept when system apps are shown; otherwise only apps that
                // AppUtils.isUserApp accepts are kept.
                if (showSystemApps == true || (showSystemApps == false && AppUtils.isUserApp(app))) {
                    AppsBean bean = AppUtils.createAppsBean(mContext, app);
                    // Apps for which createAppsBean returns null are skipped and never counted.
                    if(bean != null) {
                        // The map is what packageListener and CollectSelectedTask use to find a
                        // bean by package name.
                        appsByPackage.put(bean.getPackages(), bean);
                        dataLoader.postProgress(getCacheKey(), bean.getBTitle(), (int) (i / (float) size));
                        addItem(bean);
                        searchHelper.updateCount(appsByPackage.size());
                    }
                }
            }

			// Runs once the loop ends, whether it ran to the end or broke out on the stopped flag.
			dataLoader.notifyFinished();
            searchHelper.updateCount(appsByPackage.size());
        }

    }

    @Override
    public void onKeysCollected(ArrayList<Long> keys) {
        
    }

    @Override
    public void onItemClick(final int position, IBackupBean bean) {
        // Selection is toggled from the bean at this position in items; toggleSelection does
        // nothing unless the control bar is visible.
        this.toggleSelection(position, this.items.get(position));

        // Outside edit mode a tap opens the app's settings page instead of only changing the
        // selection.
        if(isEditCheck() == false) {
            // 执行APP打开设置页面
            AppUtils.openAppSettings(this.mContext, (AppsBean) bean);
        }
    }

    @Override
    public void onSelectContextMenu(int flag, int position) {
        
    }

    @Override
    public void bindItemView(final BaseBackupItemView.ViewHolder holder, final int position, final IBackupBean bean) {
        BaseBackupItemView.fillApp(this.mContext, holder, bean, this.searchKey, true);
        holder.arrow.setVisibility(View.GONE);

        final AppsBean appsBean = (AppsBean) bean;

        // Positions are stored as view tags so recycled rows read their current position at click
        // time.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press enters edit mode and selects the pressed row in one step.
                showEditMode();
                setSelected((Integer) v.getTag(), true);
                return true;
            }

        });

        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(this.isEditCheck() == true ? View.VISIBLE : View.GONE);
        // Checked state comes from the selection map by package name, so it follows the app rather
        // than the row position.
        holder.checkBox.setChecked(this.selectedPackages.containsKey(appsBean.getPackages()));
        holder.checkBox.setButtonDrawable(this.getRDraw("ic_checkbox"));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                setSelected(position, ((CheckBox) v).isChecked());
            }
        });

        // Only apps that are not system apps get an uninstall button, and it is hidden in edit
        // mode.
        if(appsBean.isSystemApp() == false) {
            holder.button.setVisibility(this.isEditCheck() == false ? View.VISIBLE : View.GONE);
            holder.button.setText(this.getRString("uninstall"));
            // The bean itself is the tag, so the click handler uninstalls whichever app is bound
            // at click time.
            holder.button.setTag(bean);
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final AppsBean bean = (AppsBean) v.getTag();
                    uninstallPackage(bean.getPackages());
                }

            });
        } else {
            holder.button.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEditCheck(boolean editCheck) {
        super.setEditCheck(editCheck);

        // Leaving edit mode drops the whole selection and fades the control bar out.
        if(editCheck == false) {
            // 退出编辑模式清空列表
            this.selectedPackages.clear();
            this.controlView.setVisibility(View.INVISIBLE, true, BaseResLinearLayout.AnimType.alpha);
        }

        this.mLoadView.onHideView();
        this.adapter.notifyDataSetChanged();
    }

    private void toggleSelection(int position, IBackupBean bean) {

        // Selection changes only while the control bar is visible, which is what showEditMode
        // brings about.
        if(this.controlView.getVisibility() == View.VISIBLE) {
            if (this.selectedPackages.containsKey(((AppsBean) bean).getPackages()) == false) {
                this.setSelected(position, true);
            } else {
                this.setSelected(position, false);
            }
        }
    }

    private void setSelected(int position, boolean select) {

        // Negative positions are ignored, leaving the selection and the view unchanged.
        if(position >= 0) {
            AppsBean item = (AppsBean) this.items.get(position);
            if (select == true) {
                this.selectedPackages.put(item.getPackages(), select);
            } else {
                this.selectedPackages.remove(item.getPackages());
            }

            this.updateModeView();
            this.adapter.notifyDataSetChanged();
        }
    }

    private void updateModeView() {
        // Passes the selected count and the total, where a null item list counts as zero.
        this.controlView.showMode(this.selectedPackages.size(), this.items != null ? this.items.size() : 0);
    }

    // 分享第一个选中的APP
    private void uninstallSelected() {

        // Only the first entry in the map's iteration order is looked at; if no item has that
        // package, nothing is shared.
        for (Map.Entry<String, Boolean> entry : this.selectedPackages.entrySet()) {
            for (IBackupBean item : this.items) {
                if (entry.getKey().equals(((AppsBean) item).getPackages()) == true) {
                    CallItemTextShare.shareApp(this.mContext, (AppsBean) item);
                    return;
                }
            }

            return;
        }

    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Both null checks make a second tap a no-op, because the field is set to null once
            // the header is removed.
            if (mListView != null && systemAppHeader != null) {
                mListView.removeHeaderView(systemAppHeader);
                systemAppHeader = null;
            }
        }

    };

    private PackageReceiver.PackageListener packageListener = new PackageReceiver.PackageListener() {

        @Override
        public void onPackageRemoved(String packageName) {
            // Packages that are empty or were never loaded, such as system apps filtered out at
            // load time, are ignored.
            if (TextUtils.isEmpty(packageName) == false && appsByPackage.containsKey(packageName) == true) {

                AppsBean bean = appsByPackage.get(packageName);
                items.remove(bean);
                appsByPackage.remove(packageName);

                // In edit mode a removal is taken as one step of the uninstall chain, so the
                // package leaves the selection and the next one is started.
                if (isEditCheck() == true) {
                    if (selectedPackages.containsKey(packageName) == true) {
                        selectedPackages.remove(packageName);
                    }

                    uninstallNext();
                }

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPackageAdded(String packageName) {
        }

    };

    private void uninstallPackage(String packageName) {

        // Packages that AppUtils.isUserAppPackage does not accept are never sent to the system
        // uninstaller.
        boolean isUserApp = AppUtils.isUserAppPackage(this.mContext, packageName);

        if (isUserApp == false) {

            // Such a package is dropped from the map and, in edit mode, from the selection, and
            // the chain moves on at once without waiting for a broadcast.
            this.appsByPackage.remove(packageName);

            if (this.isEditCheck() == true) {
                if (this.selectedPackages.containsKey(packageName) == true) {
                    this.selectedPackages.remove(packageName);
                }

                this.uninstallNext();
            }

            this.adapter.notifyDataSetChanged();
        } else {

            try {

                Uri packageURI = Uri.fromParts("package", packageName, null);
                // Asks the system to uninstall the package through a "package:" URI; the removal
                // broadcast later reaches packageListener.
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);

            } catch (ActivityNotFoundException exception) {

                // With no activity to handle the request, the exception is only printed and
                // nothing else changes.
                exception.printStackTrace();

            }

        }
    }

    private void uninstallNext() {

        // An empty selection ends the chain, and message 224 hides the loading view and refreshes
        // the list.
        if (this.selectedPackages.size() <= 0) {
            this.uiHandler.sendEmptyMessage(224);
            return;
        }

        // Only the first package in the map's iteration order is handled per call; the next call
        // comes from the removal callback.
        for (Map.Entry<String, Boolean> entry : this.selectedPackages.entrySet()) {
            this.uninstallPackage(entry.getKey());
            return;
        }

    }

    // 收集备份
    private class CollectSelectedTask implements Runnable {

        @Override
        public void run() {

            List<AppsBean> apps = new ArrayList<AppsBean>();

            // Beans are looked up by selected package name, so the list follows the map's
            // iteration order, not the on-screen order.
            for (Map.Entry<String, Boolean> entry : selectedPackages.entrySet()) {
                apps.add(appsByPackage.get(entry.getKey()));
            }

            Message msg = uiHandler.obtainMessage();
            msg.what = 225;
            msg.obj = apps;
            uiHandler.sendMessage(msg);
        }

    }

    // 开始备份
    private void startBatch(List<AppsBean> apps) {
        String savePath = AppConfig.getInstance().getAppsPath();

        // The task is set up with the callback, the path and the apps before it is run, and the
        // dialog is reset so it does not show the last run's progress.
        this.batchTask.start(new ProgressCallback(), savePath, apps);
        MelleniaAPI.runTask(this.batchTask);

        this.progressDialog.show();
        this.progressDialog.resetProgress();
        this.progressDialog.showStopButton();
    }

    // 取消备份
    private SimpleClickListener resumeListener = new SimpleClickListener() {

        @Override
        public void onClick() {
            // Tapping the stop button calls setStoped(0) on the task and sets the shared cancel
            // flag that handler case 225 clears before the next batch.
            batchTask.setStoped(0);
            AppUtils.cancelled = true;
        }

    };

    // 进度回调
    private class ProgressCallback implements ProgressReporter.ProgressListener {

        @Override
        public void onProgress(String packageName, String lable, int progress, long index, long count) {
            progressDialog.setTitleInfo(8, packageName);
            progressDialog.setDetailText(lable);
            progressDialog.updateView();
            // The count line reads as the name followed by the index and total, for example
            // "com.example.app(3/10)" when index is 3 and count is 10.
            progressDialog.setCountText(String.format("%s(%d/%d)", packageName, index, count));
            progressDialog.setPercent(progress);
        }

        @Override
        public void onFinished() {
            // Closing the dialog is the only thing done when the batch finishes.
            progressDialog.dismiss();
        }

    }

}
