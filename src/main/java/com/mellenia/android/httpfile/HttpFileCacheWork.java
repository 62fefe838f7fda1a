/*
 * Queues download requests and runs each through a single-thread executor task that compares the
 * cached file with the server's reported size. From that comparison the task reports success,
 * deletes the partial file, fails, or starts an HttpFileDownloader, with at most five of these
 * tracked in mDownMap at once. Downloader events come back through mHttpFileDownCb to sendSucc,
 * sendFailed and sendDownload. These clear the shared set and map, then post Messages to mHandler,
 * which calls the request's DownFileCallBack. Static helpers build cache paths as MD5 of the URL
 * plus ".0" under mHttpCachePath, and the text API cache reuses those paths, so onInitData should
 * run before any work starts.
 */
package com.mellenia.android.httpfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MobileUtils;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.bitmap.BitmapTool;
import com.mellenia.android.http.util.Md5Util;
import com.mellenia.android.httpclient.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP文件缓存下载。
 * 
 */
public class HttpFileCacheWork {
	/** 图片扩展名 */
	private static final String[]		PIC_EXT_ARR			= new String[] { ".jpg", ".jpeg", ".png", ".gif" };
	/** 日志Tag */
	private static final String			TAG					= "HttpFileCacheWork";
	/** 判断文件大小时，连接超时时间 */
	private static final int			SET_CONNECT_TIMEOUT	= 40 * 1000;
	/** 下载成功 */
	private static final int			MSG_SUCCESS			= 0x00;
	/** 下载失败 */
	private static final int			MSG_FAILED			= 0x01;
	/** 下载进度 */
	private static final int			MSG_DOWNLOADING		= 0x02;
	/** 最大同时下载数 */
	private static final int			MAX_THREAD_CNT		= 5;
	/** 等待Sleep 1000毫秒钟 */
	private static final int			WIIT_SLEEP_TIME		= 1000;
	/** 单例 */
	private static HttpFileCacheWork	msInstance			= new HttpFileCacheWork();
	/** 网络上下文 */
	private static Context				mContext			= null;
	/** 缓存目录 */
	private static String				mHttpCachePath		= "";
	/** 手机网络下是否下载图片 */
	private static boolean				m2g3gPhoto			= true;
	/** 执行器 */
	private ExecutorService				mExecutorService	= null;
	/** 执行队列 */
	private Queue<HttpFileCacheParam>	mList				= null;
	/** URL集合，每个执行队列都在集合里面，这样保证在队列里只会存在一次 */
	private HashSet<HttpFileCacheParam>	mUrlSet				= null;
	/** 下载文件集合，每下载完一个文件，就从集合里面删除 */
	private HashMap<String, HttpFileDownloader>	mDownMap			= null;
	/** 取消URL */
	private HttpFileCacheParam			mCancelUrl			= null;
	/** 是否停止 */
	private boolean						mStoped				= false;




	/**
	 * 构造函数，初始化参数
	 */
	public HttpFileCacheWork() {
		// A single-thread executor runs the HttpFileDownRunnable tasks one after another, and each
		// task takes one queued entry; downloads overlap only because the downloaders it creates
		// run outside this executor.
		mList = new LinkedList<HttpFileCacheParam>();
		mUrlSet = new HashSet<HttpFileCacheParam>();
		mDownMap = new HashMap<String, HttpFileDownloader>();
		mExecutorService = Executors.newSingleThreadExecutor();
	}




	/**
	 * 单例
	 * 
	 * @return HttpFileCacheWork 单例
	 */
	public static HttpFileCacheWork Instance() {
		// The instance is built eagerly in the static initializer, so every caller shares one
		// queue, set and downloader map.
		return msInstance;
	}




	/**
	 * The static context feeds the network checks in the runnable, and the path and mobile-network
	 * flag are shared by every instance.
	 */
	public static void onInitData(Context context, String httpCachePath, boolean is2g3g) {
		mContext = context;
		onInitHttpCachePath(httpCachePath);
		set2G3GPhoto(is2g3g);
	}




	/**
	 * 初始化下载缓存目录
	 * 
	 * @param cachePath
	 *            缓存目录
	 */
	public static void onInitHttpCachePath(String cachePath) {
		// Root directory for every path built by getHttpLocalPath and getHttpLocalTempPath;
		// changing it later moves where existing URLs are looked up.
		mHttpCachePath = cachePath;
	}




	/**
	 * 设置是否缓存2G3G网络图片
	 * 
	 * @param is
	 *            是否缓存2G3G网络图片，false 否，否则是
	 */
	public static void set2G3GPhoto(boolean is) {
		m2g3gPhoto = is;
	}




