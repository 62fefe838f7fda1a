/*
 * Builds a tabbed main screen: a title bar, a row of radio-button tabs and a ViewPager whose pages
 * come from the subclass through getItemFragment. The pager stays hidden until a result for
 * REQ_SPLASH arrives. That result runs onStartMainApp, which builds the pager, optionally pushes
 * the device, and starts the core service's login action. The tab buttons and the pager keep each
 * other in step through onCheckRadioButton: clicking a button moves the pager, and a page change
 * checks the matching button. A page change also takes the current context-menu page out of edit
 * mode.
 */
package com.mellenia.android.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.module.log.Logger;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.core.service.CoreService;
import com.mellenia.android.ui.mgr.SoundEffectManager;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：主页基类
 */
public abstract class BaseMainFragActivity extends BaseContextMenuFragActivity implements MelleniaAPIUtils.Defs {

    /**
     * Pager positions of the tabs; IDX_MAIN_TAB1 is the page selected when the pager is first
     * built.
     */
    protected static final int IDX_MAIN_TAB1 = 0;
    protected static final int IDX_MAIN_TAB2 = 1;
    protected static final int IDX_MAIN_TAB3 = 2;
    protected static final int IDX_MAIN_TAB4 = 3;
    protected static final int IDX_MAIN_TAB5 = 4;

    /**
     * Request code whose result, whatever its result code, starts the main content.
     */
    protected static final int REQ_SPLASH = 0xf0f2;

    /** Title UI view **/
    protected HeadTitleView mTitleView = null;
    /** Tab group layout **/
    private RadioGroup mRpGroup = null;
    /** ViewPager UI view **/
    protected ViewPager mViewPager = null;
    /** ViewPager adapter **/
    private FragmentPageAdapter mAdapter = null;
    /** 消息提示信息类 **/
    protected LoadingMessageView mMsgView = null;

    /**
     * Read from the "main_app" intent extra. When true, back needs a double press to exit and the
     * bitmap cache is released on destroy.
     */
    protected boolean mMainApp = true;

