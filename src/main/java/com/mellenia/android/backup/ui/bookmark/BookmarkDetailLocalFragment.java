/*
 * Shows the detail page for a bookmark in the local backup store. Choosing delete asks for
 * confirmation, then removes the bookmark through BookmarkBackupHandler by its id.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.app.Activity;
import android.net.Uri;

import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;

/**
 * 本地书签
 */
public class BookmarkDetailLocalFragment extends BookmarkDetailBaseFragment {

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
                                // The provider turns the id into an item URI and deletes it. Only
                                // when delete returns true does the page report RESULT_OK, with no
                                // extras, and close; a false result leaves the page open.
                                BaseProvider provider = new BookmarkBackupHandler();
                                Uri localUri = provider.getItemUri(mContext, bookmark.getId());
                                if (provider.delete(mContext, localUri) && getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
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
