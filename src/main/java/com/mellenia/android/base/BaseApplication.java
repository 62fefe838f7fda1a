/*
 * Sets up the application process: it stores itself and its context in static fields, starts the
 * shared managers, installs a crash handler and prepares the on-disk cache folders. Other code
 * reaches the shared state through getApplication(), which is null until onCreate has run. Config
 * access goes through getConfig, which loads a preference-backed or properties-backed store on
 * first use and remembers it as the current one. The static pushDevice and the crash handler both
 * post device details through the API classes, using the context saved during onCreate.
 */
package com.mellenia.android.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.android.annotation.Injector;
import com.android.common.AndroidVersionCheckUtils;
import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.android.exception.AppException;
import com.android.module.bitmap.BitmapCacheMgr;
import com.android.module.cache.ExternalOverFroyoUtils;
import com.android.module.cache.ExternalUnderFroyoUtils;
import com.android.module.config.IConfig;
import com.android.module.config.PreferenceConfig;
import com.android.module.config.PropertiesConfig;
import com.android.module.log.Logger;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserDeviceAPI;
import com.mellenia.android.api.UserErrorReportAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.db.MelleNiaSQLiteHelper;
import com.mellenia.android.httpclient.HttpManager;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.ui.mgr.SoundEffectManager;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;

public class BaseApplication extends Application implements MelleniaAPIUtils.Defs
{
	/*************************************************************
	 *
	 * 静态常量
	 *
	 *************************************************************/
    private final static int	API_ADD_DEVICE_NUMBER	= 0x0101;
    /**
     * Request ids passed to CommonHttpHandler, so each reply can be told apart from the
     * device-registration call.
     */
    private final static int	API_ADD_ERROR_EXPORT  	= 0x0102;
    
	/*************************************************************
	 *
	 * 静态常量
	 *
	 *************************************************************/
    public static final int PREFERENCECONFIG		= 0; //使用Preference来实现存取配置
    public static final int PROPERTIESCONFIG		= 1; //使用properties来实现存取配置

	/*************************************************************
	 *
	 * 静态变量
	 *
	 *************************************************************/
    private static BaseApplication application = null;
    /**
     * Holds the same object as application; static methods such as pushDevice read it, so it must
     * be set before they run.
     */
    private static Context mContext = null;
    
	/*************************************************************
	 *
	 * 普通变量
	 *
	 *************************************************************/
    private IConfig mCurrentConfig         = null;
	private Injector mInjector;				   // 对象注入类
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	
	private ServerInfoBean mSerInfo		   = null;
	private UserInfoBean   mUserInfo	   = null;
	
