/*
 * Runs a flow for picking and uploading an image, all driven by the host Activity forwarding
 * onActivityResult. onMenuImageActivity shows a two-item menu (camera, local file) through
 * UserDictListActivity. The chosen branch launches the camera or a content picker with crop
 * extras; both write into a timestamped JPEG path in the HTTP cache directory and return with
 * REQ_LOCAL_IMAGE. An OK result uploads that file; a success moves mTempPath to the path
 * HttpFileCacheWork gives back and reports it to the listener with the server URL. initData should
 * come before onMenuImageActivity so that the crop size and listener are in place.
 */
package com.mellenia.android.ui.mgr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.ui.activity.TakePhotoCameraActivity;
import com.mellenia.android.user.ui.activity.UserDictListActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 标准{@link Intent}打开本地文件管理器（也可以获取相册里面的照片）
 */
public class HImageListMenu {
	
	// 日期文件名
	private static final String DATE_FORMAT 	= "yyyyMMdd_HHmmss";
	private static final String EXT_JPG_FORMAT 	= ".jpg";
	
	/**
	 * The three request codes identify the menu, camera and crop stages in onActivityResult; the
	 * host must not reuse them.
	 */
	private static final int REQ_MENU_IMAGE 	= 9000;
	private static final int REQ_CAMERA 		= 9001;
	private static final int REQ_LOCAL_IMAGE 	= 9002;
	
	private Activity 	mContext 		= null;
	/**
	 * Temp file path: replaced on each crop launch and again after a successful upload.
	 */
	private String 		mTempPath 		= null;
	private String 		mImageUrl 		= null;
	private ArrayList<DictBean> mMenuList 	= null;
	
	private IImageListener mListener 	= null;
	
	// 图片大小
	private int mWidth = -1;
	/**
	 * -1 means no size; crop size extras are added only when both dimensions are positive.
	 */
	private int mHeight = -1;
	
	// API
	private static final int API_UPDATE_IMAGE_FILE 			= 1;
	
	public HImageListMenu(Activity context) {
		
		mContext = context;
		mMenuList = new ArrayList<DictBean>();
		// Ids 0 and 1 are the cases the menu switch in onActivityResult maps to camera and local
		// file.
		mMenuList.add(new DictBean(0, mContext.getString(MRes.getId(context, "string", "user_update_photo_carmera"))));
		mMenuList.add(new DictBean(1, mContext.getString(MRes.getId(context, "string", "user_update_photo_local_file"))));
	}
	
	/**
	 * initData
	 */
	public void initData(int width, int height, IImageListener listener) {
		
		mWidth 		= width;
		mHeight 	= height;
		mListener 	= listener;
	}
	
	/**
	 * onActivityResult
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		switch (requestCode) {
		case REQ_MENU_IMAGE:
			
			if (resultCode == mContext.RESULT_OK) {
				
				// "result" is an index into mMenuList and defaults to 0, so a missing extra
				// selects the camera.
				int result = intent.getIntExtra("result", 0);
				int id = (int) mMenuList.get(result).getId();
				switch (id) {
				case 0:
					Intent intent3 = new Intent(mContext, TakePhotoCameraActivity.class);
					mContext.startActivityForResult(intent3, REQ_CAMERA);
					break;
				
				case 1:
					// 获取本地图片 
					onLocalImagePickIntent(REQ_LOCAL_IMAGE);
					break;
					
				default:
					break;
				}
			}
			break;
		case REQ_CAMERA:
			
			if(resultCode == mContext.RESULT_OK) {
				// The camera's file goes through the crop intent, which also reports back under
				// REQ_LOCAL_IMAGE, so both branches end in the same upload step.
				String path = intent.getData().getPath();
				
				onLocalImageCropIntent(path, REQ_LOCAL_IMAGE);
			}
			break;
			
		case REQ_LOCAL_IMAGE:
			
			// Any result other than OK deletes the temp file.
			if (resultCode == mContext.RESULT_OK) {
				
				// 上传新图片
				onUploadUserImage();
			} else {
				// 取消，删除文件
				onDeleteTempFile();
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 获取本地路径
	 * @return
	 */
	public String getLocalPath() {
		
		return mTempPath;
	}
	
	/**
	 * 获取上传之后的图片地址
	 * @return
	 */
	public String getImageUrl() {
		
		return mImageUrl;
	}
	
	/**
	 * 上传图片
	 */
	private void onUploadUserImage() {
		
		// Nothing is uploaded unless a crop launch has set a temp path.
		if (mTempPath != null) {

			// API_UPDATE_IMAGE_FILE is passed back as the action in onHttpSuccess, which uses it
			// to choose the branch.
			CommonHttpHandler handler = new CommonHttpHandler(mContext, API_UPDATE_IMAGE_FILE, mTempPath, mHttpListener);

			FileMgrAPI.uploadImageFile(handler, mTempPath);
		}
	}
	
