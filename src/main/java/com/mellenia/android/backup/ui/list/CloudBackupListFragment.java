/*
 * Loads the backup list page by page from the server and requires a logged-in user. On resume, a
 * stored last login that has not logged out is replayed as request 257, and success stores the
 * user and reloads the current page. Page requests use code 258 with the search key as tag, and
 * subclasses turn the response into beans with `parseItems`. Page 1 replaces the list and later
 * pages append to it. Pull-from-end is enabled only while pages remain. Failures switch the
 * loading view to a login or network error message, and the login screen opened with request 1025
 * triggers a reload when it returns.
 */
package com.mellenia.android.backup.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;
import com.mellenia.android.user.db.LoginDao;
import com.mellenia.android.user.db.UserLoginBean;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.List;

public abstract class CloudBackupListFragment extends BaseBackupListFragment {

    /**
     * 数据项是否需要滑动到列表末尾，默认不滚动。
     */
    protected boolean                         scrollToEnd          = false;

    private LoadingMessageView.OnClickListener loadMessageListener   = new LoadingMessageView.OnClickListener() {

                                                                         @Override
                                                                         public void onClick() {
                                                                             // 当点击加载视图时的处理。
                                                                             int pageIndex = items.size() > 0 ? mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
                                                                             // Retrying from the loading view asks for the page
                                                                             // after the current one when items are already
                                                                             // shown. Otherwise it repeats the current page: on
                                                                             // page 2 that gives 3 with items shown, and 2 with
                                                                             // an empty list.
                                                                             onCheckRefreshPage(pageIndex);
                                                                         }

                                                                         /**
                                                                          * 当登陆时的处理操作。
                                                                          * 
                                                                          */
                                                                         @Override
                                                                         public void onLogin() {
                                                                             // Opening login from the loading view goes through
                                                                             // request 1025, which `onActivityResult` handles.
                                                                             startLogin();
                                                                         }
                                                                     };

    /**
     * 单击搜索的监听事件。
     */
    private SearchHeaderView.SearchListener   searchListener       = new SearchHeaderView.SearchListener() {

                                                                       @Override
                                                                       public void onSearch(String key) {
                                                                           // The key is stored for `createPageHandler`, which
                                                                           // passes it as the request tag so that `parseItems`
                                                                           // receives it back.
                                                                           searchKey = key;
                                                                           // A new search always restarts at page 1, so the
                                                                           // success branch clears the old results before
                                                                           // adding the new ones.
                                                                           mPage.setCurrentPage(1);
                                                                           int pageIndex = mPage.getCurrentPage();
                                                                           onCheckRefreshPage(pageIndex);
                                                                       }
                                                                   };

    /**
     * 用户中心通信的监听接口。
     * 
     */
    private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {

                                                                       @Override
                                                                       public void onHttpSuccess(Object requestCode, Object tag, String result) {
                                                                           // `requestCode` is the Integer given to the
                                                                           // CommonHttpHandler when the request was made: 257
                                                                           // for login and 258 for a page.
                                                                           switch ((Integer)requestCode) {
                                                                           case 257:
                                                                               UserInfoBean userInfo = UserCenterParseAPI.userLogin(result);
                                                                               // The parsed user is stored application-wide, then
                                                                               // the current page is reloaded now that a user
                                                                               // exists.
                                                                               BaseApplication.getApplication().setUserInfo(userInfo);
                                                                               onRefreshPage(mPage.getCurrentPage());
                                                                               break;
                                                                           case 258:
                                                                               List<IBackupBean> itemList = parseItems(result, (String)tag);
                                                                               if (itemList != null) {
                                                                                   // A page of 1 or less means a fresh load or a new
                                                                                   // search, so the old rows are dropped. Later pages
                                                                                   // are appended.
                                                                                   if (mPage.getCurrentPage() <= 1) {
                                                                                       items.clear();
                                                                                   }
                                                                                   items.addAll(itemList);
                                                                                   adapter.notifyDataSetChanged();
                                                                                   // `scrollToEnd` only takes effect on the first page,
                                                                                   // jumping to the last row, for example index 19 of
                                                                                   // 20.
                                                                                   if (scrollToEnd && mPage.getCurrentPage() <= 1 && items.size() > 0) {
                                                                                       mListView.setSelection(items.size() - 1);
                                                                                   }
                                                                               }
                                                                               mLoadView.onHideView();
                                                                               mListView.setVisibility(View.VISIBLE);
                                                                               if (itemList != null && itemList.size() > 0) {
                                                                                   // `showCount` gets the number of beans in this
                                                                                   // response, not the total in the list.
                                                                                   mPullView.showCount(itemList.size());
                                                                               }
                                                                               // An empty list hides the ListView and shows the
                                                                               // no-data message in its place.
                                                                               if (items == null || items.size() <= 0) {
                                                                                   mListView.setVisibility(View.INVISIBLE);
                                                                                   mLoadView.onShowNotDataMsgView();
                                                                               }

                                                                               // Once the current page reaches the total,
                                                                               // pull-to-refresh is turned off. Otherwise pulling
                                                                               // from the end loads the next page.
                                                                               if (mPage.getCurrentPage() >= mPage.getTotalPage()) {
                                                                                   mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                                                               } else {
                                                                                   mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                                                               }
                                                                               break;
                                                                           default:
                                                                               break;
                                                                           }
                                                                       }

                                                                       /**
                                                                        * 处理服务器返回的错误信息。
                                                                        * 
                                                                        * @param requestCode - 进行的请求类型。
                                                                        * @param tag - 用户添加的属性。
                                                                        * @param errorCode - 服务器返回给定的错误码。
                                                                        * @param errorMsg - 服务器返回的错误信息。
                                                                        * @see #httpResultListener
                                                                        */
                                                                       @Override
                                                                       public void onHttpFailed(Object requestCode, Object tag, int errorCode, String errorMsg) {
                                                                           switch ((Integer)requestCode) {
                                                                           case 257:
                                                                               // A failed automatic login leaves the user logged
                                                                               // out, so the login prompt replaces the list.
                                                                               mLoadView.onCheckNoLoginMsgView();
                                                                               mListView.setVisibility(View.INVISIBLE);
                                                                               break;
                                                                           case 258:
                                                                               // A page failure shows the network error only when
                                                                               // the error code is not 2100 and a user is logged
                                                                               // in. Every other case shows the login prompt.
                                                                               if (errorCode != 2100 && BaseApplication.getApplication().getUserInfo() != null) {
                                                                                   mLoadView.onShowNetErrorMsgView();
                                                                                   mListView.setVisibility(View.INVISIBLE);
                                                                               } else {
                                                                                   mLoadView.onCheckNoLoginMsgView();
                                                                               }
                                                                               break;
                                                                           default:
                                                                               break;
                                                                           }
                                                                       }
                                                                   };

