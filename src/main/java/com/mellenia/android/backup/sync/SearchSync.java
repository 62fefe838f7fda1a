/*
 * Syncs browser search entries from the server into the local store, in ascending order of search
 * text. start asks for the shared bookmark and search counts, and the reply either finishes the
 * loader or requests the current page. Each parsed page loads the local rows for its key range,
 * and mergeNext walks the page and the cursor together. New or changed entries are written
 * straight to the provider with no detail request, so each page is merged synchronously until it
 * is used up.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.BrowserSearchProvider;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.BrowserApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.BrowserParser;

public class SearchSync extends HttpPagedLoader {

    /**
     * Bookmark count from the same reply, used as an offset so search progress continues after
     * bookmark progress. With book_count 40 and search_count 10, progress is reported as
     * visibleCount plus 40 out of 50.
     */
    private int bookCount = 0;

    public SearchSync(final Context context,
                      final CursorBackupLoader.CompletionCallback nextListener,
                      final String idColumn) {
        super(context, nextListener,
				new BrowserSearchProvider("search ASC"),
                idColumn);
    }

    @Override
    public void start(final ProgressReporter.ProgressListener listener, final int startValue,
                      final int endValue, final int minValue, final int maxValue) {
        super.start(listener, startValue, endValue, minValue, maxValue);
        requestCounts();
    }

    public String getKeyColumn() {
        return "search";
    }

    public void requestCounts() {
        final CommonHttpHandler handler = new CommonHttpHandler(
                context, false, 257, null, resultListener);
        BrowserApi.getBookSearchCount(handler);
    }

    @Override
    public void requestPage(final int page) {
        BrowserApi.getSearchBackupList(newListHandler(), -1L, page);
    }

    @Override
    public void onCountUpdated(final int count) {
        CloudCountStore.setCount("search", count);
    }

    @Override
    public void onItemsParsed(final String json) {
        // The new page replaces the previous beans, and parsing also updates pageNumber.
        beans = BrowserParser.parseSearches(json, pageNumber);
        String lastKeyValue = lastKey;
        String endKeyValue = null;

        // The last search text bounds the local key range; for an empty page it stays null.
        if (beans != null && beans.size() > 0) {
            BrowserSearchBean bean = (BrowserSearchBean) beans.get(beans.size() - 1);
            endKeyValue = bean.getSearch();
        }

        // Local rows from lastKey to this end are requested from the base loader before merging
        // starts.
        loadByKeyRange(getKeyColumn(), lastKeyValue, endKeyValue);
        mergeNext();
    }

    @Override
    public void onPairParsed(final IBackupBean local, final IBackupBean remote, final String json) {

    }

    // Walks the remote page and the local cursor in search order, syncing the differences.
    public void mergeNext() {

        final BrowserSearchBean remote = (BrowserSearchBean) getBean(beans, 0);
        BrowserSearchBean local = (BrowserSearchBean) currentBean();
        boolean quickNext = false;

        if (remote == null) {
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
                finish(true);
            } else {
                requestPage(pageNumber.getCurrentPage() + 1);
            }
        } else if (local == null) {
            visibleCount++;
            ((BrowserSearchProvider) store).replace(context, null, remote);
            beans.remove(0);
            quickNext = true;
        } else if (local.getSearch().compareTo(remote.getSearch()) < 0) {
            moveNext();
            quickNext = true;
        } else if (local.getSearch().compareTo(remote.getSearch()) > 0) {
            visibleCount++;
            ((BrowserSearchProvider) store).replace(context, null, remote);
            beans.remove(0);
            quickNext = true;
        } else if (local.getSearch().equals(remote.getSearch())) {
            visibleCount++;

            // Written only when the two-argument equals reports a difference; either way both the
            // page and the cursor advance.
            if (!remote.equals(false, local)) {
                ((BrowserSearchProvider) store).replace(context, local, remote);
            }

            beans.remove(0);
            moveNext();
            quickNext = true;
        }

        if (remote != null) {
            // Both the count and the total are offset by bookCount.
            progress.reportProgress(idColumn, remote.getBTitle(), visibleCount + bookCount, totalCount + bookCount);
        }

        // Every branch except the remote-null one sets quickNext, so the merge recurses once for
        // each entry or skipped row until the page is used up.
        if (quickNext) {
            mergeNext();
        }
    }

    private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpSuccess(final Object mode, final Object param1, final String response) {
            // Only mode 257 is handled, and here search_count becomes totalCount while book_count
            // becomes the offset.
            switch ((Integer) mode) {
                case 257:
                    if (!cancelled) {
                        bookCount = BaseParseAPI.getInteger("book_count", response);
                        totalCount = BaseParseAPI.getInteger("search_count", response);

                        onCountUpdated(totalCount);

                        // A count of 0 or less leaves nothing to sync, so the loader finishes
                        // without a page request.
                        if (totalCount <= 0) {
                            finish(true);
                        } else {
                            requestPage(pageNumber.getCurrentPage());
                        }
                    }
                    break;
            }
        }

        @Override
        public void onHttpFailed(final Object mode, final Object param1, final int status, final String errorInfo) {
            // Any failure ends the loader unless it was cancelled.
            if (!cancelled) {
                finish(true);
            }
        }
    };
}
