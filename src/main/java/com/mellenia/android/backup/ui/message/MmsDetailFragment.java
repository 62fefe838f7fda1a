/*
 * Shows the parts of one MMS message as a list and lets the user delete that message. setupData
 * takes the message from the fragment arguments, installs a part DAO as the list helper and marks
 * the message read. The list then queries the part URI with the selection and sort order below,
 * and bindItem renders each row. The title bar's right button opens a confirmation dialog whose
 * callback deletes the message and reports RESULT_OK to the hosting activity.
 */
package com.mellenia.android.backup.ui.message;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MmsBean;
import com.mellenia.android.backup.bean.MssPartBean;
import com.mellenia.android.backup.provider.MmsDao;
import com.mellenia.android.backup.provider.MmsPartDao;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.HeadBaseTitleView;

public class MmsDetailFragment extends BackupListFragment {

	private MmsDao mmsDao = null;
	private MmsBean mmsBean = null;

	@Override
	protected void setupData(Bundle savedInstState) {
		super.setupData(savedInstState);
		// getContentUri, the toBean call in bindItem and the cast passed to fillMmsPart all rely
		// on backupHelper being a MmsPartDao.
		this.backupHelper = new MmsPartDao();
		this.mmsDao = new MmsDao();
		this.mmsBean = (MmsBean) getArguments().getSerializable("object");

		if (this.mmsBean != null) {
			// The message is marked read as soon as this screen is set up, by writing "1" to its
			// read column; a missing bean skips this.
			Uri uri = this.mmsDao.getUriForId(this.mContext, this.mmsBean.getId());
			ContentValues values = new ContentValues();
			values.put("read", String.valueOf(1));
			mContext.getContentResolver().update(uri, values, null, null);
		}
	}

	@Override
	protected void setupView() {
		super.setupView();
		setNormalBackMiddleTitleView(getRString("backup_message_mms_detail"));
		mFragTitleView.setListener(titleListener);
		mFragTitleView.setRightText(getRString("delete"), 0);
		mListView.setDivider(null);
	}

	@Override
	public Uri getContentUri() {
		return this.backupHelper.getContentUri(this.mContext);
	}

	@Override
	public String getSelection() {
		StringBuffer sb = new StringBuffer();
		// For message id 42 this gives "mid = 42 AND ct != 'application/smil'", keeping only that
		// message's parts and leaving out its SMIL layout part.
		sb.append("mid = " + this.mmsBean.getId()).append(" AND ").append("ct != \'application/smil\'");
		return sb.toString();
	}

	@Override
	public String getSortOrder() {
		return "_id ASC";
	}

	@Override
	public void onItemSelected(int position, IBackupBean bean) {

	}

	@Override
	public void bindItem(Context context, BaseBackupItemView.ViewHolder holder, int position, Cursor cursor) {
		MssPartBean item = (MssPartBean) this.backupHelper.toBean(context, cursor);
		BaseBackupItemView.fillMmsPart(this.mContext, holder, (MmsPartDao) this.backupHelper, item, null);
		// Selecting a part does nothing, since onItemSelected is empty, so the arrow is hidden.
		holder.arrow.setVisibility(View.GONE);
	}

	private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
		@Override
		public void onClick(HeadBaseTitleView.TPos position) {
			if (position == HeadBaseTitleView.TPos.LEFT) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else if (position == HeadBaseTitleView.TPos.RIGHT) {
				showDeleteDialog();
			}
		}
	};

	private void showDeleteDialog() {
		MessageDialog dialog = new MessageDialog(this.mContext, new EventCallback() {
			@Override
			public void onEvent() {
				// RESULT_OK is set only when deletion succeeds, and the activity is not finished
				// here.
				if (MmsDetailFragment.this.mmsDao.deleteMessage(MmsDetailFragment.this.mContext, MmsDetailFragment.this.mmsDao.getContentUri(MmsDetailFragment.this.mContext), MmsDetailFragment.this.mmsBean.getId())) {
					Intent intent = new Intent();
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK, intent);
					}
				}
			}
		});
		dialog.show();
		// Passing 1 requests the confirmation text for a single message.
		dialog.setMessage(BackupFormat.getDeleteConfirmText(this.mContext, 1));
	}

}