    /**
     * Starts at -1 so the first setPrimaryItem call always counts as a page change and refreshes
     * the title's right side.
     */
    protected int mCurrIndex = -1;
    /**
     * Tab button ids in pager order: list position i is pager page i.
     */
    protected List<Integer> mTabResList = null;

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * it.
     */
    private long mExitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getResLayout("activity_main_tab"));
        if (getIntent() != null) {
            // The extra defaults to true, so an intent without it is treated as the main app.
            mMainApp = getIntent().getBooleanExtra("main_app", true);
        }
        mTitleView = (HeadTitleView) this.findViewById(getResId("head_title_view"));
        mRpGroup = (RadioGroup) this.findViewById(getResId("rp_group"));
        mMsgView = (LoadingMessageView) this.findViewById(getResId("load_msg_view"));
        mViewPager = (ViewPager) this.findViewById(getResId("viewpager"));

        mTitleView.setTitle(getRString("app_name"));
        mTitleView.setLeftImage(null, View.GONE);
        mTitleView.showTitleStyle(1);

        // Holds four tab ids; onCheckRadioButton and onInitPager work only on the ids listed here.
        mTabResList = new ArrayList<Integer>();
        mTabResList.add(getResId("rb_main_tab1"));
        mTabResList.add(getResId("rb_main_tab2"));
        mTabResList.add(getResId("rb_main_tab3"));
        mTabResList.add(getResId("rb_main_tab4"));

        // The application context is passed so the sound manager does not hold this activity.
        SoundEffectManager.init(this.getApplicationContext());
        MelleniaAPIConfig.MARKET = true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed() 菜单退出
     */
    @Override
    public void onBackPressed() {
        // Example: the hint shows at t=10000 ms and mExitTime becomes 10000. A second press at
        // t=11500 gives 1500, not over 3000, so the activity finishes. A press at t=14000 shows
        // the hint again. When mMainApp is false, back always finishes at once.
        if(mMainApp && System.currentTimeMillis()-mExitTime>3000){
            Toast.makeText(this, getRString("exit_app"), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        }else {
            super.onBackPressed(); //返回主菜单
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_SPLASH:
                // Runs when any result for this request code comes back, including a cancelled
                // one.
                onStartMainApp();
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMainApp){
            // Only the main app instance releases the shared bitmap cache; other instances leave
            // it for the main app.
            BitmapCache.unInit();
        }
    }
    
    /**
     * 类描述：启动主程序
     */
    protected void onStartMainApp(){

        // Swaps the loading message for the pager before the pages are built.
        mMsgView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        this.onInitPager();
        
        MelleniaAPIConfig config = MelleniaAPIConfig.getInstance();
        // The device is pushed only in non-debug builds, and only when the config's isUpTimeFast
        // reports false.
        if(!Logger.DEBUG && !config.isUpTimeFast()){
            BaseApplication.pushDevice();
        }

        // 注册用户信息(绑定)
        Intent intent = new Intent(getBaseContext(), CoreService.class);
        // CoreService is started with this action to register and bind the user.
        intent.setAction("com.mellenia.android.core.userlogin.action");
        this.startService(intent);
    }

    /**
     * 类描述：初始化底部Tab菜单栏
     */
    protected void onInitPager(){
        mViewPager.setVisibility(View.VISIBLE);
        // The listener is set before the adapter so the pager's page events from the new adapter
        // reach it.
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mAdapter = new FragmentPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Called directly so the first tab's button is checked and any edit mode is cleared at
        // start, without waiting for a page event.
        mPageChangeListener.onPageSelected(IDX_MAIN_TAB1);
        // Listeners are attached after the initial check above, so that setChecked does not loop
        // back through mCheckChangeListener.
        for(int resid: mTabResList){
            ((RadioButton)this.findViewById(resid)).setOnCheckedChangeListener(mCheckChangeListener);
        }
    }

    /**
     * 类描述：初始化加载
     */
    private class FragmentPageAdapter extends FragmentStatePagerAdapter {

        public FragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseV4Fragment getItem(int position) {
            // Each page fragment comes from the subclass; this adapter may drop and recreate the
            // fragments as pages leave and return.
            return getItemFragment(position);
        }

        @Override public int getCount() {
            // The page count follows the number of children in the tab radio group, or 0 before
            // that group is found.
            return mRpGroup != null ? mRpGroup.getChildCount() : 0;
        }

        @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records whichever fragment the pager reports as primary. onTitleRightEditCheck uses
            // it.
            mCurrFragment = (BaseV4Fragment)object;
            // The pager may report the same primary page many times. The title's right side is
            // reset only when the position actually changes.
            if(mCurrIndex != position){
                mCurrIndex = position;
                onShowNormalTitleRight();
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * 类描述：读取Fragment <br>
     * 传入：index 序列 <br>
     * 传出：Fragment <br>
     */
    public abstract BaseV4Fragment getItemFragment(int index);

    /**
     * 类描述：点击checkBox <br>
     * 传入：视图id,及pager索引 <br>
     * 传出：无 <br>
     * return 无
     */
    private void onCheckRadioButton(int buttonId, int index){
        // Works in two modes. With index >= 0 (from a page change), the button at that list
        // position is checked and the pager is not moved. With index < 0 (from a button click),
        // buttonId is checked and the pager moves to its position. Example: clicking tab 3 gives
        // (id3, -1). That checks button 2 and calls setCurrentItem(2), whose onPageSelected(2)
        // calls back here with (-1, 2). That call only re-checks the buttons, so the cycle ends.
        int Id = buttonId;
        int length = mTabResList.size();
        if(index >= 0 && length > index){
            Id = mTabResList.get(index);
        }
        View view = null;
        for(int i=0; i<length; i++){
            view = this.findViewById(mTabResList.get(i));
            if (view instanceof RadioButton) {
                ((RadioButton)view).setChecked(mTabResList.get(i) == Id);
                if (mTabResList.get(i) == Id && index < 0) {
                    // Each button is compared by unboxed int value, and only the clicked button's
                    // position is sent to the pager.
                    mViewPager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * 类描述：为RadioButton设置默认图片和文字
     */
    protected void setRadioButton(int ID_ResRG, Drawable topRes, String text){
        // Nothing changes unless the id is positive and both the drawable and the text are given.
        if(ID_ResRG>0 && topRes!=null && text !=null){
            // A compound drawable needs bounds to be drawn. The width is the intrinsic width and
            // the height is the minimum height.
            topRes.setBounds(0, 0, topRes.getIntrinsicWidth()
                    , topRes.getMinimumHeight());
            RadioButton rbButton = (RadioButton) this.findViewById(ID_ResRG);
            rbButton.setCompoundDrawables(null, topRes, null, null);
            rbButton.setText(text);
        }
    }

    /**
     * 类描述：checkbox切换控件点击事件
     */
    private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecking the other buttons also fires this listener with false; those calls are
            // ignored.
            if(isChecked){
                onCheckRadioButton(button.getId(), -1);
            }
        }
    };

    /**
     * 类描述：主页面切换监听
     */
    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // -1 means the page index picks the button to check, so the pager is not moved again.
            onCheckRadioButton(-1, position);
            /**点击其他监听隐藏已选**/
            onTitleRightEditCheck();
        }
    };

    private boolean onTitleRightEditCheck(){
        // Only a context-menu page fragment that is in edit-check mode is changed. It is switched
        // off and the title's right side is restored, and the method returns true only in that
        // case.
        if(mCurrFragment instanceof BaseV4ContextMenuPageFragment){
            BaseV4ContextMenuPageFragment menuFragment = (BaseV4ContextMenuPageFragment)mCurrFragment;
            if(menuFragment!=null && menuFragment.isEditCheck()){
                menuFragment.setEditCheck(false);
                onShowNormalTitleRight();
                return true;
            }
        }
        return false;
    }
}
