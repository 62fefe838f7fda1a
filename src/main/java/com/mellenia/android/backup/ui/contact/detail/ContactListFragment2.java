/*
 * Shows the device's contacts, sorted by name and filtered by the search keyword, and runs
 * contact-management actions on them. Each row is bound from the cursor with only the display name
 * at first. While the list is not scrolling, a ContactLoadTask loads the full contact in the
 * background, caches it in selectedItems and fills in the photo and the first contact method.
 * Context-menu and control-bar commands start export, number cleanup, add, share and detail flows;
 * the long-running ones are registered with the shared taskExecutor and then handed to runTask.
 * Deletion first runs PermissionCheckTask, which posts 0xe0 or 0xe1 to messageHandler to pick a
 * confirmation dialog, and only then does ContactDeleteTask run over selectedMap.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.dialog.BackupProgressDialogController;
import com.mellenia.android.backup.ui.fragment.common.count.SearchHelper2;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.task.ContactPhoneReplaceRunnable;
import com.mellenia.android.backup.ui.task.ContactVcardExportRunnable;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.utils.XiaomiAccountUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.listener.ConfirmCallback;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.ScrollStateListener;
import com.mellenia.android.ui.storage.StorageManager;
import com.mellenia.android.ui.view.ListControlView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactListFragment2 extends BackupListFragment {

	/**
	 * Kept as a field so the dialog's callback can read the chosen result back from the same
	 * instance that showed it.
	 */
	private SpinnerDialog clearDialog = null;

	/**
	 * Progress controller shared by the export, cleanup and delete runnables; ContactDeleteTask's
	 * reporter also forwards to it.
	 */
	private BackupProgressDialogController taskExecutor = null;
	private ContactPhoneReplaceRunnable clearTask = null;
	private ContactVcardExportRunnable exportTask = null;
	private ContactDeleteTask deleteTask = null;
    /**
     * Separate provider with default settings, used to read display names and load full contacts
     * for rows; backupHelper gets setMode(1) instead.
     */
    private ContactBackupProvider contactReader = null;

	private ScrollStateListener     scrollListener = null;
	/**
	 * A single bean reused for every row not yet cached; its id and name are overwritten on each
	 * bind.
	 */
	private ContactBean placeholderContact = new ContactBean();

	/**
	 * Builds the providers, the context menu and the task objects once, so later commands reuse
	 * the same runnables.
	 */
	@Override
	protected void setupData(Bundle savedInstanceState){

		super.setupData(savedInstanceState);

        backupHelper = new ContactBackupProvider();
        contactReader = new ContactBackupProvider();
        ((ContactBackupProvider)backupHelper).setMode(1);

        // 联系人管理
        ArrayList<String> items = new ArrayList<String>();
        // Menu order sets the sub index seen in onSelectContextMenu: 0 is number cleanup, 1 is
        // vCard export, 2 is add contact and 3 is cancel.
        items.add(getRString("backup_contact_clear_number"));     // 去掉号码+86或17951
        items.add(getRString("backup_contact_export_vcard"));    // 导出VCard文件
        items.add(getRString("backup_contact_add"));             // 添加联系人
        items.add(getRString("cancel"));
        setContextMenu(Menu.FIRST, Menu.NONE, -1);
        setContextMenu(Menu.FIRST, getRString("backup_contact_manager"), items);

        taskExecutor = new BackupProgressDialogController(mContext);
        exportTask = new ContactVcardExportRunnable(mContext);
        deleteTask = new ContactDeleteTask(mContext);
        clearTask = new ContactPhoneReplaceRunnable(mContext);
    }

	@Override
	protected void setupView(){

		super.setupView();

        listControlView.initView(154, controlListener);

        // The scroll listener wraps the adapter so bindItem can tell whether the list is moving
        // and skip per-row loads during a fling.
        scrollListener = new ScrollStateListener(adapter);
        mListView.setOnScrollListener(scrollListener);

        itemCountListener = new SearchHelper2();
        itemCountListener.bind(getActivity(), mSearchView);
    }

    @Override
    public Uri getContentUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    /**
     * Returns null for an empty keyword so the query is unfiltered; otherwise it matches names
     * containing the keyword, with single quotes doubled, so O'Neil becomes DISPLAY_NAME LIKE
     * '%O''Neil%'.
     */
    @Override
    public String getSelection() {

        return TextUtils.isEmpty(searchKeyword) ? null : new StringBuffer()
                .append(ContactsContract.Contacts.DISPLAY_NAME)
                .append(String.format(" LIKE '%%%s%%'", searchKeyword.replace("'", "''")))
                .toString();
    }

    @Override
    public String getSortOrder() {

        return ContactsContract.Contacts.DISPLAY_NAME + " ASC";
    }

    /**
     * In edit-check mode a tap only toggles selection elsewhere, so the detail screen opens only
     * outside that mode.
     */
    @Override
    public void onItemSelected(int position, IBackupBean data) {

        if(!isEditCheck()){

            // 读取详细结构
            ContactBackupProvider backupProvider = new ContactBackupProvider();
            // The cursor row holds only basic columns, so the full contact is read by id before it
            // is passed to the detail screen.
            IBackupBean dataDetail = backupProvider.getContact(mContext, data.getId());

            // 启动详细界面
            BackupDetailFragActivity.startWithSearch(getActivity(), 0, 1, dataDetail, searchKeyword, 1027);
        }

    }

    /**
     * Binds a row from the cache when the contact was loaded before, otherwise from the cursor
     * name plus an optional background load.
     */
    @Override
    public void bindItem(Context context, BaseBackupItemView.ViewHolder viewHolder, int position, Cursor cursor) {

        long id = backupHelper.getIdFromCursor(cursor);

        // selectedItems is also written by ContactLoadTask when its results are delivered, so
        // reads here are synchronized on it.
        synchronized (selectedItems){

            IBackupBean item = selectedItems.get(id);

            if(item != null){

                BaseBackupItemView.fillContact(mContext, viewHolder, item, searchKeyword, true);

            } else {

                // Fills the row with just the name, so text shows at once while phone and photo
                // are still unknown.
                String title = contactReader.getDisplayName(cursor);
                placeholderContact.setId(id);
                placeholderContact.setDisplayName(title);
                BaseBackupItemView.fillContact(mContext, viewHolder, placeholderContact, searchKeyword, true);

                // 当滚动时，不读取号码和头像
                if(!scrollListener.getScrolling()){

                    // Row views are recycled, so each view is tagged with the id it now shows;
                    // bindLoadedBean compares the tag to drop results for a row that has since
                    // moved to another contact.
                    viewHolder.fixIcon.setTag(Long.valueOf(id));
                    viewHolder.line2.setTag(Long.valueOf(id));

                    ContactLoadTask contactLoadTask = new ContactLoadTask(viewHolder.fixIcon, viewHolder.line2);
                    contactLoadTask.execute(new Long[]{id});
                }
            }
        }
        // The arrow is hidden in edit-check mode, matching onItemSelected, which opens details
        // only outside that mode.
        viewHolder.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
    }

    @Override
	public void onSelectContextMenu(int command, int sub){

		if (command == Menu.FIRST) {

			switch (sub) {

            case 1: {

                String savePath = StorageManager.joinPath(AppConfig.getInstance().getBackupPath(), "contacts.vcf");
                String message  = getRString("backup_contact_export_vcard_path_format");

                // The export path and settings are configured before the dialog opens, so
                // confirming only has to start the controller and run the task.
                exportTask.start(taskExecutor, savePath, null);

                MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                    @Override
                    public void onEvent() {
                        taskExecutor.start(null, exportTask);
						MelleniaAPI.runTask(exportTask);
                    }
                });
                dialog.show();

                // Builds the message by putting the save path, which is the backup directory
                // joined with contacts.vcf, into the format string.
                dialog.setMessageText(String.format(message, savePath));

            } break;

            case 0:
				showClearOptions();
				break;

            case 2:{

                BackupDetailFragActivity.startWithSearch(getActivity(), 0, 1, null, null, 1026);

            } break;

			// Sub 3, the cancel item, lands here and does nothing.
			default:
				break;
			}

			return;
		}
	}

    /**
     * Routes control-bar commands: 128 starts the delete flow, 16 selects all, 32 clears the
     * selection, 8 opens the detail screen with every selected contact loaded in full, and 2
     * shares one contact.
     */
    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {

        @Override
        public void onClick(int command) {

            switch (command){

                case 128:{

                    mLoadView.onShowLoadView();
                    // The device and account checks run in a runnable whose outcome comes back to
                    // messageHandler as 0xe0 or 0xe1 to choose the dialog.
                    MelleniaAPI.runTask(new PermissionCheckTask());

                } break;

                case 16:{

                    mLoadView.onShowLoadView();
                    // Select-all is queued on handler instead of running inside the click, after
                    // the loading view is shown.
                    handler.post(new SelectAllTask());

                } break;

                case 32:{

                    // Clearing the map and then notifying the adapter redraws the rows with their
                    // selection state removed before the count is refreshed.
                    selectedMap.clear();
                    adapter.notifyDataSetChanged();
                    refreshSelectionCount();

                } break;

                case 8:{

                    ContactBackupProvider backupProvider = new ContactBackupProvider();
                    List<IBackupBean> backupData = new ArrayList<IBackupBean>();

                    // Each selected id is read again through a new provider, so the detail screen
                    // gets full contacts and not the row cache values.
                    for(Map.Entry<Long, IBackupBean> entry : selectedMap.entrySet()){

                        IBackupBean item = backupProvider.getContact(mContext, entry.getKey().longValue());

                        backupData.add(item);
                    }
                    BackupDetailFragActivity.startWithSearch(getActivity(), 0, 104, (Serializable)backupData, null, 1028);

                } break;

                case 2:{

                    shareFirstContact();

                } break;

                default:
                    break;
            }
        }
    };

    /**
     * The dialog is shown before setup fills in its title, hint and items; its callback passes the
     * chosen result to applyClearOption.
     */
    private void showClearOptions(){

        clearDialog = new SpinnerDialog(mContext, new EventCallback() {

            @Override
            public void onEvent() {
                    SpinnerDialog.SpinnerResult result = clearDialog.getResult();
                    applyClearOption(result);
                }
            });
        clearDialog.show();

        String        title        = getRString("backup_contact_clear_number");
        String        customHint   = getRString("backup_contact_clear_custom_hint");
        ArrayList<SpinnerDialog.SpinnerItem> spinnerItems = new ArrayList<SpinnerDialog.SpinnerItem>();

        spinnerItems.add(new SpinnerDialog.SpinnerItem(getRString("backup_contact_clear_17951")));
        spinnerItems.add(new SpinnerDialog.SpinnerItem(getRString("backup_contact_clear_86")));
        spinnerItems.add(new SpinnerDialog.SpinnerItem(getRString("backup_contact_clear_horizontal")));
        spinnerItems.add(new SpinnerDialog.SpinnerItem(getRString("backup_contact_clear_space")));
        spinnerItems.add(new SpinnerDialog.SpinnerItem(getRString("backup_contact_clear_number_all")));
        // Only this last item is built with the extra arguments, and index 5 in applyClearOption
        // reads result.inputText for it, so it is the free-text entry.
        spinnerItems.add(new SpinnerDialog.SpinnerItem(getRString("backup_contact_clear_custom"), true, null));

        clearDialog.setup(title, customHint, 3, spinnerItems);
    }

    /**
     * Maps the spinner index to replacement rules, each replacing its text with an empty string,
     * then starts the controller and runs clearTask.
     */
    private void applyClearOption(SpinnerDialog.SpinnerResult result) {

        switch (result.selectedIndex) {
            case 0: {
                clearTask.startSingleRule(taskExecutor, "17951", "");
            } break;
            case 1: {
                clearTask.startSingleRule(taskExecutor, "+86", "");
            } break;
            case 2: {
                clearTask.startSingleRule(taskExecutor, "-", "");
            } break;
            case 3: {
                clearTask.startSingleRule(taskExecutor, " ", "");
            } break;
            // Index 4 applies all four fixed rules in one pass, in the same order as indexes 0 to
            // 3.
            case 4: {
                List<String> beRegex = new ArrayList<String>();
                List<String> newValues = new ArrayList<String>();

                beRegex.add("17951");
                newValues.add("");

                beRegex.add("+86");
                newValues.add("");

                beRegex.add("-");
                newValues.add("");

                beRegex.add(" ");
                newValues.add("");

                clearTask.startRules(taskExecutor, beRegex, newValues);
            } break;
            case 5: {
                // An empty custom entry returns before the controller is started, so no cleanup
                // runs.
                if (!TextUtils.isEmpty(result.inputText)) {
                    String clearCode = result.inputText;
                    clearTask.startSingleRule(taskExecutor, clearCode, "");
                } else {
                    return;
                }
            } break;
        }

        taskExecutor.startTask(adapter, clearTask, 0);
        MelleniaAPI.runTask(clearTask);
    }

    /**
     * Shares only the first entry the selectedMap iterator yields; with nothing selected it does
     * nothing. The value is cast to ContactBean.
     */
    private void shareFirstContact(){

        // 取出第一项
        Iterator<Map.Entry<Long, IBackupBean>> it = selectedMap.entrySet().iterator();

        if(it.hasNext()){

            Map.Entry<Long, IBackupBean> entry = it.next();

            CallItemTextShare.shareContact(mContext, (ContactBean)entry.getValue());
        }
    }

    /**
     * Called from either confirmation dialog. The controller is started with the adapter, then
     * setStoped(1) is set on the task before it is run.
     */
    private void startDeleteTask(){

        mLoadView.onShowLoadView();
        taskExecutor.start(adapter, deleteTask);
        deleteTask.setStoped(1);
        MelleniaAPI.runTask(deleteTask);
    }

    /**
     * Receives the result of PermissionCheckTask: 0xe0 shows a plain delete confirmation, and 0xe1
     * shows an account notice.
     */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what){

                case 0xe0:{ // 小米设备删除检测：显示普通删除对话框

                    mLoadView.onHideView();

                    MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {

                        @Override
                        public void onEvent() {

                            startDeleteTask();
                        }
                    });
                    dialog.show();

                    // The title is built from the number of selected contacts at the moment the
                    // dialog opens.
                    dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, selectedMap.size()));

                } break;

                case 0xe1:{ // 小米设备删除检测：显示小米账户提示对话框

                    mLoadView.onHideView();

                    // On this dialog confirm opens the account settings, and cancel, which is
                    // labelled with the delete text, goes on with the deletion.
                    MessageDialog dialog = new MessageDialog(mContext, new ConfirmCallback() {

                        @Override
                        public void onConfirm() {

                            XiaomiAccountUtils.openXiaomiAccountSettings(mContext);
                        }

                        @Override
                        public void onCancel() {

                            startDeleteTask();
                        }
                    });
                    dialog.show();

                    dialog.setMessageText(getRString("backup_contact_account_xiaomi"));
                    dialog.setCustomButton(getRString("account"), 0);
                    dialog.setOkButton(getRString("delete"));

                } break;

                default:
                    break;
            }
        }
    };

    /**
     * Deletes every contact in selectedMap one by one and reports progress through a
     * ProgressReporter tied to taskExecutor.
     */
    private class ContactDeleteTask extends BaseRunnable implements Runnable {

        private ProgressReporter progressDialog = new ProgressReporter();

        public ContactDeleteTask(Context context) {
            super(context);
            // taskExecutor is assigned in setupData before this task is built, so the reporter
            // gets a live listener.
            progressDialog.setListener(taskExecutor);
        }

        @Override
        public void run() {

            int totalCount = selectedMap != null ? selectedMap.size() : 0;
            String resTitle = MRes.getRString(mContext, "backup_contact");
            String resDelete = MRes.getRString(mContext, "delete");
            String resNoNameContact = MRes.getRString(context, "backup_contact_no_name");

            // state is 2 while the loop runs; the loop checks for 0 before each contact, so a stop
            // takes effect between deletions and not in the middle of one.
            state = 2;

            // The progress counter starts at 0 of the total before the first contact is handled.
            progressDialog.setPageAndFrameRate(0, totalCount);
            progressDialog.postProgress(resTitle, resTitle, 0);

            ContactBackupProvider backupProvider = new ContactBackupProvider();

            int index = 0;

            int percent;
            String title;

            for(Iterator<Map.Entry<Long, IBackupBean>> it = selectedMap.entrySet().iterator(); it.hasNext(); ){

                Map.Entry<Long, IBackupBean> entry = it.next();

                if(state == 0){ break; }

                IBackupBean contact = (IBackupBean)entry.getValue();

                // Contacts without a title fall back to the no-name text, so each progress line
                // still reads as delete plus a name.
                if(!TextUtils.isEmpty(contact.getBTitle())){

                    title = String.format("%s(%s)", resDelete, contact.getBTitle());
                } else {

                    title = String.format("%s(%s)", resDelete, resNoNameContact);
                }
                // Progress is scaled to 0..1000 from the contacts finished so far, for example the
                // third of 8 (index 2) gives 2/8*1000 = 250.
                percent = (int)(((float)index / totalCount) * 1000);
                // The counter is one-based, so the same step reports 3 of 8.
                progressDialog.setPageAndFrameRate(index + 1, totalCount);
                progressDialog.postProgress(resTitle, title, percent);

                // 执行联系人删除
                backupProvider.deleteContact(mContext, ((Long) entry.getKey()).longValue());

                twait(300);

                index ++;
            }
            // The selection is cleared only after the loop ends, so selectedMap is never changed
            // while it is being iterated.
            state = 3;
            selectedMap.clear();
            progressDialog.notifyFinished();

            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Posts 0xe1 only when all three checks pass: the device check, the account check and the
     * check against the selected contacts. Any other result posts 0xe0.
     */
    private class PermissionCheckTask implements Runnable{

        @Override
        public void run() {

            // 小米手机进行账户检测
            if(!XiaomiAccountUtils.isXiaomiDevice(mContext)){

                messageHandler.sendEmptyMessage(0xe0);

            } else if(!XiaomiAccountUtils.hasXiaomiAccount(mContext)) {

                messageHandler.sendEmptyMessage(0xe0);

            } else if(XiaomiAccountUtils.hasXiaomiAccountInSet(mContext, selectedMap.entrySet())){

                messageHandler.sendEmptyMessage(0xe1);

            } else {

                messageHandler.sendEmptyMessage(0xe0);
            }
        }
    }

    /**
     * Loads one contact by id off the main thread, then caches it and fills the photo and the
     * secondary line of the row it was started for.
     */
    private class ContactLoadTask extends AsyncTask<Long, Void, IBackupBean> {

        private ImageView photoView = null;
        private TextView  titleView = null;

        public ContactLoadTask(ImageView imageView, TextView textView){

            photoView = imageView;
            titleView = textView;
        }

        @Override
        protected IBackupBean doInBackground(Long... args) {

            return loadBean(args);
        }

        @Override
        protected void onPostExecute(IBackupBean backupBean) {

            bindLoadedBean(backupBean);
        }

        protected IBackupBean loadBean(Long... args){

            // bindItem always passes exactly one id.
            long id = args[0].longValue(); // 获取ID

            return contactReader.getContact(mContext, id);
        }

        protected void bindLoadedBean(IBackupBean backupBean){

            super.onPostExecute(backupBean);

            if(backupBean != null){

                // The loaded bean is cached by id, so the next bind of this contact uses it
                // directly and does not start another load.
                selectedItems.put(backupBean.getId(), backupBean);

                // 显示头像和首个联系方式
                ContactBean contact = (ContactBean)backupBean;

                // The photo is set only if the view's tag still equals this contact's id;
                // otherwise the view was recycled to another row.
                if(photoView != null && ((Long)photoView.getTag()).longValue() == backupBean.getId()){

                    BaseBackupItemView.setPhoto(mContext, photoView, contact.getPhoto());
                }

                if(titleView != null && ((Long)titleView.getTag()).longValue() == backupBean.getId()){

                    List<IBackupBean> phones = contact.getPhoneList();
                    List<IBackupBean> mails  = contact.getMailList();
                    List<IBackupBean> ims    = contact.getImList();
                    List<IBackupBean> webs   = contact.getWebList();

                    // The second line shows the first entry it finds, checking phones, then mail,
                    // then IM, then web; with none of them it is cleared so text from a recycled
                    // row does not stay.
                    if(phones != null && phones.size() > 0){

                        titleView.setText(phones.get(0).getBTitle());
                    } else if(mails != null && mails.size() > 0){

                        titleView.setText(mails.get(0).getBTitle());
                    } else if(ims != null && ims.size() > 0){

                        titleView.setText(ims.get(0).getBTitle());
                    } else if(webs != null && webs.size() > 0){

                        titleView.setText(webs.get(0).getBTitle());
                    } else {
                        titleView.setText("");
                    }
                }
            }
        }
    }
}
