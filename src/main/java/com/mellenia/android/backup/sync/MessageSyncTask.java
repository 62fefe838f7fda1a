/*
 * Mirrors cloud SMS backups into the local SMS store by walking two date-ordered lists side by
 * side. start installs an SmsProvider as store and requests the cloud message count. onItemsParsed
 * loads the local messages for the same date range as a parsed backup page, and syncNextMessage
 * merges the two lists. Cloud items with no local match are fetched in detail and written by
 * onPairParsed, which then resumes the merge. Paging continues until the last page is done, and
 * then finish(true) is called.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.backup.bean.IBMessageBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.MessageParser;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

public class MessageSyncTask extends HttpPagedLoader {

    public MessageSyncTask(final Context aContext, final CursorBackupLoader.CompletionCallback aCompleteListener, final String date) {
        super(aContext, aCompleteListener, null, date);
    }

    @Override
    public void start(final ProgressListener aListener, final int aIdColumn, final int aTotalCount, final int aMinValue, final int aMaxValue) {
        super.start(aListener, aIdColumn, aTotalCount, aMinValue, aMaxValue);

        // Both branches create an SmsProvider, so the cast of store to SmsProvider in onPairParsed
        // holds for any aMinValue.
        switch (aMinValue) {
            case 0:
                store = new SmsProvider();
                break;
            default:
                store = new SmsProvider();
                break;
        }

        requestMessages();
    }

    public String getSortField() {
        return "date";
    }

    public void requestMessages() {
        CloudMessageApi.getMessageCount(newCountHandler(), 0);
    }

    @Override
    public void requestPage(final int page) {
        CloudMessageApi.getBackupList(newListHandler(), -1, page);
    }

    public void removeMessage(final IBackupBean localBean, final IBackupBean messageBean) {
        CloudMessageApi.getDetail(newPairHandler(localBean, messageBean), messageBean.getId());
    }

    @Override
    public void onCountUpdated(final int aCount) {
        CloudCountStore.setCount("message", aCount);
    }

    @Override
    public void onItemsParsed(final String data) {
        beans = MessageParser.parseMessages(data, pageNumber);
        long minValue = lastTimestamp;
        // The upper bound is the date of the page's last bean: a page ending at date 5000 loads
        // local messages dated from lastTimestamp to 5000, and an empty or null page gives -1.
        long maxValue = (beans != null && beans.size() > 0) ? ((IBMessageBean) beans.get(beans.size() - 1)).getDate() : -1;
        loadByTimeRange(getSortField(), minValue, maxValue);
        syncNextMessage();
    }

    @Override
    public void onPairParsed(final IBackupBean aLocalBean, final IBackupBean aBackupBean, final String aData) {
        MessageBean bean = MessageParser.parseMessage(aData);
        ((SmsProvider)store).replace(context, aLocalBean, bean);
        beans.remove(aBackupBean);
        syncNextMessage();
    }

    public void syncNextMessage() {
        IBMessageBean backup = (IBMessageBean) getBean(beans, 0);
        MessageBean local = (MessageBean) currentBean();

        boolean next = false;

        // When no cloud item is left, finish once the current page has reached the total page
        // count; otherwise request the next page.
        if (backup == null) {
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
                finish(true);
            } else {
                requestPage(pageNumber.getCurrentPage() + 1);
            }
        } else if (local == null) {
            removeMessage(local, backup);
            visibleCount++;
        } else if (local.getDate() < backup.getDate()) {
            next = true;
            moveNext();
        } else if (local.getDate() > backup.getDate()) {
            removeMessage(null, backup);
            visibleCount++;
        } else if (local.getDate() == backup.getDate()) {
            visibleCount++;
            next = true;
            beans.remove(0); // 跳过
            moveNext();
        }

        // Progress is reported only when a cloud item was examined.
        if (backup != null) {
            progress.reportProgressInSteps(idColumn, backup.getBTitle(), visibleCount, totalCount, minValue, maxValue);
        }

        if (next) {
            syncNextMessage();
        }
    }
}
