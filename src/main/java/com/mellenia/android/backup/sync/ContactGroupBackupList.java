/*
 * Reconciles locally stored contact groups with the cloud group list by walking both in title
 * order, like a merge of two sorted lists. The start method counts local items, then requests the
 * cloud list; onItemsParsed loads the matching local cursor range, and onFinished compares the two
 * heads, uploading, updating or skipping. onFinished recurses only when it has consumed a cloud
 * item without issuing a request.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.contact.ContactGroupBackup;
import com.mellenia.android.backup.parse.ContactHttpQuery;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;
import com.mellenia.android.cloud.api.CloudContactApi;

public class ContactGroupBackupList extends CursorBackupLoader {
	
	/**
	 * Count from ContactBackupProvider, added to visibleCount to form the progress total.
	 */
	private int localCount = 0;

	public ContactGroupBackupList(Context context, CompletionCallback callback, String name) {
		super(context, callback, new ContactGroupBackup(), name);
	}
	
	@Override
	public void start(Context context, ProgressListener progress, int backupIndex, int cloudIndex, int key, int page){
		super.start(context, progress, backupIndex, cloudIndex, key, page);
		localCount = new ContactBackupProvider().getCount(context, null);
		visibleCount = store.getCount(context, null);
		loadPage(pageNumber.getCurrentPage());
	}
	
	public String reset(){
		return "title";
	}
	
	public void loadPage(int pageNumber) {
		CloudContactApi.getGroupListAll(newListHandler());
	}
	
	public void addBean(IBackupBean bean){
		CloudContactApi.addGroup(newDeleteHandler(bean), (ContactGroupsBean) bean);
	}
	
	public void updateBean(IBackupBean bean){
		CloudContactApi.updateGroup(newUpdateHandler(bean), (ContactGroupsBean) bean);
	}
	
	@Override
	public void onCountUpdated(int count){
	}
	
	@Override
	public void onItemsParsed(String data) {
		beans = ContactHttpQuery.parseGroups(data, pageNumber);
		String startKey = this.lastKey;
		// The last parsed title bounds the local cursor range; an empty page gives a null end key.
		String endKey = (beans == null || beans.size() <= 0) ? null : ((ContactGroupsBean)beans.get(beans.size() - 1)).getTitle();
		loadByKeyRange(reset(), startKey, endKey);
		onFinished();
	}
	
	@Override
	public void onFinished(){
		boolean next = false;
		final ContactGroupsBean newer = (ContactGroupsBean) getBean(beans, 0);
		final ContactGroupsBean current = (ContactGroupsBean) currentBean();
		
		// Both sides exhausted: fetch the next page, or on the last page try a timestamp-based
		// reload before finishing.
		if (null == current && null == newer){
			if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
				closeCursor();
				if (lastTimestamp != -1){
					loadByTimeRange(reset(), lastTimestamp, -1);
				}
				// Rows found by the timestamp reload restart the merge instead of finishing.
				if (cursor != null && cursor.getCount() > 0){
					onFinished();
					return;
				}else{
					finish(true);
				}
			} else {
				loadPage(pageNumber.getCurrentPage() + 1);
			}
			return;
		}else if (null == newer){
			addBean(current);
			loadedCount++;
		}else if (null == current){
			beans.remove(0);
			next = true;
		}else if (current.getTitle().compareTo(newer.getTitle()) < 0) {
			addBean(current);
			loadedCount++;
		}else if (current.getTitle().compareTo(newer.getTitle()) > 0) {
			beans.remove(0);
			next = true;
		}else if (current.getTitle().equals(newer.getTitle())) {
			loadedCount++;
			// Equal titles with differing content take the cloud id and are updated; identical
			// ones advance both sides.
			if (!newer.equals(false, current)) {
				current.setId(newer.getId());
				updateBean(current);
			}else{
				beans.remove(0);
				moveNext();
				next = true;
			}
		}
		
		if (null != current){
			progress.reportProgress(idColumn, current.getBTitle(), loadedCount, visibleCount + localCount);
		}
		
		if (next) onFinished();
	}

}
