/*
 * Extends the contact detail screen with a header photo picker, an edit/save toggle in the title
 * bar and a delete flow. The right title action first switches into edit mode, and the next tap
 * collects the edited contact and, after a confirmation dialog, saves it and reports the result to
 * the hosting activity. Deletion also goes through a dialog, and the activity finishes once the
 * provider reports success.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.common.FileUtils;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.ui.utils.XiaomiAccountUtils;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.ConfirmCallback;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

/**
 * 联系人详情
 */
public class ContactDetailFragment2 extends ContactDetailFragment {
    
    /**
     * Edited contact collected by addRingtoneItem; the save callback reads it later and then makes
     * it the current contact.
     */
    private ContactBean contact2 = null;
    
    @Override
    protected void setupView() {
        super.setupView();
        
        // Passes imageListener so that an image path picked in the header becomes the header
        // photo.
        contactHeader.init(getActivity(), 1, imageListener, contact);
    }
    
    @Override
    public void onRightAction() {
        // Two-tap action: the first tap shows save and cancel and enables editing, and a tap while
        // already editing runs the save path.
        if (!editMode) {
            mFragTitleView.setRightText(getRString("save"), View.VISIBLE);
            mFragTitleView.setLeftText(getRString("cancel"), View.VISIBLE);
            editMode = true;
            setEditMode(editMode);
        } else {
            addRingtoneItem();
        }
    }
    
    @Override
    public void onDeleteAction() {
        
        // Confirming opens the Xiaomi account settings, while cancelling runs refreshLayouts,
        // which deletes the contact.
        dialog = new MessageDialog(mContext, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                XiaomiAccountUtils.openXiaomiAccountSettings(mContext);
            }
            
            @Override
            public void onCancel() {
                refreshLayouts();
            }
        });
        dialog.show();
        
        boolean xiaomiDevice = XiaomiAccountUtils.isXiaomiDeviceWithAccount(mContext);
        String textConfirm = getRString("confirm_delete_data");
        
        // Only on a Xiaomi device with an account, and only for a contact tied to that account,
        // does the dialog get an account button, a delete label and the account-specific message;
        // otherwise the generic confirmation text stays.
        if (xiaomiDevice && XiaomiAccountUtils.contactHasXiaomiAccount(contact)) {
            textConfirm = getRString("backup_contact_account_xiaomi");
            dialog.setCustomButton(getRString("account"), View.VISIBLE);
            dialog.setOkButton(getRString("delete"));
        }
        dialog.setMessageText(textConfirm);
    }
    
    /**
     * 删除联系人，成功后返回结果
     */
    private void refreshLayouts() {
        // The result intent and finish happen only when the provider reports success and the
        // fragment is still attached to an activity.
        boolean successfull = new ContactBackupProvider().deleteContact(mContext, contact.getId());
        if (successfull) {
            Intent intent = new Intent();
            intent.putExtra("delete", true);
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }
    
    private void addRingtoneItem() {
        contact2 = collectContact();
        // A null result from collectContact aborts the save and leaves edit mode on.
        if (contact2 == null) {
            return;
        }
        // Nothing happens unless the collected contact reports itself as a data item.
        if (contact2.isDataItem()) {
            // An unchanged contact skips the dialog and simply returns to view mode with the edit
            // button.
            if (contact2.equals(false, contact)) {
                mFragTitleView.setLeftText(null, View.GONE);
                mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
                editMode = false;
                setEditMode(editMode);
            } else {
                String strTitle = getRString("confirm_update_data");
                // A null current contact means a new one is being added, so the add wording
                // replaces the update wording.
                if (contact == null) {
                    strTitle = getRString("confirm_add_data");
                }
                dialog = new MessageDialog(mContext, new EventCallback() {
                    @Override
                    public void onEvent() {
                        mLoadView.onShowLoadView();
                        // Receives both the old contact and the edited copy.
                        new ContactBackupProvider().saveRawContact(mContext, contact, contact2);
                        mLoadView.onHideView();
                        
                        // From here the edited copy is the current contact, so later comparisons
                        // and deletes use it.
                        contact = contact2;
                        
                        mFragTitleView.setTitle(getRString("backup_contact_detail"));
                        mFragTitleView.setLeftText(null, View.GONE);
                        mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
                        
                        contactHeader.updateView();
                        // In add mode the header's data list is refilled from the newly saved
                        // contact.
                        if (addMode) {
                            contactHeader.setDataList(contact);
                        }
                        editMode = false;
                        setEditMode(editMode);
                        
                        // Only edits attach an update extra; in add mode RESULT_OK is still set,
                        // but with a null data intent.
                        Intent intent = null;
                        if (!addMode) {
                            // modify ,send
                            intent = new Intent();
                            intent.putExtra("update", true);
                        }
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        }
                    }
                });
                dialog.show();
                dialog.setMessageText(strTitle);
            }
        }
    }
    
    private UpdateImageLayout.IResultListener imageListener = new UpdateImageLayout.IResultListener() {
        
        @Override
        public void onResult(int resultCode, String imagePath) {
            // The result code is ignored, and the file at imagePath is read into bytes for the
            // header photo.
            contactHeader.setPhoto(FileUtils.File2Byte(imagePath));
        }
    };
}