	private String		   mAppCachePath   = null;
	private String		   mHttpCachePath  = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Setup runs after super.onCreate, so the base Application is ready before any manager
		// receives this context.
		doOncreate();
	}
	
	/*************************************************************
	 *
	 * 私有函数
	 *
	 *************************************************************/
	
	/**
	 * 函数功能说明 : OnCreate处理
	 */
	private void doOncreate()
	{
		// The static fields are assigned first because the managers started below, and pushDevice
		// later, may reach the application through them.
		application = this;
		mContext = application;
		
		//是否输出调试信息(Release模式下使用false)
		Logger.DEBUG = false;
		
		//初始化常用的管理器
		StorageManager.getInstance().init(mContext);
		MelleniaAPIConfig.initPref(mContext);
		HttpManager.initInstance(mContext);
		MelleniaAPI.initInstance(mContext);
		// Installs MyExceptionHandler for every thread directly; this does not read the field
		// returned by getUncaughtExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler());
		BitmapCacheMgr.initInstance(mContext);
		MelleNiaSQLiteHelper.initialize(mContext);
		SoundEffectManager.init(mContext);
		
		//初始化缓存路径
		initCachePath();
		
	}
	
	/*************************************************************
	 *
	 * 公有函数
	 *
	 *************************************************************/
	
    /**
     * 获取静态对象
     */
    public static BaseApplication getApplication()
    {
        return application;
    }
    
	/**
	 * 函数功能说明 : 取得IConfig(Preferences)
	 */
	public IConfig getPreferenceConfig()
	{
		return getConfig(PREFERENCECONFIG);
	}

	/**
	 * 函数功能说明 : 取得IConfig(Properties)
	 */
	public IConfig getPropertiesConfig()
	{
		return getConfig(PROPERTIESCONFIG);
	}

	/**
	 * 函数功能说明 : 根据TYPE取得IConfig
	 */
	public IConfig getConfig(int type)
	{
        // Any type other than PREFERENCECONFIG, including unknown values, gives the properties
        // store; the result is loaded at most once, guarded by isLoadConfig.
        if (type == PREFERENCECONFIG)
        {
        	mCurrentConfig = PreferenceConfig.getPreferenceConfig(this);
        }
        else if (type == PROPERTIESCONFIG)
        {
        	mCurrentConfig = PropertiesConfig.getPropertiesConfig(this);
        }
        else
        {
        	mCurrentConfig = PropertiesConfig.getPropertiesConfig(this);
        }

        if(!mCurrentConfig.isLoadConfig())
        {
        	mCurrentConfig.loadConfig();
        }
        
        return mCurrentConfig;
	}
    
	/**
	 * 函数功能说明 : 当前配置文件访问方式
	 */
	public IConfig getCurrentConfig()
	{
		// When nothing has been requested yet, this loads the preference store, which getConfig
		// then records as current.
		if(mCurrentConfig == null)
		{
			getPreferenceConfig();
		}
		
		return mCurrentConfig;
	}
	
	/**
	 * 函数功能说明 : 捕获程序崩溃异常
	 * @param pUncaughtExceptionHandler
	 */
	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler pUncaughtExceptionHandler)
	{
		uncaughtExceptionHandler = pUncaughtExceptionHandler;
	}
	
	public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler()
	{
		if(uncaughtExceptionHandler == null)
		{
			// Created only on first request and then reused; a handler set earlier through
			// setUncaughtExceptionHandler is returned instead.
			uncaughtExceptionHandler = AppException.getInstance(this);
		}
		return uncaughtExceptionHandler;
	}
	
	/**
	 * 函数功能说明 : 注入对象
	 */
	public Injector getInjector()
	{
		if (mInjector == null)
		{
			mInjector = Injector.getInstance();
		}
		
		return mInjector;
	}
	
	/**
	 * 函数功能说明 : 注入对象
	 */
	public void setInjector(Injector pInjector)
	{
		mInjector = pInjector;
	}
	
	/** 获取服务器返回信息 */
	public ServerInfoBean getServerInfo()
	{
		return mSerInfo;
	}
	
	/** 设定服务器返回信息 */
	public void setServerInfo(ServerInfoBean serInfo)
	{
		mSerInfo = serInfo;
	}
	
	/** 获取用户信息 */
	public UserInfoBean getUserInfo()
	{
		return mUserInfo;
	}
	
	/** 设定用户信息 */
	public void setUserInfo(UserInfoBean userInfo)
	{
		mUserInfo = userInfo;
	}
	
	/** 获取缓存路径 */
	public String getAppCachePath()
	{
		return mAppCachePath;
	}
	
	/** 获取缓存路径 */
	public String getHttpCachePath()
	{
		return mHttpCachePath;
	}
	
    /** 初始化缓存路径 */
    public void initCachePath()
    {
    	File  pCacheFile = null;
    	File  pHttpFile  = null;
    	// The helper is chosen by platform level: Gingerbread or newer uses the newer helper.
    	if (AndroidVersionCheckUtils.hasGingerbread())
    	{
    		pCacheFile = ExternalOverFroyoUtils.getDiskCacheDir(mContext, "");
    	}
    	else
    	{
    		pCacheFile = ExternalUnderFroyoUtils.getDiskCacheDir(mContext, "");
    	}

    	mAppCachePath = (pCacheFile != null) ? pCacheFile.getAbsolutePath() : null;
    	
    	// If a plain file sits at the cache path it is deleted first, because mkdirs cannot create
    	// a folder over it.
    	if (pCacheFile != null && pCacheFile.isFile())
    	{
    		pCacheFile.delete();
    	}
    	
    	if(pCacheFile != null && !pCacheFile.isDirectory())
    	{
    		pCacheFile.mkdirs();
    	}
    	
    	// Both subfolders sit under the app cache path: "<cache>/http" is handed to the HTTP file
    	// cache together with the 2G/3G photo setting, and "<cache>/bitmap" is only created here.
    	pHttpFile = new File(mAppCachePath + File.separator + "http");
    	if(pHttpFile != null && !pHttpFile.isDirectory())
    	{
    		pHttpFile.mkdirs();
    	}
    	mHttpCachePath = (pHttpFile != null) ? pHttpFile.getAbsolutePath() : null;
    	HttpFileCacheWork.onInitData(mContext, mHttpCachePath, MelleniaAPIConfig.getInstance().is2G3GPhoto());
    	
    	pHttpFile = new File(mAppCachePath + File.separator + "bitmap");
    	if(pHttpFile != null && !pHttpFile.isDirectory())
    	{
    		pHttpFile.mkdirs();
    	}
    }
	
	public void exitApp()
	{
		BaseAppManager.getAppManager().AppExit(this);
	}
	
	/*************************************************************
	 * 
	 * 静态函数
	 * 
	 *************************************************************/
	
    public static void pushDevice()
    {
    	// Records the current upload time in the config before the device details are sent.
    	MelleniaAPIConfig.getInstance().setUpLastCurrTime();
    	// Sends the device id, maker, model, OS release, app name and version name; the handler is
    	// tagged API_ADD_DEVICE_NUMBER and is built from the static context, so onCreate must have
    	// run first.
    	UserDeviceAPI.addDevice(new CommonHttpHandler(mContext, false, API_ADD_DEVICE_NUMBER, null, null),
    			MobileUtils.getDeviceId(mContext),
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                MRes.getRString(mContext, "app_name"),
                MobileUtils.getVersionName(mContext));
	}
	
    /**
     * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
     */
    private class MyExceptionHandler implements Thread.UncaughtExceptionHandler
    {

        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
    		// Builds the report text: the exception string, then one numbered line per stack
    		// frame.
    		StringBuffer pSB = new StringBuffer();
    		pSB.append(ex.toString());
    		StackTraceElement[] pStack = ex.getStackTrace();
    		if(pStack != null)
    		{
				for(int i = 0; i < pStack.length; i++)
				{
					pSB.append("\n");
					// Frames 1 to 9 get three tabs and frames from 10 up get two, so the frame
					// text lines up; for example i=0 gives "1" plus three tabs, and i=9 gives "10"
					// plus two.
					pSB.append((i + 1) + ((i < 9) ? "\t\t\t" : "\t\t"));
					pSB.append(pStack[i].toString());
    			}
    		}
    		
            // The handler here is built with a null context, unlike pushDevice, and is tagged
            // API_ADD_ERROR_EXPORT.
            UserErrorReportAPI.addErrorReport(new CommonHttpHandler(null, false, API_ADD_ERROR_EXPORT, null, null),
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    BaseApplication.this.getString(MRes.getId(BaseApplication.getApplication(), "string", "app_name")),
    				MobileUtils.getVersionName(mContext),
                    pSB.toString());

            try
            {
            	// Waits 3000 ms after posting the report before the app is closed.
            	Thread.sleep(3000); // 提示程序异常,结束程序
            }
            catch (InterruptedException ie)
            {
                ie.printStackTrace();
            }

            // Closes the app's screens through BaseAppManager first, then kills the process so
            // nothing keeps running after the crash.
            BaseApplication.this.exitApp();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
