/*
 * Backs up the device's contacts to the cloud by walking local contacts sorted by display name
 * alongside cloud contact pages, comparing titles like a merge of two sorted lists. start counts
 * local groups and contacts, then either asks for the cloud count when nothing is local or fetches
 * the cloud group list. That response builds idMap from local group ids to cloud ids and requests
 * a contact page. Each parsed page feeds onFinished, which adds, updates, skips or drops one pair
 * per step, then either recurses or ends the step by sending a request. Per-contact JSON files
 * under cacheDir record what was last sent, so unchanged contacts are not resent.
 */
package com.mellenia.android.backup.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.Md5Util;
import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.contact.ContactGroupBackup;
import com.mellenia.android.backup.parse.ContactHttpQuery;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// ================================================================
/**
 * 备份联系人列表
 * 
 *
 */
// ================================================================
@SuppressLint("UseSparseArrays")
public class ContactBackupList extends CursorBackupLoader{

	// ------------------------------------------------------------
	// 私有变量
	// ------------------------------------------------------------
	private Map<Long, Long> idMap = null;
	/**
	 * Number of local contact groups; it is added to both the done and the total figures in
	 * progress reports, so groups count as finished work from the start.
	 */
	private int localCount = 0;
	private String cacheDir = null;
	/**
	 * Path of the latest photo written for upload, deleted once an icon upload succeeds; only one
	 * path is held, so it is the most recently started upload.
	 */
	private String lastPhotoPath = null;
	private long userId = 0;

	// ============================================================
	// contructor
	// ============================================================

	public ContactBackupList(Context context, CompletionCallback callback, String name) {
		// Local contacts are read sorted by display name, matching the title order onFinished
		// relies on when comparing against cloud pages.
		super(context, callback, new ContactBackupProvider("display_name ASC"), name);
		idMap = new HashMap<Long, Long>();
		final BaseApplication app = BaseApplication.getApplication();
		if (null != app.getUserInfo()){
			userId = app.getUserInfo().getUserId();
		}
		// The cache folder is per user id; userId stays 0 when no user is logged in, so such runs
		// share the folder under 0.
		cacheDir = StorageManager.joinPath(StorageManager.getInstance().getUserPath(true), userId + "/cache/contact/backup");
		FileUtils.createOrExistsFolder(new File(cacheDir));
	}
	
	// ============================================================
	// 公共方法
	// ============================================================
	
	@Override
	public void start(Context context, ProgressListener progress, int backupIndex, int cloudIndex, int key, int page){
		super.start(context, progress, backupIndex, cloudIndex, key, page);
		localCount = new ContactGroupBackup().getCount(context, null);
		visibleCount = store.getCount(context, null);
		// With no local contacts the comparison is skipped and only the cloud count is refreshed.
		if (visibleCount <= 0){
			handleEmpty();
		}else{
			fetchRemote();
		}
	}
	
	/**
	 * Column used as the key when onItemsParsed loads the local cursor by range.
	 */
	public String reset(){
		return "display_name";
	}
	
	public void loadPage(int pageNumber) {
		CloudContactApi.getContactBackupList(newListHandler(), -1L, pageNumber);
	}
	
	public void addBean(IBackupBean bean){
		// The cache is written before the contact is sent, so later runs compare against what was
		// uploaded.
		rewriteCache((ContactBean) bean);
		CloudContactApi.addContact(newDeleteHandler(bean), (ContactBean) bean);
	}
	
	public void updateBean(IBackupBean bean){
		CloudContactApi.updateContact(newUpdateHandler(bean), (ContactBean) bean, null);
	}
	
	public void handleEmpty(){
		CloudContactApi.getContactCount(newCountHandler());
	}
	
	@Override
	public void onCountUpdated(int count){
		CloudCountStore.setCount("contact", count);
	}
	
	@Override
	public void onItemsParsed(String data) {
		beans = ContactHttpQuery.parseContacts(data, pageNumber);
		// On the first page the local cursor is loaded over the whole display_name range, with no
		// bounds.
		if (pageNumber.getCurrentPage() <= 1) {
			loadByKeyRange(reset(), null, null);
		}
		// ids holds pages already handled; a page seen again has its beans cleared so its contacts
		// are not compared twice.
		boolean has = ids.contains(pageNumber.getCurrentPage());
		if (has && beans != null) {
			beans.clear();
		} else if (!has) {
			ids.add(pageNumber.getCurrentPage());
		}
		onFinished();
	}
	
