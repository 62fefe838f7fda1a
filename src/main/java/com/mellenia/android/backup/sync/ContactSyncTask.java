/*
 * Restores backed-up contacts onto the device by walking two ascending, title-ordered sequences in
 * step: pages of backup contacts from the server, and local contacts read through
 * ContactBackupProvider. Starting sends a count request (257), then a group-list request (258),
 * then the first page. The group-list reply matches server groups to local groups by title,
 * filling the group id map that every later comparison uses. A backup contact with no local match,
 * or one whose content or cached copy differs, has its detail fetched and saved. Saved contacts
 * are cached as JSON files, and missing photos are downloaded separately.
 */
package com.mellenia.android.backup.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.ImageUtils;
import com.android.common.Md5Util;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.bean.contact.ContactPhotoBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.contact.ContactGroupBackup;
import com.mellenia.android.backup.contact.ContactPhotoBackup;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.ContactHttpQuery;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group ids are kept in a Map<Long, Long> rather than a sparse array, which is why that lint
 * warning is suppressed.
 */
@SuppressLint("UseSparseArrays")
public class ContactSyncTask extends HttpPagedLoader {

    // server group id -> local group id
    private Map<Long, Long> contactIdMap = null;

    /**
     * Device accounts keyed as "type/name". Accounts with an empty name or type are skipped, so
     * restored account links can only point at accounts that exist here.
     */
    private Map<String, Account> accountsByType = null;
    /**
     * Server group count. It is added to both the position and the total in progress reports, so
     * contact progress reads as groupsCount plus contacts done, out of groups plus contacts.
     */
    private int groupsCount = 0;
    private String cacheDir = null;
    /**
     * Stays 0 when no user info exists, and it feeds both the cache path and every cache file
     * name.
     */
    private long userId = 0L;

