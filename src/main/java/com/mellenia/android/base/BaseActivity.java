/*
 * Base class for screens: it hides the title bar and soft keyboard, runs annotation injection, and
 * wires optional pull-to-refresh grid and list views found by the resource names "gridview" and
 * "listview". onCreate fixes the order: resource and field injection, then the subclass's
 * setupContentView, then lookup of the refresh views, then view injection, setupData and
 * setupView, and last registration with the app manager, which onDestroy undoes. A pull in either
 * direction starts a background task that, while mPage shows more pages remain, posts the next
 * page number through a main-thread Handler to the subclass's onRefreshPage. It also offers
 * fragment replacement and two popup window helpers.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.common.GraphicalUtils;
import com.android.common.MRes;
import com.mellenia.android.api.bean.IResultBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.pulltorefresh.library.PullToRefreshGridView;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 *
 * 类名称：BaseActivity
 * 类描述：activity基类，应用于所有需要界面显示的Activity
 *
 */
public abstract class BaseActivity<T> extends BaseMResActivity {
    /**
     * Message code that tells mRefreshHandler to call onRefreshPage with the page number carried
     * in arg1.
     */
    private static final int MSG_REFRESH_PAGE = 0;
    protected PullToRefreshGridView mPRGridView;
    protected PullToRefreshListView mPRListView;
    protected GridView mGridView;
    protected ListView mListView;
    /**
     * Paging state read by the refresh tasks; created in the constructor so it exists before
     * onCreate, and the subclass keeps its current and total page counts up to date.
     */
    protected PageNumberBean mPage;

    public BaseActivity() {
        mPage = new PageNumberBean();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // requestWindowFeature must run before any content is set, which is why it comes ahead of
        // setupContentView.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        // Runs before the layout exists, so only resources and non-view fields are filled here;
        // views are injected later in initContentView.
        initInjector();
        setupContentView( savedInstanceState );
        // This lookup only works after setupContentView has set the layout. A view with this id
        // that is not a PullToRefreshGridView is ignored, and the grid fields stay null.
        View view = findViewById( MRes.getId( getApplication(), "id", "gridview" ) );
        if ( view != null && view instanceof PullToRefreshGridView ) {
            mPRGridView = ( PullToRefreshGridView ) view;
            mPRGridView.setOnRefreshListener( mGridRefreshListener );
            mGridView = mPRGridView.getRefreshableView();

        }

        view = findViewById( MRes.getId( getApplication(), "id", "listview" ) );
        if ( view != null && view instanceof PullToRefreshListView ) {
            mPRListView = ( PullToRefreshListView ) view;
            mPRListView.setOnRefreshListener( mListRefreshListener );
            mListView = mPRListView.getRefreshableView();
        }
        // Runs after the refresh views are wired, so setupData and setupView can use mGridView or
        // mListView.
        initContentView( savedInstanceState );
        // Registration happens only once creation has got this far; onDestroy removes the activity
        // again.
        BaseAppManager.getAppManager().addActivity( this );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getAppManager().removeActivity( this );
    }

    /**
     * 注册注解注入者
     */
    private void initInjector() {
        BaseApplication.getApplication().getInjector().injectResource( this );
        BaseApplication.getApplication().getInjector().inject( this );
    }

    /**
     * 初始化页面注入器
     *
     * @param activity
     */
    private void initViewInjector( Activity activity ) {
        BaseApplication.getApplication().getInjector().injectView( activity );
    }

    /**
     * 初始化contentview布局
     *
     * @param savedInstanceState
     */
    protected void initContentView( final Bundle savedInstanceState ) {
        // View injection must come before setupData and setupView, which may use injected views; a
        // subclass that overrides this should keep that order.
        initViewInjector( this );
        setupData( savedInstanceState );
        setupView();
    }