	@Override
	public void onFinished(){
		boolean next = false;
		// newer is the head of the current cloud page and current the local contact at the cursor;
		// either is null once its side is used up.
		final IBContactBean newer = (IBContactBean) getBean(beans, 0);
		final ContactBean current = (ContactBean) currentBean();
		// Group ids are switched to cloud ids before comparing, so equality checks and uploads use
		// the cloud's group ids.
		mapGroupIds(current);
		if (current !=null) current.sortComparator();
		if (newer != null)  newer.sortComparator();
		
		if (null != current){
			// Example: 3 groups, 10 visible contacts and 4 done reports 7 of 13.
			progress.reportProgress(idColumn, current.getBTitle(), localCount + loadedCount, visibleCount + localCount);
		}
		
		String newKey   = (newer   == null) ? "" : newer.getBTitle();
		String oldKey   = (current == null) ? "" : current.getBTitle();
		if (newKey == null) newKey = "";
		if (oldKey == null) oldKey = "";
		
		// When cancelled no branch runs and next stays false, so the recursion stops here.
		if (!cancelled)
		if (null == current){
			handleEmpty();
		} else if (null == newer){
			// Cloud page used up: fetch the next page and return, leaving current to be compared
			// against that page; only after the last page is it uploaded as new.
			if (pageNumber.getCurrentPage() < pageNumber.getTotalPage()) {
				loadPage(pageNumber.getCurrentPage() + 1);
				return;
			}
			uploadNewPhoto(current);
			loadedCount++;
		} else if (TextUtils.isEmpty(oldKey)){
			loadedCount++;
			moveNext();
			next = true;
		} else if (oldKey.compareTo(newKey) < 0) {
			uploadNewPhoto(current);
			loadedCount++;
		} else if (oldKey.compareTo(newKey) > 0) {
			beans.remove(0);
			next = true;
		} else if (oldKey.equals(newKey)) {
			loadedCount++;
			current.setPhotoUrl(newer.getPhotoUrl());
			// Same title but different content: the photo is judged against the cache before
			// rewriteCache overwrites it, and the cache is written before setId so its file name
			// still uses the local id.
			if (!newer.equals(false, current)){
				boolean unchanged = isPhotoUnchanged(current);
				rewriteCache(current);
				current.setId(newer.getId());
				if (unchanged){
					updateBean(current);
				}else{
					uploadUpdatedPhoto(current);
				}
			} else if (isUnchanged(current)) {
				writeCache(current);
				beans.remove(0);
				moveNext();
				next = true;
			} else {
				boolean unchanged = isPhotoUnchanged(current);
				rewriteCache(current);
				current.setId(newer.getId());
				if (unchanged){
					updateBean(current);
				}else{
					uploadUpdatedPhoto(current);
				}
			}
		}
		
		if (next) onFinished();
	}
	
	// ============================================================
	// 私有方法
	// ============================================================
	