	/** 清除下载队列 */
	public void clearQueue() {
		// Each collection is locked on its own, and every active downloader gets onDestory before
		// the map is emptied, so running transfers are told to stop rather than just forgotten.
		synchronized (mList) {
			if (!mList.isEmpty()) {
				mList.clear();
			}
		}
		synchronized (mUrlSet) {
			if (!mUrlSet.isEmpty()) {
				mUrlSet.clear();
			}
		}
		synchronized (mDownMap) {
			for (Map.Entry<String, HttpFileDownloader> item : mDownMap.entrySet()) {
				item.getValue().onDestory();
			}
			mDownMap.clear();
		}
	}




	/**
	 * 添加下载队列
	 * 
	 * @param param
	 *            下载URL
	 */
	public void offer(HttpFileCacheParam param) {
		// Delegates with isForce false, so a param already pending is not queued again.
		HttpFileDownloader.Logv(TAG, String.format("offer(), %s", param.getUrl()));
		offer(param, false);
	}




	/**
	 * 添加下载队列
	 * 
	 * @param param
	 *            下载URL
	 * @param isForce
	 *            是否强制下载
	 */
	public void offer(HttpFileCacheParam param, boolean isForce) {
		// Membership uses HttpFileCacheParam's equals, which the class does not override, so two
		// params with the same URL are separate entries. With isForce an entry already in the set
		// is queued once more, and each queued entry gets its own task submission.
		if (param != null) {
			boolean isAdd = false;
			synchronized (mUrlSet) {
				if (!mUrlSet.contains(param)) {
					isAdd = true;
					HttpFileDownloader.Logv(TAG, String.format("offer() add, %s", param.getUrl()));
					if (param.equals(mCancelUrl)) {
						mCancelUrl = null;
					}
					mUrlSet.add(param);
				}
				// -------------------------------------------------------------------------------------
				if (isAdd || isForce) {
					synchronized (mList) {
						mList.offer(param);
						mExecutorService.submit(new HttpFileDownRunnable());
					}
				}
			}
		}
	}




	/** 销毁下载队列 */
	public void destoryCache() {
		// Clears state first and then sets mStoped so waiting runnables leave their loop; shutdown
		// lets tasks already submitted finish but accepts no new ones.
		clearQueue();
		mStoped = true;
		if (mExecutorService != null) {
			if (!mExecutorService.isShutdown()) {
				mExecutorService.shutdown();
			}
			mExecutorService = null;
		}
	}




	/**
	 * 中止该下载URL
	 * 
	 * @param param
	 *            下载URL
	 */
	public void setCancelUrl(HttpFileCacheParam param) {
		// Drops the param from the pending set and queue, destroys any active downloader for its
		// URL, and records it; a later offer of the same param clears that record.
		synchronized (mList) {
			if (mUrlSet.contains(param)) {
				mUrlSet.remove(param);
				mList.remove(param);
			}
			if( mDownMap.containsKey(param.getUrl()) ) {
				mDownMap.get(param.getUrl()).onDestory();
				mDownMap.remove(param.getUrl());
			}
			mCancelUrl = param;
		}
	}




	/**
	 * 下载完毕，添加图片缓存
	 * 
	 * @param param
	 *            下载URL
	 */
	private void addBitmapCache(HttpFileCacheParam param) {
		// Only URLs ending in an image extension, or params flagged as images, are decoded, and a
		// bitmap already cached under the URL is reused; on OutOfMemoryError the whole bitmap
		// cache is cleared and decoding is retried once, so a second failure propagates.
		HttpFileDownloader.Logv(TAG, String.format("addBitmapCache()"));
		if (param != null) {
			String item = param.getUrl();
			String localfile = getHttpLocalPath(param);
			if ((!TextUtils.isEmpty(item)) && (isPictureUrl(item) || param.isImage())) {
				Bitmap bmp = BitmapCache.Instance().get(item);
				if (bmp == null) {
					try {
						bmp = BitmapTool.decodeFile(localfile.toString());
					} catch (OutOfMemoryError e) {
						BitmapCache.Instance().clearCache();
						bmp = BitmapTool.decodeFile(localfile.toString());
					}
					if (bmp != null) {
						BitmapCache.Instance().put(item, bmp);
					}
				}
			}
		}
	}




