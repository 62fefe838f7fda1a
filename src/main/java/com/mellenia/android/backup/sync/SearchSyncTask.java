/*
 * Backs up browser search entries by merging local rows with the remote search list, keyed and
 * ordered by the search string. start counts local bookmarks and search rows and requests the
 * first remote page. onItemsParsed loads the local rows up to the page's last key, then onFinished
 * walks both lists. It uploads searches the remote side lacks, updates differing ones and skips
 * remote-only entries. Once both sides are exhausted, it calls finish(true).
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.backup.provider.BrowserSearchProvider;
import com.mellenia.android.cloud.api.BrowserApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.BrowserParser;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

public class SearchSyncTask extends CursorBackupLoader {
	
	/**
	 * Bookmark row count, added to both progress figures.
	 */
	private int localCount = 0;
	
	public SearchSyncTask(Context context, CompletionCallback callback, String clientId) {
		super(context, callback, new BrowserSearchProvider("search ASC"), clientId);
	}
	
	@Override
	public void start(Context context, ProgressListener listener, int startProgress, int endProgress, int stepProgress, int maxProgress) {
		
		super.start(context, listener, startProgress, endProgress, stepProgress, maxProgress);
		
		BookmarkBackupHandler handler = new BookmarkBackupHandler();
		// A null filter counts every bookmark row.
		localCount = handler.count(context, null);
		visibleCount = store.count(context, null);
		loadPage(pageNumber.getCurrentPage());
	}
	
	/**
	 * Column used as the merge key and the local key range.
	 */
	public String reset() {
		return "search";
	}
	
	public void loadPage(int pageIndex) {
		BrowserApi.getSearchBackupList(newListHandler(), -1, pageIndex);
	}
	
	public void insertSearch(IBackupBean bean) {
		BrowserApi.addSearch(newDeleteHandler(bean), (BrowserSearchBean)bean);
	}
	
	public void updateSearch(IBackupBean bean) {
		BrowserApi.updateSearch(newUpdateHandler(bean), (BrowserSearchBean)bean);
	}
	
	@Override
	public void onCountUpdated(int count) {
		CloudCountStore.setCount("search", count);
	}
	
	@Override
	public void onItemsParsed(String results) {
		beans = BrowserParser.parseSearches(results, pageNumber);
		
		// oldKey reads the lastKey field; the local variable declared next shadows that field for
		// the rest of the method.
		String oldKey = lastKey;
		String lastKey = null;
		if (beans != null && beans.size() > 0) {
			// Assumes the page is sorted by search ascending, so the last bean holds its largest
			// key.
			lastKey = ((BrowserSearchBean)beans.get(beans.size()-1)).getSearch();
		}
		loadByKeyRange(reset(), oldKey, lastKey);
		
		onFinished();
	}
	
	@Override
	public void onFinished() {
		
		boolean recursive = false;
		BrowserSearchBean remote = (BrowserSearchBean)getBean(beans, 0);
		BrowserSearchBean local = (BrowserSearchBean)currentBean();
		if (local == null && remote == null) {
			// Both sides are empty: on the last page, the local rows past the stored key are
			// loaded once; otherwise the next remote page is requested.
			if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
				closeCursor();
				if (lastKey != null && lastKey.length() > 0) {
					loadByKeyRange(reset(), lastKey, null);
				}
				if (cursor != null && cursor.getCount() > 0) {
					onFinished();
				} else {
					// No local rows remain, so the task ends with finish(true).
					finish(true);
				}
			} else {
				loadPage(pageNumber.getCurrentPage()+1);
			}
		} else if (remote == null) {
			insertSearch(local);
			loadedCount ++;
		} else if (local == null) {
			beans.remove(0);
			recursive = true;
		} else if (local.getSearch().compareTo(remote.getSearch()) < 0) {
			insertSearch(local);
			loadedCount ++;
		} else if (local.getSearch().compareTo(remote.getSearch()) > 0) {
			beans.remove(0);
			recursive = true;
		} else if (local.getSearch().equals(remote.getSearch())) {
			loadedCount ++;
			// The keys match but the content differs, so the remote id is reused for the update.
			if (!remote.equals(false, local)) {
				local.setId(remote.getId());
				updateSearch(local);
			} else {
				beans.remove(0);
				moveNext();
				recursive = true;
			}
		}
		if (local != null) {
			// Bookmarks are added to both figures: with loadedCount 3, visibleCount 10 and
			// localCount 5, progress reads 8 of 15.
			progress.reportProgress(idColumn, local.getBTitle(), loadedCount + localCount, visibleCount + localCount);
		}
		if (recursive)
			onFinished();
	}
	
}
