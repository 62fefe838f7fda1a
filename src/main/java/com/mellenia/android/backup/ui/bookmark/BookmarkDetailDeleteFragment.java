/*
 * Shows the detail page for a bookmark stored on the server. Choosing delete asks for
 * confirmation, then sends a delete request through BrowserApi with request key 257 and the
 * bookmark as extra. On success onHttpSuccess returns RESULT_OK with the deleted id under delete
 * and closes the activity.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.BrowserApi;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;

/**
 * 删除书签详情页面
 */
public class BookmarkDetailDeleteFragment extends BookmarkDetailBaseFragment implements MelleniaAPIUtils.Defs {


    // 回调
    private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
        // key and extra are the values given to CommonHttpHandler: 257 marks the delete request,
        // and extra is the same bookmark bean.
        @Override
        public void onHttpSuccess(Object key, Object extra, String result) {
            switch ((Integer) key) {
                case 257:
                    BrowserBookmarkBean bookmarkBean = (BrowserBookmarkBean) extra;

                    Intent intent = new Intent();
                    intent.putExtra("delete", bookmarkBean.getId());
                    // The reply may arrive after the fragment has left its activity, so the result
                    // is set only while getActivity is non-null.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                    break;
            }
        }

        // A failed delete leaves the page open and shows no message.
        @Override
        public void onHttpFailed(Object key, Object extra, int code, String error) {
        }
    };

    @Override
    public void onSelectContextMenu(int type, int position) {
        switch (type) {
            case 1:
                switch (position) {
                    case 0:
                        String content = getRString("confirm_delete_data");
                        // 提示是否要删除数据
                        MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                            @Override
                            public void onEvent() {
                                // The request is sent only after the user confirms in the dialog.
                                CommonHttpHandler httpHandler = new CommonHttpHandler(mContext, false, 257, bookmark, resultListener);
                                BrowserApi.deleteBookmark(httpHandler, bookmark.getId());
                            }
                        });
                        dialog.show();
                        dialog.setMessageText(content);
                        break;
                }
                break;
        }
    }

}
