/*
 * An abstract layout that runs the image-change flow: a menu activity offers camera or gallery,
 * the chosen source yields an image path, and the system crop activity writes a square PNG into
 * the HTTP cache directory. Each step is started from mActivity with a request code, and its
 * result comes back through onActivityResult. The crop output path in mTempPath is shared by the
 * crop, upload and rename steps. For the user icon type the file is uploaded and, on success,
 * renamed into the HTTP file cache before the subclass's updateView runs. For the contact type the
 * path goes to the listener instead.
 */
package com.mellenia.android.user.ui.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.android.common.ImageUtils;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.bitmap.BitmapTool;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.ui.activity.TakePhotoCameraActivity;
import com.mellenia.android.ui.mgr.MediaPathResolver;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.user.ui.activity.UserDictListActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 修改图像的布局
 */
public abstract class UpdateImageLayout extends BaseResLinearLayout implements MelleniaAPIUtils.Defs {
	
	/**
	 * Tag given to CommonHttpHandler and matched again in onHttpSuccess to recognise the avatar
	 * upload response.
	 */
	protected static final int API_USER_UPDATE_AVATAR = 257;
	
	/**
	 * Request codes for each step of the flow; onActivityResult switches on them to pick the next
	 * step.
	 */
	protected static final int REQ_MENU_IMAGE			= 272;
	protected static final int REQ_CAMERA 			= 274;
	protected static final int REQ_LOCAL_IMAGE 		= 275;
	protected static final int REQ_UPLOAD_IMAGE		= 276;
	
	private Activity mActivity = null;	// 页面
	private ArrayList<DictBean> mMenuList = null;
	/**
	 * PNG copy written from a content Uri when no file path could be resolved; it is deleted once
	 * the crop result arrives.
	 */
	private String mUriTmpPath = null;
	/**
	 * Crop output file; it is kept after a successful crop so it can be uploaded and then renamed
	 * into the HTTP cache.
	 */
	private String mTempPath = null;	// 临时文件名
	/**
	 * Also sent to the crop activity as outputX and outputY.
	 */
	private int mImageWidth = 144;		// 图片宽
	private int mImageHeight = 144;		// 图片高
	/**
	 * One of the IType values; onUploadImage uses it to choose between uploading and calling the
	 * listener.
	 */
	private int mUpdateType = 0;		// 修改图像的类型
	private IResultListener mListener = null;	// 结果回调
	
	private static final String DATE_FORMAT 	= "yyyyMMdd_HHmmss";
	private static final String EXT_PNG_FORMAT	= ".png";
	
	public interface IType {
		int TYPE_USER_ICON = 0;		// 会员图标
		int TYPE_CONTACT = 1;		// 联系人头像
	}
	
	/**
	 * Ids stored in the menu's DictBeans and read back by getMenuSelType.
	 */
	public interface IMenu {
		int TYPE_IMAGE_CARMERA		= 0;
		int TYPE_IMAGE_LOCAL_FILE	= 1;
	}

	public UpdateImageLayout(Context context) {
		super(context);
	}

	public UpdateImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UpdateImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 创建布局
	 * @param activity
	 */
	public void onCreateView(Activity activity) {
		// Must run before onStartMenuActivity, because while mActivity is null the menu and every
		// later intent are silently skipped.
		mActivity = activity;
		mMenuList = new ArrayList<DictBean>();
		mMenuList.add(new DictBean(IMenu.TYPE_IMAGE_CARMERA, getContext().getString(getResString("user_update_photo_carmera"))));
		mMenuList.add(new DictBean(IMenu.TYPE_IMAGE_LOCAL_FILE, getContext().getString(getResString("user_update_photo_local_file"))));
	}
	
