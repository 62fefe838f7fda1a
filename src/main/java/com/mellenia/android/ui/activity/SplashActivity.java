/*
 * Shows a splash animation while asking the server for its version and address info, and closes
 * itself when the animation ends. splashMode chooses the full-screen or top-background view for
 * the whole sequence. On success, with request id 257, the parsed server info goes into the
 * Application and API config, any prompt text is shown, and the chosen view's onShowView runs. On
 * failure the API preferences are still set up and onShowView still runs, without server data.
 * Back presses are ignored.
 */
package com.mellenia.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.MelleniaServerAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.parse.MelleniaServerParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.view.adv.AdvSplashView;

import java.util.Calendar;

/** Splash Activity */
public class SplashActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
	// 0: 全屏背景, 其它: 顶部背景
	private int splashMode = 1;

	/**
	 * Background used when splashMode is not 0, which is the default.
	 */
	private AdvSplashView topView = null;
	private AdvSplashView fullView = null;

	/** Animation Listener */
	private AdvSplashView.AnimListener animListener = new AdvSplashView.AnimListener() {
		@Override
		public void onEnd() {
			// The animation end is the only path shown that closes the splash.
			finish();
		}
	};

	/** HTTP Result Listener */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object tag, Object extra, String resultJson) {
			// The tag is the request id given to CommonHttpHandler in onCreate, so 257 is the
			// server info request.
			int requestId = (Integer) tag;
			switch (requestId) {
			case 257:
				// 保存服务器地址等
				ServerInfoBean serverInfo = MelleniaServerParseAPI.getServerInfo(resultJson, true);
				// 保持服务器操作信息到Application中
				BaseApplication.getApplication().setServerInfo(serverInfo);
				// The Application receives the parsed value even when it is null; the config
				// updates and the show call below run only for a non-null result.
				if (serverInfo != null) {
					TextView promptView = (TextView) findViewById(getResId("tvPrompt"));
					String serverPrompt = serverInfo.getPrompt();
					if (!TextUtils.isEmpty(serverPrompt) && promptView != null) {
						promptView.setText(serverPrompt);
					}
					// 初始化服务器地址
					MelleniaAPIConfig.initPref(getApplicationContext());
					MelleniaAPIConfig.getInstance().setServerInfo(ServerInfoBean.getJsonString(serverInfo));
					
					MelleniaAPIConfig.getInstance().initServerAddr(serverInfo.getApiUrl(), serverInfo.getFileUrl());
					
					if (splashMode != 0) {
						topView.onShowView();
					} else {
						fullView.onShowView();
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onHttpFailed(Object tag, Object extra, int errCode, String result) {
			// Preferences are set up on failure too, so later API use has its config loaded even
			// without server info.
			MelleniaAPIConfig.initPref(getApplicationContext());
			if (splashMode != 0) {
				topView.onShowView();
			} else {
				fullView.onShowView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getResLayout("activity_splash"));
		
		Calendar calendar = Calendar.getInstance();
		String copyRight = getRString("about_copyright");
		((TextView)findViewById(getResId("tvCopyRight"))).setText(String.format(copyRight, calendar.get(Calendar.YEAR)));

		topView = (AdvSplashView) findViewById(getResId("ivTopBG"));
		fullView = (AdvSplashView) findViewById(getResId("ivFullBG"));

		// 显示Splash
		showSplash();
		// 取得服务器地址
		MelleniaServerAPI.getServerVerInfo(new CommonHttpHandler(this, 257, null, httpListener));
	}

	// 屏蔽键
	@Override
	public void onBackPressed() {
	}

	/** 画面显示 */
	private void showSplash() {
		// 显示动画
		switch (splashMode) {
		// Mode 0 uses the full background and shows llTop; every other mode uses the top
		// background and shows llSoftName.
		case 0:
			fullView.onStartAnimation(animListener);
			findViewById(getResId("llTop")).setVisibility(View.VISIBLE);
			findViewById(getResId("llSoftName")).setVisibility(View.INVISIBLE);
			topView.setVisibility(View.INVISIBLE);
			fullView.setVisibility(View.VISIBLE);
			break;
		default:
			topView.onStartAnimation(animListener);
			findViewById(getResId("llSoftNameUp")).setVisibility(View.INVISIBLE);
			findViewById(getResId("llSoftName")).setVisibility(View.VISIBLE);
			topView.setVisibility(View.VISIBLE);
			fullView.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
