/*
 * Walks the server's contact groups during a restore. A count request sets totalCount, then the
 * group list is fetched and each group is removed from the list in turn, passed to
 * ContactGroupBackup.hasRecord, and reported as progress. requestPage ignores its page number, so
 * every request returns the whole group list. The walk ends when the list is empty and pageNumber
 * shows the last page; any count failure also ends it.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.contact.ContactGroupBackup;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.backup.parse.ContactHttpQuery;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

public class GroupSyncTask extends HttpPagedLoader {
    /**
     * Server contact count, used only to add to the progress total: groups plus contacts, the same
     * sum ContactSyncTask reports.
     */
    private int contactCount = 0;

    public GroupSyncTask(final Context aContext, final CursorBackupLoader.CompletionCallback aCompleteListener, final String date) {
        super(aContext, aCompleteListener, new ContactGroupBackup(), date);
    }

    @Override
    public void start(final ProgressListener aListener, final int aIdColumn, final int aTotalCount, final int aMinValue, final int aMaxValue) {
        super.start(aListener, aIdColumn, aTotalCount, aMinValue, aMaxValue);
        // The count reply decides between finishing at once and requesting the list.
        requestGroupCount();
    }

    public void requestGroupCount() {
        CloudContactApi.getGroupAndContactCount(new CommonHttpHandler(context, false, 257, null, resultListener));
    }

    @Override
    public void requestPage(final int page) {
        // The page argument is not sent, so each request returns the whole group list.
        CloudContactApi.getGroupListAll(newListHandler());
    }

    @Override
    public void onCountUpdated(final int count) {
    }

    @Override
    public void onItemsParsed(final String data) {
        // Replaces beans with the parsed page and updates pageNumber for the end-of-list check.
        beans = ContactHttpQuery.parseGroups(data, pageNumber);
        syncNextGroup();
    }

    @Override
    public void onPairParsed(final IBackupBean aLocalBean, final IBackupBean aBackupBean, final String aData) {
    }

    public void syncNextGroup() {
        ContactGroupBackup store = (ContactGroupBackup) this.store;
        ContactGroupsBean local = (ContactGroupsBean) getBean(beans, 0);

        // An empty list on the last page finishes the sync. Otherwise the next page is requested,
        // which returns the same full list.
        if (local == null) {
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
                finish(true);
            } else {
                requestPage(pageNumber.getCurrentPage() + 1);
            }
        } else {
            visibleCount++;
            beans.remove(0);
            // Example: on the third of 5 groups with 40 contacts, the report is 3 out of 45.
            progress.reportProgress(idColumn, local.getBTitle(), visibleCount, totalCount + contactCount);
            // The return value is not used; each group is only passed to the store.
            store.hasRecord(context, local);
            // Recurses once per group until the list is empty.
            syncNextGroup();
        }
    }

    private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
        public void onHttpSuccess(Object object, Object object2, String content) {
            switch ((Integer) object) {
                case 257:
                    if (cancelled) return;
                    totalCount = BaseParseAPI.getInteger("groups_count", content);
                    contactCount = BaseParseAPI.getInteger("contact_count", content);
                    // With zero or fewer groups the sync finishes without fetching the list.
                    if (totalCount <= 0) {
                        finish(true);
                    } else {
                        requestPage(pageNumber.getCurrentPage());
                    }
                    return;
            }
        }

        public void onHttpFailed(Object object, Object object2, int code, String reason) {
            if (cancelled) return;
            finish(true);
        }
    };
}