	/**
	 * The type comes from IType, and width and height become the crop output size.
	 */
	public void onCreateView(Activity activity, int type, IResultListener listener, int width, int height) {
		onCreateView(activity);
		
		mListener = listener;
		mUpdateType = type;
		mImageWidth = width;
		mImageHeight = height;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		String path = null;
		switch (requestCode) {
		case REQ_MENU_IMAGE:
			if(resultCode == Activity.RESULT_OK){
				// The menu returns the chosen row position under "result" (default 0), which is
				// mapped to the menu id stored at that position.
				switch (getMenuSelType(data.getIntExtra("result", 0))) {
				case IMenu.TYPE_IMAGE_CARMERA:		// 拍照
					if (mActivity != null) {
			    		Intent intent = new Intent(mActivity, TakePhotoCameraActivity.class);
					 	mActivity.startActivityForResult(intent, REQ_CAMERA);
					}
					break;
					
				case IMenu.TYPE_IMAGE_LOCAL_FILE:		// 本地图片
					onLocalImagePickIntent(REQ_LOCAL_IMAGE);
					break;
				}
			}
			break;
			
		case REQ_CAMERA:
			if(resultCode == Activity.RESULT_OK){
				// The camera activity's Uri path is used directly as a file path for the crop.
				uri = data.getData();
				onLocalImageCropIntent(uri.getPath(), REQ_UPLOAD_IMAGE);
			}
			break;
			
		case REQ_LOCAL_IMAGE:
			if(resultCode == Activity.RESULT_OK){
				uri = data.getData();
				// Content Uris are first resolved to a file path; if that fails, the bitmap is
				// copied into a temporary PNG so the crop can still receive a file Uri.
				if (uri.toString().startsWith("content://")) {		// 从图库返回来的
					path = MediaPathResolver.getPathFromUri(mActivity, uri);
					if (TextUtils.isEmpty(path)) {
						path = onCreateTempFileFromUri(uri);
					}
				} else {
					path = uri.getPath();
				}
				onLocalImageCropIntent(path, REQ_UPLOAD_IMAGE);
			}
			break;
			
		// On success the crop file is kept for upload; otherwise it is deleted. The Uri copy is
		// deleted in both cases.
		case REQ_UPLOAD_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				onUploadImage();
			} else {
				onDeleteTempFile();
			}
			onDeleteUriTempFile();
			break;
		}
	}
	
	public void onStartMenuActivity() {
		// 弹出菜单
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, UserDictListActivity.class);
			intent.putExtra("title", mActivity.getString(getResString("user_update_photo")));
			intent.putExtra("dialog", true);
	        intent.putParcelableArrayListExtra("list", mMenuList);
		 	mActivity.startActivityForResult(intent, REQ_MENU_IMAGE);
		}
	}
	
	/**
	 * 根据位置，获取菜单类型
	 * @param index
	 * @return
	 */
	private int getMenuSelType(int index) {
		// Falls back to the local-file option when the menu is not built or the index is out of
		// range, e.g. index 5 with two entries gives TYPE_IMAGE_LOCAL_FILE.
		int selection = IMenu.TYPE_IMAGE_LOCAL_FILE;
		if (mMenuList != null && mMenuList.size() > index) {
			selection = (int) mMenuList.get(index).getId();
		}
		return selection;
	}
	
    /**
     * 根据文件路径打开剪切图片Activity
     * @param path	文件路径
     * @param requestCode 请求号
     */
    private void onLocalImageCropIntent(String path, int requestCode) {
    	// With an empty path the crop is never started, so no REQ_UPLOAD_IMAGE result follows.
    	if (!TextUtils.isEmpty(path) && mActivity != null) {
    		onLocalImageCropIntent(Uri.fromFile(new File(path)), requestCode);
    	}
    }
    
    /**
     * 打开剪切图片Activity
     * @param requestCode 请求号
     */
    private void onLocalImageCropIntent(Uri uri, int requestCode) {
    	if (uri != null && mActivity != null) {
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        // aspectX aspectY 是宽高的比例
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        // outputX outputY 是裁剪图片宽高
	        intent.putExtra("outputX", mImageWidth);
	        intent.putExtra("outputY", mImageHeight);
	        
	        // 临时文件名
	        onDeleteTempFile();
	        // The previous crop file was just deleted, so each crop attempt leaves at most one
	        // crop file behind.
	        onCreateTempFile();
	        final Uri mConnectUri = Uri.parse("file://" + mTempPath);
	        intent.putExtra("scale", true);
	        // No bitmap comes back in the result; the cropper writes to EXTRA_OUTPUT, which is the
	        // file onUploadImage later reads.
	        intent.putExtra("return-data", false);	// 不需要返回值
	        // 传递给Intent一个输出文件名
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, mConnectUri);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
	        mActivity.startActivityForResult(intent, requestCode);
    	}
    }
    
    /**
     * 打开选择图片Activity
     * @param requestCode 请求号
     */
    private void onLocalImagePickIntent(int requestCode) {
    	if (mActivity != null) {
	    	final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    	intent.setType("image/*");
	    	mActivity.startActivityForResult(intent, requestCode);
    	}
    }
	
	/**
	 * 创建保存图片
	 */
	private void onCreateTempFile() {
		// Only builds the name "crop_" plus a timestamp plus ".png" in the HTTP cache directory;
		// the crop activity creates the file itself.
		final Date date = new Date(System.currentTimeMillis());
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        final String fileName = "crop_" + format.format(date) + EXT_PNG_FORMAT;
    	final String httpCachePath = BaseApplication.getApplication().getHttpCachePath();
        final File cache = new File(httpCachePath, fileName);
        mTempPath = cache.getAbsolutePath();
	}
	
	/**
	 * 创建临时文件
	 * @param uri
	 * @return 返回全路径名
	 */
	private String onCreateTempFileFromUri(Uri uri) {
		// The cache path is returned whenever getBitmap succeeds, but mUriTmpPath is set only when
		// the PNG write succeeds, so cleanup targets only a written file.
		String path = null;
		if (uri != null) {
			final ContentResolver resolver = getContext().getContentResolver();
			Bitmap bmp = null;
			try {
				// 文件的全路径名
				bmp = MediaStore.Images.Media.getBitmap(resolver, uri);
				final Date date = new Date(System.currentTimeMillis());
		        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
		        final String fileName = format.format(date) + EXT_PNG_FORMAT;
		    	final String httpCachePath = BaseApplication.getApplication().getHttpCachePath();
		        final File cache = new File(httpCachePath, fileName);
		        if (bmp != null && !bmp.isRecycled()) {
		        	if (ImageUtils.bitmapToFile(cache.getAbsolutePath(), bmp, Bitmap.CompressFormat.PNG, 100, false)) {
		        		mUriTmpPath = cache.getAbsolutePath();
		        	}
		        }
		        path = cache.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The full-size bitmap is recycled once it has been written, or when an exception
				// occurs.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
		return path;
	}
	
	/**
	 * 删除临时文件
	 */
	private void onDeleteAllTempFile() {
		onDeleteFile(mTempPath);
	    onDeleteFile(mUriTmpPath);
	}
	
	private void onDeleteTempFile() {
		onDeleteFile(mTempPath);
	    mTempPath = null;
	}
	
	private void onDeleteUriTempFile() {
		onDeleteFile(mUriTmpPath);
	    mUriTmpPath = null;
	}
	
	/**
	 * Only regular files are deleted; a null path or a directory is ignored.
	 */
	private void onDeleteFile(String path) {
		if (path != null) {
			final File file = new File(path);
			if (file.isFile()) {
				file.delete();	// 删除本地文件
			}
		}
	}
	
	/**
	 * 将本地文件改名并缓存图片
	 */
	public void onRenameFile(String remoteUrl) {
		// 将本地文件改名
		if (!TextUtils.isEmpty(remoteUrl)) {
	    	// Turns the server value into the full URL that serves as both the cache file key and
	    	// the bitmap cache key.
	    	final String url = BaseHttpAPI.getFileUrl(remoteUrl);
			// Moves the crop file to the local path for this URL, so later loads of the URL can
			// use the cached file.
			HttpFileCacheWork.oldLocalFile2HttpLocalFile(mTempPath, url);
			// 获取bitmap并做缓存
			Bitmap bmp = null;
			try {
				final String path = HttpFileCacheWork.getHttpLocalPath(url);
				bmp = BitmapTool.decodeFile(path);
				if (bmp == null) {
					return;
				}
			} catch (OutOfMemoryError e) {
				if (bmp != null) {
					BitmapCache.Instance().put(url, null);
				}
			}finally {
				if (bmp != null) {
					// The decoded bitmap is stored under the URL, so a lookup by that URL finds it
					// without decoding again.
					BitmapCache.Instance().put(url, bmp);
				}
			}
		}
	}
	
	/**
	 * 上传文件，并保存到本地
	 */
	private void onUploadImage() {
		// Null when no crop was prepared or when the crop was cancelled and its file deleted.
		if (mTempPath == null) {
			Log.e("MelleniaAPI", "onUploadImage() mTempPath == null");
			return;
		}
		
		final File f = new File(mTempPath);
		// File.length is 0 both for an empty file and for a missing one, so either case stops
		// here.
		if(f.length() <= 0) {
			Log.e("MelleniaAPI", "onUploadImage() mTempPath length == 0");
			return;
		}
		
	    switch (mUpdateType) {
		case IType.TYPE_USER_ICON:
			// The crop path serves as both the handler's extra data and the file to upload.
			UserCenterAPI.updateAvatar(new CommonHttpHandler(getContext(), API_USER_UPDATE_AVATAR, mTempPath, mHttpListener), 
					mTempPath);
			break;
			
		// No upload for contacts; the listener gets the crop path and the file stays in place.
		case IType.TYPE_CONTACT:
			if (mListener != null) {
				mListener.onResult(mUpdateType, mTempPath);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Receives the results of requests made through CommonHttpHandler; type is the API constant
	 * that was given to the handler.
	 */
	private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object type, Object extraData, String response) {
			int api = (Integer) type;
			switch (api) {
			case API_USER_UPDATE_AVATAR:		// 修改会员头像
				// The parsed avatar is set on the current user, then the crop file is renamed to
				// its URL and the view is refreshed, but only if both the user and the parsed data
				// are present.
				FileAvatarBean data = (FileAvatarBean) UserCenterParseAPI.getUserAvatar(response);
				final UserInfoBean user = BaseApplication.getApplication().getUserInfo();
				if (user != null && data != null) {
					user.setAvatar(data);
					// 更新
					onRenameFile(data.getFitUrl(getContext()));
					updateView();
				}
				break;
				
			default:
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object type, Object extraData, int statusCode, String error) {
		}
	};
	
	public interface IResultListener {
		void onResult(int type, String path);
	}
	
	/**
	 * Subclasses redraw the shown image; it is called after a successful avatar upload.
	 */
	public abstract void updateView();	// 更新视图

}
