/*
 * Shows one contact's fields as rows of item views, grouped into one linear layout per field kind,
 * and switches those rows between a read-only view and an edit view. setupData reads the contact
 * from the fragment arguments, and setupView treats a missing contact as add mode before
 * refreshLayouts fills the rows. setEditMode flips every row at once, and collectContact turns the
 * rows that hold values back into a cloned contact. Each time the add-fields menu is built,
 * menuIndexes maps menu positions to field-kind codes, and onSelectContextMenu reads those codes
 * back. Sharing exports a vCard file on a background task and shares it when the task completes,
 * and the file is deleted when the view is destroyed.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.common.FileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactNicknameBean;
import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactRelationBean;
import com.mellenia.android.backup.bean.contact.ContactRingtoneBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.ui.task.ContactVcardExportRunnable;
import com.mellenia.android.backup.ui.view.ContactHeaderInfoView;
import com.mellenia.android.backup.ui.view.ContactItemView;
import com.mellenia.android.backup.ui.view.RingtoneView;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.storage.StorageManager;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ContactDetailFragment extends BaseV4ContextMenuFragment implements ListControlView.Mode {

    protected ContactHeaderInfoView contactHeader      = null;
    protected MessageDialog         dialog             = null;

    private LinearLayout            accountLayout      = null;
    private LinearLayout            phoneLayout        = null;
    private LinearLayout            emailLayout        = null;
    private LinearLayout            imLayout           = null;
    private LinearLayout            organizationLayout = null;
    private LinearLayout            relationLayout     = null;
    private LinearLayout            eventLayout        = null;
    private LinearLayout            postalLayout       = null;
    private LinearLayout            webLayout          = null;
    private LinearLayout            structuredNameLayout = null;
    private LinearLayout            nickLayout         = null;
    private LinearLayout            noteLayout         = null;
    private LinearLayout            ringtoneLayout     = null;
    private LinearLayout            moreLayout         = null;
    private Button            addFieldsButton    = null;
    private Button                  deleteButton       = null;
    private ImageView               shareImage         = null;

    /**
     * One export runnable is made per fragment and reused for every share click.
     */
    private ContactVcardExportRunnable contactTask = null;

    /**
     * Holds the contact passed under the argument key "object". When it is null the screen is in
     * add mode, and the delete button, the share icon and the vCard path all stay unavailable.
     */
    protected ContactBean       contact            = null;
    /**
     * Set to true only in setupView, when no contact was passed, and never reset afterwards.
     */
    protected boolean           addMode            = false;
    protected boolean           editMode           = false;

    /**
     * Runs parallel to the menu names built in updateAddMenu, so menu position i stands for the
     * field-kind code menuIndexes.get(i). It is cleared and refilled on every updateAddMenu call.
     */
    private ArrayList<Integer>  menuIndexes        = null;

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resLayout = getResLayout("fragment_contact_detail");
        View view = inflater.inflate(resLayout, container, false);
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getSerializable returns null when the key is absent, which leaves contact null and turns
        // on add mode in setupView.
        contact       = (ContactBean) bundle.getSerializable("object");
        menuIndexes   = new ArrayList<Integer>();
        contactTask   = new ContactVcardExportRunnable(mContext);
        setContextMenu(1, 0, -1);

        // getVcfPath later reads the root path through AppConfig.getInstance().
        AppConfig.init(mContext);
    }

    @Override
    protected void setupView() {
        contactHeader    = (ContactHeaderInfoView) getRView(mView, "contact_header");
        accountLayout    = (LinearLayout) getRView(mView, "ll_account");
        phoneLayout      = (LinearLayout) getRView(mView, "ll_phone");
        emailLayout      = (LinearLayout) getRView(mView, "ll_email");
        imLayout         = (LinearLayout) getRView(mView, "ll_im");
        organizationLayout = (LinearLayout) getRView(mView, "ll_organization");
        relationLayout   = (LinearLayout) getRView(mView, "ll_relation");
        eventLayout      = (LinearLayout) getRView(mView, "ll_event");
        postalLayout     = (LinearLayout) getRView(mView, "ll_postal");
        webLayout        = (LinearLayout) getRView(mView, "ll_web");
        structuredNameLayout = (LinearLayout) getRView(mView, "ll_structured_name");
        nickLayout       = (LinearLayout) getRView(mView, "ll_nick");
        noteLayout       = (LinearLayout) getRView(mView, "ll_note");
        ringtoneLayout   = (LinearLayout) getRView(mView, "ll_ringtone");
        moreLayout       = (LinearLayout) getRView(mView, "ll_more");

        addFieldsButton = (Button) getRView(mView, "btn_addfields");
        deleteButton    = (Button) getRView(mView, "btn_delete");
        shareImage      = (ImageView) getRView(mView, "iv_share");

        String sTitleName = getRString("backup_contact_detail");
        String sRightText = getRString("edit");
        // With no contact the title and the right-hand action change from detail/edit to add/save.
        if (contact == null) {
            addMode = true;
            sTitleName = getRString("backup_contact_add");
            sRightText = getRString("save");
        }
        setNormalBackMiddleTitleView(sTitleName);
        mFragTitleView.setRightText(sRightText, 0);
        mFragTitleView.setListener(headTitleListener);

        contactHeader.setAddMode(addMode);

        refreshLayouts();

        // 进来时，若是新增模式时，直接显示编辑框
        if (addMode) {
            // The field is set before setEditMode so that later readers of editMode agree, such as
            // the ringtone result and rows added from the menu.
            editMode = true;
            setEditMode(editMode);
        }

        shareImage.setOnClickListener(shareClickListener);
        addFieldsButton.setOnClickListener(addFieldsClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        contactHeader.recycleBitmap();

        // Removes the vCard that a share may have written. The path is rebuilt from the current
        // contact, and a null contact gives a null path, so nothing is deleted.
        String tmpPath = getVcfPath(contact);
        if (!TextUtils.isEmpty(tmpPath)) {
            File tmpFile = new File(tmpPath);
            if (tmpFile.isFile()) {
                tmpFile.delete();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The header sees every activity result first, for its own requests. Only request code
        // 57585 is handled here, and it carries the picked ringtone URI.
        contactHeader.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 57585:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null URI gives a null path, which makes updateRingtone keep the current
                    // ringtone while still applying the edit state.
                    String updatePath = uri != null ? uri.toString() : null;
                    updateRingtone(editMode, updatePath);
                }
                break;
        }
    }

    /**
     * Only ContactItemView children are removed, so any other views in the section layouts survive
     * a rebuild. In add mode a single empty structured-name row is added; otherwise there is one
     * row per bean in each list. After that, a blank phone, email and IM row and the ringtone row
     * are always appended. Blank rows are harmless, because collectBeans drops rows without a
     * value.
     */
    private void refreshLayouts() {
        removeItems(accountLayout);
        removeItems(phoneLayout);
        removeItems(emailLayout);
        removeItems(imLayout);
        removeItems(organizationLayout);
        removeItems(relationLayout);
        removeItems(eventLayout);
        removeItems(postalLayout);
        removeItems(webLayout);
        removeItems(structuredNameLayout);
        removeItems(nickLayout);
        removeItems(noteLayout);
        removeItems(ringtoneLayout);

        if (addMode) {
            List<IBackupBean> tmplist = new ArrayList<IBackupBean>();
            tmplist.add(new ContactStructuredNameBean());
            addItems(9, structuredNameLayout, tmplist);
        } else {
            addItems(0, accountLayout, contact.getAccountList());
            addItems(1, phoneLayout, contact.getPhoneList());
            addItems(2, emailLayout, contact.getMailList());
            addItems(3, imLayout, contact.getImList());
            addItems(4, organizationLayout, contact.getOrgList());
            addItems(5, relationLayout, contact.getRelaList());
            addItems(6, eventLayout, contact.getEventList());
            addItems(7, postalLayout, contact.getPostalList());
            addItems(8, webLayout, contact.getWebList());
            addItems(9, structuredNameLayout, contact.getStruNameList());
            addItems(10, nickLayout, contact.getNickList());
            addItems(11, noteLayout, contact.getNoteList());
        }

        // The last argument is false, so these rows start read-only until setEditMode switches
        // them. onSelectContextMenu passes editMode in the same position.
        ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, phoneLayout, 1,
                new ContactPhoneBean(1), false);
        ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, emailLayout, 2,
                new ContactEmailBean(1), false);
        ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, imLayout, 3,
                new ContactImBean(0), false);
        addRingtoneItem();
    }

    /**
     * The kind codes pair with the layouts as follows: 0 account, 1 phone, 2 email, 3 IM, 4
     * organization, 5 relation, 6 event, 7 postal, 8 web, 9 structured name, 10 nickname, 11 note
     * and 12 ringtone. A null or empty list hides the whole section.
     */
    private void addItems(int contactType, LinearLayout layout, List<IBackupBean> itemList) {
        if (layout == null || itemList == null || itemList.size() <= 0) {
            layout.setVisibility(View.GONE);
            return;
        }

        layout.setVisibility(View.VISIBLE);
        for (IBackupBean bean : itemList) {
            // Each row is added and bound read-only; setEditMode later flips every row together.
            ContactItemView itemView = ContactItemView.create(mContext, contactType);
            layout.addView(itemView);
            itemView.bind(getActivity(), itemListener, mLoadView, layout, contactType, bean);
            itemView.setEditMode(false);
        }
    }

    /**
     * The ringtone row is always shown. It carries the contact's custom ringtone, or an empty bean
     * in add mode, and is bound as kind 12, which getRingtone2 relies on when it casts.
     */
    private void addRingtoneItem() {
        ContactRingtoneBean bean = new ContactRingtoneBean();
        if (contact != null) {
            bean.setRingtone(contact.getCustomRingtone());
        }

        ringtoneLayout.setVisibility(View.VISIBLE);
        ContactItemView itemView = ContactItemView.create(mContext, 12);
        ringtoneLayout.addView(itemView);
        itemView.bind(getActivity(), itemListener, mLoadView, ringtoneLayout, 12, bean);
        itemView.setEditMode(false);
    }

    /**
     * 更新铃声显示
     */
    private void updateRingtone(boolean isEdit, String newRingtonePath) {
        // Only children that are RingtoneView instances are touched. An empty path leaves the
        // ringtone unchanged, but the edit state is always applied.
        int childCount = ringtoneLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = ringtoneLayout.getChildAt(i);
            if (v instanceof RingtoneView) {
                if (!TextUtils.isEmpty(newRingtonePath)) {
                    ((RingtoneView) v).setRingtone(newRingtonePath);
                }
                ((RingtoneView) v).setEditMode(isEdit);
            }
        }
    }

    /**
     * 改变编辑模式状态
     *
     * @param editMode
     *            新状态
     */
    protected void setEditMode(boolean editMode) {
        contactHeader.setEditMode(editMode);

        // The "more" section shows only while editing. The delete button depends only on whether a
        // contact exists, and the share icon shows only in view mode for an existing contact. In
        // add mode, for example, contact is null, so both delete and share are hidden.
        moreLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(contact != null ? View.VISIBLE : View.GONE);

        if (!editMode && contact != null) {
            shareImage.setVisibility(View.VISIBLE);
        } else {
            shareImage.setVisibility(View.GONE);
        }
        setLayoutEditMode(editMode, accountLayout);
        setLayoutEditMode(editMode, phoneLayout);
        setLayoutEditMode(editMode, emailLayout);
        setLayoutEditMode(editMode, imLayout);
        setLayoutEditMode(editMode, organizationLayout);
        setLayoutEditMode(editMode, relationLayout);
        setLayoutEditMode(editMode, eventLayout);
        setLayoutEditMode(editMode, postalLayout);
        setLayoutEditMode(editMode, webLayout);
        setLayoutEditMode(editMode, structuredNameLayout);
        setLayoutEditMode(editMode, nickLayout);
        setLayoutEditMode(editMode, noteLayout);
        updateRingtone(editMode, null);

        // The add-fields menu and button are recomputed only when entering edit mode.
        if (editMode) {
            updateAddMenu();
        }
    }

    private void setLayoutEditMode(boolean editMode, LinearLayout layout) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ContactItemView) {
                ContactItemView itemView = (ContactItemView) v;
                itemView.setEditMode(editMode);
            }
        }
    }

    private void removeItems(LinearLayout layout) {
        int childCount = layout.getChildCount();
        if (childCount == 0) {
            return;
        }

        // Iterating backwards keeps the indices of unvisited children stable while rows are
        // removed.
        for (int i = childCount - 1; i >= 0; i--) {
            View v = layout.getChildAt(i);
            if (v instanceof ContactItemView) {
                layout.removeViewAt(i);
            }
        }
    }

    private boolean hasItems(LinearLayout layout) {
        int childCount = layout.getChildCount();
        boolean isOk = false;
        for (int i=0; i<childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ContactItemView) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    /**
     * Used only for the structured-name section, where rows can exist but be hidden. Menu option 9
     * reveals them through showItems instead of adding a new row.
     */
    private boolean hasVisibleItems(LinearLayout layout) {
        int childCount = layout.getChildCount();
        boolean isOk = false;
        for (int i=0; i<childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ContactItemView && v.getVisibility() == View.VISIBLE) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    private void showItems(LinearLayout layout) {
        int childCount = layout.getChildCount();
        for (int i=0; i<childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ContactItemView) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null in add mode when no name was typed, or when cloning fails. An existing contact
     * is cloned so the shown contact stays unchanged until a subclass adopts the result. Every
     * field list is replaced by the rows that hold values, and the photo is replaced only when the
     * header holds new bytes.
     */
    protected ContactBean collectContact() {
        try {
            final String name = contactHeader.getInputName();
            if (addMode && TextUtils.isEmpty(name)) {
                return null;
            }

            ContactBean devContact = contact == null ? new ContactBean()
                    : (ContactBean) contact.clone();
            if (contact == null) {
                devContact.setDisplayName(name);
            }

            if (contactHeader.getNewByte() != null) {
                devContact.setPhoto(contactHeader.getNewByte());
            }

            devContact.setAccountList(collectBeans(accountLayout));
            devContact.setPhoneList(collectBeans(phoneLayout));
            devContact.setMailList(collectBeans(emailLayout));
            devContact.setImList(collectBeans(imLayout));
            devContact.setOrgList(collectBeans(organizationLayout));
            devContact.setRelaList(collectBeans(relationLayout));
            devContact.setEventList(collectBeans(eventLayout));
            devContact.setPostalList(collectBeans(postalLayout));
            devContact.setWebList(collectBeans(webLayout));
            devContact.setStruNameList(collectBeans(structuredNameLayout));
            devContact.setNickList(collectBeans(nickLayout));
            devContact.setNoteList(collectBeans(noteLayout));
            devContact.setCustomRingtone(getRingtone2());
            devContact.sortComparator();

            if (addMode) {
                List<IBackupBean> list = devContact.getStruNameList();
                if (list != null && list.size() > 0) {
                    for (IBackupBean bean : list) {
                        ((ContactStructuredNameBean) bean).setDiaplayname(name);
                        ((ContactStructuredNameBean) bean).setGivenname(name);
                    }
                }
            }

            return devContact;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Keeps only rows whose bean is non-null and that report a value, so blank placeholder rows
     * are not saved. Each bean is cloned so later row edits do not change the collected list. A
     * bean that fails to clone is dropped after its stack trace is printed.
     */
    private List<IBackupBean> collectBeans(LinearLayout layout) {
        List<IBackupBean> dataList = new ArrayList<IBackupBean>();
        int childCount = layout.getChildCount();
        for (int i=0; i<childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ContactItemView) {
                ContactItemView itemView = (ContactItemView) v;
                IBackupBean bean = itemView.getBean();
                if (bean != null && itemView.hasValue()) {
                    try {
                        dataList.add((IBackupBean) bean.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * Returns the bean of the first ContactItemView in the ringtone section, or an empty string
     * when there is no row.
     */
    private String getRingtone2() {
        if (ringtoneLayout == null || ringtoneLayout.getChildCount() <= 0) {
            return "";
        }
        int childCount = ringtoneLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = ringtoneLayout.getChildAt(i);
            if (v instanceof ContactItemView) {
                ContactItemView itemView = (ContactItemView) v;
                IBackupBean bean = itemView.getBean();
                return ((ContactRingtoneBean) bean).getRingtone();
            }
        }
        return "";
    }

    /**
     * Offers only the field kinds that have no rows yet. The name section instead checks for
     * visible rows. Names and codes are added in the same order, so the positions line up. For
     * example, with an organization and a note present and the name rows visible, menuIndexes
     * becomes [5, 7, 6, 8, 10], and menu position 1 selects postal (7).
     */
    private void updateAddMenu() {
        ArrayList<String> menuNames = new ArrayList<String>();
        menuIndexes.clear();

        if (!hasVisibleItems(structuredNameLayout)) {
            menuIndexes.add(9);
            menuNames.add(getRString("backup_contact_name_pinyin"));
        }
        if (!hasItems(organizationLayout)) {
            menuIndexes.add(4);
            menuNames.add(getRString("backup_contact_organization_company"));
        }
        if (!hasItems(relationLayout)) {
            menuIndexes.add(5);
            menuNames.add(getRString("backup_contact_relation"));
        }
        if (!hasItems(postalLayout)) {
            menuIndexes.add(7);
            menuNames.add(getRString("backup_contact_address"));
        }
        if (!hasItems(eventLayout)) {
            menuIndexes.add(6);
            menuNames.add(getRString("backup_contact_event"));
        }
        if (!hasItems(webLayout)) {
            menuIndexes.add(8);
            menuNames.add(getRString("backup_contact_web"));
        }
        if (!hasItems(nickLayout)) {
            menuIndexes.add(10);
            menuNames.add(getRString("backup_contact_nick"));
        }
        if (!hasItems(noteLayout)) {
            menuIndexes.add(11);
            menuNames.add(getRString("backup_contact_note"));
        }

        // Menu slot 1 matches the onStartContextMenu(1) call in addFieldsClickListener.
        setContextMenu(1, getRString("backup_contact_add_more_fields"),
                menuNames);

        // The button hides once every offered kind already has rows.
        addFieldsButton.setVisibility(menuIndexes.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSelectContextMenu(int inputType, int index) {
        super.onSelectContextMenu(inputType, index);

        // The menu position is turned back into a kind code. Codes 0 to 3 never appear here,
        // because updateAddMenu never offers them.
        final int menuIndex = menuIndexes.get(index);
        switch (menuIndex) {
            case 9:
                showItems(structuredNameLayout);
                break;
            case 4:
                ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, organizationLayout, 4,
                        new ContactOrganizationBean(1), editMode);
                break;
            case 5:
                ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, relationLayout, 5,
                        new ContactRelationBean(1), editMode);
                break;
            case 6:
                ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, eventLayout, 6,
                        new ContactEventBean(1), editMode);
                break;
            case 7:
                ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, postalLayout, 7,
                        new ContactStructuredPostalBean(1), editMode);
                break;
            case 8:
                ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, webLayout, 8,
                        new ContactWebsiteBean(2), editMode);
                break;
            case 10:
                ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, nickLayout, 10,
                        new ContactNicknameBean(1), editMode);
                break;
            case 11:
                ContactItemView.createAndAdd(getActivity(), itemListener, mLoadView, noteLayout, 11,
                        new ContactNoteBean(), editMode);
                break;
        }

        // Rebuilding the menu removes the kind that was just added from the next menu.
        updateAddMenu();
    }

    /**
     * Returns null for a null contact. Otherwise it creates the "contact" folder under the root
     * path if needed, even when called from onDestroyView, and names the file after the display
     * name plus ".vcf".
     */
    private String getVcfPath(ContactBean item) {
        if (item == null) {
            return null;
        }

        String dir = StorageManager.joinPath(AppConfig.getInstance().getRootPath(),
                "contact");
        FileUtils.createOrExistsFolder(new File(dir));
        return StorageManager.joinPath(dir, item.getDisplayName() + ".vcf");
    }

    /**
     * Subclasses decide what the right-hand title action and the delete button do.
     */
    public abstract void onRightAction();
    public abstract void onDeleteAction();

    private HeadBaseTitleView.OnHeadTitleListener headTitleListener = new HeadBaseTitleView.OnHeadTitleListener() {
        @Override
        public void onClick(HeadBaseTitleView.TPos pos) {
            // In edit mode the left button cancels. It resets the header and rebuilds every row
            // from the unchanged contact, which discards the edits, and then leaves edit mode.
            // Outside edit mode it closes the activity.
            if (pos == HeadBaseTitleView.TPos.LEFT) {
                // 返回
                if (editMode) {
                    // 取消编辑
                    mFragTitleView.setLeftText(null, View.GONE);
                    mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);

                    contactHeader.resetState();
                    contactHeader.updateView();

                    // 重置所有字段
                    refreshLayouts();

                    editMode = false;
                    setEditMode(editMode);
                } else {
                    // 退出界面
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (pos == HeadBaseTitleView.TPos.RIGHT) {
                onRightAction();
            }
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (contact != null) {
                // Shows the loading view, points the export task at the vCard path for this
                // contact, and runs it; taskListener shares the result.
                final String path = getVcfPath(contact);
                if (!TextUtils.isEmpty(path)) {
                    mLoadView.onShowLoadView();
                    contactTask.start(null, path, contact);
                    contactTask.setCallback(taskListener);
                    MelleniaAPI.runTask(contactTask);
                }
            }
        }
    };

    private View.OnClickListener addFieldsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The menu is rebuilt just before it is shown, so it reflects the current rows.
            updateAddMenu();
            onStartContextMenu(1);
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onDeleteAction();
        }
    };

    private ContactItemView.ItemCallback itemListener = new ContactItemView.ItemCallback() {
        @Override
        public void onItemChanged() {
            // Any row change rebuilds the menu and the visibility of the add-fields button.
            updateAddMenu();
        }
    };

    private ContactVcardExportRunnable.Callback taskListener = new ContactVcardExportRunnable.Callback() {
        @Override
        public void onComplete() {
            mLoadView.onHideView();
            final String path = getVcfPath(contact);
            // Sharing happens only when the file exists, so a failed export just hides the loading
            // view.
            if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                ArrayList<String> photos = new ArrayList<String>();
                photos.add(path);
                SystemHelper.shareContent(mContext, contact.getDisplayName(), photos);
            }
        }
    };
}
