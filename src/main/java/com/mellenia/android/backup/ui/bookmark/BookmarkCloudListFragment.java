/*
 * Lists the user's cloud-backed browser bookmarks, loading them page by page with the current
 * search key and reporting running counts to the search header. Each row shows a favicon taken
 * from the bitmap cache, fetched in the background, decoded from embedded bytes, or a default
 * drawable. Control-bar buttons select all, share the first checked bookmark, cancel the
 * selection, or delete after confirmation. Deletion sends the checked ids as a batch request with
 * key 260, and httpListener removes the checked rows on success or restores the view on failure.
 * The checked map, loaded items, search key and page state are shared with the inherited list
 * code.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.fragment.common.count.SearchViewHelper;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cloud.api.BrowserApi;
import com.mellenia.android.backup.parse.BrowserParser;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookmarkCloudListFragment extends CloudBackupListFragment {
    /**
     * 下载回调
     */
    private static HttpFileCacheWork.DownFileCallBack iconCallback = new HttpFileCacheWork.DownFileCallBack() {
        @Override
        public void onSuccess(HttpFileCacheParam param) {
            ImageView iconImageView = (ImageView) param.getParam2();
            Bitmap iconImage = BitmapCache.Instance().get(param.getUrl());
            if (iconImageView!=null && iconImage != null && iconImage.isRecycled()==false) {
                if(param.getUrl().equals(iconImageView.getTag())){
                    iconImageView.setImageBitmap(iconImage);
                }
            }
        }

        @Override
        public void onFailed(HttpFileCacheParam param) {

        }

        @Override
        public void onDownload(HttpFileDownProgress progress) {

        }
    };

    @Override
    protected void setupView() {
        super.setupView();

        // 设置控制
        controlView.initView(146, controlListener);

        itemMenu = new SearchViewHelper();
        // parseItems feeds this helper the running item count.
        itemMenu.bind(getActivity(), mSearchView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any bookmark-list task still registered under this path once the view is gone.
        MelleniaAPI.removeTask("/api/CloudBrowser/GetBookmarkList");
    }

    @Override
    protected void onRefreshPage(int pageIndex) {
        CommonHttpHandler httpHandler = createPageHandler(pageIndex);
        // The search key narrows the server results, and the handler created for this page index
        // receives the response.
        BrowserApi.searchBookmarks(httpHandler, searchKey, pageIndex);
    }

    @Override
    public List<IBackupBean> parseItems(String json, String key) {
        // The parser also updates mPage with the current and total page numbers that the lines
        // below read.
        List<IBackupBean> items = BrowserParser.parsePagedBookmarks(json, mPage);

        // The local list shadows the field, so this.items still holds only earlier pages. For
        // example, page 1 with 20 parsed gives 20, and page 3 with 40 loaded and 15 parsed gives
        // 55.
        long count = mPage.getCurrentPage() == 1 ? 0 : this.items.size();
        count += items != null ? items.size() : 0;
        itemMenu.updateCount(count);

        // The total is published under "bookmark" only after the last page of an unfiltered
        // listing, so search results never overwrite it.
        if (mPage.getCurrentPage() == mPage.getTotalPage() && TextUtils.isEmpty(key)) {
            notifyCountChanged("bookmark", count);
        }

        return items;
    }

    @Override
    public void onItemClick(int position, IBackupBean item) {
        // 开启详情界面
        if(isEditCheck()==false){
            BackupDetailFragActivity.startWithSearch(getActivity(), 1, 5, item, searchKey,1026);
        }
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder viewHolder, int position, IBackupBean item) {

        BaseBackupItemView.fillBookmark(mContext, viewHolder, item, searchKey,false);
        viewHolder.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
        updateFooterView(viewHolder, position);

        BrowserBookmarkBean bookmarkBean = (BrowserBookmarkBean) item;

        // Clearing the tag first stops a download started for this view's previous bookmark from
        // landing here.
        viewHolder.fixIcon.setTag(null);
        // A server favicon URL takes precedence over embedded favicon bytes.
        if(TextUtils.isEmpty(bookmarkBean.getFaviconUrl()) == false){
            String iconUrl = BaseHttpAPI.getFileUrl(bookmarkBean.getFaviconUrl());
            Bitmap iconImage = BitmapCache.Instance().get(iconUrl);
            if (iconImage != null && iconImage.isRecycled() == false) {
                viewHolder.fixIcon.setImageBitmap(iconImage);
            } else {
                // The tag must be set before the request is queued so iconCallback can match the
                // view when the download finishes.
                viewHolder.fixIcon.setTag(iconUrl);
                viewHolder.fixIcon.setImageResource(getResDraw("ic_browser_bookmark"));
                HttpFileCacheParam fileCacheParam = new HttpFileCacheParam(iconCallback, iconUrl, null, viewHolder.fixIcon);
                HttpFileCacheWork.Instance().offer(fileCacheParam, false);
            }
        }else if (bookmarkBean.getFavicon() != null && bookmarkBean.getFavicon().length > 0) {
            // If the bytes cannot be decoded, decodeByteArray returns null and the image view is
            // left empty.
            Bitmap iconImage = BitmapFactory.decodeByteArray(bookmarkBean.getFavicon(), 0, bookmarkBean.getFavicon().length);
            viewHolder.fixIcon.setImageBitmap(iconImage);
        } else {
            viewHolder.fixIcon.setImageResource(getResDraw("ic_browser_bookmark"));
        }
    }

    @Override
    public void onSelectContextMenu(int type, int position) {

    }

    @Override
    public void onKeysCollected(ArrayList<Long> ids) {
        // Key 260 lets httpListener recognise this batch delete among responses.
        BrowserApi.batchDeleteBookmarks(new CommonHttpHandler(mContext, 260, null, httpListener), ids);
    }

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object key, Object extra, String result) {
            switch ((Integer) key) {
                case 260:
                    // pageIndex grows by the number of deleted items, and RemoveCheckedTask is
                    // posted to run on the handler's thread.
                    pageIndex += checkedItems.size();
                    handler.post(new RemoveCheckedTask());
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object key, Object extra, int code, String error) {
            switch ((Integer) key) {
                case 260:
                    // On failure the mode view is restored and the loading view shown when
                    // deletion started is hidden.
                    refreshModeView();
                    mLoadView.onHideView();
                    break;
            }
        }
    };

    // 分享第一个选中的书签
    private void shareCheckedBookmark() {
        // Only the first entry in iteration order is shared, and nothing happens when nothing is
        // checked.
        Iterator<Map.Entry<Long, IBackupBean>> iterator = checkedItems.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<Long, IBackupBean> next = iterator.next();
            for (IBackupBean item : items) {
                // The loop finds the loaded bean whose id matches the checked key and stops at the
                // first match.
                if (next.getKey() == item.getId()) {
                    CallItemTextShare.shareBookmark(mContext, (BrowserBookmarkBean) item);
                    break;
                }
            }
        }
    }

    /***
     * 控制回调
     */
    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
        @Override
        public void onClick(int type) {
            switch (type) {
                case 16:
                    // The loading view is shown before SelectAllTask runs in the background.
                    mLoadView.onShowLoadView();
                    MelleniaAPI.runTask(new SelectAllTask());
                    break;
                case 2:
                    shareCheckedBookmark();
                    break;
                case 128:// 删除数据
                    // 提示是否要删除数据
                    MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                        @Override
                        public void onEvent() {
                            mLoadView.onShowLoadView();
                            MelleniaAPI.runTask(new CollectKeysTask());
                        }
                    });
                    dialog.show();
                    // The title is filled after show() and carries the number of checked items.
                    dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, checkedItems.size()));
                    break;
                case 32:// 取消
                    // Cancelling empties the selection and redraws every row so the check marks
                    // and arrows update.
                    checkedItems.clear();
                    adapter.notifyDataSetChanged();
                    refreshModeView();
                    break;
            }
        }
    };
}
