package com.mellenia.android.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of {@link CoreService} for bound clients (AIDL style).
 */
public interface CoreServiceInterface extends IInterface {

	/**
	 * Registers a client's callback.
	 */
	void registerCallBack(CoreCallBack callback) throws RemoteException;

	/**
	 * Removes a client's callback.
	 */
	void unregisterCallBack(CoreCallBack callback) throws RemoteException;

	/**
	 * Reports to the service; it logs in with these values.
	 */
	void report(String json, String imsi, String sn) throws RemoteException;

	/**
	 * Base class of the service's binder.
	 */
	public static abstract class CoreServiceStub extends Binder implements CoreServiceInterface {

		private static final String DESCRIPTOR = "com.mellenia.android.core.service.CoreServiceInterface";

		public CoreServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
