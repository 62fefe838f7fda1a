/*
 * Uploads local browser bookmarks to the cloud by walking a local cursor and remote bookmark pages
 * side by side, both ordered by URL, in the manner of a merge. onItemsParsed takes in one remote
 * page and opens the local rows in the matching URL range. onFinished then handles one local and
 * remote pair per step: local-only rows are inserted, uploading their favicon first when they have
 * icon bytes, remote-only rows are dropped, and matches that differ are updated. lastUrl and
 * faviconPath are shared between steps and the favicon upload listener. A step that sends a
 * request ends the current call chain.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.Md5Util;
import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBBrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.backup.provider.BrowserSearchProvider;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.BrowserApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.BrowserParser;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BookmarkSyncTask extends CursorBackupLoader {
	
	/**
	 * Row count from BrowserSearchProvider, added to visibleCount to form the progress total in
	 * onFinished.
	 */
	private int localCount = 0;
	
	private String cacheDir = null;
	/**
	 * Holds one temporary favicon path, overwritten by each new upload and deleted by
	 * httpListener2 when the upload ends.
	 */
	private String faviconPath = null;
	
	/**
	 * Stays 0 when no user is logged in; it is part of each favicon file name.
	 */
	private long userId = 0;
	
	/**
	 * URL of the bookmark most recently sent to the cloud; onFinished skips local rows that sort
	 * before it.
	 */
	private String lastUrl = null;
	
	public BookmarkSyncTask(Context context, CompletionCallback callback, String clientId) {
		super(context, callback, new BookmarkBackupHandler(), clientId);
		
		BaseApplication app = BaseApplication.getApplication();
		if (app.getUserInfo() != null) {
			userId = app.getUserInfo().getUserId();
		}
		// Favicons are written under this folder before upload, and it is created here so later
		// writes find it in place.
		cacheDir = app.getAppCachePath() + File.separator + "browser";
		FileUtils.createOrExistsFolder(new File(cacheDir));
	}
	
	@Override
	public void start(Context context, ProgressListener listener, int startProgress, int endProgress, int stepProgress, int maxProgress) {
		
		super.start(context, listener, startProgress, endProgress, stepProgress, maxProgress);
		
		BaseProvider provider = new BrowserSearchProvider();
		// Counts restart at zero on each call to start.
		loadedCount = 0;
		
		localCount = provider.count(context, null);
		visibleCount = store.count(context, null);
		loadPage(pageNumber.getCurrentPage());
	}
	
	/**
	 * Returns the column that local rows are keyed and ranged by, which is passed to
	 * loadByKeyRange.
	 */
	public String reset() {
		return "url";
	}
	
	public void loadPage(int pageIndex) {
		BrowserApi.getBookmarkBackupList(newListHandler(), -1, pageIndex);
	}
	
	public void insertBookmark(IBackupBean bean) {
		// Recorded before the request goes out so that later steps can skip rows sorting before
		// it.
		lastUrl = ((BrowserBookmarkBean)bean).getUrl();
		BrowserApi.addBookmark(newDeleteHandler(bean), (BrowserBookmarkBean)bean);
	}
	
	public void updateBookmark(IBackupBean bean) {
		lastUrl = ((BrowserBookmarkBean)bean).getUrl();
		BrowserApi.updateBookmark(newUpdateHandler(bean), (BrowserBookmarkBean)bean);
	}
	
	public void deleteRemaining() {
		BrowserApi.getBookmarkCount(newCountHandler());
	}
	
	@Override
	public void onCountUpdated(int count) {
		CloudCountStore.setCount("bookmark", count);
	}
	
	@Override
	public void onItemsParsed(String results) {
		beans = BrowserParser.parseBookmarks(results, pageNumber);
		
		// Local rows are opened only for the URL range from the previous page's end to this page's
		// last URL, so each remote page is merged with its matching slice of local bookmarks; an
		// empty page gives a null upper bound.
		String oldKey = lastKey;
		String lastKey = null;
		if (beans != null && beans.size() > 0) {
			lastKey = ((IBBrowserBookmarkBean)beans.get(beans.size()-1)).getUrl();
		}
		loadByKeyRange(reset(), oldKey, lastKey);
		
		onFinished();
	}
	
	@Override
	public void onFinished() {
		
		// Only steps that send no request set recursive, so those steps move straight on to the
		// next pair; an insert or update ends this call.
		boolean recursive = false;
		IBBrowserBookmarkBean remote = (IBBrowserBookmarkBean)getBean(beans, 0);
		BrowserBookmarkBean local = (BrowserBookmarkBean)currentBean();
		
		
		// When both sides are exhausted on the last page, the local rows after lastKey are
		// reopened and walked with no remote counterpart, and once none remain the cloud count is
		// fetched; otherwise the next remote page is requested.
		if (local == null && remote == null) {
			if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
				closeCursor();
				if (lastKey != null && lastKey.length() > 0) {
					loadByKeyRange(reset(), lastKey, null);
				}
				
				if (cursor != null && cursor.getCount() > 0) {
					onFinished();
				} else {
					deleteRemaining();
				}
			} else {
				loadPage(pageNumber.getCurrentPage()+1);
			}
			
		} else if (remote == null) {
			// Local bookmarks sorting before the last one sent are skipped.
			if (lastUrl != null && lastUrl.compareTo(((BrowserBookmarkBean)local).getUrl()) > 0) {
				moveNext();
				recursive = true;
			} else {
				// A local bookmark with no remote entry left on this page is uploaded.
				insertWithFavicon(local);
				loadedCount ++;
			}
		} else if (local == null) {
			beans.remove(0);
			recursive = true;
		} else if (((BrowserBookmarkBean)local).getUrl().compareTo(((IBBrowserBookmarkBean)remote).getUrl()) < 0) {
			if (lastUrl != null && lastUrl.compareTo(((BrowserBookmarkBean)local).getUrl()) > 0) {
				moveNext();
				recursive = true;
			} else {
				insertWithFavicon(local);
				loadedCount ++;
			}
		} else if (((BrowserBookmarkBean)local).getUrl().compareTo(((IBBrowserBookmarkBean)remote).getUrl()) > 0) {
			beans.remove(0);
			recursive = true;
		} else if (((BrowserBookmarkBean)local).getUrl().equals(((IBBrowserBookmarkBean)remote).getUrl())) {
			loadedCount ++;
			// A match that differs takes the remote id so that the update targets the existing
			// cloud record; an equal match is skipped on both sides.
			if (!remote.equals(false, local)) {
				((BrowserBookmarkBean)local).setId(((IBBrowserBookmarkBean)remote).getId());
				
				if (lastUrl != null && lastUrl.compareTo(((BrowserBookmarkBean)local).getUrl()) > 0) {
					beans.remove(0);
					moveNext();
					recursive = true;
				}
				else if (TextUtils.isEmpty(((IBBrowserBookmarkBean)remote).getFaviconUrl()) && ((BrowserBookmarkBean)local).getFavicon() != null && ((BrowserBookmarkBean)local).getFavicon().length > 0) {
					updateWithFavicon((BrowserBookmarkBean)local);
				}
				else {
					updateBookmark(local);
				}
			} else {
				beans.remove(0);
				moveNext();
				recursive = true;
			}
		}
		if (local != null) {
			// Progress counts matches, inserts and updates against the sum of both counts taken in
			// start.
			progress.reportProgress(idColumn, ((BrowserBookmarkBean)local).getBTitle(), loadedCount, visibleCount + localCount);
		}
		if (recursive)
			onFinished();
	}
	
	/**
	 * Writes the icon bytes to a .png file and uploads it with tag 257 so that httpListener2 sends
	 * the insert; without icon bytes, or when this throws, the bookmark is inserted without a
	 * favicon.
	 */
	private void insertWithFavicon(BrowserBookmarkBean bean) {
		if (bean != null) {
			if (bean.getFavicon() != null && bean.getFavicon().length > 0) {
				File faviconFile = getFaviconFile(bean);
				StringBuffer buffer = new StringBuffer();
				buffer.append(faviconFile.getAbsolutePath());
				buffer.append(".png");
				try {
					writeBytes(buffer.toString(), bean.getFavicon());
					faviconPath = buffer.toString();
					FileMgrAPI.uploadBookmarkIcon(new CommonHttpHandler(context, false, Integer.valueOf(257), bean, httpListener2), buffer.toString());
				} catch (Exception e) {
					insertBookmark(bean);
				}
			} else {
				insertBookmark(bean);
			}
		}
	}
	
	/**
	 * Works like insertWithFavicon but uses tag 258, so the listener sends an update instead of an
	 * insert.
	 */
	private void updateWithFavicon(BrowserBookmarkBean bean) {
		if (bean != null) {
			if (bean.getFavicon() != null && bean.getFavicon().length > 0) {
				File faviconFile = getFaviconFile(bean);
				StringBuffer buffer = new StringBuffer();
				buffer.append(faviconFile.getAbsolutePath());
				buffer.append(".png");
				try {
					writeBytes(buffer.toString(), bean.getFavicon());
					faviconPath = buffer.toString();
					FileMgrAPI.uploadBookmarkIcon(new CommonHttpHandler(context, false, Integer.valueOf(258), bean, httpListener2), buffer.toString());
				} catch (Exception e) {
					updateBookmark(bean);
				}
			} else {
				updateBookmark(bean);
			}
		}
	}
	/**
	 * On success, tag 257 continues with an insert and 258 with an update, carrying the returned
	 * favicon URL. A failure still sends the bookmark, without the new URL. Both paths delete the
	 * file in faviconPath, and nothing happens after cancellation.
	 */
	private CommonHttpHandler.HttpResultListener httpListener2 = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpFailed(Object what, Object bean, int errCode, String resBody) {
			if (cancelled) {
				return;
			}
			quote(faviconPath);
			if (Integer.valueOf(257).equals(what)) {
				insertBookmark((BrowserBookmarkBean)bean);
			} else if (Integer.valueOf(258).equals(what)) {
				updateBookmark((BrowserBookmarkBean)bean);
			}
		}
		
		@Override
		public void onHttpSuccess(Object what, Object bean, String resBody) {
			if (cancelled) {
				// The process is already cancelled
				return;
			}
			
			switch ((int)(Integer)what) {
				case 257: {
					BrowserBookmarkBean local = (BrowserBookmarkBean)bean;
					String resp = FileMgrParseAPI.uploadBookmarkIcon(resBody);
					local.setFaviconUrl(resp);
					insertBookmark(local);
					quote(faviconPath);
					break;
				}
				case 258: {
					BrowserBookmarkBean local = (BrowserBookmarkBean)bean;
					String resp = FileMgrParseAPI.uploadContactIcon(resBody);
					local.setFaviconUrl(resp);
					updateBookmark(local);
					quote(faviconPath);
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Names the file by the MD5 of userId, bean id and URL joined with no separator; for example
	 * 7, 12 and "a.com" hash "712a.com". Callers append ".png". A null bean gives null.
	 */
	private File getFaviconFile(BrowserBookmarkBean bean) {
		File file = null;
		if (bean != null) {
			StringBuffer faviconPathBuffer = new StringBuffer();
			faviconPathBuffer.append(String.valueOf(userId));
			faviconPathBuffer.append(String.valueOf(bean.getId()));
			faviconPathBuffer.append(bean.getUrl());
			String faviconPath = cacheDir + File.separator + Md5Util.md5Code(faviconPathBuffer.toString());
			file = new File(faviconPath);
		}
		return file;
	}
	
	/**
	 * Replaces any existing file at filePath with the bytes; errors are printed, not rethrown.
	 */
	private void writeBytes(String filePath, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			quote(filePath);
			fos = new FileOutputStream(new File(filePath));
			fos.write(bytes);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Deletes filePath when it names an existing regular file; empty or null paths and directories
	 * are left alone.
	 */
	private void quote(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
