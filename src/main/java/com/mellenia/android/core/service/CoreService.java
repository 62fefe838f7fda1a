/*
 * Keeps a sticky background service that logs the last saved user back in and announces success
 * with a broadcast. onCreate builds the callback registry, starts the contact scan, records the
 * current network state and registers two receivers. autoLogin runs on three triggers: the login
 * action arriving as a broadcast, the same action arriving as a start intent, or connectivity
 * coming back. It reads the last login from the user database and calls login, which sends an HTTP
 * request whose result handler stores the session and user info. Bound clients reach the callback
 * registry and login through the binder.
 */
package com.mellenia.android.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.backup.ui.task.ContactScanRunnable;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.user.db.LoginDao;
import com.mellenia.android.user.db.UserDatabaseHelper;
import com.mellenia.android.user.db.UserLoginBean;

import java.lang.ref.WeakReference;

public class CoreService extends Service implements MelleniaAPIUtils.Defs {
	/**
	 * Created in onCreate and filled only through the binder's register and unregister calls.
	 */
	private CallbackRegistry callbackRegistry = null;
	private ConnectivityManager connectivityManager = null;
	private ContactScanRunnable syncManager = null;
	/**
	 * Holds the last observed network state, so networkChangeReceiver logs in only when that state
	 * changes and not on every connectivity broadcast.
	 */
	private boolean networkAvailable = false;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		
		
		callbackRegistry = new CallbackRegistry();
		syncManager = ContactScanRunnable.getInstance(this);
		
		// The flag is seeded before the connectivity receiver is registered, so a broadcast
		// delivered right after registration with an unchanged state does not start a login.
		this.networkAvailable = MobileUtils.isNetworkAvailable(this.getBaseContext());
		registerReceiver(userLoginReceiver, new IntentFilter("com.mellenia.android.core.userlogin.action"));
		
		
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(this.networkChangeReceiver, filter);
		connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		
		// Starts the contact scan once per service creation; onDestroy resets the same instance.
		syncManager.execute();
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return binder ;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.mellenia.android.core.userlogin.action".equals(intent.getAction())){
			autoLogin();
		}
		// START_STICKY lets the system recreate the service after it is killed, and such a restart
		// may pass a null intent, hence the null check above.
		return Service.START_STICKY;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		connectivityManager = null;
		syncManager.reset();
		// Both receivers were registered in onCreate and have to be unregistered before the
		// service goes away.
		if (userLoginReceiver != null) unregisterReceiver(userLoginReceiver);
		if (networkChangeReceiver != null) unregisterReceiver(networkChangeReceiver);
	}
	
	
	private BroadcastReceiver userLoginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "com.mellenia.android.core.userlogin.action".equals(intent.getAction())){
				autoLogin();
			}
		}
	};
	
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    		final boolean available = MobileUtils.isNetworkAvailable(getBaseContext());
    		// Example: the flag is false and the network comes up, so available is true and info
    		// is connected, and autoLogin runs; a later broadcast still reporting true does
    		// nothing, and losing the network only updates the flag.
    		if (available != networkAvailable && info != null && info.isConnected()){
    			autoLogin();
    		}
    		networkAvailable = available;
    	}

    };
	    
	// 自动登录
	private void autoLogin(){
		UserDatabaseHelper.initialize(this);
		UserLoginBean userLogin = LoginDao.getLastLogin();
		// A stored login marked as logged out is skipped, so auto-login does not undo an explicit
		// logout.
		if (userLogin != null && !userLogin.isLogout()){
			// 登录成功后,需要通过广播通知
			login(MobileUtils.getDeviceNumber(this), userLogin.getUserName(), userLogin.getPassword());
		}
	}
    
    
    private void login(String deviceNo, String userName, String userPwd){
    	ServerInfoBean info = BaseApplication.getApplication().getServerInfo();
    	// Returns without sending a request, and without reporting anything, when server info is
    	// missing, either credential is empty, the status is 1 or the version is above 3.
    	if (info == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd) || info.getStatus() == 1 || info.getVersion() > 3) return;

    	// The 257 passed here comes back as eventWhat and is matched by the case in
    	// loginResultListener.
    	UserCenterAPI.userLogin(new CommonHttpHandler(this.getApplicationContext(),
	            Integer.valueOf(257), 
	            null,
	            this.loginResultListener), userName, userPwd);
    }
    
    private CommonHttpHandler.HttpResultListener loginResultListener = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpSuccess(Object eventWhat,Object args, String content) {
        	switch ((Integer) eventWhat) {
	            case 257:// 用户登录
	            	UserInfoBean user = UserCenterParseAPI.userLogin(content);
	            	if(user != null) MelleniaAPI.setSessionId(user.getSessionId());
	            	// user is null when parsing fails; the stored user info is still overwritten
	            	// with it, but the session id and success broadcast are set only for a
	            	// non-null user.
	            	BaseApplication.getApplication().setUserInfo(user);
	            	
	            	if (user != null) CoreService.this.sendBroadcast(new Intent("com.mellenia.android.core.userlogin.succ.action"));
	                break;
        	}
        }

        @Override
        public void onHttpFailed(Object eventWhat,Object args, int error, String content) {
        }
    };
				
    
    
    private final IBinder binder = new CoreServiceBinder(this);
    
    /**
     * Holds the service through a WeakReference so the stub handed to clients does not keep the
     * service alive; each call dereferences it.
     */
    static class CoreServiceBinder extends CoreServiceInterface.CoreServiceStub {
    	WeakReference<CoreService> serviceRef;

        CoreServiceBinder(CoreService service) {
        	serviceRef = new WeakReference<CoreService>(service);
        }
        
		@Override
		public void registerCallBack(CoreCallBack callback)
				throws RemoteException {
			if (callback != null) serviceRef.get().callbackRegistry.register(callback);
			
		}

		@Override
		public void unregisterCallBack(CoreCallBack callback)
				throws RemoteException {
			if (callback != null) serviceRef.get().callbackRegistry.unregister(callback);
		}

		@Override
		public void report(String json, String imsi, String sn)
				throws RemoteException {
			// Forwards its three arguments to login in the same order, so they pass through the
			// same checks as an auto-login.
			serviceRef.get().login(json, imsi, sn);
		}
    };
}
