/*
 * Shows a paged cloud list of backed-up contacts, which the user can search, share, open, select
 * and batch-delete. onRefreshPage asks CloudContactApi for a page, parseItems turns it into beans,
 * and bindItemView draws each row. A row's photo comes from the bitmap cache, from an async
 * download, or from inline bytes. The selection lives in the inherited checkedItems map, and the
 * control bar reads it to share, open or delete. A delete is sent under request ID 260 and reports
 * back through httpListener.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.fragment.common.count.SearchHelper2;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.backup.parse.ContactHttpQuery;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人云存储
 */
public class ContactBackupFragment extends CloudBackupListFragment {
    
    /**
     * Shared by every row and instance, it touches only the ImageView passed as param2 and keeps
     * no reference to a fragment.
     */
    private static HttpFileCacheWork.DownFileCallBack photoCallback = new HttpFileCacheWork.DownFileCallBack() {
        @Override
        public void onSuccess(HttpFileCacheParam param) {
            ImageView imageView = (ImageView) param.getParam2();
            
            // The image is read from BitmapCache by URL rather than from param; if it is missing
            // or recycled, nothing is drawn.
            Bitmap bitmap = BitmapCache.Instance().get(param.getUrl());
            // The tag check drops late results: bindItemView tags a row with the URL it asked for,
            // so a row since rebound to another contact has a different tag and ignores this
            // bitmap.
            if (imageView != null && bitmap != null && !bitmap.isRecycled() && param.getUrl().equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
        
        // On failure or progress nothing changes, so the row keeps the ic_contact_unknown
        // placeholder set in bindItemView.
        @Override
        public void onFailed(HttpFileCacheParam param) {
        }
        
        @Override
        public void onDownload(HttpFileDownProgress downProgress) {
        }
    };
    
    /**
     * Handles results of requests built with ID 260, which onKeysCollected uses for the batch
     * delete; other IDs are ignored.
     */
    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object requestID, Object extra, String value) {
            int code = (Integer) requestID;
            switch (code) {
                case 260:
                    // The selection count is read here, before RemoveCheckedTask is posted, so
                    // pageIndex grows by the number of keys sent for deletion; e.g. pageIndex 0
                    // with 5 checked becomes 5.
                    pageIndex = pageIndex + checkedItems.size();
                    handler.post(new RemoveCheckedTask());
                break;
                default:
                break;
            }
        }
        
        @Override
        public void onHttpFailed(Object requestID, Object extra, int code, String value) {
            switch ((Integer) requestID) {
                case 260:
                    // On failure only the loading view is hidden; the list and selection stay as
                    // they were.
                    mLoadView.onHideView();
                break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void setupView() {
        super.setupView();
        controlView.initView(154, controlListener);
        
        // itemMenu must exist before the first page is parsed, because parseItems pushes the
        // running count into it.
        itemMenu = new SearchHelper2();
        itemMenu.bind(getActivity(), mSearchView);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        MelleniaAPI.removeTask("/api/CloudContact/GetContactList");
    }
    
    @Override
    protected void onRefreshPage(int currentPage) {
        CloudContactApi.getContactList(createPageHandler(currentPage), searchKey, currentPage);
    }
    
    @Override
    public List<IBackupBean> parseItems(String response, String searchKey) {
        List<IBackupBean> beans = ContactHttpQuery.parseContactList(response, mPage);
        
        // Running total: page 1 starts from zero and later pages start from the rows already in
        // items, then the new page is added. For example, page 3 with 40 loaded rows and 20 parsed
        // gives 60; a null parse adds nothing.
        long totalCount = mPage.getCurrentPage() == 1 ? 0 : items.size();
        totalCount += beans != null ? beans.size() : 0;
        itemMenu.updateCount(totalCount);
        
        // The overall "contact" count is reported only on the last page of an unfiltered listing,
        // so a search result never replaces the full total.
        if (mPage.getCurrentPage() == mPage.getTotalPage() && TextUtils.isEmpty(searchKey)) {
            notifyCountChanged("contact", totalCount);
        }
        
        return beans;
    }
    
    @Override
    public void onItemClick(int position, IBackupBean bean) {
        // In edit mode a tap does nothing here; otherwise the detail screen opens with request
        // code 1026.
        if (isEditCheck()) {
        } else {
            BackupDetailFragActivity.startWithSearch(getActivity(), 1, 1, bean, searchKey, 1026);
        }
    }
    
    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
        BaseBackupItemView.fillContact(mContext, holder, bean, searchKey, false);
        holder.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
        updateFooterView(holder, position);
        
        ContactBean contact = (ContactBean) bean;
        
        // The tag is cleared first, so a reused row that ends up with a cached, inline or missing
        // photo won't accept a late download meant for its previous contact; only the download
        // path sets it again.
        holder.fixIcon.setTag(null);
        if (!TextUtils.isEmpty(contact.getPhotoUrl())) {
            String httpUrl = BaseHttpAPI.getFileUrl(contact.getPhotoUrl());
            
            // A cache hit draws at once; a miss or a recycled bitmap shows the placeholder and
            // queues the download, which photoCallback completes.
            Bitmap bitmap = BitmapCache.Instance().get(httpUrl);
            if (bitmap != null && !bitmap.isRecycled()) {
                holder.fixIcon.setImageBitmap(bitmap);
            } else {
                
                holder.fixIcon.setTag(httpUrl);
                holder.fixIcon.setImageResource(getResDraw("ic_contact_unknown"));
                HttpFileCacheParam param = new HttpFileCacheParam(photoCallback, httpUrl, null, holder.fixIcon);
                HttpFileCacheWork.Instance().offer(param, false);
            }
        } else if (contact.getPhoto() != null && contact.getPhoto().length > 0) {
            
            // Inline photo bytes are decoded on each bind and are not cached.
            Bitmap bitmap = BitmapFactory.decodeByteArray(contact.getPhoto(), 0, contact.getPhoto().length);
            holder.fixIcon.setImageBitmap(bitmap);
            
        } else {
            holder.fixIcon.setImageResource(getResDraw("ic_contact_unknown"));
        }
    }
    
    @Override
    public void onSelectContextMenu(int position, int menuId) {
    }
    
    @Override
    public void onKeysCollected(ArrayList<Long> keys) {
        // Request ID 260 ties the response to the 260 branches in httpListener.
        CommonHttpHandler asyncHandler = new CommonHttpHandler(mContext, 260, null, httpListener);
        CloudContactApi.batchDeleteContact(asyncHandler, keys);
    }
    
    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
        @Override
        public void onClick(int controlKey) {
            // Keys: 2 shares the first selected contact, 8 opens the detail screen with every
            // checked bean under request 1027, 16 runs SelectAllTask, 128 runs CollectKeysTask
            // after confirmation, and 32 clears the selection.
            switch (controlKey) {
                case 2: {
                    startLogin();
                }
                break;
                case 8: {
                    List<IBackupBean> beans = new ArrayList<IBackupBean>();
                    for (Map.Entry<Long, IBackupBean> item : checkedItems.entrySet()) {
                        beans.add(item.getValue());
                    }
                    // The ArrayList is cast to Serializable so it can be passed as the detail
                    // payload.
                    BackupDetailFragActivity.startWithSearch(getActivity(), 1, 104, (Serializable) beans, null, 1027);
                }
                break;
                case 16: {
                    mLoadView.onShowLoadView();
                    MelleniaAPI.runTask(new SelectAllTask());
                }
                break;
                case 128: {
                    MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                        @Override
                        public void onEvent() {
                            mLoadView.onShowLoadView();
                            MelleniaAPI.runTask(new CollectKeysTask());
                        }
                    });
                    dialog.show();
                    // The title carries the checked-item count and is set after show().
                    dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, checkedItems.size()));
                }
                break;
                case 32: {
                    checkedItems.clear();
                    adapter.notifyDataSetChanged();
                    refreshModeView();
                }
                break;
            }
        }
    };
    
    /**
     * 分享选中的第一个联系人
     */
    private void startLogin() {
        // Takes the first entry in checkedItems' iteration order; nothing happens if none is
        // checked.
        Iterator<Map.Entry<Long, IBackupBean>> iterator = checkedItems.entrySet().iterator();
        if (!iterator.hasNext()) {
            return;
        }
        Map.Entry<Long, IBackupBean> it = iterator.next();
        
        // The checked key is matched against the loaded items by id, and only the first match is
        // shared; if none matches, nothing is shared.
        for (IBackupBean item : items) {
            if (it.getKey() == item.getId()) {
                ContactBean contact = (ContactBean) item;
                CallItemTextShare.shareContact(mContext, contact);
                return;
            }
        }
    }
}