	/**
	 * 成功回调
	 * 
	 * @param param
	 *            回调参数
	 */
	private void sendSucc(HttpFileCacheParam param) {
		// Removing the param from mUrlSet lets it be offered again; the bitmap is decoded on the
		// calling thread before the message is posted, so callbacks find it in BitmapCache.
		HttpFileDownloader.Logv(TAG, String.format("sendSucc(), %s, %s", param.getUrl(), param.toString()));
		synchronized (mUrlSet) {
			mUrlSet.remove(param);
		}
		synchronized (mDownMap) {
			mDownMap.remove(param.getUrl());
		}
		addBitmapCache(param);
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SUCCESS;
		msg.obj = param;
		mHandler.sendMessage(msg);
	}




	/**
	 * 失败回调
	 * 
	 * @param param
	 *            回调参数
	 */
	private void sendFailed(HttpFileCacheParam param) {
		// Same cleanup as success but without caching a bitmap, so the URL can be retried through
		// offer.
		HttpFileDownloader.Logv(TAG, String.format("sendFailed(), %s, %s", param.getUrl(), param.toString()));
		synchronized (mUrlSet) {
			mUrlSet.remove(param);
		}
		synchronized (mDownMap) {
			mDownMap.remove(param.getUrl());
		}
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_FAILED;
		msg.obj = param;
		mHandler.sendMessage(msg);
	}




	/**
	 * 下载进度回调
	 * 
	 * @param downProgress
	 *            回调参数
	 */
	private void sendDownload(HttpFileDownProgress downProgress) {
		// Progress touches no shared state; it only forwards the progress object to the handler
		// thread.
		HttpFileDownloader.Logv(
				TAG,
				String.format("sendDownload(), %.2f, %d, %d", downProgress.getProgress(),
						downProgress.getCurrSize(), downProgress.getTotalSize()));
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_DOWNLOADING;
		msg.obj = downProgress;
		mHandler.sendMessage(msg);
	}




	/**
	 * 获取HTTP网络文件大小。
	 * 
	 * @param url
	 *            需要读取的文件网址
	 * @return 文件大小
	 */
	public static int getHttpFileSize(String url) {
		// Returns -1 for an empty URL, any status other than 200 or 206, or any exception;
		// HttpURLConnection.getContentLength also gives -1 when the length is unknown or above
		// Integer.MAX_VALUE. Asking for identity encoding keeps the length equal to the bytes
		// written to disk.
		int length = -1;
		if ((url != null) && (url.length() > 0)) {
			try {
				URL u = new URL(HttpFileDownloader.getEncoderUrl(url));
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setConnectTimeout(SET_CONNECT_TIMEOUT);
				conn.setRequestProperty(
						"User-agent",
						"NetFox Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.1 (KHTML, like Gecko) Chrome/13.0.782.215 Safari/535.1");
				conn.setRequestProperty("Accept-Encoding", "identity");
				int returnLen = conn.getResponseCode();
				if ((returnLen == HttpURLConnection.HTTP_OK) || (returnLen == HttpURLConnection.HTTP_PARTIAL)) {
					length = conn.getContentLength();
				} else {
					length = -1;
				}
			} catch (MalformedURLException e) {
				length = -1;
				e.printStackTrace();
			} catch (IOException e) {
				length = -1;
				e.printStackTrace();
			} catch (Exception e) {
				length = -1;
				e.printStackTrace();
			}
		}
		return length;
	}




	/**
	 * 判断是否图片URL
	 * 
	 * @param url
	 *            下载URL
	 * @return 图片URL，true 是，否则不是
	 */
	private boolean isPictureUrl(String url) {
		boolean ret = false;
		if (!TextUtils.isEmpty(url)) {
			url = url.toLowerCase();
			for (String item : PIC_EXT_ARR) {
				if (url.endsWith(item)) {
					return true;
				}
			}
		}
		return ret;
	}




	/**
	 * 获取参数中的本地路径，如果为空，将返回URL对应的缓存路径
	 * 
	 * @param param
	 *            参数
	 * @return 本地路径，如果为空，将返回URL对应的缓存路径
	 */
	private static String getHttpLocalPath(HttpFileCacheParam param) {
		// An explicit local path wins; otherwise the URL's cache path is used, and a null param
		// gives null.
		return (param == null) ? null : (TextUtils.isEmpty(param.getLocal()) ? getHttpLocalPath(param.getUrl())
				: param.getLocal());
	}




	/**
	 * 将在SDCARD上原来的文件转换成现在的文件，并返回新的文件名
	 * 
	 * @param localfile
	 *            原来的文件全路径
	 * @param url
	 *            下载URL
	 * @return 新的文件名
	 */
	public static String oldLocalFile2HttpLocalFile(String localfile, String url) {
		// Renames the file into its own directory as md5(url)+".0", the same naming as
		// getHttpLocalPath; if renameTo fails the original path is returned unchanged.
		String ret = localfile;
		if ((!TextUtils.isEmpty(localfile)) && (!TextUtils.isEmpty(url))) {
			File file = new File(localfile);
			StringBuffer local = new StringBuffer();
			local.append(file.getParent());
			local.append(File.separator);
			local.append(Md5Util.md5CodeCommon(url));
			local.append(".0");
			if (file.renameTo(new File(local.toString()))) {
				ret = local.toString();
			}
		}
		return ret;
	}




