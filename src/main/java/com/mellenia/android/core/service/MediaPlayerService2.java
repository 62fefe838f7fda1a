package com.mellenia.android.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of the audio player service (AIDL style), returned by {@link MediaPlayerService#onBind}.
 * The service runs in the app's own process, so a client gets the service's local binder.
 */
public interface MediaPlayerService2 extends IInterface {

	/**
	 * Stops playback and releases the current source.
	 */
	void stop() throws RemoteException;

	/**
	 * Starts (or resumes) the prepared source; does nothing while the source is still being prepared.
	 */
	void start() throws RemoteException;

	/**
	 * Pauses playback.
	 */
	void pause() throws RemoteException;

	/**
	 * Opens a stream asynchronously; broadcasts com.mellenia.android.mediaplayer.asyncopencomplete once it is prepared.
	 * @param url	the stream's url
	 */
	void enqueue(String url) throws RemoteException;

	/**
	 * Opens a local file synchronously, then broadcasts com.mellenia.android.mediaplayer.metachanged.
	 * @param path	the file's path
	 */
	void dequeue(String path) throws RemoteException;

	/**
	 * @return the url or path of the current source, or null
	 */
	String getCurrentUrl() throws RemoteException;

	/**
	 * @return whether it is playing
	 */
	boolean isPlaying() throws RemoteException;

	/**
	 * @return true when a source has to be prepared first, i.e. none is open (at start or after stop)
	 */
	boolean isPrepared() throws RemoteException;

	/**
	 * @return the buffered percent of a stream (0..100, 0 while preparing); -1 when no stream is open
	 */
	int getStatus() throws RemoteException;

	/**
	 * @return the position in ms, -1 when no source is prepared
	 */
	long getCurrentPosition() throws RemoteException;

	/**
	 * @return the duration in ms, -1 when no source is prepared
	 */
	long getDuration() throws RemoteException;

	/**
	 * Seeks.
	 * @param pos	the position in ms
	 * @return the new position, -1 when no source is prepared
	 */
	long getOffsetFor(long pos) throws RemoteException;

	/**
	 * Base class of the service's binder.
	 */
	public static abstract class Stub extends Binder implements MediaPlayerService2 {

		private static final String DESCRIPTOR = "com.mellenia.android.core.service.MediaPlayerService2";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Turns the binder of a bound service into the player interface.
		 * @param obj	the binder given to onServiceConnected
		 * @return the player, or null when obj is null or not the player service
		 */
		public static MediaPlayerService2 asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof MediaPlayerService2) {
				return (MediaPlayerService2) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/**
	 * Other name of {@link Stub}; callers use both.
	 */
	public static abstract class MediaPlayerServiceStub extends Stub {
	}
}