    @Override
    protected void setupView() {
        super.setupView();

        mSearchView.setListener(searchListener);
        mLoadView.setMsgListener(loadMessageListener);
        // Pulling stays disabled until the first page response tells whether more pages exist.
        mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
        int pageIndex = mPage.getCurrentPage();
        onCheckRefreshPage(pageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication app = BaseApplication.getApplication();
        UserLoginBean bean = LoginDao.getLastLogin();
        // The automatic login runs only when a last login is stored, no user is set yet and that
        // login is not marked as logged out. With no stored login and no user, the prompt is shown
        // instead. With a user already set, nothing happens.
        if (bean != null && app.getUserInfo() == null && !bean.isLogout()) {
            // 请求用户登录中心。
            UserCenterAPI
                    .userLogin(new CommonHttpHandler(mContext, Integer.valueOf(257), null, httpResultListener), bean.getUserName(), bean.getPassword());
        } else if (app.getUserInfo() == null) {
            mLoadView.onCheckNoLoginMsgView();
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1025:
            // After the login screen, a still-missing user keeps the prompt. On success, the next
            // page is requested if rows are already shown, otherwise the current page.
            if (BaseApplication.getApplication().getUserInfo() == null) {
                mLoadView.onCheckNoLoginMsgView();
                mListView.setVisibility(View.INVISIBLE);
            } else if (resultCode == Activity.RESULT_OK) {
                int pageIndex = (items.size() > 0 ? mPage.getCurrentPage() + 1 : mPage.getCurrentPage());
                onRefreshPage(pageIndex);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 要求用户进行登录。
     */
    private void startLogin() {
        // Request code 1025 is the one `onActivityResult` checks for on return.
        startActivityForResult(new Intent(mContext, UserLoginActivity.class), 1025);
    }

    protected CommonHttpHandler createPageHandler(int pageIndex) {
        // The loading view is shown before the request is built. Request code 258 and `searchKey`
        // as tag are what the success branch and `parseItems` rely on.
        mLoadView.onShowLoadView();
        return new CommonHttpHandler(mContext, false, Integer.valueOf(258), searchKey, httpResultListener);
    }

    /**
     * 分析列表的数据项集合。
     * 
     * @param result - 服务器返回的数据。
     * @param searchKey - 搜索的关键字。
     * @return 结果数据集合。
     */
    public abstract List<IBackupBean> parseItems(String result, String searchKey);

    /**
     * 通知数量已发生改变。
     * 
     * @param searchKey - 关键字。
     * @param count - 改变的数量。
     */
    protected void notifyCountChanged(String searchKey, long count) {
        // The count is stored under the search key, then a broadcast with that action string lets
        // listening components pick up the new value.
        CloudCountStore.setCount(searchKey, count);
        mContext.sendBroadcast(new Intent("com.mellenia.android.app.backup.cloud.count.change.action"));
    }

    /**
     * 已加载多页且处于最后一页时，在最后一个条目上显示底部视图，否则隐藏。
     */
    protected void updateFooterView(BaseBackupItemView.ViewHolder holder, int position) {
        // The end marker appears only on the last row, and only when more than one page has loaded
        // and the current page is the last. With 3 total pages, page 3 current and 20 rows, only
        // position 19 shows it.
        if (mPage.getCurrentPage() > 1) {
            if (mPage.getCurrentPage() == mPage.getTotalPage()) {
                if (items.size() - 1 == position) {
                    holder.endLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.endLayout.setVisibility(View.GONE);
                }
            } else {
                holder.endLayout.setVisibility(View.GONE);
            }
        } else {
            holder.endLayout.setVisibility(View.GONE);
        }
    }
}
