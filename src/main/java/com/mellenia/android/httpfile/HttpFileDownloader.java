/*
 * Downloads one HTTP resource of known size into a local file over several parallel ranged
 * requests, and can resume after an interruption. onCreate builds a list of byte ranges through
 * initFileData and initCfgFile, which create or reuse a ".md" data file and a ".md.cfg" progress
 * file, then submits one HttpFileDownRunnable per range to a fixed thread pool. Each runnable
 * writes its bytes at their offsets in the shared data file and stores its current position in the
 * progress file. After each write it calls updateDownFileSize, which totals all ranges and reports
 * progress. Once the total size is reached, that method stops the workers, renames the data file
 * to the local path, deletes the progress file and reports success.
 */
package com.mellenia.android.httpfile;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpFileDownloader {
	private static final String TAG = "HttpFileDownloader";
	/**
	 * Gates every Logv call; it is public and static, so one switch turns verbose logging on or
	 * off for all instances.
	 */
	public static boolean DBG							= false;
	/**
	 * Connect and read timeouts of each ranged request, in milliseconds.
	 */
	private static final int SET_CONNECT_TIMEOUT	= 40000;
	private static final int SET_READ_TIMEOUT		= 40000;
	private static final long FORMAT_FILE_SIZE_KB	= 1024;
	private static final long FORMAT_FILE_SIZE_MB	= 1024*FORMAT_FILE_SIZE_KB;
	private static final int MAX_THREAD_CNT			= 8;
	/**
	 * Used as the retry count both for initCfgFile attempts and for opening a worker's stream.
	 */
	private static final int MAX_ISTREAM_CNT		= 10;
	/**
	 * 100 KiB, 102,400 bytes: the buffer size and the most bytes any single read asks for.
	 */
	private static final int SET_BUFF_LENGTH		= 100*1024;
	
	/**
	 * Suffix of the in-progress data file; on completion it is cut off to give the final path.
	 */
	public static final String EXT_MD				= ".md";
	private static final String EXT_MD_CFG			= EXT_MD + ".cfg";
	/**
	 * First field of every progress file; readCfgFile rejects a file that starts with any other
	 * string. The version is written but its value is skipped on read.
	 */
	private static final String FILE_MARK			= "TuolingMD";
	private static final int FILE_VERSION			= 1;
	/**
	 * Pause in milliseconds between failed attempts to open a stream.
	 */
	private static final int WIIT_SLEEP_TIME		= 80;
	
	private ExecutorService mExecutorService		= null;		//线程池
	private HttpFileCacheParam mCurrParam			= null;
	/**
	 * Both files are opened in "rws" mode, so each write reaches the device before the call
	 * returns.
	 */
	private RandomAccessFile mRaMdFile				= null;		// md数据文件
	private RandomAccessFile mRaCfgFile				= null;		// md配置文件
	private File mMdFile							= null;
	private File mCfgFile							= null;
	private long mTotalFileSize						= 0;
	private boolean mStoped							= false;	// 是否停止
	/**
	 * One progress object is reused and passed to every onDownload call, so receivers see the same
	 * instance change.
	 */
	private HttpFileDownProgress mProgress			= new HttpFileDownProgress();
	/**
	 * Also serves as the lock for summing progress in updateDownFileSize.
	 */
	private List<HttpFileDownRunnable> mHttpList	= null;
	private HttpFileDownCB mCallBack				= null;
	
	public HttpFileDownloader(HttpFileDownCB callback) {
		mCallBack = callback;
		mHttpList = new ArrayList<HttpFileDownloader.HttpFileDownRunnable>();
	}
	
	/**
	 * Returns false without any callback for a null param, an empty URL or a size <= 0. It returns
	 * true whenever setup threw no exception, even if initFileData reported onFailed and no worker
	 * was started. The pool has one thread per range, so all ranges download at once.
	 */
	public boolean onCreate(final HttpFileCacheParam param, final long totalFileSize) {
		boolean result = false;
		if(param != null && !TextUtils.isEmpty(param.getUrl()) && totalFileSize > 0) {
			Logv(String.format("onCreate(), %d, %s, %s", totalFileSize, param.getUrl(), param.getLocal()));
			mStoped 		= false;
			mTotalFileSize 	= totalFileSize;
			mCurrParam 		= param;
			mProgress.setParam(param);
			mProgress.setTotalSize(totalFileSize);
			
			try {
				initFileData();
				int nThreadCount = mHttpList.size();
				Logv(String.format("onCreate(), nThreadCount : %d", nThreadCount));
				if(nThreadCount > 0) {
					mExecutorService = Executors.newFixedThreadPool(nThreadCount);
					for(int i=0; i<nThreadCount; i++) {
						mExecutorService.submit(mHttpList.get(i));
					}
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * shutdown() does not stop running tasks; each worker ends when it next checks mStoped at the
	 * end of a loop pass. Both files are then closed.
	 */
	public void onDestory() {
		Logv("onDestory()");
		mStoped = true;
		if(mExecutorService != null) {
			if(!mExecutorService.isShutdown()) {
				mExecutorService.shutdown();
			}
			mExecutorService = null;
		}
		if(mHttpList != null) {
			mHttpList.clear();
		}
		
		if(mRaMdFile != null) {
			try {
				mRaMdFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRaMdFile = null;
		}
		
		if(mRaCfgFile != null) {
			try {
				mRaCfgFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRaCfgFile = null;
		}
	}
	
	private void sendSucc(HttpFileCacheParam result) {
		if(mCallBack != null && result != null) {
			Logv(String.format("sendSucc(), %s, %s", result.getUrl(), result.getLocal()));
			mCallBack.onSuccess(result);
		}
	}

	private void sendFailed(HttpFileCacheParam result) {
		if(mCallBack != null && result != null) {
			Logv(String.format("sendFailed(), %s, %s", result.getUrl(), result.getLocal()));
			mCallBack.onFailed(result);
		}
	}
	
	private void sendDownload(HttpFileDownProgress progress) {
		if(mCallBack != null && progress != null) {
			mCallBack.onDownload(progress);
		}
	}

	/**
	 * Runs after every chunk written by any worker and once from initFileData; the lock on
	 * mHttpList keeps the sum and the completion handling to one thread at a time. Each range
	 * contributes getHasDownSize, so ranges reporting 400 and 300 bytes of 1,000 give 70.0.
	 */
	private void updateDownFileSize() {
		if(mHttpList != null) {
			synchronized (mHttpList) {
				long nCurrDownSize = 0;
				for(HttpFileDownRunnable runnable : mHttpList) {
					nCurrDownSize += runnable.getHasDownSize();
				}
				mProgress.setCurrSize(nCurrDownSize);
				if(nCurrDownSize < mTotalFileSize) {
					mProgress.setProgress(nCurrDownSize*100.0f / mTotalFileSize);
					Logv(String.format("updateDownFileSize(), %d, %d, %s, %s", nCurrDownSize, 
							mTotalFileSize, mCurrParam.getUrl(), mCurrParam.getLocal()));
					sendDownload(mProgress);
				} else {
					// Stops the workers and closes both file handles before the data file is
					// renamed and the progress file deleted.
					onDestory();
					
					if(mMdFile != null && mMdFile.isFile()) {
						String fpath = mMdFile.getAbsolutePath();
						// Cuts off ".md", so "/a/b.apk.md" becomes "/a/b.apk".
						String dst   = fpath.substring(0, fpath.length() - EXT_MD.length());
						File   file  = new File(dst);
						mMdFile.renameTo(file);
					}
					
					if(mCfgFile != null && mCfgFile.isFile()) {
						mCfgFile.delete();
					}
					
					sendSucc(mCurrParam);
				}
			}
		}
	}
	
	/**
	 * Calls initCfgFile up to 10 times until it returns a list; several of its failure paths
	 * delete both files and return null, so the next attempt starts from a clean state. It then
	 * builds one runnable per range, reports the starting progress and opens the progress file for
	 * in-place updates. If no list is ever obtained, onFailed is sent.
	 */
	private void initFileData() throws Exception {
		Logv("initFileData()");
		List<FilePart> listFilePart = null;
		for(int i=0; i<MAX_ISTREAM_CNT; i++) {
			listFilePart = initCfgFile();
			if(listFilePart != null) {
				break;
			}
		}
		if(listFilePart != null && listFilePart.size() > 0) {
			mHttpList.clear();
			int nThreadCount = listFilePart.size();
			for(int i=0; i<nThreadCount; i++) {
				mHttpList.add(new HttpFileDownRunnable(listFilePart.get(i)));
			}
			
			updateDownFileSize();
			mRaCfgFile = new RandomAccessFile(mCfgFile, "rws");
		} else {
			sendFailed(mCurrParam);
		}
	}
	
	/**
	 * Picks one of three cases: a fresh download, a resume from an existing progress file, or an
	 * append to an existing file. Paths are the local path plus ".md" and plus ".md.cfg". It
	 * returns null when the caller should retry or give up.
	 */
	private List<FilePart> initCfgFile() throws Exception {
		List<FilePart> listFilePart = null;
		if(mCurrParam != null) {
			Logv("initCfgFile()");
			if(mRaMdFile != null) {
				mRaMdFile.close();
			}
			mRaMdFile		= null;
			String sLocal	= mCurrParam.getLocal();
			File   fileLoc	= new File(sLocal);
			File   locParent = fileLoc.getParentFile();
			if(!locParent.isDirectory()) {
				locParent.mkdirs();
			}
			mMdFile 	= new File(sLocal + EXT_MD);
			mCfgFile	= new File(sLocal + EXT_MD_CFG);
			
			File mdParent = new File(mMdFile.getParent());
			if(!mdParent.isDirectory()) {
				mdParent.mkdirs();
			}
			Logv(String.format("initCfgFile(), %d, %d, %d, %s", mMdFile.length(), 
					mCfgFile.length(), mTotalFileSize, mMdFile.getParent()));
			// With append on, a finished file at the local path becomes the data file and any old
			// progress file is dropped, so its bytes count as already downloaded.
			if(fileLoc.isFile() && mCurrParam.getAppend()) {
				// 把文件转成md文件
				fileLoc.renameTo(mMdFile);
				if(mCfgFile.isFile()) {
					mCfgFile.delete();
				}
			}
			
			// Fresh start: there is no data file, or append is off and its length differs from the
			// expected size. Leftovers are deleted, both files are recreated and the whole range
			// is split from 0. setLength presizes the data file so workers can write at any
			// offset.
			if(!mMdFile.isFile() || (mMdFile.length() != mTotalFileSize && !mCurrParam.getAppend())) {
				if(mMdFile.isFile())
					mMdFile.delete();
				if(mCfgFile.isFile())
					mCfgFile.delete();
				
				if(mMdFile.createNewFile() && mCfgFile.createNewFile()) {
					List<FilePart> listAllPart = createCfgFileList(0);
					listFilePart	= writeCfgFile(mCfgFile, mCurrParam.getUrl(), mTotalFileSize, listAllPart);
					
					mRaMdFile 		= new RandomAccessFile(mMdFile, "rws");
					mRaMdFile.setLength(mTotalFileSize);
				} else {
					Logv("md file path : " + mMdFile.getAbsolutePath());
					Logv("cfg file path : " + mCfgFile.getAbsolutePath());
					sendFailed(mCurrParam);
				}
			} else {
				// Append with a data file exactly the expected size: a readable progress file
				// supplies the saved positions; without one, the whole existing length is treated
				// as downloaded.
				if(mCurrParam.getAppend()) {
					if(mMdFile.length() == mTotalFileSize) {
						try {
							if(mCfgFile.isFile()) {
								listFilePart = readCfgFile(mCfgFile, mCurrParam.getUrl(), 
										mTotalFileSize, mCurrParam.getAppend());
							} else {
								listFilePart = createCfgFileList(mMdFile.length());
							}
							listFilePart	= writeCfgFile(mCfgFile, mCurrParam.getUrl(), mTotalFileSize, listFilePart);
							mRaMdFile 		= new RandomAccessFile(mMdFile, "rws");
						} catch (Exception e) {
							if(mMdFile.isFile()) { mMdFile.delete(); }
							if(mCfgFile.isFile()) { mCfgFile.delete(); }
						}
					} else if(mMdFile.length() != mTotalFileSize){
						List<FilePart> listAllPart = null;
						if(mCfgFile.isFile()) {
							listAllPart	= readCfgFile(mCfgFile, mCurrParam.getUrl(), mTotalFileSize, mCurrParam.getAppend());
							if(listAllPart == null) {
								if(mMdFile.isFile()) { mMdFile.delete(); }
								if(mCfgFile.isFile()) { mCfgFile.delete(); }
								return listFilePart;
							}
						} else {
							listAllPart = createCfgFileList(mMdFile.length());
						}
						listFilePart	= writeCfgFile(mCfgFile, mCurrParam.getUrl(), mTotalFileSize, listAllPart);
						mRaMdFile = new RandomAccessFile(mMdFile, "rws");
						mRaMdFile.setLength(mTotalFileSize);
					}
				} else {
					// Append off and the data file is the right size: resume from the progress
					// file, or restart from 0 if it is rejected. An empty or truncated progress
					// file makes readUTF throw, and the catch deletes both files so initFileData
					// retries.
					try {
						listFilePart	= readCfgFile(mCfgFile, mCurrParam.getUrl(), mTotalFileSize, mCurrParam.getAppend());
						if(listFilePart == null) {
							if(mMdFile.isFile()) { mMdFile.delete(); }
							if(mCfgFile.isFile()) { mCfgFile.delete(); }
							if(mMdFile.createNewFile() && mCfgFile.createNewFile()) {
								listFilePart = createCfgFileList(0);
							} else {
								sendFailed(mCurrParam);
								return listFilePart;
							}
						}
						
						listFilePart	= writeCfgFile(mCfgFile, mCurrParam.getUrl(), mTotalFileSize, listFilePart);
						mRaMdFile 		= new RandomAccessFile(mMdFile, "rws");
					} catch (Exception e) {
						if(mMdFile.isFile()) { mMdFile.delete(); }
						if(mCfgFile.isFile()) { mCfgFile.delete(); }
					}
				}
			}
		}
		
		return listFilePart;
	}
	
	// 生成FilePart的list
	private List<FilePart> createCfgFileList(long nDownStartPos) {
		// Splits the remaining bytes into 8 ranges from 1 MiB up, 4 from 20 KiB up, otherwise 1.
		// If a prefix is already downloaded, a finished range [0, n] with its current position at
		// n comes first. Example: 30,000 bytes from 0 gives 4 ranges of 7,500.
		Logv("createCfgFileList(), nDownStartPos: " + nDownStartPos);
		int  nThreadCount 	= 1;
		if(mTotalFileSize - nDownStartPos >= FORMAT_FILE_SIZE_MB) {
			nThreadCount = MAX_THREAD_CNT;
		} else if(mTotalFileSize - nDownStartPos >= 20*FORMAT_FILE_SIZE_KB) {
			nThreadCount = 4;
		}
		
		List<FilePart> listFilePart = new ArrayList<FilePart>();
		
		// 有已经下载完的文件部分
		if(nDownStartPos > 0) {
			FilePart dlPart 	= new FilePart();
			dlPart.mStartPosition	= 0;
			dlPart.mCurrPosition	= nDownStartPos;
			dlPart.mEndPosition		= nDownStartPos;
			listFilePart.add(dlPart);
		}
		
		long nCurrPartSize = (mTotalFileSize - nDownStartPos) / nThreadCount;
		for(int i=0; i<nThreadCount; i++) {
			FilePart filePart 	= new FilePart();
			long nStartPos 	= nDownStartPos + i*nCurrPartSize;
			long nEndPos	= nStartPos + nCurrPartSize;
			// The first range starts exactly at its boundary and each later one starts one byte
			// past it, so in the 30,000-byte example the ranges are 0..7,500, 7,501..15,000, and
			// so on.
			if(listFilePart.size() == 0) {
				filePart.mStartPosition	= nStartPos;
				filePart.mCurrPosition	= nStartPos;
				filePart.mEndPosition	= nEndPos;
			} else {
				filePart.mStartPosition	= nStartPos + 1;
				filePart.mCurrPosition	= nStartPos + 1;
				filePart.mEndPosition	= nEndPos;
			}
			// The last range always ends at the total size, which takes up the remainder of the
			// integer division; 30,001 bytes still gives ranges of 7,500, and the last ends at
			// 30,001.
			if(i == nThreadCount - 1) {
				filePart.mEndPosition	= mTotalFileSize;
			}
			Logv("createCfgFileList(), " + filePart.mStartPosition + ", " 
					+ filePart.mCurrPosition + ", " + filePart.mEndPosition);
			listFilePart.add(filePart);
		}
		return listFilePart;
	}
	
	// MD配置文件内容：
	/*	
		1、文件标志:String
		2、版本:int
		3、文件地址:String
		4、总长度:long
		5、有几段:int
		6、每段的开始:long、结束:long、下载位置:long
	 */
	private List<FilePart> writeCfgFile(File cfgfile, String sUrl, long totalsize, 
			List<FilePart> listData) throws Exception {
		// Writes the header and all ranges from offset 0 in the layout above. It returns the same
		// list, or null when any argument is missing or the list is empty.
		List<FilePart> result = null;
		if(cfgfile == null || TextUtils.isEmpty(sUrl) || totalsize <= 0 
			|| listData == null || listData.size() <= 0) {
			
		} else {
			result = listData;
			if(!cfgfile.isFile()) {
				cfgfile.createNewFile();
			}
			RandomAccessFile rafCfg = new RandomAccessFile(cfgfile, "rws");
			rafCfg.writeUTF(FILE_MARK);
			rafCfg.writeInt(FILE_VERSION);
			rafCfg.writeUTF(sUrl);
			rafCfg.writeLong(totalsize);
			rafCfg.writeInt(listData.size());
			for(FilePart part : listData) {
				// 写入开始位置和结束位置
				rafCfg.writeLong(part.mStartPosition);
				rafCfg.writeLong(part.mEndPosition);
				// writeUTF fields vary in length, so the offset of each range's position field is
				// taken from the file pointer and kept for later in-place updates.
				part.mCfgCurrPos = rafCfg.getFilePointer();
				// 写入当前下载的位置
				rafCfg.writeLong(part.mCurrPosition);
			}
			rafCfg.close();
		}
		return result;
	}
	
	/**
	 * Overwrites one range's 8-byte position field in place. It returns false if the progress file
	 * is not open or either argument is negative. The locks keep seek and write from different
	 * workers from interleaving.
	 */
	private synchronized boolean writeCfgFile(long nPosition, long data) throws Exception {
		boolean result = false;
		if(mRaCfgFile != null && nPosition >= 0 && data >= 0) {
			synchronized(mRaCfgFile) {
				mRaCfgFile.seek(nPosition);
				mRaCfgFile.writeLong(data);
				result = true;
			}
		}
		return result;
	}
	
	private List<FilePart> readCfgFile(final File cfg, final String sUrl, final long totalsize, 
			boolean append) throws Exception {
		// Rejects the file, returning null, when the mark or URL differs, when the stored total
		// differs and append is off, or when the range count is <= 0. Each range's position-field
		// offset is recorded while reading.
		List<FilePart> result = null;
		if(cfg != null && !TextUtils.isEmpty(sUrl) && totalsize > 0) {
			// 读取MD配置文件中的已下载的位置
			RandomAccessFile rafCfg;
			rafCfg = new RandomAccessFile(cfg, "rws");
			String sMark = rafCfg.readUTF();
			if(!FILE_MARK.equals(sMark)) {
				result = null;
				rafCfg.close();
			} else {
				rafCfg.readInt();
				String sCfgUrl = rafCfg.readUTF();
				if(sUrl.equals(sCfgUrl) == false) {
					result = null;
					rafCfg.close();
				} else {
					long totalsizeP = rafCfg.readLong();
					if(totalsize != totalsizeP && !append) {
						result = null;
						rafCfg.close();
					} else {
						int count = rafCfg.readInt();
						if(count <= 0) {
							rafCfg.close();
						} else {
							result = new ArrayList<HttpFileDownloader.FilePart>();
							for(int i=0; i<count; i++) {
								FilePart part = new FilePart();
								part.mStartPosition 	= rafCfg.readLong();
								part.mEndPosition		= rafCfg.readLong();
								part.mCfgCurrPos		= rafCfg.getFilePointer();
								part.mCurrPosition		= rafCfg.readLong();
								result.add(part);
							}
							
							// With append and a changed total, a range for the new bytes is added;
							// an old total of 1,000 and a new one of 1,500 gives 1,001..1,500. Its
							// offset is refreshed when writeCfgFile rewrites the list.
							if(totalsizeP != totalsize && append) {
								FilePart part = new FilePart();
								part.mStartPosition 	= totalsizeP + 1;
								part.mEndPosition		= totalsize;
								part.mCfgCurrPos		= rafCfg.getFilePointer();
								part.mCurrPosition		= totalsizeP+1;
								result.add(part);
							}
							rafCfg.close();
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Does nothing if the data file is closed or length <= 0. IOExceptions are rethrown wrapped,
	 * so the worker's catch drops and reopens its stream.
	 */
	private synchronized void writeBufferToFile(long nSeek, byte[] readBuff, int length) throws Exception {
		if(mRaMdFile != null && readBuff != null && length > 0) {
			synchronized (mRaMdFile) {
				try {
					mRaMdFile.seek(nSeek);
					mRaMdFile.write(readBuff, 0, length);
				} catch (IOException e) {
					throw new Exception(e);
				}
			}
		}
	}
	
	/**
	 * Returns null without any request unless start < end, both are >= 0 and they are not both 0.
	 * The Range header "bytes=start-end" includes the end byte. For start > 0 only a 206 reply is
	 * accepted; a server that ignores Range answers 200 with the body from byte 0, which would
	 * land at the wrong offset. "identity" asks for an uncompressed body, so byte counts match
	 * file offsets.
	 */
	public static InputStream getHttpStream(String istrUrl, long nStartPos, long nEndPos) throws Exception {
		InputStream resultStream = null;
		if(!TextUtils.isEmpty(istrUrl) && nStartPos >= 0 && nEndPos >= 0 && !(nStartPos == 0 && nEndPos == 0) && nStartPos < nEndPos) {
			try {
				istrUrl 			= getEncoderUrl(istrUrl);
				URL myFileUrl 		= new URL(istrUrl);
				String sRangeInfo	= "bytes="+nStartPos+"-"+nEndPos;
				HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
				conn.setConnectTimeout(SET_CONNECT_TIMEOUT);
				conn.setReadTimeout(SET_READ_TIMEOUT);
				conn.setRequestProperty("User-Agent", "NetFox");
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setRequestProperty("RANGE", sRangeInfo);
				if(nStartPos > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					conn.disconnect();
					throw new IOException("range not supported");
				}
				resultStream	= conn.getInputStream();
			} catch (Exception e) {
				throw(new Exception(e));
			}
		}
		return resultStream;
	}
	
	public static String getEncoderUrl(String sUrl) {
		String result = sUrl;
		if(!TextUtils.isEmpty(sUrl) && sUrl.lastIndexOf("/") != -1) {
			try {
				int nIndex = sUrl.lastIndexOf("/");
				String sEncode = sUrl.substring(nIndex + "/".length());
				result = sUrl.substring(0, nIndex + "/".length()) + URLEncoder.encode(sEncode, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * One worker's byte range: mCurrPosition is the next offset to fetch, and mCfgCurrPos is where
	 * that position is stored in the progress file.
	 */
	class FilePart {
		public long 	mStartPosition;
		public long 	mEndPosition;
		public long 	mCurrPosition;
		public long		mCfgCurrPos;
	}
	
	/**
	 * All three callbacks can run on pool threads; onFailed can come from more than one worker.
	 */
	public static interface HttpFileDownCB
	{
		public void onSuccess(HttpFileCacheParam param);
		public void onFailed(HttpFileCacheParam param);
		public void onDownload(HttpFileDownProgress progress);
	}
	
	public class HttpFileDownRunnable implements Runnable {
		private FilePart mFilePart		= null;
		
		public HttpFileDownRunnable(FilePart filePart) {
			mFilePart = filePart;
		}
		
		public FilePart getFilePart() {
			return mFilePart;
		}
		
		/**
		 * Counts curr - start + 1 bytes, so a range at 7,501 with current position 10,000 reports
		 * 2,500.
		 */
		public long getHasDownSize() {
			Logv(TAG, String.format("getHasDownSize(), %s, %d, %d, %d, %d", mCurrParam.getUrl(),
					mFilePart.mStartPosition, mFilePart.mCurrPosition, 
					mFilePart.mEndPosition, mFilePart.mCurrPosition - mFilePart.mStartPosition + 1));
			return mFilePart.mCurrPosition - mFilePart.mStartPosition + 1;
		}
		
		/**
		 * Each pass opens a stream at mCurrPosition if none is open, reads at most one buffer,
		 * writes it, saves the position, updates progress and waits 40 ms. Any exception closes
		 * the stream, so the next pass reconnects from the saved position.
		 */
		@Override
		public void run() {
			if(mCurrParam == null || mFilePart == null) {
				sendFailed(mCurrParam);
				return;
			}
			
			InputStream istream = null;
			byte[] buffer = new byte[SET_BUFF_LENGTH];
			int length = 0;
			
			// 循环下载数据
			while(true) {
				try {
					if(istream == null) {
						for(int i=0;i<MAX_ISTREAM_CNT;i++) {
							try {
								// 获得文件下载输入流
								long nEndPos = mFilePart.mEndPosition;
								// Except for the range ending at the total size, the requested end
								// is one past mEndPosition; range 0..7,500 asks for bytes=0-7,501.
								if(nEndPos < mTotalFileSize) {
									nEndPos++;
								}
								istream = getHttpStream(mCurrParam.getUrl(), mFilePart.mCurrPosition, nEndPos);
								if(istream != null) {
									break;
								}
							} catch(Exception e) {
								e.printStackTrace();
								synchronized(this) {
									try {
										this.wait(WIIT_SLEEP_TIME);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
							}
						}
					}
					if(istream != null) {
						long nReadSize;
						long nEndPos = mFilePart.mEndPosition;
						long nStartPos = mFilePart.mCurrPosition;
						// The remaining bytes, capped at the buffer size, plus one when below the
						// buffer size and not near the end of the file. Current position 7,000
						// with end 7,500 gives 500, then 501.
						if((nEndPos - nStartPos) < SET_BUFF_LENGTH) {
							nReadSize = nEndPos - nStartPos;
						} else {
							nReadSize = SET_BUFF_LENGTH;
						}
						
						if(nStartPos + nReadSize + 1 < mTotalFileSize && nReadSize < SET_BUFF_LENGTH) {
							nReadSize += 1;
						}
						
						Logv(String.format("read 1: curr: %d, end: %d, total: %d", nStartPos, nEndPos, mTotalFileSize));
						length = istream.read(buffer, 0, (int)nReadSize);
						// End of stream is a normal finish only once the range is done; otherwise
						// the throw sends control to the catch, which reconnects.
						if(length < 0) {
							if(nStartPos >= nEndPos) {
								break;
							}
							throw new IOException("stream ended early");
						}
						// Trims bytes past the range: the last range keeps end - start, the others
						// end - start + 1. Current position 7,000, end 7,500 and 600 bytes read
						// keep 501.
						if((nStartPos + length) > nEndPos) {
							if(nEndPos >= mTotalFileSize) {
								length = (int)(nEndPos - nStartPos);
							} else {
								length = (int)(nEndPos - nStartPos + 1);
							}
						}
						Logv(String.format("read 2: curr: %d, end: %d, read: %d", nStartPos, nEndPos, length));
						writeBufferToFile(nStartPos, buffer, length);
						// The bytes reach the data file before their position is saved, so a saved
						// position never runs ahead of the data on disk. The new position is
						// capped at mEndPosition.
						long nWtCurrPos		= nStartPos + length;
						nWtCurrPos = nWtCurrPos >= nEndPos ? nEndPos : nWtCurrPos;
						writeCfgFile(mFilePart.mCfgCurrPos, nWtCurrPos);
						mFilePart.mCurrPosition	= nWtCurrPos;
						updateDownFileSize();
						// Tests the position before this read, so a range ends on the pass after
						// reaching its end; on the last range that pass asks for 0 bytes and read
						// returns 0.
						if(nStartPos >= nEndPos) {
							break;
						}
					} else {
						Logv("istream == null");
						// After 10 failed attempts to open a stream, this worker reports failure
						// and ends; the other workers go on.
						sendFailed(mCurrParam);
						break;
					}
					
					// Used as a 40 ms sleep between reads.
					synchronized(this) {
						try {
							this.wait(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(istream != null) {
						try {
							istream.close();
						} catch (IOException e1) {
							e.printStackTrace();
						}
						istream = null;
					}
				}
				
				// Checked after every pass, including failed ones, so onDestory and completion
				// stop each worker within one pass.
				if(mStoped) {
					break;
				}
			}
			if(istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void Logv(String msg) {
		Logv(null, msg);
	}
	
	/**
	 * Logs at verbose level only while DBG is set; a null tag falls back to TAG.
	 */
	public static void Logv(String tag, String msg) {
		if(DBG) {
			if(tag == null) {
				tag = TAG;
			}
			Log.v(tag, msg);
		}
	}
}
