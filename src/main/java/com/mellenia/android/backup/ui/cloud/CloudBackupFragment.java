/*
 * Cloud backup and restore screen: seven switches choose contacts, call logs, SMS, calendar,
 * bookmarks, alarms and apps; their states are read from and written back to BackupSettings, and a
 * count task fills each switch with local, cloud and server totals. The upload and download
 * buttons first pass checkServerAndLogin, then run BackupTaskManager or BackupTaskRunner while a
 * ProgressDialog is fed through ProgressCallback. A restore that includes SMS may first require
 * this app to become the default SMS app; that pending state lives in the static
 * TelephonyMessage.sBackupType and is resumed in onActivityResult. Broadcasts registered in
 * setupView refresh the counts and the invalid-contact figure, and a donation prompt may follow a
 * restore.
 */
package com.mellenia.android.backup.ui.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellenia.android.backup.sync.AppsResultListener;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.config.BackupSettings;
import com.mellenia.android.backup.bean.IBAppsBean;
import com.mellenia.android.backup.ui.activity.Backup1ListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.task.BackupCountTask;
import com.mellenia.android.backup.ui.task.BackupTaskManager;
import com.mellenia.android.backup.ui.task.BackupTaskRunner;
import com.mellenia.android.backup.ui.task.ContactScanRunnable;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.pay.DonationPayment;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.BooleanCallback;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.ItemLeftTextRightOnOffView;
import com.mellenia.android.ui.view.adv.AdvNoticeView;
import com.mellenia.android.user.db.DonationDao;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.io.File;

/**
 * 云备份与恢复Fragment
 */
public class CloudBackupFragment extends BaseV4Fragment{

	private ItemLeftTextRightOnOffView contactSwitch = null;
	private ItemLeftTextRightOnOffView callLogSwitch = null;
	private ItemLeftTextRightOnOffView smsSwitch = null;
	private ItemLeftTextRightOnOffView calendarSwitch = null;
	private ItemLeftTextRightOnOffView browserSwitch = null;
	private ItemLeftTextRightOnOffView alarmSwitch = null;
	private ItemLeftTextRightOnOffView appSwitch = null;
	private View uploadButton = null;
	private View downloadButton = null;
	private View shareButton = null;
	private AdvNoticeView noticeView = null;
	private View invalidContactLayout = null;

	/**
	 * DonationPayment instance that the confirm callback in showDonationDialog uses to donate;
	 * created in setupView with the loading view attached.
	 */
	private DonationPayment viewLoader = null;
	/**
	 * Runs the cloud upload of the selected categories from startCloudUpload and is stopped by
	 * refreshListener.
	 */
	private BackupTaskManager contactBackupTask = null;
	/**
	 * Runs the restore from the local backup file for the download button; its app-install step
	 * reports through installListener and is stopped via stopAppTask.
	 */
	private BackupTaskRunner smsBackupTask = null;
	private ContactScanRunnable invalidContactChecker = null;
	private BackupCountTask cloudCountTask = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Server counts from the last count callback; once non-null the share button is shown, and
	 * this is the object sent with the share broadcast.
	 */
	private CloudCountBean primaryCount = null;
	/**
	 * Cloud counts from the last count callback, kept alongside primaryCount.
	 */
	private CloudCountBean secondaryCount = null;
	private boolean showTitle = false;