    public ContactSyncTask(final Context aContext, final CursorBackupLoader.CompletionCallback aCompleteListener, final String date) {
        super(aContext, aCompleteListener, new ContactBackupProvider("display_name ASC"), date);
        contactIdMap = new HashMap<Long, Long>();
        accountsByType = new HashMap<String, Account>();
        BaseApplication app = BaseApplication.getApplication();
        if (app.getUserInfo() != null) {
            userId = app.getUserInfo().getUserId();
        }
        // Example: user 42 gives <user path>/42/cache/contact/restore. The folder is created up
        // front so saveContactCache can write into it.
        cacheDir = StorageManager.joinPath(StorageManager.getInstance().getUserPath(true),
                userId + "/cache/contact/restore");
        FileUtils.createOrExistsFolder(new File(cacheDir));

        Account[] accounts = AccountManager.get(aContext).getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                if (TextUtils.isEmpty(account.name) || TextUtils.isEmpty(account.type)) continue;
                accountsByType.put(account.type + "/" + account.name, account);
            }
        }
    }

    @Override
    public void start(final ProgressListener aListener, final int aIdColumn, final int aTotalCount, final int aMinValue, final int aMaxValue) {
        super.start(aListener, aIdColumn, aTotalCount, aMinValue, aMaxValue);
        // Nothing is paged until this count reply arrives. The chain then runs 257, then 258, then
        // the first page.
        requestContactCount();
    }

    /**
     * Must agree with the provider's "display_name ASC" order, because syncNextContact's merge
     * assumes both sides ascend the same way.
     */
    public String getSortField() {
        return "display_name";
    }

    public void requestContactCount() {
        CloudContactApi.getGroupAndContactCount(new CommonHttpHandler(context, false, 257, null, resultListener));
    }

    @Override
    public void requestPage(final int page) {
        CloudContactApi.getContactBackupList(newListHandler(), -1, page);
    }

    public void removeContact(final IBackupBean localBean, final IBackupBean contactBean) {
        // Fetches the full backup contact. The handler carries both beans, and localBean is null
        // when there is no local counterpart.
        CloudContactApi.getContactDetail(newPairHandler(localBean, contactBean), contactBean.getId());
    }

    @Override
    public void onCountUpdated(final int aCount) {
        CloudCountStore.setCount("contact", aCount);
    }

    @Override
    public void onItemsParsed(final String data) {
        // pageNumber is passed in with the data; its current and total page drive the paging
        // decisions in syncNextContact.
        beans = ContactHttpQuery.parseContacts(data, pageNumber);

        if (pageNumber.getCurrentPage() <= 1) {
            // On the first page, the local side is loaded with no key bounds, so the local walk
            // starts over together with the backup list.
            loadByKeyRange(getSortField(), null, null);
        }

        ids.contains(1);
        // a page that was already handled is not synced again
        if (ids.contains(pageNumber.getCurrentPage()) && beans != null) {
            beans.clear();
        } else if (!ids.contains(pageNumber.getCurrentPage())) {
            // Records the page so that a repeated delivery of it is emptied above instead of being
            // synced twice.
            ids.add(pageNumber.getCurrentPage());
        }

        syncNextContact();
    }

    @Override
    public void onPairParsed(final IBackupBean aLocalBean, final IBackupBean aBackupBean, final String aData) {
        // Null when aLocalBean is null; it is only dereferenced behind the aLocalBean != null
        // check below.
        ContactBean javaLocalBean = (ContactBean) aLocalBean;
        ContactBean cbean = ContactHttpQuery.parseContact(aData);
        // Runs before saving so the contact's group rows point at local group ids; a null cbean is
        // ignored inside.
        remapGroupIds(cbean);
        if (cbean != null) {
            List<IBackupBean> accountList = new ArrayList<IBackupBean>();
            List<IBackupBean> aList = cbean.getAccountList();
            // Keeps only account entries whose exact type and name match an account on this
            // device. An entry for an account that is not here is dropped.
            if (aList != null && aList.size() > 0) {
                for (IBackupBean b : aList) {
                    ContactAccountBean account = (ContactAccountBean) b;
                    if (!TextUtils.isEmpty(account.getType())
                            && accountsByType.containsKey(account.getType() + "/" + account.getName())) {
                        Account aRawAccount = accountsByType.get(account.getType() + "/" + account.getName());
                        if (aRawAccount.name != null && aRawAccount.type != null
                                && aRawAccount.name.equals(account.getName())
                                && aRawAccount.type.equals(account.getType())) {
                            accountList.add(account);
                        }
                    }
                }
            }
            cbean.setAccountList(accountList);
            cbean.sortComparator();

            // If no backup account survived, the local contact's own accounts are kept so the save
            // does not strip them.
            if (aLocalBean != null && accountList.size() <= 0) {
                List<IBackupBean> aMyAccounts = ((ContactBean) aLocalBean).getAccountList();
                if (aMyAccounts != null && aMyAccounts.size() > 0) {
                    cbean.setAccountList(aMyAccounts);
                }
            }

            ((ContactBackupProvider) store).saveRawContact(context, aLocalBean, cbean);
            // Drops the handled backup so the next syncNextContact sees the following one.
            beans.remove(aBackupBean);
            if (cbean.getPhoto() != null) {
                IBackupBean photoLocal = ContactBackupProvider.queryFirst(context,
                        new ContactPhotoBackup(1, cbean.getRawContactId()));
                // When the parsed contact carries photo data, the photo already stored for that
                // raw contact replaces it, so the cached JSON holds the local photo.
                if (photoLocal != null && photoLocal instanceof ContactPhotoBean) {
                    cbean.setPhoto(((ContactPhotoBean) photoLocal).getPhoto());
                }
            } else if (!TextUtils.isEmpty(cbean.getPhotoUrl())
                    && (aLocalBean == null || !cbean.getPhotoUrl().equals(javaLocalBean.getPhotoUrl()))) {
                String url = BaseHttpAPI.getFileUrl(cbean.getPhotoUrl());
                // The raw contact id travels as param1 and is read back in
                // photoCallback.onSuccess.
                HttpFileCacheParam param = new HttpFileCacheParam(photoCallback, url, cbean.getRawContactId(), null);
                HttpFileCacheWork.Instance().offer(param, false);
            }

            // The cache file name is built from the id, so the cached copy must carry the backup
            // id that getCacheFile will see on the next run.
            cbean.setId(aBackupBean.getId());
            saveContactCache(cbean);
        }
        syncNextContact();
    }

    public void syncNextContact() {
        // Compares the head of the current backup page with the current local contact.
        IBContactBean backup = (IBContactBean) getBean(beans, 0);
        ContactBean local = (ContactBean) currentBean();
        // Group ids are remapped before comparing, so equality is judged on local group ids.
        remapGroupIds(backup);

        if (local != null) {
            local.sortComparator();
        }
        if (backup != null) {
            backup.sortComparator();
        }
        if (backup != null) {
            progress.reportProgress(idColumn, backup.getBTitle(), visibleCount + groupsCount, totalCount + groupsCount);
        }

        String lValue = backup != null ? backup.getBTitle() : "";
        String rValue = local != null ? local.getBTitle() : "";

        // Null titles become "" so compareTo cannot throw.
        if (lValue == null) lValue = "";
        if (rValue == null) rValue = "";

        boolean next = false;

        // When the page is used up, either the sync finishes (last page) or the next page is
        // requested, which re-enters through onItemsParsed.
        if (backup == null) {
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
                finish(true);
            } else {
                requestPage(pageNumber.getCurrentPage() + 1);
            }
        } else if (local == null) {
            // The local side is exhausted, so every remaining backup is fetched and saved without
            // a local counterpart.
            removeContact(local, backup);
            visibleCount++;
        } else if (rValue.compareTo(lValue) < 0) {
            next = true;
            moveNext();
        } else if (rValue.compareTo(lValue) > 0) {
            removeContact(null, backup);
            visibleCount++;
        } else if (rValue.equals(lValue)) {
            visibleCount++;
            moveNext();

            if (!backup.equals(false, local)) {
                removeContact(local, backup);
            } else if (!isLocalCacheCurrent(local, backup)) {
                removeContact(local, backup);
            } else {
                beans.remove(0);
                next = true;
            }
        }

        // Loops synchronously only when no request was sent. Otherwise the reply handler calls
        // back in.
        if (next) {
            syncNextContact();
        }
    }

    /**
     * Returns true (current) when either bean is null, the cache file is missing or empty, or the
     * JSON fails to parse. It also copies the cached photo URL into local.
     */
    private boolean isLocalCacheCurrent(ContactBean local, IBContactBean backup) {
        if (local == null || backup == null) return true;
        File cacheFile = getCacheFile(backup);
        if (!cacheFile.isFile() || cacheFile.length() <= 0) return true;
        String json = FileUtils.readFile(cacheFile.getAbsolutePath());
        ContactBean jb = new ContactBean();
        try {
            jb.toBean(new JSONObject(json));
            jb.setPhoto(local.getPhoto());
            local.setPhotoUrl(jb.getPhotoUrl());
            // 如果云端的修改时间比缓存时间大，则认为要更新
            if (backup.getUpdateDate() > jb.getUpdateDate()
                    && jb.getUpdateDate() > 0) {
                return false;
            }

            // Sorted so the equals call below compares in a consistent order.
            jb.sortComparator();

            if (jb.getAccountList() == null || jb.getAccountList().size() == 0) {
                // 如果之前的记录没有存储账号，则跳过
                jb.setAccountList(local.getAccountList());
            }
            // Example: cached and local equal except for the photo, which was copied across, gives
            // true, and the backup is skipped.
            return jb.equals(false, local);
        } catch (JSONException e) {
            // 出现异常，直接返回
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Replaces any non-empty existing cache file with the bean's JSON.
     */
    private void saveContactCache(ContactBean aBean) {
        if (aBean == null) return;

        File cacheFile = getCacheFile(aBean);
        if (cacheFile.isFile() && cacheFile.length() > 0) {
            cacheFile.delete();
        }
        FileUtils.writeFile(cacheFile.getAbsolutePath(), aBean.toJsonString());
    }

    private File getCacheFile(final IBContactBean aBean) {
        if (aBean == null) return null;
        // Example: user 42, id 7, name "Bob" gives MD5 of "427Bob" as the file name inside
        // cacheDir.
        String name = String.valueOf(userId) + String.valueOf(aBean.getId()) + aBean.getDisplayName();
        String path = cacheDir + File.separator + Md5Util.md5Code(name);
        File cache = new File(path);

        return cache;
    }

    /**
     * Turns a finished photo download into PNG bytes and saves them on the raw contact. Failures
     * and progress updates are ignored.
     */
    private HttpFileCacheWork.DownFileCallBack photoCallback = new HttpFileCacheWork.DownFileCallBack() {

        public void onSuccess(final HttpFileCacheParam aParam) {
            long rawContactId = (Long) aParam.getParam1();
            Bitmap bmp = BitmapCache.Instance().get(aParam.getUrl());

            // The bitmap is read from the shared cache by URL. A missing or recycled bitmap leaves
            // the contact's photo unchanged.
            if (bmp == null || bmp.isRecycled()) return;

            BaseProvider provider = new ContactPhotoBackup(1, rawContactId);
            ContactPhotoBean photo = new ContactPhotoBean();
            photo.setPhoto(ImageUtils.bitmap2Bytes(bmp, Bitmap.CompressFormat.PNG, 100, false));
            provider.savePhoto(context, photo);
        }

        public void onFailed(final HttpFileCacheParam aParam) {
        }

        public void onDownload(final HttpFileDownProgress aProgress) {
        }
    };


    /**
     * Handles the count reply (257) and the group-list reply (258); any failure ends the sync.
     * Replies that arrive after cancellation are ignored.
     */
    private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
        public void onHttpSuccess(Object object, Object object2,
                                  String content) {
            if (cancelled) return;

            switch ((Integer) object) {
                case 257:
                    totalCount = BaseParseAPI.getInteger("contact_count", content);
                    groupsCount = BaseParseAPI.getInteger("groups_count", content);
                    onCountUpdated(totalCount);
                    // With zero or fewer contacts there is nothing to page through, so the group
                    // list is never requested.
                    if (totalCount <= 0) {
                        finish(true);
                    } else {
                        requestContactList();
                    }
                    return;
                case 258:
                    // Maps group title to server id. Local groups are matched to it by title
                    // below.
                    Map<String, Long> groups = ContactHttpQuery.parseGroupIds(content);
                    ContactGroupBackup groupBackup = new ContactGroupBackup();
                    cursor = groupBackup.queryWithSelection(context, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        contactIdMap.clear();
                        cursor.moveToFirst();
                        // A do-while is used because count > 0 was checked, so the first row
                        // exists.
                        do {
                            IBackupBean bean = groupBackup.cursorToBean(context, cursor);
                            if (bean != null && groups != null && !TextUtils.isEmpty(bean.getBTitle()) && groups.containsKey(bean.getBTitle())) {
                                long newId = groups.get(bean.getBTitle());
                                // Groups with duplicate titles overwrite each other, so the last
                                // matching local group wins.
                                contactIdMap.put(newId, bean.getId());
                            }
                            cursor.moveToNext();
                        } while (!cursor.isAfterLast());
                    }
                    closeCursor();
                    // The group map is complete here, so contact paging can start at the current
                    // page.
                    requestPage(pageNumber.getCurrentPage());
                    return;
            }
        }

        public void onHttpFailed(Object object, Object object2, int code, String reason) {
            if (cancelled) return;
            finish(true);
        }

    };

    private void requestContactList() {
        CloudContactApi.getGroupListAll(new CommonHttpHandler(context, false, 258, null, resultListener));
    }

    private void remapGroupIds(IBContactBean bean) {
        if (bean != null) {
            List<IBackupBean> gourpList = bean.getGroupList();
            int count = gourpList != null ? gourpList.size() : 0;
            for (int i = 0; i < count; i++) {
                long agid = ((ContactGroupBean) gourpList.get(i)).getRowId();
                Long newId = contactIdMap.get(agid);
                if (newId != null) {
                    ((ContactGroupBean) gourpList.get(i)).setRowId(newId);
                }
            }
        }
    }

}