    /**
     * 初始化取消按钮
     *
     * @param v
     */
    protected void initCancelView( boolean v ) {
        // If the layout has no view with this name, nothing happens. When v is false the button is
        // hidden but still gets the listener.
        View cancle = findViewById( MRes.getId( getApplication(), "id", "iv_back" ) );
        if ( cancle != null ) {
            cancle.setVisibility( v ? View.VISIBLE : View.GONE );
            cancle.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {

                    BaseActivity.this.finish();
                }
            } );
        }
    }

    /**
     * 初始化Activity预设值
     *
     * @param savedInstanceState
     */
    protected abstract void setupData( final Bundle savedInstanceState );

    /**
     * 初始化contentview布局
     *
     * @param savedInstanceState
     */
    protected abstract void setupContentView( final Bundle savedInstanceState );

    /**
     * view布局设置，如数据绑定,事件监听等等
     */
    protected abstract void setupView();

    /**
     * 替换fragment
     *
     * @param fragment
     * @param arguments
     * @param targetld
     */
    protected void replaceFragment( Fragment fragment, Bundle arguments, int targetld, boolean addtobackstack, boolean allow_state_loss ) {
        // A null fragment is ignored and no transaction is begun; arguments are attached only when
        // given.
        if ( fragment != null ) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if ( arguments != null ) {
                fragment.setArguments( arguments );
            }
            if ( addtobackstack ) {
                ft.addToBackStack( null );
            }
            ft.replace( targetld, fragment );
            if ( allow_state_loss ) {
                // commitAllowingStateLoss lets the change go through after the activity state is
                // saved, at the cost of the change being lost on restore; plain commit throws in
                // that case.
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Passes every key to the default handling; subclasses override this to intercept keys.
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Both pull directions run the same task, so pulling down also requests the next page rather
     * than reloading the first.
     */
    private PullToRefreshBase.OnRefreshListener2<GridView> mGridRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh( PullToRefreshBase<GridView> refreshView ) {
            // Do work to refresh the list here.
            new GetDataGridRefreshTask().execute();
        }

        @Override
        public void onPullUpToRefresh( PullToRefreshBase<GridView> refreshView ) {
            // Do work to refresh the list here.
            new GetDataGridRefreshTask().execute();
        }
    };

    private class GetDataGridRefreshTask extends AsyncTask<Void, Void, List<IResultBean>> {
        @Override
        protected List<IResultBean> doInBackground( Void... params ) {
            // Runs on a worker thread and only decides whether to request a page; the load itself
            // runs on the main thread through the handler. Example: current page 2 of 5 sends page
            // 3; at page 5 of 5 nothing is sent and only the refresh indicator is closed.
            if ( mPage != null && mPage.getCurrentPage() < mPage.getTotalPage() ) {
                Message msg = mRefreshHandler.obtainMessage( MSG_REFRESH_PAGE );
                msg.arg1 = mPage.getCurrentPage() + 1;//翻页
                mRefreshHandler.sendMessage( msg );
            }
            // The task result is always null; onPostExecute only ends the refresh animation.
            return null;
        }

        /**
         * Runs on the main thread and closes the grid's refresh indicator whether or not a page
         * was requested.
         */
        @Override
        protected void onPostExecute( List<IResultBean> result ) {
            // Call onRefreshComplete when the list has been refreshed.
            mPRGridView.onRefreshComplete();
            super.onPostExecute( result );
        }
    }

    /**
     * Same scheme as the grid listener, for the list view.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mListRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView ) {
            // Do work to refresh the list here.
            new GetDataListRefreshTask().execute();
        }

        @Override
        public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView ) {
            // Do work to refresh the list here.
            new GetDataListRefreshTask().execute();
        }
    };

    private class GetDataListRefreshTask extends AsyncTask<Void, Void, List<IResultBean>> {
        @Override
        protected List<IResultBean> doInBackground( Void... params ) {
            // Same page check as the grid task: the next page is sent only while the current page
            // is below the total.
            if ( mPage != null && mPage.getCurrentPage() < mPage.getTotalPage() ) {
                Message msg = mRefreshHandler.obtainMessage( MSG_REFRESH_PAGE );
                msg.arg1 = mPage.getCurrentPage() + 1;//翻页
                mRefreshHandler.sendMessage( msg );
            }
            return null;
        }

        @Override
        protected void onPostExecute( List<IResultBean> result ) {
            // Call onRefreshComplete when the list has been refreshed.
            mPRListView.onRefreshComplete();
            super.onPostExecute( result );
        }
    }

    /**
     * 展示向上弹出框
     *
     * @param anchor      锚点的view,一般为当前的view
     * @param contentView 弹出框的view
     *                    调用该方法需在contentView中封装内容的单击时间
     */
    public void showUpWindow( View anchor, View contentView, boolean isBind ) {
        // The content is measured first so its width can be compared with the anchor's; the wider
        // of the two is used.
        GraphicalUtils.measureView( contentView );
        int width = anchor.getMeasuredWidth();
        if ( contentView.getMeasuredWidth() > anchor.getMeasuredWidth() ) {
            width = contentView.getMeasuredWidth();
        }
        final PopupWindow window;
        // Example: an anchor of 200 px and content of 150 px give width 200, plus 10 when isBind
        // is true, so 210; otherwise the popup spans the full width.
        if ( isBind ) {
            width += 10;
            window = new PopupWindow( contentView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        } else {
            window = new PopupWindow( contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        }
        window.setFocusable( true );
        window.setOutsideTouchable( true );// 设置和屏幕外边的区域可以触摸消失
        // A background drawable is set so that outside touches can dismiss the popup.
        window.setBackgroundDrawable( new ColorDrawable( android.R.color.transparent ) );
        // Shown just below the anchor with a 2 px vertical gap.
        window.showAsDropDown( anchor, 0, 2 );
    }

    /**
     * 底部出现popupwindow
     *
     * @param anchor
     * @param contentView
     * @param isBind      是否绑定宽度一致
     */
    public void showBottomWindow( View anchor, View contentView, boolean isBind ) {
        GraphicalUtils.measureView( contentView );
        int width = anchor.getMeasuredWidth();
        if ( contentView.getMeasuredWidth() > anchor.getMeasuredWidth() ) {
            width = contentView.getMeasuredWidth();
        }
        // The anchor's height lifts the popup above the window bottom in showAtLocation below.
        int height = anchor.getMeasuredHeight(); //get the height of the line
        final PopupWindow window;
        if ( isBind ) {
            window = new PopupWindow( contentView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        } else {
            window = new PopupWindow( contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );

        }

        int[] location = new int[2];
        anchor.getLocationInWindow( location );
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The anchor's window x minus its left offset inside its parent gives the parent's x in
        // the window.
        int X = location[0] - anchor.getLeft();

        // Keeps the popup on screen. Example: with a 1080 px display, X of 900 and width of 300, X
        // becomes 1080 - 300 - 2 = 778.
        if ( X + width >= displayWidth ) {
            X = displayWidth - width - 2;
        }
        window.setFocusable( true );
        window.setOutsideTouchable( true );// 设置和屏幕外边的区域可以触摸消失
        window.setBackgroundDrawable( new ColorDrawable( android.R.color.transparent ) );
        // Placed from the bottom-left of the window, raised by the anchor height plus 2 px.
        window.showAtLocation( anchor, Gravity.BOTTOM | Gravity.LEFT, X, height + 2 );
    }

    /**
     * Created with the activity on the main thread, so its messages and onRefreshPage run on the
     * UI thread even though the tasks post from a worker thread.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what ) {
                case MSG_REFRESH_PAGE:
                    // arg1 holds the next page number that the refresh tasks computed.
                    onRefreshPage( msg.arg1 );
                default:
                    break;
            }
        }
    };

    /**
     * 分页刷新方法
     *
     * @param page
     */
    protected abstract void onRefreshPage( int page );

}
