/*
 * Dialog that stays unseen until its advert image is ready. Creation builds an AdvPopupDialogView
 * as the window content and starts its fetch, and the view's show callback is what finally calls
 * show().
 */
package com.mellenia.android.ui.view.adv;

import android.content.Context;
import android.os.Bundle;

import com.mellenia.android.base.BaseResDialog;

/**********************************************************
 * 广告弹出框
 *********************************************************/
public class AdvPopupDialog extends BaseResDialog {

	private AdvPopupDialogView mView = null;

	/**********************************************
	 * 构造函数
	 *********************************************/
	public AdvPopupDialog(Context context) {
		super(context);
	}

	/**********************************************
	 * 回调：创建
	 *********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialog.onCreate runs on the first create() or show(), so the fetch starts only then.
		mView = new AdvPopupDialogView(getContext());
		mWindow.setContentView(mView);
		mView.onShowView(mListener);
	}

	/**********************************************
	 * 显示框
	 *********************************************/
	private void onShowDlg() {
		this.show();
	}

	/**********************************************
	 * 监听器
	 *********************************************/
	private BaseAdvView.AdvShowListener mListener = new BaseAdvView.AdvShowListener() {
		// The view calls this once the image is on screen; with no advert or no image URL it never
		// fires and the dialog stays unshown.
		@Override
		public void onShow() {
			onShowDlg();
		}
	};
}
