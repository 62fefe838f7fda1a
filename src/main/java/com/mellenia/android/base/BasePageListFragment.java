/*
 * Shows a paged list of BaseBean items that subclasses fetch, parse and render through the
 * abstract hooks, with a loading, error, no-login or donation message view when there is nothing
 * to show. setupView builds the adapter and listeners, then either starts the first load or shows
 * the no-login prompt when mUserLogin is set and no user is stored. onRefreshPage shows the
 * loading view and calls getDataList, and subclasses are expected to send their request through
 * getListHandler so replies reach mHttpListener. A successful reply is parsed and passed to
 * onUpdateList, which merges it into mDataList and picks the visible state. A donation that
 * succeeds puts the returned bean at the head of the same list.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.pay.BasePayment;
import com.mellenia.android.pay.DonationPayment;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：数据展示基类
 */
public abstract class BasePageListFragment extends BaseV4ContextMenuPageFragment implements MelleniaAPIUtils.Defs {

    /**
     * Request code used when starting the login screen, matched again in onActivityResult.
     */
    protected static final int REQ_LOGIN = 1025;

    /**
     * Result id given to CommonHttpHandler by getListHandler; mHttpListener only acts on replies
     * carrying this id.
     */
    protected static final int API_DATA_LIST = 0x0101;

    /** 列表适配器 **/
    protected MyAdapter mAdapter = null;
    /** 无数据时是否显示赞赏 **/
    protected boolean mDonation = false;
    /** true::需要用户登录且登录了 **/
    protected boolean mUserLogin = true;
    /** 搜索关键字 **/
    protected String mSearchKey = null;
    /**用于存放item内容**/
    protected List<BaseBean> mDataList = null;

