package com.mellenia.android.core.service;

import android.os.Binder;
import android.os.RemoteException;

/**
 * CoreService对绑定者提供的接口(AIDL式, 本进程内使用).
 * 
 */
public interface CoreServiceInterface {

	/**
	 * 注册回调
	 * @param callback 回调
	 * @throws RemoteException
	 */
	void registerCallBack(CoreCallBack callback) throws RemoteException;

	/**
	 * 注销回调
	 * @param callback 回调
	 * @throws RemoteException
	 */
	void unregisterCallBack(CoreCallBack callback) throws RemoteException;

	/**
	 * 上报信息
	 * @param json 内容
	 * @param imsi IMSI
	 * @param sn 序列号
	 * @throws RemoteException
	 */
	void report(String json, String imsi, String sn) throws RemoteException;

	/**
	 * 服务端Binder基类, 由CoreService实现.
	 */
	abstract class CoreServiceStub extends Binder implements CoreServiceInterface {
	}

}
