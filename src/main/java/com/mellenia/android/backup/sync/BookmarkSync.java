/*
 * Syncs browser bookmarks from the server into the local store. start asks for the bookmark and
 * search counts, and the count reply either finishes the loader or requests the current page. Each
 * parsed page loads the local rows for its url range, and mergeNext compares the head of the page
 * with the cursor row in url order. When a row needs the server's full record, updateBookmark
 * fetches it. Its reply lands in onPairParsed, which stores the bean, drops it from the page, may
 * queue a favicon download and resumes mergeNext.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.common.ImageUtils;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBBrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactPhotoBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.backup.contact.ContactPhotoBackup;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cloud.api.BrowserApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.BrowserParser;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;

public class BookmarkSync extends HttpPagedLoader {

    /**
     * Search count from the same count reply. It is added to totalCount only for progress, so with
     * 40 bookmarks and 10 searches the bookmark progress is reported out of 50.
     */
    private int searchCount = 0;

    public BookmarkSync(final Context context, final CursorBackupLoader.CompletionCallback nextListener,
                        final String idColumn) {
        super(context, nextListener, new BookmarkBackupHandler(), idColumn);
    }

    @Override
    public void start(final ProgressReporter.ProgressListener listener, final int startValue,
                      final int endValue, final int minValue, final int maxValue) {
        super.start(listener, startValue, endValue, minValue, maxValue);
        // The count request is sent after super.start, and the first page request comes from its
        // reply, not from here.
        requestCounts();
    }

    public String getKeyColumn() {
        return "url";
    }

    public void requestCounts() {
        final CommonHttpHandler handler = new CommonHttpHandler(
                context, false, 257, null, resultListener);
        BrowserApi.getBookSearchCount(handler);
    }

    @Override
    public void requestPage(final int page) {
        BrowserApi.getBookmarkBackupList(newListHandler(), -1L, page);
    }

    /**
     * Asynchronous: this fetches the remote record by id, and the reply reaches onPairParsed with
     * local and remote passed through. local may be null when no stored row exists yet.
     */
    public void updateBookmark(final IBackupBean local, final IBackupBean remote) {
        final CommonHttpHandler handler = newPairHandler(local, remote);
        BrowserApi.getBookmarkDetail(handler, remote.getId());
    }

    @Override
    public void onCountUpdated(final int count) {
        CloudCountStore.setCount("bookmark", count);
    }

    @Override
    public void onItemsParsed(final String json) {
        // The new page replaces the previous beans, and parsing also updates pageNumber, which
        // mergeNext reads to decide whether more pages remain.
        beans = BrowserParser.parseBookmarks(json, pageNumber);
        String lastKeyValue = lastKey;
        String endKeyValue = null;

        // The url of the last bean marks the end of this page's key range. For an empty or null
        // page the end stays null.
        if (beans != null && beans.size() > 0) {
            IBBrowserBookmarkBean bean = (IBBrowserBookmarkBean) beans.get(beans.size() - 1);
            endKeyValue = bean.getUrl();
        }

        // Asks the base loader for the local rows in the key range from lastKey to endKeyValue,
        // which the cursor then walks alongside the page.
        loadByKeyRange(getKeyColumn(), lastKeyValue, endKeyValue);
        mergeNext();
    }

    @Override
    public void onPairParsed(final IBackupBean local, final IBackupBean remote, final String json) {
        final BrowserBookmarkBean localBean = (BrowserBookmarkBean) local;
        final BrowserBookmarkBean remoteBean = BrowserParser.parseBookmark(json);

        // The server version is written without any comparison. remote is then removed from the
        // page so the next mergeNext sees the following bean.
        store.update(context, remoteBean);
        beans.remove(remote);

        // A favicon is fetched only for an existing local row that has no icon, and only when the
        // server gives an icon path, so a new bookmark (local null) gets none here.
        if (localBean != null && localBean.getFavicon() == null &&
            !TextUtils.isEmpty(remoteBean.getFaviconUrl())) {

            final String url = BaseHttpAPI.getFileUrl(remoteBean.getFaviconUrl());
            final HttpFileCacheParam cacheParam = new HttpFileCacheParam(
                    downloadCallback, url, remoteBean.getId(), null);
            HttpFileCacheWork.Instance().offer(cacheParam, false);
        }

        mergeNext();
    }

    // Walks the remote page and the local cursor in url order, syncing the differences.
    public void mergeNext() {
        // remote is null when no bean is found at index 0, and that case triggers either the next
        // page or finish.
        IBBrowserBookmarkBean remote = (IBBrowserBookmarkBean) getBean(beans, 0);
        BrowserBookmarkBean local = (BrowserBookmarkBean) currentBean();

        // Set by branches that complete synchronously; these recurse at the end. Branches that
        // start an HTTP request leave the next step to onPairParsed.
        boolean quickNext = false;

        if (remote == null) {
            // On the last page the loader finishes; otherwise the reply for the next page
            // re-enters through onItemsParsed.
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
                finish(true);
            } else {
                requestPage(pageNumber.getCurrentPage() + 1);
            }
        } else if (local == null) {
            // No cursor row is left, so the remote bookmark is fetched in full and stored as new,
            // with local null.
            updateBookmark(local, remote);
            visibleCount++;
        } else if (local.getUrl().compareTo(remote.getUrl()) < 0) {
            moveNext();
            quickNext = true;
        } else if (local.getUrl().compareTo(remote.getUrl()) > 0) {
            final StringBuffer selection = new StringBuffer();
            selection.append("url").append(" = ").append(DatabaseUtils.sqlEscapeString(remote.getUrl()));
            final Cursor c = store.queryWithSelection(context, selection.toString());

            if (c != null) {
                if (c.moveToFirst()) {
                    final BrowserBookmarkBean dbItem = (BrowserBookmarkBean) store.readBean(context, c);
                    // A found row triggers a detail fetch only if it differs from remote. An
                    // identical row is dropped from the page and the merge continues at once.
                    if (!remote.equals(dbItem)) {
                        updateBookmark(dbItem, remote);
                    } else {
                        beans.remove(0);
                        quickNext = true;
                    }
                } else {
                    // No stored row with this url, so the bookmark is treated as new; the same
                    // happens when the query returns no cursor.
                    updateBookmark(null, remote);
                }

                c.close();
            } else {
                updateBookmark(null, remote);
            }

            // Counted once for each remote bean handled in this branch, whichever sub-case ran.
            visibleCount++;
        } else if (local.getUrl().equals(remote.getUrl())) {
            visibleCount++;
            // When the two differ, the detail is fetched and the cursor stays put. Once
            // onPairParsed drops remote, the next pass finds this local url before the next remote
            // and moves past it.
            if (!remote.equals(false, local)) {
                updateBookmark(local, remote);
            } else {
                beans.remove(0);
                moveNext();
                quickNext = true;
            }
        }

        if (remote != null) {
            // Progress is reported for every remote bean examined, against the combined bookmark
            // and search total.
            progress.reportProgress(idColumn, remote.getBTitle(), visibleCount, totalCount + searchCount);
        }

        if (quickNext) {
            mergeNext();
        }
    }

    // Stores a downloaded favicon for the bookmark whose id was passed as param1.
    private HttpFileCacheWork.DownFileCallBack downloadCallback = new HttpFileCacheWork.DownFileCallBack() {

        // Looks the image up in BitmapCache by the download url. If it is present and not
        // recycled, it is written as PNG at quality 100 to the row whose id came from param1; a
        // missing bitmap stores nothing.
        @Override
        public void onSuccess(final HttpFileCacheParam cacheParam) {
            final long id = (Long) cacheParam.getParam1();
            final String favicon = cacheParam.getUrl();
            final Bitmap bm = BitmapCache.Instance().get(favicon);

            if (bm != null && !bm.isRecycled()) {
                final BaseProvider handler = new ContactPhotoBackup(1, id);
                final ContactPhotoBean pb = new ContactPhotoBean();
                pb.setPhoto(ImageUtils.bitmap2Bytes(bm,
                        Bitmap.CompressFormat.PNG, 100, false));
                handler.update(context, pb);
            }
        }

        // Failure and download progress are ignored, so the bookmark simply keeps no favicon.
        @Override
        public void onFailed(final HttpFileCacheParam cacheParam) {

        }

        @Override
        public void onDownload(final HttpFileDownProgress progress) {

        }
    };

    /**
     * Only the count request (mode 257) is handled on success. Any failure, whatever its mode,
     * ends the loader unless it was cancelled.
     */
    private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpSuccess(final Object mode, final Object param1, final String response) {
            switch ((Integer) mode) {
                case 257:
                    if (!cancelled) {
                        // book_count drives the sync. When it is 0 or less there is nothing to
                        // merge, and the loader finishes without requesting a page.
                        totalCount = BaseParseAPI.getInteger("book_count", response);
                        searchCount = BaseParseAPI.getInteger("search_count", response);

                        onCountUpdated(totalCount);

                        if (totalCount <= 0) {
                            finish(true);
                        } else {
                            // Starts at whichever page pageNumber currently points to.
                            requestPage(pageNumber.getCurrentPage());
                        }
                    }
                    break;
            }
        }

        @Override
        public void onHttpFailed(final Object mode, final Object param1, final int status, final String errorInfo) {
            if (!cancelled) {
                finish(true);
            }
        }
    };
}