	/**
	 * 获取该 下载URL在SDCARD的缓存路径
	 * 
	 * @param url
	 *            下载URL
	 * @return 下载URL在SDCARD的缓存路径
	 */
	public static String getHttpLocalPath(String url) {
		// For example, cache path "/sdcard/c" and a URL hashing to H give "/sdcard/c/H.0"; an
		// empty or null URL gives null.
		String ret = null;
		if (!TextUtils.isEmpty(url)) {
			StringBuffer local = new StringBuffer();
			local.append(mHttpCachePath);
			local.append(File.separator);
			local.append(Md5Util.md5CodeCommon(url));
			local.append(".0");
			ret = local.toString();
		}
		return ret;
	}




	/**
	 * 获取该 下载URL在SDCARD的缓存临时路径
	 * 
	 * @param url
	 *            下载URL
	 * @return 下载URL在SDCARD的缓存临时路径
	 */
	public static String getHttpLocalTempPath(String url) {
		// Same layout as getHttpLocalPath with ".0.tmp" appended, so the temporary file sits
		// beside the final one.
		String ret = null;
		if (!TextUtils.isEmpty(url)) {
			StringBuffer local = new StringBuffer();
			local.append(mHttpCachePath);
			local.append(File.separator);
			local.append(Md5Util.md5CodeCommon(url));
			local.append(".0.tmp");
			ret = local.toString();
		}
		return ret;
	}




	/**
	 * The callback runs synchronously and only on a non-empty hit, with true as its first
	 * argument; on a miss nothing is called.
	 */
	public static void getAPILocalCache(RequestCallBack callback, String apikey) {
		String ret = getAPILocalCache(apikey);
		if (!TextUtils.isEmpty(ret)) {
			if(callback != null) {
				callback.onSuccess(true, ret);
			}
		}
	}




	/**
	 * The API key is hashed like a URL, so cached text shares the file cache directory and naming.
	 */
	public static String getAPILocalCache(String apikey) {
		String ret = null;
		String localfile = getHttpLocalPath(apikey);
		if( !TextUtils.isEmpty(localfile) ) {
			ret = FileUtils.readFile(localfile);
		}
		return ret;
	}




	/**
	 * Silently does nothing when the key is empty, because no path can be built.
	 */
	public static void setAPILocalCache(String apikey, String txt) {
		String localfile = getHttpLocalPath(apikey);
		if( !TextUtils.isEmpty(localfile) ) {
			FileUtils.writeFile(localfile, txt);
		}
	}




