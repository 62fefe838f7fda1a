/*
 * Adds editing, saving and deleting against the cloud contact API on top of the contact detail
 * screen. The right-hand title action first enters edit mode and then saves. Saving collects a
 * cloned contact, skips any request when nothing changed, and otherwise asks for confirmation. If
 * a new photo was picked, it uploads the icon first and sends the update only after the upload
 * succeeds. httpListener routes each reply by the integer tag given to its handler, and on success
 * returns the saved contact or the deleted id through the activity result.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

public class ContactEditFragment extends ContactDetailFragment implements MelleniaAPIUtils.Defs {

    /**
     * Holds the collected copy while it waits for the server. It survives the icon upload and the
     * update request, and becomes contact once the update succeeds.
     */
    private ContactBean pendingContact = null;

    @Override
    protected void setupView() {
        super.setupView();

        contactHeader.bindContact(getActivity(), 1, resultListener, contact);
    }

    @Override
    public void onRightAction() {
        // The first click switches the title to save/cancel and enters edit mode; a click while
        // editing saves.
        if (!editMode) {
            mFragTitleView.setRightText(getRString("save"), View.VISIBLE);
            mFragTitleView.setLeftText(getRString("cancel"), View.VISIBLE);

            // 编辑模式
            editMode = true;
            setEditMode(editMode);
        } else {
            confirmSave();
        }
    }

    @Override
    public void onDeleteAction() {
        final String msg = getRString("confirm_delete_data");
        dialog = new MessageDialog(mContext, new EventCallback() {
            @Override
            public void onEvent() {
                mLoadView.onShowLoadView();
                // Tag 257 routes the delete reply to its branch in httpListener, and the contact
                // passed to the handler comes back as object.
                CloudContactApi.deleteContact(
                        new CommonHttpHandler(mContext, false, Integer.valueOf(257),
                                contact, httpListener),
                        contact.getId());
            }
        });
        dialog.show();
        dialog.setMessageText(msg);
    }

    private void confirmSave() {
        // Nothing happens when collectContact returns null or the result is not a data item. If
        // the collected contact equals the current one and no new photo path exists, edit mode
        // ends without a request.
        pendingContact = collectContact();
        if (pendingContact != null && pendingContact.isDataItem()) {
            if (pendingContact.equals(false, contact) && TextUtils.isEmpty(contactHeader.getNewPath())) {
                // 无更新，放弃编辑保存
                mFragTitleView.setLeftText(null, View.GONE);
                mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
                editMode = false;
                setEditMode(editMode);
            } else {
                String msg = getRString("confirm_update_data");
                if (contact == null) {
                    msg = getRString("confirm_add_data");
                }

                dialog = new MessageDialog(mContext, new EventCallback() {
                    @Override
                    public void onEvent() {
                        mLoadView.onShowLoadView();
                        final String path = contactHeader.getNewPath();
                        // A new photo is uploaded first under tag 260, and that branch then calls
                        // submitUpdate. Without a new photo the update is sent directly.
                        if (!TextUtils.isEmpty(path)) {
                            FileMgrAPI.uploadContactIcon(new CommonHttpHandler(mContext,
                                            Integer.valueOf(260),
                                            path,
                                            httpListener),
                                    path);
                        } else {
                            submitUpdate();
                        }
                    }
                });
                dialog.show();
                dialog.setMessageText(msg);
            }
        }
    }

    private void submitUpdate() {
        // The update is tagged 258.
        if (pendingContact != null) {
            CloudContactApi.updateContact(
                    new CommonHttpHandler(mContext, false,
                            Integer.valueOf(258),
                            pendingContact, httpListener), pendingContact, null);
        }
    }

    private UpdateImageLayout.IResultListener resultListener = new UpdateImageLayout.IResultListener() {
        @Override
        public void onResult(int errorCode, String newFile) {
            // The new photo path is applied only to an existing contact.
            if (contact != null) {
                contactHeader.setPhotoPath(newFile);
            }
        }
    };

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object tag, Object object, String result) {
            final int inputType = ((Integer) tag).intValue();
            switch(inputType) {
                case 260: {
                    final String path = FileMgrParseAPI.uploadContactIcon(result);
                    // If the upload reply yields no path, only the loading view is hidden. The
                    // update is not sent, and the screen stays in edit mode.
                    if (pendingContact != null && !TextUtils.isEmpty(path)) {
                        pendingContact.setNewUpdateIconPath(path);

                        submitUpdate();
                    } else {
                        mLoadView.onHideView();
                    }
                }
                break;

                case 258: {
                    mLoadView.onHideView();

                    // When an icon was uploaded, the header file is renamed and the path moves
                    // into photoUrl. The temporary path is cleared before the contact is adopted.
                    if (!TextUtils.isEmpty(pendingContact.getNewUpdateIconPath())) {
                        contactHeader.onRenameFile(pendingContact.getNewUpdateIconPath());
                        pendingContact.setPhotoUrl(pendingContact.getNewUpdateIconPath());
                        pendingContact.setNewUpdateIconPath(null);
                        contactHeader.setDataList(pendingContact);
                    }
                    // Later saves compare against, and shares export, the saved data.
                    contact = pendingContact;

                    Intent data = new Intent();
                    data.putExtra("update", true);
                    data.putExtra("object", pendingContact);
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, data);
                    }

                    mFragTitleView.setLeftText(null, View.GONE);
                    mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
                    contactHeader.resetState();
                    editMode = false;
                    setEditMode(editMode);
                }
                break;

                case 257: {
                    mLoadView.onHideView();

                    // object is the contact given to the delete handler, and its id is returned
                    // under "delete".
                    ContactBean newData = (ContactBean) object;

                    Intent data = new Intent();
                    data.putExtra("delete", newData.getId());
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                }
                break;
            }
        }

        @Override
        public void onHttpFailed(Object tag, Object object, int errorCode, String result) {
            // Failures only hide the loading view. The screen stays in edit mode and
            // pendingContact is kept, so saving can be tried again.
            final int inputType = ((Integer) tag).intValue();
            switch(inputType) {
                case 260:
                case 258:
                    mLoadView.onHideView();
                    break;

                case 257:
                    mLoadView.onHideView();
                    break;
            }
        }
    };
}
