/*
 * Fetches today's ad from the server, shows its image and title, and reports when the ad is viewed
 * and when it is clicked. onCreate sends the ad-info request. mHttpListener parses the reply into
 * mAdsBean, shows the title bar and queues the image download. mImageCB then puts the cached
 * bitmap into mAdvView, attaches the click listener and sends the view-count request. A click
 * sends the click-count request and then notifies the AdvListener. onStartAnimation attaches the
 * loaded animation, and mAnimListener forwards its end to the AnimListener.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.MobileUtils;
import com.mellenia.android.api.AdvAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.adv.AdvCurrentBean;
import com.mellenia.android.api.bean.adv.AdvInfoBean;
import com.mellenia.android.api.parse.AdvParseAPI;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.fragment.AdvWebFragment;

public class AdvView extends BaseResLinearLayout implements MelleniaAPIUtils.Defs
{
	/**
	 * Each request code is passed to its CommonHttpHandler and comes back as the type argument of
	 * onHttpSuccess, where the switch uses it to pick the branch.
	 */
	private static final int API_GET_TODAY_ADV_INFO = 257;// 获取广告数据
	private static final int API_ADD_OR_COUNT_ADV_USER_INFO = 258;// 添加或者统计广告访问用户
	private static final int API_ADD_ADV_USER_CLICK = 259;// 添加用户点击广告
	
	private Animation mAnimation    = null;
	private ImageView mAdvView      = null;
	private LinearLayout mLAdvTitle = null;
	private TextView mAdvTitle      = null; 
	/**
	 * Set only by a successful ad-info reply and null before that. While it is null, both
	 * reporting methods return without sending anything.
	 */
	private AdvInfoBean mAdsBean    = null;
	
	/**
	 * Set by onStartAnimation; while it is null, the end of the animation is ignored.
	 */
	private AnimListener mListener    = null;
	private AdvListener mAdvListener  = null;
	private boolean mShowTilte        = false;
	
	/** 广告点击监听器 */
	private OnClickListener mAdvClickListenr = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		    // The click is counted before the host is told. If no ad data has arrived, the count
		    // is skipped but the listener still runs.
		    onAddUserClickCount();
		    
		    if(mAdvListener != null){
		      mAdvListener.onStartActivtiy();
		    }
		}
	};

	/** 动画监听器 */
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
		    if(mListener != null)
		    {
		        mListener.onEnd();
			}
		}
	};
	
	/** 图片加载回调接口 */
    private HttpFileCacheWork.DownFileCallBack mImageCB = new HttpFileCacheWork.DownFileCallBack()
    {
        @Override
        public void onDownload(HttpFileDownProgress httpFileDownProgress)
        {
        }

        @Override
        public void onSuccess(HttpFileCacheParam param)
        {
            // The target view is read back from the param; the request built in onHttpSuccess
            // passes mAdvView when it creates the param.
            ImageView view = (ImageView) param.getParam2();
            // The bitmap is looked up in BitmapCache by the image URL. A null or recycled bitmap
            // leaves the view unchanged and sends no view count.
            Bitmap bitmap = BitmapCache.Instance().get(param.getUrl());
            if(view != null && bitmap != null && !bitmap.isRecycled()){
                view.setImageBitmap(bitmap);
                // The click listener is attached only once an image is shown, so the view cannot
                // be clicked through before then.
                view.setOnClickListener(mAdvClickListenr);

                // 调用统计接口
                onAddOrCountUser();
            }
        }

        @Override
        public void onFailed(HttpFileCacheParam param)
        {
            ImageView view = (ImageView) param.getParam2();
            if(view != null){
                // INVISIBLE keeps the view's space in the layout, whereas GONE would collapse it.
                view.setVisibility(View.INVISIBLE);
            }
        }
    };
	
	/** HTTP监听器 */
	private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener()
	{
		@Override
		public void onHttpSuccess(Object type, Object cache, String result)
		{
		    // The type is the request code boxed as an Integer; a non-Integer type would throw
		    // ClassCastException here.
		    int key = (Integer)type;
		    switch(key)
		    {
    			case API_GET_TODAY_ADV_INFO:
    			{
    				// 获取广告数据
    			    mAdsBean = AdvParseAPI.getAdvInfo(result);
    			    // An ad with no image URL is ignored: the title bar stays hidden and no
    			    // download starts.
    			    if(mAdsBean != null
    			       && !TextUtils.isEmpty(mAdsBean.getImageUrl())){
    			        mLAdvTitle.setVisibility(View.VISIBLE);
    			        if(mAdvTitle != null && !TextUtils.isEmpty(mAdsBean.getTitle())){
    			          mAdvTitle.setText(mAdsBean.getTitle());
    			        }
    			        
    			        // 图片不为空则加载图片到本地
    					HttpFileCacheParam param = new HttpFileCacheParam(mImageCB, mAdsBean.getImageUrl(), null, mAdvView);
    					HttpFileCacheWork.Instance().offer(param, true);
                    }
    			}
    			break;
    			
    			// Replies to the two reporting requests are accepted and dropped, and onHttpFailed
    			// ignores every failure.
    			case API_ADD_OR_COUNT_ADV_USER_INFO:
    		    {
    		        // 添加或者统计广告访问用户
    		    }
                break;

                case API_ADD_ADV_USER_CLICK:
                {
                    // 添加用户点击广告
                }
                break;
                
    			default:
    			break;
    		}
		}

		@Override
		public void onHttpFailed(Object type, Object cache, int errCode, String errBody)
		{
		}
	};
	
	public AdvView(Context context){
		// Every constructor runs initView, so the child views exist whether the view is built in
		// code or inflated from XML.
		super(context);
	    initView();
	}
	
	public AdvView(Context context, AttributeSet attrs){
	    super(context, attrs);
	    initView();
	}
	
	public AdvView(Context context, AttributeSet attrs, int defStyle){
	    super(context, attrs, defStyle);
	    initView();
    }
	
	private void initView()
	{
		// 动态布局主体
        View view = LayoutInflater.from(getContext()).inflate(getResLayout("view_adv_info"), null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // 初始化
        mAdvView     = (ImageView)     view.findViewById(getResId("adv_view"));
        mLAdvTitle   = (LinearLayout)  view.findViewById(getResId("ll_adv_title"));
        mAdvTitle    = (TextView)      view.findViewById(getResId("adv_title"));
        
        // 加载动画
        mAnimation = AnimationUtils.loadAnimation(getContext(), getResAnim("anim_splash"));
        // Together these two settings keep the view at the animation's final state after it ends,
        // instead of returning to its start.
        mAnimation.setFillEnabled(true);
        mAnimation.setFillAfter(true);
        mAnimation.setAnimationListener(mAnimListener);
        
        // The title bar stays hidden until an ad with an image arrives.
        mLAdvTitle.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Must be called after construction to start loading; type is passed unchanged to
	 * AdvAPI.getTodayAdvInfo. showTitle affects only the title TextView, while the visibility of
	 * its bar is set by the ad-info reply.
	 */
	public void onCreate(int type, AdvListener listener, boolean showTitle)
	{
	    mAdvListener = listener;
	    // 获取广告数据
	    onGetTodayAdvInfo(type);
	    
	    // 是否显示标题
	    mShowTilte = showTitle;
        mAdvTitle.setVisibility(mShowTilte ? View.VISIBLE : View.GONE);
	}
	
	public void onDestory()
	{
	    
	}
	
	public void onStartAnimation(AnimListener listener)
	{
	    // The stored listener receives the end of the animation that setAnimation attaches to the
	    // image below.
	    mListener = listener;
	    mAdvView.setAnimation(mAnimation);
	}
	
	public void onStartAdvActivity()
	{
	    // Copies the ad's title and target URL into a new bean and opens AdvWebFragment with it.
	    // Requires mAdsBean to have been set by the ad-info reply.
	    AdvCurrentBean bean = new AdvCurrentBean();
	    bean.setTitle(mAdsBean.getTitle());
	    bean.setAdvUrl(mAdsBean.getAdvUrl());
	    AdvWebFragment.launch(getContext(), bean);
	}
	
	/**
	 * 获取广告数据
	 */
	private void onGetTodayAdvInfo(int type)
	{
	    // The request code given here is what onHttpSuccess switches on when the reply arrives.
	    CommonHttpHandler httpHandler = new CommonHttpHandler(getContext(), false, API_GET_TODAY_ADV_INFO, null, mHttpListener);
	    AdvAPI.getTodayAdvInfo(httpHandler, type);
	}

	/**
     * 添加或者统计广告访问用户
     */
	private void onAddOrCountUser()
	{
	    if(mAdsBean != null)
	    {
    	    CommonHttpHandler httpHandler = new CommonHttpHandler(getContext(), false, API_ADD_OR_COUNT_ADV_USER_INFO, null, mHttpListener);
            // Sends the ad id with the device maker, model and OS release, the app name, its
            // version name and the device id.
            AdvAPI.addOrCountUserInfo(httpHandler, mAdsBean.getId(), android.os.Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, 
                                      getContext().getString(getResString("app_name")), MobileUtils.getVersionName(getContext()), MobileUtils.getDeviceId(getContext()));
	    }
	}
	
	/**
	 * 添加用户点击广告
	 */
    private void onAddUserClickCount()
    {
        if(mAdsBean != null)
        {
            CommonHttpHandler httpHandler = new CommonHttpHandler(getContext(), false, API_ADD_ADV_USER_CLICK, null, mHttpListener);
            // Sends the same fields as the view count except the device maker, model and OS
            // release.
            AdvAPI.addUserClickCount(httpHandler, mAdsBean.getId(), getContext().getString(getResString("app_name")), MobileUtils.getVersionName(getContext()), MobileUtils.getDeviceId(getContext()));
        }
    }
	
	/**
	 * 执行动画监听器
	 */
	public interface AnimListener
	{
	    public void onEnd();
	}
	
	/**
	 * 广告监听器
	 */
	public interface AdvListener
	{
	    public void onStartActivtiy();
	}
}
