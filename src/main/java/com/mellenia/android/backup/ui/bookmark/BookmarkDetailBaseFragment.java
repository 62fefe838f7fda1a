/*
 * Shows one browser bookmark passed in the fragment arguments: its title, creation and last-visit
 * dates, URL, visit count, bookmark flag and icon. The icon comes from BitmapCache, from a
 * background download whose static callback fills the view later, from the bean's raw bytes, or
 * from the default drawable. setupData reads the bean and builds the delete/cancel context menu,
 * and setupView finds the views, sets up the title bar and binds the bean. The class is abstract,
 * so each subclass decides what delete does in onSelectContextMenu.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.view.HeadBaseTitleView;

import java.util.ArrayList;

/***
 * 书签详情
 */
public abstract class BookmarkDetailBaseFragment extends BaseV4ContextMenuFragment {

    /***
     * 下载回调
     */
    private static HttpFileCacheWork.DownFileCallBack faviconCallback = new HttpFileCacheWork.DownFileCallBack() {
        // Runs when the favicon download finishes. The target view arrives as the param's second
        // value, and the bitmap is looked up in BitmapCache by URL, so nothing is shown if the
        // cache no longer holds it or it was recycled.
        @Override
        public void onSuccess(HttpFileCacheParam param) {
            ImageView iconImageView = (ImageView) param.getParam2();
            Bitmap iconImage = BitmapCache.Instance().get(param.getUrl());
            if (iconImageView!=null && iconImage != null && iconImage.isRecycled()==false) {
                // bindBookmark sets the tag to the requested URL before the download starts, so
                // this check drops a result whose view has since been bound to another icon URL.
                if(param.getUrl().equals(iconImageView.getTag())){
                    iconImageView.setImageBitmap(iconImage);
                }
            }
        }

        // A failed download leaves the default icon that was set before the request.
        @Override
        public void onFailed(HttpFileCacheParam param) {

        }

        @Override
        public void onDownload(HttpFileDownProgress progress) {

        }
    };

    /**
     * View references are found in setupView and filled in by bindBookmark.
     */
    private TextView titleView = null;
    private ImageView iconView = null;
    private TextView createDateView = null;
    private TextView lastVisitView = null;
    private TextView urlView = null;
    private View bookmarkCheckView = null;
    private TextView visitNumberView = null;

    /**
     * Holds only the bitmap decoded from the bean's own favicon bytes. This fragment owns it and
     * recycles it in onDestroyView, and cached bitmaps are never stored here.
     */
    private Bitmap favicon = null;

    /**
     * The bookmark shown on this page, set in setupData; subclasses use its id to delete it.
     */
    protected BrowserBookmarkBean bookmark = null;

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("fragment_backup_browser_bookmark_detail"), container, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Precondition: the arguments bundle is set and holds a BrowserBookmarkBean under the key
        // object.
        bookmark = (BrowserBookmarkBean) args.getSerializable("object");