	/**
	 * Registered in setupView and unregistered in onDestroyView. Login success reruns the full
	 * count task, the invalid-contact action redraws that count, and a count change reloads only
	 * the cached counts.
	 */
	private BroadcastReceiver cloudCountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent){

			String action = intent.getAction();
			if("com.mellenia.android.core.userlogin.succ.action".equals(action)){

				MelleniaAPI.runTask(cloudCountTask);

			}else if("com.mellenia.android.core.invalide.contact.action".equals(action)){

				refreshInvalidContact();

			}else if("com.mellenia.android.app.backup.cloud.count.change.action".equals(action)){

				cloudCountTask.refreshFromCache();
			}
		}
	};

	private OnClickListener shareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v){

			// The share button stays invisible until primaryCount is set, so this normally sends
			// non-null server counts.
			Intent intent = new Intent("com.mellenia.android.app.backup.share.action");
			intent.putExtra("object", primaryCount);
			mContext.sendBroadcast(intent);
		}
	};

	/**
	 * Opens the backup list for one category; types 1 to 7 follow the switch order contact, call
	 * log, message, calendar, browser, alarm, app, as wired in setupView.
	 */
	private class BackupListClickListener implements OnClickListener{

		private int listType = 1;

		public BackupListClickListener(int type){

			this.listType = type;
		}

		@Override
		public void onClick(View v){

			// Launched from the hosting activity with request code 65280 and this item's listType.
			BackupListFragActivity.launchForResult(getActivity(), 1, listType, 65280);
		}
	}

	private OnClickListener openListClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens the list behind the invalid-contact entry with list argument 102 and request
			// code 65281.
			Backup1ListFragActivity.start(getActivity(), 102, 65281);
		}
	};

	/**
	 * Receives local, cloud and server counts and writes one description per category into each
	 * switch's message line; all three beans go straight to the describe helpers of
	 * cloudCountTask.
	 */
	private BackupCountTask.CountCallback cloudCountCallback = new BackupCountTask.CountCallback() {

		@Override
		public void onCountsReady(CloudCountBean local, CloudCountBean cloud, CloudCountBean server){

			primaryCount = server;
			secondaryCount = cloud;

			// The share button starts INVISIBLE in setupView and is only revealed once server
			// counts exist; nothing here hides it again.
			if(primaryCount != null){

				shareButton.setVisibility(View.VISIBLE);
			}

			contactSwitch.setMessage(cloudCountTask.describeContacts(mContext, local, cloud, server), 0);
			callLogSwitch.setMessage(cloudCountTask.describeCallLogs(mContext, local, cloud, server), 0);
			smsSwitch.setMessage(cloudCountTask.describeMessages(mContext, local, cloud, server), 0);
			calendarSwitch.setMessage(cloudCountTask.describeEvents(mContext, local, cloud, server), 0);
			browserSwitch.setMessage(cloudCountTask.describeBookmarks(mContext, local, cloud, server), 0);
			alarmSwitch.setMessage(cloudCountTask.describeAlarms(mContext, local, cloud, server), 0);
			appSwitch.setMessage(cloudCountTask.describeApps(mContext, local, cloud, server), 0);
		}
	};

	private OnClickListener cloudBackupClickListener = new OnClickListener() {

		@Override
		public void onClick(View v){

			// The confirmation dialog appears only after the server and login checks pass; its
			// callback starts the upload, and setCountdown(5, 0) is applied before show.
			if(checkServerAndLogin()){

				MessageDialog g1 = new MessageDialog(mContext, new EventCallback(){

					@Override
					public void onEvent(){

						startCloudUpload();
					}
				});
				g1.setCountdown(5, 0);
				g1.show();
				g1.setMessageText(getRString("backup_marning_cloud"));
			}
		}
	};

	/**
	 * Passed to ProgressDialog in setupData; when fired, it stops both the upload and restore
	 * tasks and reloads counts through the count task.
	 */
	private SimpleClickListener refreshListener = new SimpleClickListener() {

		@Override
		public void onClick(){

			contactBackupTask.stop();
			smsBackupTask.stop();
			MelleniaAPI.runTask(cloudCountTask);
		}
	};

	private OnClickListener downloadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v){

			if(checkServerAndLogin() && getActivity() != null){

				boolean isContact = contactSwitch.isChecked();
				boolean isCalllog = callLogSwitch.isChecked();
				boolean isMessage = smsSwitch.isChecked();
				boolean isCalendar = calendarSwitch.isChecked();
				boolean isBookmark = browserSwitch.isChecked();
				boolean isAlarm = alarmSwitch.isChecked();
				boolean isApps = appSwitch.isChecked();

				// With no category selected, the click does nothing.
				if(isContact || isCalllog || isMessage || isCalendar || isBookmark || isAlarm || isApps){

					// Reset first so that a 2 left over from an earlier deferred restore only
					// survives if this click defers again.
					TelephonyMessage.sBackupType = 0;// 备份类型

					// When SMS is selected, isKitKat holds and another app is the default SMS
					// handler, the restore is deferred. The current default is saved so
					// checkDefaultSmsApp can compare against it later, sBackupType becomes 2, and
					// a dialog is shown instead of starting the restore.
					if(isMessage && TelephonyMessage.isKitKat() && !TelephonyMessage.isDefaultSmsPackage(getActivity())){

						AppConfig.getInstance().setDefaultSmsPackage(TelephonyMessage.getDefaultSmsPackage(getActivity()));
						// The warning string receives the Android release and this app's name as
						// its two format arguments.
						String message = String.format(getString(getResString("backup_marning_restore_sms")), Build.VERSION.RELEASE, getString(getResString("app_name")));
						TelephonyMessage.sBackupType = 2;
						TelephonyMessage.onShowDialog(getActivity(), message);

					}else{

						String filePath = BackupFormat.getBackupFilePath();
						smsBackupTask.setCallback(installListener);
						// ProgressCallback(false) marks this as a restore, so onFinished runs the
						// SMS-default check or the donation prompt; the seven flags follow the
						// file path in switch order.
						smsBackupTask.start(new ProgressCallback(false), filePath, isContact, isCalllog, isMessage, isCalendar, isBookmark, isAlarm, isApps);
						progressDialog.show();
						progressDialog.reset();
						progressDialog.clearText();
					}
				}
			}
		}
	};

	/**
	 * Called by the restore task when an app backup is loaded; forwards the file path and app info
	 * to installOrOpenMarket.
	 */
	public AppsResultListener installListener = new AppsResultListener() {

		@Override
		public void onAppsLoaded(String filePath, IBAppsBean appsBean){

			installOrOpenMarket(filePath, appsBean);
		}
	};

	/**
	 * Shared progress sink for upload (true) and restore (false); the flag only matters in
	 * onFinished.
	 */
	private class ProgressCallback implements ProgressListener{

		private boolean isUpload = true;

		public ProgressCallback(boolean isUpload){

			this.isUpload = isUpload;
		}

		@Override
		public void onProgress(String progressType, String progressStatus, int progressCompleted, long completed, long total){

			progressDialog.setHeader(8, progressType);
			progressDialog.setStatus(progressStatus);
			progressDialog.refresh();
			// Example: progressType "Contacts", completed 3 and total 10 give "Contacts(3/10)";
			// progressCompleted drives the bar separately.
			progressDialog.setProgressText(String.format("%s(%d/%d)", progressType, completed, total));
			progressDialog.setProgress(progressCompleted);
		}

		@Override
		public void onFinished(){

			progressDialog.dismiss();

			// After every upload or restore, counts are reloaded from the cache rather than
			// fetched again.
			if(cloudCountTask != null){

				cloudCountTask.refreshFromCache();
			}

			// 恢复结束后：恢复了短信则检查默认短信应用，否则提示捐赠
			if(!isUpload){

				// The switch is read at finish time, so toggling SMS during a restore changes
				// which branch runs.
				if(smsSwitch.isChecked()){

					checkDefaultSmsApp();

				}else{

					showDonationDialog();
				}
			}
		}
	}

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		int resLayout = getResLayout("fragment_backup_cloud");
		return inflater.inflate(resLayout, container, false);
	}

	/**
	 * Builds the tasks, the progress dialog and the invalid-contact checker; setupView uses
	 * cloudCountTask and refreshInvalidContact uses the checker, so these must exist before
	 * setupView runs.
	 */
	@Override
	protected void setupData(Bundle savedInstanceState){

		this.contactBackupTask = new BackupTaskManager(mContext);
		this.smsBackupTask = new BackupTaskRunner(mContext);

		this.cloudCountTask = new BackupCountTask(mContext, 5, cloudCountCallback);
		this.progressDialog = new ProgressDialog(mContext, refreshListener);
		this.invalidContactChecker = ContactScanRunnable.getInstance(mContext);

		// show_title defaults to false when arguments are absent or lack the key, and false hides
		// the fragment title bar in setupView.
		if(getArguments() != null){

			showTitle = getArguments().getBoolean("show_title", false);
		}
	}

	private ItemLeftTextRightOnOffView findSwitchItem(String key){

		return (ItemLeftTextRightOnOffView) getRView(mView, key);
	}

	@Override
	protected void setupView(){

		// 初始化View
		this.contactSwitch = findSwitchItem("sl_contact");
		this.callLogSwitch = findSwitchItem("sl_calllog");
		this.smsSwitch = findSwitchItem("sl_message");
		this.calendarSwitch = findSwitchItem("sl_calendar");
		this.browserSwitch = findSwitchItem("sl_browser");
		this.alarmSwitch = findSwitchItem("sl_alarm");
		this.appSwitch = findSwitchItem("sl_app");
		this.uploadButton = getRView(mView, "iv_cloud_up");
		this.downloadButton = getRView(mView, "iv_cloud_down");
		this.shareButton = getRView(mView, "iv_share");

		this.noticeView = (AdvNoticeView) getRView(mView, "notice_view");
		this.invalidContactLayout = getRView(mView, "ll_invalide_contact");

		if(showTitle){

			setNormalBackMiddleTitleView(getRString("main_cloud_title"));

		}else{

			mFragTitleView.setVisibility(View.GONE);
		}

		this.viewLoader = new DonationPayment(getActivity());
		this.viewLoader.setLoadingView(mLoadView);

		// Each switch starts with empty text and zero values; its label and checked state are
		// filled later in onResume.
		this.contactSwitch.onInitView(0, 0, "", 0, 0);
		this.callLogSwitch.onInitView(0, 0, "", 0, 0);
		this.smsSwitch.onInitView(0, 0, "", 0, 0);
		this.calendarSwitch.onInitView(0, 0, "", 0, 0);
		this.browserSwitch.onInitView(0, 0, "", 0, 0);
		this.alarmSwitch.onInitView(0, 0, "", 0, 0);
		this.appSwitch.onInitView(0, 0, "", 0, 0);

		this.noticeView.onShowView();

		// Numbers 1 to 7 tie each switch to its category in BackupListClickListener.
		this.contactSwitch.setOnClickListener(new BackupListClickListener(1));
		this.callLogSwitch.setOnClickListener(new BackupListClickListener(2));
		this.smsSwitch.setOnClickListener(new BackupListClickListener(3));
		this.calendarSwitch.setOnClickListener(new BackupListClickListener(4));
		this.browserSwitch.setOnClickListener(new BackupListClickListener(5));
		this.alarmSwitch.setOnClickListener(new BackupListClickListener(6));
		this.appSwitch.setOnClickListener(new BackupListClickListener(7));
		this.shareButton.setOnClickListener(shareClickListener);
		this.uploadButton.setOnClickListener(cloudBackupClickListener);
		this.downloadButton.setOnClickListener(downloadClickListener);
		this.invalidContactLayout.setOnClickListener(openListClickListener);

		// 加载云备份计数
		MelleniaAPI.runTask(cloudCountTask);
		this.shareButton.setVisibility(View.INVISIBLE);

		// 登录成功、无效联系人、云端计数变化-广播处理
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mellenia.android.core.userlogin.succ.action");
		intentFilter.addAction("com.mellenia.android.core.invalide.contact.action");
		intentFilter.addAction("com.mellenia.android.app.backup.cloud.count.change.action");
		// Registered on mContext, so it must be unregistered in onDestroyView; a recreated view
		// registers it again.
		mContext.registerReceiver(cloudCountReceiver, intentFilter);

		// 无效联系人
		refreshInvalidContact();
	}

	/**
	 * Rebuilds the label, checked state and listener of all seven switches from BackupSettings on
	 * every resume, so toggles saved by ItemCheckListener show again when the screen returns.
	 */
	@Override
	public void onResume(){

		super.onResume();

		BackupSettings mSettings = BackupSettings.getInstance();

		boolean isCalllogChecked = mSettings.isCallLogEnabled();
		boolean isMessageChecked = mSettings.isMessageEnabled();
		boolean isBookmarkChecked = mSettings.isBrowserEnabled();
		boolean isAlarmChecked = mSettings.isAlarmEnabled();
		boolean isContactChecked = mSettings.isContactEnabled();
		boolean isCalendarChecked = mSettings.isCalendarEnabled();
		boolean isAppChecked = mSettings.isAppEnabled();

		this.contactSwitch.onCreate(getRString("backup_contact"), isContactChecked, new ItemCheckListener(getResId("sl_contact")));
		this.callLogSwitch.onCreate(getRString("backup_calllog"), isCalllogChecked, new ItemCheckListener(getResId("sl_calllog")));
		this.smsSwitch.onCreate(getRString("backup_message"), isMessageChecked, new ItemCheckListener(getResId("sl_message")));
		this.calendarSwitch.onCreate(getRString("backup_calendar"), isCalendarChecked, new ItemCheckListener(getResId("sl_calendar")));
		this.browserSwitch.onCreate(getRString("backup_browser"), isBookmarkChecked, new ItemCheckListener(getResId("sl_browser")));
		this.alarmSwitch.onCreate(getRString("backup_alarm"), isAlarmChecked, new ItemCheckListener(getResId("sl_alarm")));
		this.appSwitch.onCreate(getRString("backup_app"), isAppChecked, new ItemCheckListener(getResId("sl_app")));
	}

	@Override
	public void onDestroyView(){

		super.onDestroyView();

		// UnRegister the receiver
		if(cloudCountReceiver != null){

			// cloudCountReceiver is assigned at construction and never cleared here, so this
			// always unregisters, pairing with the single registration in setupView.
			mContext.unregisterReceiver(cloudCountReceiver);
		}
	}

	/**
	 * Request 254 with RESULT_OK resumes a restore deferred by the download click. Request 65282
	 * comes from the installer or market screen started by installOrOpenMarket, and the app task
	 * is stopped whatever the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){

			case 254:

				if(resultCode == Activity.RESULT_OK){

					// Acts only when the download click deferred a restore. The click is replayed,
					// so if this app is still not the default SMS app it defers again; the
					// donation prompt is shown right away, not when the restore ends.
					if(TelephonyMessage.sBackupType == 2){

						// 恢复短信操作
						TelephonyMessage.sBackupType = 0;
						downloadClickListener.onClick(downloadButton);
						showDonationDialog();
					}
				}

				break;

			case 65282:

				if(smsBackupTask != null){

					smsBackupTask.stopAppTask();
				}

				break;
		}
	}

	/**
	 * Persists one switch toggle: the resource id captured in onResume picks which BackupSettings
	 * flag is written, and an id matching none of the seven is ignored.
	 */
	private class ItemCheckListener implements BooleanCallback{

		private int itemId = -1;

		public ItemCheckListener(int itemId){

			this.itemId = itemId;
		}

		@Override
		public void onResult(boolean result){

			BackupSettings mSettings = BackupSettings.getInstance();
			if(itemId == getResId("sl_contact")){

				mSettings.setContactEnabled(result);

			}else if(itemId == getResId("sl_calllog")){

				mSettings.setCallLogEnabled(result);

			}else if(itemId == getResId("sl_message")){

				mSettings.setMessageEnabled(result);

			}else if(itemId == getResId("sl_calendar")){

				mSettings.setCalendarEnabled(result);

			}else if(itemId == getResId("sl_browser")){

				mSettings.setBrowserEnabled(result);

			}else if(itemId == getResId("sl_alarm")){

				mSettings.setAlarmEnabled(result);

			}else if(itemId == getResId("sl_app")){

				mSettings.setAppEnabled(result);
			}
		}
	}

	/**
	 * Whenever the checker exists, the layout is made visible, even for a count of 0, and the
	 * count is written as text.
	 */
	private void refreshInvalidContact(){

		if(invalidContactChecker != null){

			invalidContactLayout.setVisibility(View.VISIBLE);

			TextView textView = (TextView) getRView(mView, "tv_invalide_contact");
			textView.setText(String.valueOf(invalidContactChecker.getCount()));
		}
	}

	/**
	 * Returns true only when the server is neither in status 1 nor reporting a version above 3,
	 * and a user is logged in; null server info passes both server checks. Example: status 0,
	 * version 3 and no user opens UserLoginActivity and returns false. The dialog's callback does
	 * nothing, so the dialog only informs.
	 */
	private boolean checkServerAndLogin(){

		final MessageDialog g1 = new MessageDialog(mContext, new EventCallback(){

			@Override
			public void onEvent(){}
		});

		ServerInfoBean serverBean = BaseApplication.getApplication().getServerInfo();
		if(serverBean != null && serverBean.getStatus() == 1){

			g1.show();
			g1.setMessageText(getRString("server_upgrade"));
			g1.setCancelVisibility(View.GONE);
			return false;

		}else if(serverBean != null && serverBean.getVersion() > 3){

			g1.show();
			g1.setMessageText(getRString("server_version_low"));
			g1.setCancelVisibility(View.GONE);
			return false;

		}else{

			if(BaseApplication.getApplication().getUserInfo() == null){

				Intent intent = new Intent(mContext, UserLoginActivity.class);
				startActivity(intent);
				return false;
			}
		}

		return true;
	}

	/**
	 * The switches are read at confirm time; with none checked, nothing starts and the progress
	 * dialog stays hidden.
	 */
	private void startCloudUpload(){

		boolean isContact = contactSwitch.isChecked();
		boolean isCalllog = callLogSwitch.isChecked();
		boolean isMessage = smsSwitch.isChecked();
		boolean isCalendar = calendarSwitch.isChecked();
		boolean isBookmark = browserSwitch.isChecked();
		boolean isAlarm = alarmSwitch.isChecked();
		boolean isApp = appSwitch.isChecked();

		if(isContact || isCalllog || isMessage || isCalendar || isBookmark || isAlarm || isApp){

			contactBackupTask.start(new ProgressCallback(true), isContact, isCalllog, isMessage, isCalendar, isBookmark, isAlarm, isApp);

			progressDialog.show();
			progressDialog.reset();
			progressDialog.clearText();
		}
	}

	/**
	 * Compares the default SMS package saved by the download click with this app's package. If
	 * they differ, including when nothing was saved because equals(null) is false, the saved
	 * package goes to onStartDefaultSmsPackageActivity; otherwise, or when isKitKat is false, the
	 * donation prompt shows.
	 */
	private void checkDefaultSmsApp(){

		if(TelephonyMessage.isKitKat() && getActivity() != null){

			String defaultPackage = AppConfig.getInstance().getDefaultSmsPackage();
			String currentPackage = getActivity().getPackageName();

			if(!currentPackage.equals(defaultPackage)){

				TelephonyMessage.onStartDefaultSmsPackageActivity(getActivity(), defaultPackage);

			}else{

				showDonationDialog();
			}

		}else{

			showDonationDialog();
		}
	}

	/**
	 * Returns silently when server info is missing, the donation amount is zero or less, or
	 * DonationDao already holds a record for this app's name. The confirm callback re-reads server
	 * info, so it donates the amount current when the user taps.
	 */
	private void showDonationDialog(){

		ServerInfoBean serverBean = BaseApplication.getApplication().getServerInfo();
		if(serverBean == null || serverBean.getDonation() <= 0){

			return;

		}else{

			// 已有捐赠记录则不再提示
			int count = DonationDao.countDonations(null, getRString("app_name"));
			if(count > 0){

				return;
			}
		}

		final MessageDialog g1 = new MessageDialog(mContext, new EventCallback(){

			@Override
			public void onEvent(){

				ServerInfoBean serverBean = BaseApplication.getApplication().getServerInfo();
				if(serverBean != null && serverBean.getDonation() > 0){

					viewLoader.donate(serverBean.getDonation());
				}
			}
		});

		g1.setCountdown(10, 0);
		g1.show();

		g1.setTitleText(getRString("dotation_title"));
		g1.setMessageText(getRString("donation_body"));
	}

	private void installOrOpenMarket(String filePath, IBAppsBean appsBean){

		File appFile = new File(filePath);

		try{

			if(appFile.isFile()){

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
				getActivity().startActivityForResult(intent, 65282);

			}else{

				Uri uri = Uri.parse("market://details?id=" + appsBean.getPackages());
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				getActivity().startActivityForResult(intent, 65282);
			}

		}catch(ActivityNotFoundException e){

			if(smsBackupTask != null){

				smsBackupTask.stopAppTask();
			}
		}
	}
}
