/*
 * Shows a live camera preview on a SurfaceView and saves a taken photo as a JPEG at a caller-set
 * path. initView picks a camera and registers for surface events; surfaceCreated opens that camera
 * and surfaceChanged configures it and starts the preview, while surfaceDestroyed releases it.
 * setCameraPreview, run on each (re)open, picks preview and picture sizes near a 4:3 ratio and a
 * 90 degree display rotation when not in landscape. That rotation is stored and reused to rotate
 * the saved photo so it matches the preview. Switching cameras or orientation closes and reopens
 * the camera through the same surface callbacks.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.common.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 照相视图
 * 
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private static final boolean		DBG			= false;
	private static final String			TAG			= "CameraView";
	/**
	 * Display rotation used in any orientation other than landscape.
	 */
	private static final int			DEGRESS		= 90;
	
	private SurfaceHolder				holder		= null;
	private Camera						camera		= null;
	private String						mPhotoPath	= null;
	private CameraListener				mListener	= null;
	/**
	 * Camera id passed to Camera.open; -1 means no camera was found.
	 */
	private int                         mCameraIndex = -1;
	/**
	 * Rotation last applied to the preview, read again when saving a photo.
	 */
	private int							mDegress      = 0;

	/**
	 * 拍照完成回调
	 * 
	 */
	public interface CameraListener {
		void onTakePhotoSucc(String photoPath);
	}
	
	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraView(Context context) {
		super(context);
	}
	
	/**
	 * 设置Listener
	 * 
	 * @param l
	 */
	public void setListener(CameraListener l) {
		mListener = l;
	}
	
	/**
	 * 初始化相机
	 * 
	 * @param defId
	 *            默认摄像头, 小于0时优先使用后置摄像头
	 */
	public void initView(int defId) {
		mCameraIndex = defId;

		holder = getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);

		// A negative id picks the first back camera, falling back to the first front one; if
		// neither exists the index stays -1.
		if (mCameraIndex < 0) {
			mCameraIndex = FindBackCamera();
			if (mCameraIndex == -1) {
				mCameraIndex = FindFrontCamera();
			}
		}
	}
	
	/**
	 * 获取当前摄像头索引(-1 为不存在)
	 * 
	 * @return
	 */
	public int getCameraIndex() {
		return mCameraIndex;
	}
	
	public void setPhotoPath(String path) {
		mPhotoPath = path;
	}
	
	public String getPhotoPath() {
		return mPhotoPath;
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int i, int x, int y) {
		// Runs after surfaceCreated, which only configured the camera, so the preview starts here.
		setCameraPreview(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		try {
			// If the camera cannot be opened, camera stays null and every later method in this
			// class does nothing.
			camera = Camera.open(mCameraIndex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			camera = null;
		}
		// Configures the surface and sizes without starting the preview, which surfaceChanged does
		// next.
		setCameraPreview(false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch-down requests an autofocus with no callback; every event is consumed by
		// returning true.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (camera != null) {
				// autoFocus 自动对焦
				camera.autoFocus(null);
			}
			return true;
		}
		return true;
	}

	/**
	 * 拍照
	 */
	@SuppressWarnings("deprecation")
	public void onTakenPicture() {
		if (camera != null) {
			// setPhotoPath must be called first, since the callback builds a File from mPhotoPath.
			camera.takePicture(null, null, new TakePictureCallback());
		}
	}

	/**
	 * 开始浏览
	 */
	@SuppressWarnings("deprecation")
	public void onStartPreview() {
		// The platform camera stops its preview after takePicture, so this restarts it for another
		// shot.
		if (camera != null) {
			camera.startPreview();
		}
	}

	/**
	 * 停止浏览
	 */
	public void onPausePreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * 转换前后相机
	 */
	public void onSwitchFBCamera() {
		int oldCameraIndex = mCameraIndex;
		// From the back camera this moves to the front one; from any other index it moves to the
		// back one.
		if (mCameraIndex == FindBackCamera()) {
			mCameraIndex = FindFrontCamera();
		} else {
			mCameraIndex = FindBackCamera();
		}

		// If the target camera does not exist, the old index is kept and the open camera is left
		// untouched.
		if (mCameraIndex == -1) {
			mCameraIndex = oldCameraIndex;
		} else {
			// The old camera must be released before opening the new id, as a camera can only be
			// opened by one client at a time.
			surfaceDestroyed(holder);
			surfaceCreated(holder);
			setCameraPreview(true);
		}
	}

	/**
	 * 转换水平视角
	 */
	public void onSwitchHVCamera() {
		surfaceDestroyed(holder);
		surfaceCreated(holder);
		setCameraPreview(true);
	}

	/**
	 * 设置摄像头
	 * 
	 * @param start
	 *            是否开始扫描数据
	 */
	public void setCameraPreview(boolean start) {
		if (camera != null && holder != null) {
			int width = getWidth();
			int height = getHeight();
			// The fixed size always has the longer side as width, e.g. a 720x1280 portrait view
			// becomes 1280x720.
			if (width < height) {
				width = getHeight();
				height = getWidth();
			}
			holder.setFixedSize(width, height);
			
			mDegress = 0;
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				mDegress = DEGRESS;
			}

			try {
				// Sizes are set before the rotation and display surface, then the preview is
				// started only if requested.
				setCameraSize();
				camera.setDisplayOrientation(mDegress);
				camera.setPreviewDisplay(holder);
				if (start) {
					camera.startPreview();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取前置摄像机ID
	 * 
	 * @return -1 则代表不存在
	 */
    private int FindFrontCamera() {
    	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; ++i) {
        	Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取后置摄像机ID
     * 
     * @return -1 则代表不存在
     */
    private int FindBackCamera() {
    	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; ++i) {
        	Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }
    
	/**
	 * 设置预览和拍照尺寸
	 */
	private void setCameraSize() {
		if (camera != null) {
	        Camera.Parameters pas = camera.getParameters();	
	        if (pas != null) {
	        	// Uses the longer view side as the minimum width for both preview and picture
	        	// sizes.
	        	int width = getWidth();
	        	if (width < getHeight()) {
	        		width = getHeight();
	        	}
	        	Log.v(TAG, "Camera屏幕使用： " + width);
	     
	        	List<Camera.Size> list = pas.getSupportedPreviewSizes();
	        	Camera.Size psize = getPreviewSize(list, width);
	        	Camera.Size gsize = getPictureSize(pas.getSupportedPictureSizes(), width);
	        	if (psize != null) {
	        		pas.setPreviewSize(psize.width, psize.height);
	        	}
                if (gsize != null) {
                    pas.setPictureSize(gsize.width, gsize.height);
                }
	        	
	            camera.setParameters(pas);
	        }
		}
	}
	
	private static Camera.Size getPreviewSize(List<Camera.Size> list, int width) {
        int i = 0;
        // Sorts the camera's own list in place by width, smallest first, so the loop finds the
        // smallest fitting size.
        Collections.sort(list, new CameraSizeComparator());
        for (Camera.Size size : list) {
        	// For width 1280, 1280x720 has ratio 1.78 and is skipped, while 1280x960 has ratio
        	// 1.33 and is chosen.
        	if (size.width >= width && equalRate(size, (float)1.33)) {
        		break;
        	}
        	i++;
        }
        // If no size matches, i equals the list size and null is returned, leaving the camera's
        // current size unchanged.
        if (i < list.size()) {
            return list.get(i);
        }
       	return null;
	}
	
	private static Camera.Size getPictureSize(List<Camera.Size> list, int width) {
        int i = 0;
        Collections.sort(list, new CameraSizeComparator());
        for (Camera.Size size : list) {
        	if (size.width >= width && equalRate(size, (float)1.33)) {
        		break;
        	}
        	i++;
        }
        if (i < list.size()) {
            return list.get(i);
        }
       	return null;
	}
	
	/** 
     * 判断宽高比是否接近指定比例
     * 
     * @param s
     * @param rate
     * @return
     */
    private static boolean equalRate(Camera.Size s, float rate) {
        // A size is accepted if its ratio is within 0.2 of the target, e.g. 720x480 gives 1.5,
        // which is 0.17 from 1.33 and passes.
        float r = (float)(s.width) / (float)(s.height);
        if (Math.abs(r - rate) <= 0.2) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Compares width only; sizes with equal width tie, and the stable list sort keeps their
     * original order.
     */
    private static class CameraSizeComparator implements Comparator<Camera.Size>{
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if(lhs.width == rhs.width){
                return 0;
            }else if(lhs.width > rhs.width){
                return 1;
            }else{
                return -1;
            }
        }
    }
    
    private class TakePictureCallback implements Camera.PictureCallback {
    	
    	// 拍照成功
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// A null byte array skips saving and the listener is not called.
			if (data != null) {
				// 删除已有照片
				File file = new File(mPhotoPath);
				if (file.isFile()) {
					file.delete();
				}
				Bitmap temp = ImageUtils.bytes2Bimap(data);
				// Rotating by mDegress saves the photo the same way up as it was shown in the
				// preview; if decoding failed, the null bitmap is passed on unchanged.
				Bitmap rotated = temp != null ? ImageUtils.rotateBitmap(temp, mDegress) : temp;
				
				// 保存新数据
				ImageUtils.bitmapToFile(mPhotoPath, rotated, Bitmap.CompressFormat.JPEG, 100, true);
				
				// Only the decoded original is recycled here; the rotated bitmap is left as
				// bitmapToFile handles it.
				if (temp != null && !temp.isRecycled()) {
					temp.recycle();
				}
				
				// The listener is called after any saving attempt, and its exceptions are caught
				// so they do not reach the camera thread.
				try {
					if (mListener != null) {
						mListener.onTakePhotoSucc(mPhotoPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