	private boolean isUnchanged(ContactBean currentBean){
		// Defaults to true, so a missing or empty cache, or unreadable JSON, counts as unchanged.
		boolean result = true;
		if (currentBean != null){
			File cache = cacheFile(currentBean);
			if (cache.isFile() && cache.length() > 0){
				String data = FileUtils.readFile(cache.getAbsolutePath());
				ContactBean tmp = new ContactBean();
				try {
					tmp.toBean(new JSONObject(data));
					result = tmp.equals(false, currentBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	private boolean isPhotoUnchanged(ContactBean currentBean){
		// Unlike isUnchanged, a missing or empty cache counts as a photo change, and so does a
		// JSON error.
		boolean result = true;
		if (currentBean != null){
			File cache = cacheFile(currentBean);
			if (cache.isFile() && cache.length() > 0){
				String data = FileUtils.readFile(cache.getAbsolutePath());
				ContactBean tmp = new ContactBean();
				try {
					tmp.toBean(new JSONObject(data));
					byte[] b1 = tmp.getPhoto();
					byte[] b2 = currentBean.getPhoto();
					if (b1 == null && b2 == null){
						result = true;  // unchanged...
					}else if (b1 == null && b2 != null){
						result = false; // changed...
					}else if (b1 != null && b2 == null){
						result = false;
					}else {
						// With both photos present only byte length is compared, e.g. 2048 and
						// 2048 bytes count as unchanged.
						result = (b1.length == b2.length) ? true : false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = false;
				}
			}else{
				result = false;
			}
		}
		return result;
	}
	
	private void writeCache(ContactBean bean){
		if (null != bean){
			File file = cacheFile(bean);
			// An existing cache file is kept as it is; only a missing one is created.
			if (!file.isFile()){
				FileUtils.writeFile(file.getAbsolutePath(), bean.toJsonString());
			}
		}
	}
	
	private void rewriteCache(ContactBean bean){
		if (null != bean){
			File file = cacheFile(bean);
			if (file.isFile() && file.length() > 0){
				file.delete();
			}
			FileUtils.writeFile(file.getAbsolutePath(), bean.toJsonString());
		}
	}
	
	private File cacheFile(ContactBean bean){
		// The name is the MD5 of user id, contact id and display name joined, e.g. user 7, id 42,
		// "Ann" hashes "742Ann"; a new id or name points to a different cache file.
		return (bean == null) ? null : new File(cacheDir + File.separator + Md5Util.md5Code(String.valueOf(userId) + String.valueOf(bean.getId()) + bean.getDisplayName()));
	}
	
	private void fetchRemote(){
		// Tag 257 routes the group list response to the idMap-building case in httpListener4.
		CloudContactApi.getGroupListAll(new CommonHttpHandler(context, false, Integer.valueOf(257), null, httpListener4));
	}
	
	/**
	 * A contact without a photo is added directly; otherwise the photo is written next to its
	 * cache file with .png and uploaded under tag 258, whose response adds the contact with the
	 * returned photo URL.
	 */
	private void uploadNewPhoto(final ContactBean bean){
		if (null != bean){
			if (bean.getPhoto() == null || bean.getPhoto().length <= 0){
				addBean(bean);
			}else{
				File file = cacheFile(bean);
				StringBuffer path = new StringBuffer();
				path.append(file.getAbsolutePath());
				path.append(".png");
				try{
					saveBytes(path.toString(), bean.getPhoto());
					lastPhotoPath = path.toString();
					FileMgrAPI.uploadContactIcon(new CommonHttpHandler(context, false, Integer.valueOf(258), bean, httpListener4), path.toString());
				}catch (Exception e){
					uploadNewPhoto(bean);
				}
			}
		}
	}
	
	/**
	 * Update counterpart of uploadNewPhoto: the tag 259 response stores the new icon path and then
	 * updates the contact.
	 */
	private void uploadUpdatedPhoto(final ContactBean bean){
		if (null != bean){
			if (bean.getPhoto() == null || bean.getPhoto().length <= 0){
				updateBean(bean);
			}else{
				File file = cacheFile(bean);
				StringBuffer path = new StringBuffer();
				path.append(file.getAbsolutePath());
				path.append(".png");
				try{
					saveBytes(path.toString(), bean.getPhoto());
					lastPhotoPath = path.toString();
					FileMgrAPI.uploadContactIcon(new CommonHttpHandler(context, false, Integer.valueOf(259), bean, httpListener4), path.toString());
				}catch (Exception e){
					uploadUpdatedPhoto(bean);
				}
			}
		}
	}
	
	private void mapGroupIds(IBContactBean current){
		if (current != null){
			final List<IBackupBean> groups = current.getGroupList();
			int size = (groups == null) ? 0 : groups.size();
			for (int i = 0; i < size; i++){
				final long groudId = ((ContactGroupBean) groups.get(i)).getRowId();
				// Groups with no cloud id in idMap keep their local row id.
				final Long cloudId = idMap.get(groudId);
				if (null != cloudId){
					((ContactGroupBean) groups.get(i)).setRowId(cloudId);
				}
			}
		}
	}
	
	private void saveBytes(String path, byte[] data){
		FileOutputStream fos = null;
		try {
			// Any old file at the path is deleted first; write errors are only printed, so the
			// caller goes on to the upload.
			quote(path);
			fos = new FileOutputStream(new File(path));
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null != fos) try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Deletes the file at path when it is a file; null or empty paths are ignored.
	 */
	private void quote(String path){
		if (!TextUtils.isEmpty(path)){
			final File file = new File(path);
			if (file.isFile()) file.delete();
		}
	}
	
	// ------------------------------------------------------------
	// HttpResultListener
	// ------------------------------------------------------------
	
	private CommonHttpHandler.HttpResultListener httpListener4 = new CommonHttpHandler.HttpResultListener(){

		@Override
		public void onHttpSuccess(Object type, Object bundle, String data) {
			// The cancelled check guards every case of the switch.
			if (!cancelled) 
			switch ((Integer) type){
			case 257:
				Map<String, Long> tmp = ContactHttpQuery.parseGroupIds(data);
				
				ContactGroupBackup loader = new ContactGroupBackup();
				cursor = loader.query(context, null);
				if (null != cursor && cursor.getCount() > 0){
					idMap.clear();
					cursor.moveToFirst();
					do {
						IBackupBean local = loader.toBean(context, cursor);
						// A local group whose title matches a cloud group name maps its local id
						// to that cloud id; unmatched groups are left out, and the map is rebuilt
						// only when local groups exist.
						if (local != null && tmp != null && !TextUtils.isEmpty(local.getBTitle()) && tmp.containsKey(local.getBTitle())){
							final long newId = tmp.get(local.getBTitle());
							idMap.put(local.getId(), newId);
						}
						cursor.moveToNext();
					} while(!cancelled && !cursor.isAfterLast());
				}
				
				closeCursor();
				// The contact page is requested only after idMap is built, because onFinished maps
				// group ids with it.
				loadPage(pageNumber.getCurrentPage());
				break;
			case 258:
				ContactBean bean258 = (ContactBean) bundle;
				String path258 = FileMgrParseAPI.uploadContactIcon(data);
				bean258.setPhotoUrl(path258);
				addBean(bean258);
				// The temporary photo file is removed after the upload result is used.
				quote(lastPhotoPath);
				break;
			case 259:
				ContactBean bean259 = (ContactBean) bundle;
				String path259 = FileMgrParseAPI.uploadContactIcon(data);
				bean259.setNewUpdateIconPath(path259);
				updateBean(bean259);
				quote(lastPhotoPath);
				break;
			}
		}

		@Override
		public void onHttpFailed(Object type, Object bundle, int code, String errMsg) {
			// Any failed request, whatever its tag, ends the run unless already cancelled.
			if (!cancelled) finish(true);
		}
	};
}
