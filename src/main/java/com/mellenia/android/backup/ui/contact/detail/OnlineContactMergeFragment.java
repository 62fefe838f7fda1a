/*
 * Lets the user edit one or more cloud contacts and save them as a single merged contact. The
 * first right click enters edit mode; the second collects the edited bean, skips the request when
 * nothing changed, and asks for confirmation. A confirmed save uploads a newly picked icon first
 * (request 260) if there is one, then sends the merged contact with the ids of the other beans
 * (request 258). The shared httpListener chains these two requests. When the merge succeeds it
 * reduces beans to the merged contact and hands it, with the removed ids, back to the calling
 * activity.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineContactMergeFragment extends BaseContactDetailFragment implements
		MelleniaAPIUtils.Defs {

	/**
	 * Set by confirmCloudMerge and read later by uploadMerge and both success branches, so the
	 * asynchronous callbacks work on the same instance the user confirmed.
	 */
	private ContactBean mergedBean = null;
	
	@Override
	protected void setupView() {
		
		super.setupView();
		
		headerView.bindList(this.getActivity(), 1
				, iconResultListener, beans);
		
	}

	@Override
	public void onRightClick() {

		// The first click only switches into edit mode and relabels the buttons; a click while
		// already editing is treated as save.
		if (!editing) {

			mFragTitleView.setRightText(getRString("save"), View.VISIBLE);
			mFragTitleView.setLeftText(getRString("cancel"), View.VISIBLE);

			editing = true;
			setEditMode(editing);

		} else {

			confirmCloudMerge();

		}
		
	}
	
	private void confirmCloudMerge() {

		if( beans == null ) {
			
			return;
			
		}
		
		mergedBean = collectBean();
		
		if( currentBean == null || mergedBean == null ) {
		
			return;
			
		}

		// Check if there are updates.
		if( beans.size() <= 1 && mergedBean.equals(false, currentBean)
				&& TextUtils.isEmpty(headerView.getNewPath())
				) {

			// A single contact with unchanged fields and no new icon means nothing to send, so the
			// fragment just leaves edit mode without a request.
			mFragTitleView.setLeftText(null, View.GONE);
			mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
			
			editing = false;
			setEditMode(editing);

			return;
			
		}
		
		// Merge notice
		String confirmText = getRString("confirm_merge_data");
		
		// With one bean there is nothing to merge, so the dialog uses the update wording instead.
		if( beans.size() <= 1 ) {

			confirmText = getRString("confirm_update_data");
			
		}
		
		// Merge processing
		confirmDialog = new MessageDialog(mContext, new EventCallback() {

			@Override
			public void onEvent() {

				mLoadView.onShowLoadView();
				
				String iconPath = headerView.getNewPath();
				
				// The icon goes first because its server path must be stored on mergedBean before
				// the contact request; the 260 success branch then calls uploadMerge.
				if( !TextUtils.isEmpty(iconPath) ) {
					
					// Upload the new contact icon first.
					FileMgrAPI.uploadContactIcon(
							new CommonHttpHandler(mContext, 260,
									iconPath, httpListener)
							, iconPath);
					
				} else {
					
					// Update information
					uploadMerge();
					
				}
				
			}

		});

		confirmDialog.show();

		confirmDialog.setMessageText(confirmText);

	}

	private void uploadMerge() {
		
		if (mergedBean != null) {
			
			ArrayList<Long> idList = new ArrayList<Long>();
			
			for( IBackupBean bean : beans ) {
				
				// Every bean whose id differs from the merged one is listed for removal; for
				// example, beans 5, 7 and 9 merged as 7 give [5, 9].
				if( mergedBean.getId() != bean.getId() ) {
				
					idList.add(bean.getId());
					
				}
				
			}
			
			CloudContactApi.updateContact(new CommonHttpHandler(mContext,
					true, 258, mergedBean, httpListener), mergedBean, idList);
			
		}
	}

	private UpdateImageLayout.IResultListener iconResultListener = new UpdateImageLayout.IResultListener() {

		@Override
		public void onResult(int requestCode, String path) {

			headerView.setPhotoPath(path);
			
		}
		
	};
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestCode, Object obj
				, String content) {

			switch ((Integer)requestCode) {

				// Contact merged
				case 258:
					
					mLoadView.onHideView();
					
					// Once the merge is saved, the uploaded icon path becomes the photo URL and
					// the pending path is cleared so it is not sent again.
					if( !TextUtils.isEmpty(mergedBean.getNewUpdateIconPath()) ) {
						
						headerView.onRenameFile(mergedBean.getNewUpdateIconPath());
						mergedBean.setPhotoUrl(mergedBean.getNewUpdateIconPath());
						mergedBean.setNewUpdateIconPath(null);
						
					}
					
					// Combine back data
					if( deletedIds == null ) {
						
						// Built only when deletedIds is still null, using the same id filter as
						// uploadMerge; an existing list is kept as it is.
						deletedIds = new ArrayList<Long>();
						
						for( IBackupBean b : beans ) {
							
							if( mergedBean.getId() != b.getId() ) {
							
								deletedIds.add(b.getId());
								
							}
							
						}
						
					}
					
					// Collapsing beans to the merged contact means a later save sees size 1 and
					// uses the update path.
					beans.clear();
					beans.add(mergedBean);
					
					// Callback list
					Intent intent = new Intent();
	                intent.putExtra("merge", true);
	                intent.putExtra("object", mergedBean);
	                intent.putExtra("del_id_arr", (Serializable) deletedIds);

                    // The result is set only while the fragment is attached; otherwise the intent
                    // is dropped.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
					
					mFragTitleView.setLeftText(null, View.GONE);
					mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
					
					// 恢复数据
					headerView.resetState();
					headerView.setDataList(beans);

					// setEditMode
					editing = false;
					setEditMode(editing);
					
					break;

				// Contact icon uploaded
				case 260:
					
					// If the reply yields no path, or there is no mergedBean, the loader is hidden
					// and the contact request is never sent.
					String iconPath = FileMgrParseAPI.uploadContactIcon(content);
					
					if( mergedBean != null && !TextUtils.isEmpty(iconPath)) {
						
						mergedBean.setNewUpdateIconPath(iconPath);
						uploadMerge();
						
					} else {
						mLoadView.onHideView();
					}
					
					break;
				
			}

		}
		
		@Override
		public void onHttpFailed(Object requestCode, Object extra
				, int status, String content) {

			// A failure of either request only hides the loader; edit mode and mergedBean stay as
			// they are, so saving can be retried.
			switch ((Integer)requestCode) {

				case 260:
				case 258:
					
					mLoadView.onHideView();
					
					break;
					
			}

		}
		
	};
	
}