	/**
	 * onMenuActivity
	 */
	public void onMenuImageActivity() {
		
		if (mContext != null) {
			
			Intent intent = new Intent(mContext, UserDictListActivity.class);
			intent.putExtra("title", mContext.getString(MRes.getId(mContext, "string", "select_image")));
			intent.putExtra("dialog", true);
			intent.putParcelableArrayListExtra("list", mMenuList);
			// 跳转
			mContext.startActivityForResult(intent, REQ_MENU_IMAGE);
		}
	}
	
	/**
	 * 获取本地图片
	 */
	private void onLocalImagePickIntent(int reqCode) {
		
		if (mContext != null) {
			
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

	        intent.setType("image/*");
	        intent.putExtra("crop", "true");
	        if (mWidth > 0 && mHeight > 0) {
	        	intent.putExtra("outputX", mWidth);
	        	intent.putExtra("outputY", mHeight);
	        }
	        
	        // The old temp file is deleted and a new path computed; onCreateTempFile makes no
	        // file, and the picker writes to the "output" URI.
	        onDeleteTempFile();
	        
	        onCreateTempFile();
	        
	        Uri uri = Uri.parse("file://" + mTempPath);
	        intent.putExtra("scale", true);
	        intent.putExtra("return-data", false);
	        intent.putExtra("output", uri);//直接输出到我们给定的URI上面
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        mContext.startActivityForResult(intent, reqCode);
		}
	}
	
	/**
	 * 选择图片后剪切前一步要做的intent
	 */
	private void onLocalImageCropIntent(String old_file, int reqCode) {
		
		if (!TextUtils.isEmpty(old_file) && mContext != null) {
			
			Uri old_uri = Uri.fromFile(new File(old_file));
			
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(old_uri, "image/*");
	        intent.putExtra("crop", "true");
	        if (mWidth > 0 && mHeight > 0) {
	        	intent.putExtra("aspectX", mWidth);
	        	intent.putExtra("aspectY", mHeight);
	        	intent.putExtra("outputX", mWidth);
	        	intent.putExtra("outputY", mHeight);
	        }
	        
	        onDeleteTempFile();
	        
	        onCreateTempFile();
	        
	        Uri uri = Uri.parse("file://" + mTempPath);
	        intent.putExtra("scale", true);
	        intent.putExtra("return-data", false);
	        
	        intent.putExtra("output", uri);//直接输出到我们给定的URI上面
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        
	        mContext.startActivityForResult(intent, reqCode);
		}
	}
	
	/**
	 * onCreateTempFile
	 */
	private void onCreateTempFile() {
		
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        // The name follows yyyyMMdd_HHmmss plus .jpg, so two launches within the same second get
        // the same path.
        String fMateDate = dateFormat.format(date) + EXT_JPG_FORMAT;
        String httpCachePath = BaseApplication.getApplication().getHttpCachePath();
        File file = new File(httpCachePath, fMateDate);
        
        mTempPath = file.getAbsolutePath();
	}
	
	/**
	 * onDeleteTempFile
	 */
	private void onDeleteTempFile() {
		
		if (mTempPath != null) {
			File tmpFlie = new File(mTempPath);
	        // Deletes only an existing regular file; a missing file is ignored, as is the result
	        // of delete.
	        if (tmpFlie.isFile()) {
	        	tmpFlie.delete();
	        }
		}
	}
	
	private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener () {

		@Override
		public void onHttpSuccess(Object action, Object obj, String response) {
			
			// The action is cast to Integer, so it must be the int given to the handler.
			switch ((Integer) action) {
			case API_UPDATE_IMAGE_FILE:
				
				mImageUrl = FileMgrParseAPI.uploadImageFile(response);
				String tmpurl = FileMgrParseAPI.getFullUrl(mImageUrl);
				// The path returned for the local file and its full URL becomes mTempPath, and
				// that is the path the listener receives.
				mTempPath = HttpFileCacheWork.oldLocalFile2HttpLocalFile(mTempPath, tmpurl);
				
				if (mListener != null) {
					mListener.onUploadSucc(mTempPath, mImageUrl);
				}
				break;
				
			default:
				break;
			}
		}

		@Override
		public void onHttpFailed(Object action, Object obj, int errno, String errmsg) {
		}
	};
	
	
	/**
	 * Receives the local path and server path after a successful upload.
	 */
	public interface IImageListener {
		
		public void onUploadSucc(String localPath, String serverPath);
	}
}
