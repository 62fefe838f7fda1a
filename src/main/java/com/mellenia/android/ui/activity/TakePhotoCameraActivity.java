/*
 * Camera screen that hands one photo back to its caller. onCreate sets up the CameraView, gives it
 * a fresh file path and the listener, and wires three debounced buttons to shoot, switch camera or
 * cancel. When the view reports a saved photo, the listener puts its path in the result intent as
 * a file Uri with RESULT_OK and closes. A cancel, or finding no camera at start, finishes with
 * RESULT_CANCELED and no data.
 */
package com.mellenia.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.storage.StorageManager;
import com.mellenia.android.ui.view.CameraView;

import java.io.File;

/**
 * 拍照画面
 * 
 * 拍照成功后返回 RESULT_OK, data 的 Uri(file://) 为照片路径; 取消或没有摄像头时返回 RESULT_CANCELED
 */
public class TakePhotoCameraActivity extends BaseMResActivity {

	private CameraView cameraView = null;

	/** 拍照完成 */
	private CameraView.CameraListener cameraListener = new CameraView.CameraListener() {
		@Override
		public void onTakePhotoSucc(String photoPath) {
			Intent data = new Intent();
			data.setData(Uri.fromFile(new File(photoPath)));
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_take_photo"));

		cameraView = (CameraView) findViewById(getResId("camera_view"));
		cameraView.initView(-1);
		if (cameraView.getCameraIndex() == -1) {
			// 没有摄像头
			setResult(Activity.RESULT_CANCELED);
			finish();
			// Returning here means the photo path, listener and buttons are never set up on a
			// screen that is already finishing.
			return;
		}
		// The millisecond timestamp gives each opening of the screen its own file name, e.g.
		// camera_123456789.jpg, so an earlier photo is not overwritten.
		String name = "camera_" + System.currentTimeMillis() + ".jpg";
		cameraView.setPhotoPath(StorageManager.joinPath(StorageManager.getInstance().getImageCachePath(false), name));
		cameraView.setListener(cameraListener);

		findViewById(getResId("btn_take")).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				cameraView.onTakenPicture();
			}
		});
		findViewById(getResId("btn_switch")).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				cameraView.onSwitchFBCamera();
			}
		});
		findViewById(getResId("btn_cancel")).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
}