	/**
	 * 消息派发
	 */
	public Handler	mHandler		= new Handler() {
										// Runs on the Looper of the thread that created this
										// instance, which is the thread that first loaded the
										// class, so user callbacks never run on download threads.
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch(msg.what) {
												case MSG_SUCCESS:
													HttpFileCacheParam param = (HttpFileCacheParam)msg.obj;
													if((param != null) && (param.getCallBack() != null)) {
														param.getCallBack().onSuccess(param);
													}
													break;
												case MSG_DOWNLOADING:
													HttpFileDownProgress downProgress = (HttpFileDownProgress)msg.obj;
													if((downProgress != null) && (downProgress.getParam() != null) && (downProgress.getParam().getCallBack() != null)) {
														downProgress.getParam().getCallBack().onDownload(downProgress);
													}
													break;
												case MSG_FAILED:
													param = (HttpFileCacheParam)msg.obj;
													if((param != null) && (param.getCallBack() != null)) {
														param.getCallBack().onFailed(param);
													}
													break;
												default:
													break;
											}
										}
									};

	/**
	 * HttpFileDownloader消息派发
	 */
	private HttpFileDownloader.HttpFileDownCB	mHttpFileDownCb	= new HttpFileDownloader.HttpFileDownCB() {
																	// Bridges downloader events into the send methods,
																	// which do their cleanup on whatever thread the
																	// downloader calls from before posting to mHandler.
																	@Override
																	public void onSuccess(HttpFileCacheParam param) {
																		sendSucc(param);
																	}




																	@Override
																	public void onDownload(HttpFileDownProgress downProgress) {
																		sendDownload(downProgress);
																	}




																	@Override
																	public void onFailed(HttpFileCacheParam param) {
																		sendFailed(param);
																	}
																};

	/**
	 * HTTP 文件操作回调
	 * 
	 */
	public interface DownFileCallBack {
		/**
		 * 成功下载回调
		 * 
		 * @param param
		 *            参数
		 */
		public void onSuccess(HttpFileCacheParam param);




		/**
		 * 失败下载回调
		 * 
		 * @param param
		 *            参数
		 */
		public void onFailed(HttpFileCacheParam param);




		/**
		 * 下载过程，每写入一次数据，就回调
		 * 
		 * @param downProgress
		 *            参数
		 */
		public void onDownload(HttpFileDownProgress downProgress);
	}

	/**
	 * 文件下载线程
	 * 
	 */
	private class HttpFileDownRunnable implements Runnable {
		/** 当前执行URL */
		private HttpFileCacheParam	mCurrParam	= null;




		/**
		 * Each task polls exactly one entry; a forced offer can leave the same param queued twice,
		 * giving two runs.
		 */
		@Override
		public void run() {
			mCurrParam = mList.poll();
			HttpFileDownloader.Logv(TAG, "HttpFileDownRunnable(), start");
			if ((mCurrParam != null) && (!TextUtils.isEmpty(mCurrParam.getUrl()))) {
				HttpFileDownloader.Logv(TAG, "HttpFileDownRunnable(), start: " + mCurrParam.getUrl());
				// -----------------------------------------------------------------------------------
				String localfile = getHttpLocalPath(mCurrParam);
				// The resolved path is written back into the param, so the downloader and the
				// callbacks see the real file location.
				mCurrParam.setLocal(localfile);
				File file = new File(localfile);
				// -----------------------------------------------------------------------------------
				long currSize = file.isFile() ? file.length() : 0;
				long totalSize = getHttpFileSize(mCurrParam.getUrl());
				HttpFileDownloader.Logv(TAG,
						String.format("HttpFileDownRunnable(), %s, %s, %d, %d", mCurrParam.getUrl(), localfile,
								currSize, totalSize));
				// -----------------------------------------------------------------------------------
				// 文件齐全
				if ((totalSize > 0) && file.isFile() && (totalSize == currSize)) {
					// 下载成功
					sendSucc(mCurrParam);
					// A file whose length equals the server size counts as already downloaded,
					// with no network transfer.
					return;
				}
				else if ((totalSize > 0) && file.isFile() && (currSize != totalSize) && (!mCurrParam.getAppend())) {
					// 不允许追加
					file.delete();
				} // 获取文件大小失败，同时文件存在，直接返回成功
				else if ((totalSize == -1) && file.isFile()) {
					// With the size unknown, any existing file is accepted as complete even if it
					// is partial.
					sendSucc(mCurrParam);
					return;
				}
				else if (totalSize == -1) {
					// Size unknown and no file on disk leaves nothing to report but failure.
					sendFailed(mCurrParam);
					return;
				} // 网络不可用，或手机网络下不允许下载
				else if (!MobileUtils.isNetworkAvailable(mContext)
						|| (MobileUtils.is3G(mContext) && (!m2g3gPhoto))) {
					// Reached when the size is 0 or above, and the file is missing, was just
					// deleted, or may be appended to; no network, or a mobile network with photo
					// download off, fails the request.
					sendFailed(mCurrParam);
					return;
				}
				// -----------------------------------------------------------------------------------
				// 下载多个图片，无限等待
				HttpFileDownloader.Logv(
						TAG,
						String.format("HttpFileDownRunnable(), %s, %s, size : %d", mCurrParam.getUrl(), localfile,
								mDownMap.size()));
				// Loops until this URL gets a downloader or mStoped is set. A URL already in
				// mDownMap keeps the loop waiting until that entry is removed, and because the
				// executor has one thread, later queued tasks wait too.
				do {
					if (mDownMap.size() < MAX_THREAD_CNT) {
						synchronized (mDownMap) {
							if (!mDownMap.containsKey(mCurrParam.getUrl())) {
								HttpFileDownloader down = new HttpFileDownloader(mHttpFileDownCb);
								// A failed onCreate reports failure and leaves the loop; a
								// successful one is tracked until sendSucc or sendFailed removes
								// it.
								if (down.onCreate(mCurrParam, totalSize)) {
									mDownMap.put(mCurrParam.getUrl(), down);
								}
								else {
									sendFailed(mCurrParam);
								}
								break;
							}
						}
					}
					// The runnable itself is the monitor and no code here notifies it, so this
					// works as a one-second pause between capacity checks.
					synchronized (this) {
						try {
							this.wait(WIIT_SLEEP_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} while (!mStoped);
			}
		}
	}
}