        ArrayList<String> menus = new ArrayList<String>();
        menus.add(getRString("delete"));
        menus.add(getRString("cancel"));
        // Menu type 1 has delete at position 0 and cancel at position 1. Subclasses act only on
        // position 0, so cancel just closes the menu.
        setContextMenu(1,menus, 0, -1);
    }

    @Override
    protected void setupView() {
        titleView = (TextView) getRView(mView, "title");
        iconView = (ImageView) getRView(mView, "ivIcon");
        createDateView = (TextView) getRView(mView, "createdate");
        lastVisitView = (TextView) getRView(mView, "lastvisit");
        urlView = (TextView) getRView(mView, "url");
        bookmarkCheckView = getRView(mView, "chbBookmark");
        visitNumberView = (TextView) getRView(mView, "visitnumber");

        // 设置标题栏
        mFragTitleView.setTitle(getResString("backup_browser_detail"));
        mFragTitleView.setLeftImage(null, 0);
        mFragTitleView.showTitleStyle(1);
        mFragTitleView.setListener(titleListener);
        mFragTitleView.setRightImage(getRDraw("ic_more"), View.VISIBLE);

        // Binding runs only after every view is found, and binds nothing if bookmark is null.
        bindBookmark();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the self-decoded favicon is recycled here; bitmaps from BitmapCache stay with the
        // cache.
        if(favicon != null && favicon.isRecycled() == false){
            favicon.recycle();
        }
        favicon = null;
    }

    private void bindBookmark() {
        if (bookmark != null) {
            titleView.setText(bookmark.getBTitle());
            // Both timestamps show weekday, date, year and 24-hour time.
            String cdate = DateUtils.formatDateTime(mContext, bookmark.getCreated(), DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
            String ldate = DateUtils.formatDateTime(mContext, bookmark.getDate(), DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);

            createDateView.setText(cdate);
            lastVisitView.setText(ldate);

            // When the default icon resource exists, the view is sized to that drawable's
            // intrinsic size, so a cached, downloaded or decoded favicon fills the same box.
            int temIcon = MRes.getId(mContext, "drawable", "ic_browser_bookmark");
            if (temIcon > 0) {
                Drawable dra = mContext.getResources().getDrawable(temIcon);
                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                params.width = dra.getIntrinsicWidth();
                params.height = dra.getIntrinsicHeight();
                iconView.setLayoutParams(params);
            }

            // The icon source is chosen in this order: a favicon URL, whether cached or
            // downloaded, then the bean's raw favicon bytes, then the default icon.
            if(TextUtils.isEmpty(bookmark.getFaviconUrl()) == false){
                String iconUrl = BaseHttpAPI.getFileUrl(bookmark.getFaviconUrl());
                Bitmap iconImage = BitmapCache.Instance().get(iconUrl);
                if (iconImage != null && iconImage.isRecycled() == false) {
                    iconView.setImageBitmap(iconImage);
                } else {
                    // The tag is set before the request is offered so the callback can match it,
                    // and the default icon shows until the download succeeds.
                    iconView.setTag(iconUrl);
                    iconView.setImageResource(getResDraw("ic_browser_bookmark"));
                    HttpFileCacheParam fileCacheParam = new HttpFileCacheParam(faviconCallback, iconUrl, null, iconView);
                    HttpFileCacheWork.Instance().offer(fileCacheParam, false);
                }
            }else if (bookmark.getFavicon() != null && bookmark.getFavicon().length > 0) {
                favicon = BitmapFactory.decodeByteArray(bookmark.getFavicon(), 0, bookmark.getFavicon().length);
                iconView.setImageBitmap(favicon);
            } else {
                iconView.setImageResource(getResDraw("ic_browser_bookmark"));
            }


            // The URL is HTML-escaped and wrapped in underline tags, and a null URL shows as the
            // text null. fromHtml decodes the entities again, so the click handler reads back the
            // plain URL.
            urlView.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(String.valueOf(bookmark.getUrl())) + "</u>"));
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String httpUrl = ((TextView) v).getText().toString();
                    SystemHelper.openWebPage(mContext, httpUrl);
                }
            });

            // Any non-zero bookmark flag shows the checked box.
            if (bookmark.getBookmark() != 0) {
                int rDraw = getResDraw("box_check");
                bookmarkCheckView.setBackgroundResource(rDraw);
            } else {
                int rDraw = getResDraw("box_uncheck");
                bookmarkCheckView.setBackgroundResource(rDraw);
            }
            visitNumberView.setText(String.valueOf(bookmark.getVisits()));
        }
    }

    /***
     * 标题回调点击
     */
    private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
        @Override
        public void onClick(HeadBaseTitleView.TPos pos) {
            // The left button closes the host activity, and the right button opens the type 1 menu
            // built in setupData.
            if(pos == HeadBaseTitleView.TPos.LEFT){
                if(getActivity() !=  null){
                    getActivity().finish();
                }
            }else if(pos == HeadBaseTitleView.TPos.RIGHT){
                onStartContextMenu(1);
            }
        }
    };
}