    /**异步支付**/
    private DonationPayment mAliPay = null;

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_listview"), container, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Created here, before setupView hands it to the adapter, so the adapter and onUpdateList
        // never see it null after setup.
        mDataList = new ArrayList<BaseBean>();
    }

    @Override
    protected void setupView() {
        /** 隐藏标题 **/
        mFragTitleView.setVisibility(View.GONE);
        /** 适配器初始化 **/
        mSearchView.setVisibility(View.GONE);
        mAdapter = new MyAdapter();
        mPRListView.setAdapter(mAdapter);
        mListView.setSelector(getRDraw("list_item_press"));
        mListView.setDivider(getRDraw("ic_devider_level"));
        mListView.setOnItemClickListener(mItemClickListener);
        
        //捐赠支付初始化
        mAliPay = new DonationPayment(this.getActivity());
        // Registers mCallBack so a completed donation is added to the list.
        mAliPay.pay(mCallBack);
        
        /**消息提示信息初始化**/
        mLoadView.setMsgListener(mPromptMsgListener);
        mLoadView.setMsgListener(mDonationListener);

        //无加载更多
        mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if(!mUserLogin || BaseApplication.getApplication().getUserInfo()!=null){
            // Loads only when login is not required or a user is already stored; otherwise the
            // no-login view is shown and nothing is fetched.
            onRefreshPage(mPage.getCurrentPage());
        }else {
            //加载未授权用户登录
            mLoadView.onCheckNoLoginMsgView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_LOGIN:
                // Still no user after returning from login, so the list stays hidden behind the
                // no-login view.
                if(mUserLogin && BaseApplication.getApplication().getUserInfo()==null){
                    /** 隐藏列表，显示未登录 **/
                    mLoadView.onCheckNoLoginMsgView();
                    mListView.setVisibility(View.INVISIBLE);
                }else if(resultCode == Activity.RESULT_OK) {
                    // Asks for the next page when items are already shown, else repeats the
                    // current one; with current page 2 and ten items loaded it requests page 3.
                    onRefreshPage(mDataList.size() > 0
                            ? mPage.getCurrentPage()+1 : mPage.getCurrentPage());
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onRefreshPage(int currPage) {
        /** 加载view **/
        mLoadView.onShowLoadView();
        /** 数据获取 **/
        getDataList(currPage);
    }
    
    /**
     * 类描述：读取数据列表
     */
    public abstract void getDataList(int currPage);

    /**
     * 类描述：解析数据列表
     */
    public abstract List<BaseBean> parseDataList(String object);

    /**
     * 类描述：item点击事件
     */
    public abstract void onItemClickEvent(int position);

    /**
     * 类描述：绑定item views数据
     */
    public abstract View onShowItemView(View convertView, int position, BaseBean object);

    /**
     * 类描述：绑定 listener 列表监听事件
     */
    protected CommonHttpHandler getListHandler(Object tag){
        // Passes false, mContext and mHttpListener, so every list reply comes back through
        // onHttpSuccess or onHttpFailed with API_DATA_LIST as its id.
        return new CommonHttpHandler(this.mContext, false, API_DATA_LIST, tag, mHttpListener);
    }
    

    /**
     * 类描述：用户登录验证 <br>
     * 传入：无 <br>
     * 传出：无 <br>
     * return 无
     */
    private void onUserLogin(int requestCode){
        Intent intent = new Intent(mContext, UserLoginActivity.class);
        // The result comes back to onActivityResult under the given request code.
        startActivityForResult(intent, requestCode);
    }

    /**  listview adapter **/
    public class MyAdapter extends BaseAdapter {

        protected MyAdapter(){}

        @Override public int getCount() {
            // Reports zero rather than failing if the list has not been created yet.
            return mDataList!=null ? mDataList.size() : 0;
        }

        @Override public BaseBean getItem(int position) {
            return mDataList.get(position);
        }

        @Override public long getItemId(int position) {
            // The row position serves as the id, so ids shift when the donation callback inserts
            // at index 0.
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are built entirely by the subclass, which also decides whether to reuse
            // convertView.
            return onShowItemView(convertView, position, mDataList.get(position));
        }
    }
    
    /**
     * 类描述：列表数据item填充
     */
    public class ViewHolder{
        //图标
        public ImageView iv_icon;
        //标题
        public TextView tv_line1;
        public TextView tv_line1s;
        //描述
        public TextView tv_line2;
        //按钮
        public TextView tv_right;
    }

    /**
     * 赞赏回调
     */
    protected LoadingMessageView.DonationListener mDonationListener = new LoadingMessageView.DonationListener(){

        @Override
        public void onClick(boolean freeOrFeak) {
            ServerInfoBean server = BaseApplication.getApplication().getServerInfo();
            // Free mode with no positive donation amount from the server does nothing.
            if(freeOrFeak && (server==null || server.getDonation()<=0)){
                //无赞赏信息时不处理
            }else {
                // Uses the server amount when one exists; when it is missing or not positive in
                // non-free mode, 0.99 is used instead, for example a null server with freeOrFeak
                // false pays 0.99.
                float price = server != null ? server.getDonation() : 0;
                if(price<=0 && !freeOrFeak){
                    price = 0.99f;
                }
                if(price>0){
                    mAliPay.donate(price);
                }
            }
        }
    };

    /**
     * 更新信息提示回调
     */
    private LoadingMessageView.OnClickListener mPromptMsgListener = new LoadingMessageView.OnClickListener(){
        @Override
        public void onClick() {
            // Same page rule as after login: next page when items exist, else the current page
            // again.
            int page = mDataList.size() > 0
                    ? mPage.getCurrentPage()+1 : mPage.getCurrentPage();
            onRefreshPage(page);
        }
        @Override
        public void onLogin() {
            onUserLogin(REQ_LOGIN);
        }
    };

    /** 列表商品事件 **/
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClickEvent(position);
        }
    };

    /** 赞赏回调 **/
    private BasePayment.PaymentCallback mCallBack = new BasePayment.PaymentCallback(){

        @Override
        public void onSuccess(BaseBean bean) {
            // Clears any empty or donation message and shows the list, since the new bean makes it
            // non-empty.
            mLoadView.onHideView();
            mListView.setVisibility(View.VISIBLE);
            // Inserted at the head so the donation result appears first.
            mDataList.add(0, bean);
            mAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * 网络事件监听
     */
    private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener(){
        
        @Override
        public void onHttpSuccess(Object resId, Object tag, String string) {
            switch ((Integer)resId) {
            case API_DATA_LIST:
                List<BaseBean> list = parseDataList(string);
                onUpdateList(list);
                break;
            default:
                break;
            }
        }
        
        @Override
        public void onHttpFailed(Object resId, Object tag, int status, String error) {
            switch ((Integer)resId) {
            case API_DATA_LIST: {
                UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
                // 2100: 未授权
                if (status != 2100 && (!mUserLogin || userInfo != null)) {
                    /** 数据加载失败 **/
                    mLoadView.onShowNetErrorMsgView();
                    mListView.setVisibility(View.INVISIBLE);
                } else {
                    /** 显示未登录 **/
                    mLoadView.onCheckNoLoginMsgView();
                }
                break;
            }
            default:
                break;
            }
        }
    };

    /** 更新数据列表 **/
    protected void onUpdateList(List<BaseBean> list) {
        // A null parse result leaves the current items in place but still clears the loading view
        // below.
        if (list!=null) {
            // Page one or lower replaces the list; later pages append to it.
            if(mPage.getCurrentPage()<=1) {
                mDataList.clear();
            }
            mDataList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        mLoadView.onHideView();
        mListView.setVisibility(View.VISIBLE);
        // Empty after the merge: show donations if enabled, else the no-data message, keeping the
        // list visible only when it has header views.
        if(mDataList==null || mDataList.size()<=0){
            if(mDonation){
                //如果无数据,显示赞赏,且列表是隐藏的
                mListView.setVisibility(View.INVISIBLE);
                mLoadView.onShowDonationMsgView();
            }else if(mListView.getHeaderViewsCount() > 0){
                /** 有头部视图时保持列表显示 **/
                mListView.setVisibility(View.VISIBLE);
                mLoadView.onShowNotDataMsgView();
            }else {
                mListView.setVisibility(View.INVISIBLE);
                mLoadView.onShowNotDataMsgView();
            }
        }
        // Pull-up loading is allowed only while pages remain; at current page 2 of 5 the mode is
        // PULL_FROM_END, at 5 of 5 it is DISABLED.
        if(mPage.getCurrentPage() >= mPage.getTotalPage()){
            mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }else {
            mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }
    
}
