/*
 * Turns the contact detail screen into a local merge screen. The right title button first enters
 * edit mode, then asks for confirmation. On accept it deletes every other contact, saves the
 * collected bean over the selected one and reduces beans to that single merged bean.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.common.FileUtils;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

public class LocalContactMergeFragment extends BaseContactDetailFragment {

	private ContactBean mergedBean = null;
	
	@Override
	protected void setupView() {
	
		super.setupView();
		
		// Gives the header the full list, so it can switch between the contacts being merged.
		headerView.bindList(this.getActivity(), 1
				, iconResultListener, beans);
		
	}

	@Override
	public void onRightClick() {
		
		if (!editing) {

			mFragTitleView.setRightText(getRString("save"), View.VISIBLE);
			mFragTitleView.setLeftText(getRString("cancel"), View.VISIBLE);

			editing = true;
			setEditMode(editing);

		} else {

			confirmLocalMerge();

		}
		
	}
	
	/**
	 * Does nothing if there are no beans or collectBean returns null. A single contact with no
	 * changes just leaves edit mode. Otherwise a dialog asks whether to merge (several contacts)
	 * or update (one contact).
	 */
	private void confirmLocalMerge() {

		if( beans == null ) {
			
			return;
			
		}
		
		mergedBean = collectBean();
		
		if( currentBean == null || mergedBean == null ) {
		
			return;
			
		}

		// Check if there are updates.
		if( beans.size() <= 1 && mergedBean.equals(false, currentBean) ) {

			mFragTitleView.setLeftText(null, View.GONE);
			mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);

			editing = false;
			setEditMode(editing);
			
			return;
			
		}
		
		// Merge tip
		String confirmText = getRString("confirm_merge_data");
		
		if( beans != null && beans.size() <= 1 ) {

			confirmText = getRString("confirm_update_data");
			
		}
		
		// Merge processing
		confirmDialog = new MessageDialog(mContext, new EventCallback() {

			@Override
			public void onEvent() {
				
				mLoadView.onShowLoadView();

				ContactBackupProvider provider = new ContactBackupProvider();
				
				// Delete the other contacts
				for( IBackupBean bean : beans ) {
					
					// Every contact whose id differs from the merged bean's id is deleted; the
					// selected one is kept and saved below.
					if( mergedBean.getId() != bean.getId() ) {
					
						provider.deleteContact(mContext, bean.getId());
						
					}
					
				}
				
				// Save the merged contact
				provider.saveRawContact(mContext, currentBean, mergedBean);
				
				// 合并后list只有一个值
				beans.clear();
				// The list now holds only the merged contact, so a later cancel takes the
				// single-contact path in the base class.
				beans.add(mergedBean);

				mLoadView.onHideView();
				
				mFragTitleView.setLeftText(null, View.GONE);
				mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);

				// 恢复数据
				headerView.resetState();
				headerView.setDataList(beans);

				// setEditMode
				editing = false;
				setEditMode(editing);
				
				// Callback list
				Intent intent = new Intent();
                // Signals RESULT_OK with "merge" true to the activity that started this one.
                intent.putExtra("merge", true);
                
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }

			}

		});

		confirmDialog.show();

		// The message is set after show.
		confirmDialog.setMessageText(confirmText);
		
	}

	private UpdateImageLayout.IResultListener iconResultListener = new UpdateImageLayout.IResultListener() {

		@Override
		public void onResult(int requestCode, String path) {

			// Stores the picked file's bytes as the header's new photo, which collectBean prefers
			// over the old photo.
			headerView.setPhotoBytes(FileUtils.File2Byte(path));
			
		}
		
	};
	
}
