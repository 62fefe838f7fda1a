/*
 * Turns incoming SMS broadcasts into MessageBean records and, for the deliver action only, plays a
 * notification sound, stores the message and shows a system-alert inbox popup. Each PDU in the
 * "pdus" extra becomes one bean. playNotificationSound starts MediaPlayerService with either the
 * configured sound path or a bundled raw resource, and a separate custom action updates that
 * configured path. The popup belongs to the receiver instance, while recentMessages is static and
 * shared by all instances.
 */
package com.mellenia.android.backup.ui.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.common.MRes;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.ui.dialog.MessageInboxDialog;
import com.mellenia.android.core.service.MediaPlayerService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SmsReceiver extends BroadcastReceiver{

	/**
	 * Static, so every SmsReceiver instance appends to the same list; showSmsPopup adds each
	 * delivered message, and nothing in this class removes entries.
	 */
	public static List<MessageBean> recentMessages = new ArrayList<MessageBean>();
	private SmsProvider messageStore = null;
	private MessageInboxDialog smsPopup = null;

	public SmsReceiver(){

		this.messageStore = new SmsProvider(); 
	}

	@Override
	public void onReceive(Context context, Intent intent){

		String action = intent.getAction();

		// Both actions parse the PDUs, but only SMS_DELIVER_ACTION goes on to store and notify, so
		// a plain SMS_RECEIVED broadcast just builds beans.
		if(Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action) || Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)){

			Bundle extras = intent.getExtras();

			if(extras != null){

				// Each entry is one raw PDU byte array; a message split over several PDUs is
				// handled here as that many separate beans.
				Object[] smsExtras = (Object[]) extras.get("pdus");

				for(int i=0; i<smsExtras.length; i++){

					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) smsExtras[i]);
					MessageBean msgBean = new MessageBean();
					msgBean.setAddress(smsMessage.getOriginatingAddress());
					msgBean.setBody(smsMessage.getMessageBody());
					// Incoming messages are always filed as inbox type, whatever the PDU carries.
					msgBean.setType(Telephony.Sms.MESSAGE_TYPE_INBOX);
					msgBean.setStatus(smsMessage.getStatus());
					msgBean.setProtocol(smsMessage.getProtocolIdentifier());
					msgBean.setDate(smsMessage.getTimestampMillis());

					// 仅作为默认短信应用收到短信时才保存并提示
					if(Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)){

						this.playNotificationSound(context);
						this.messageStore.replace(context, null, msgBean);
						this.showSmsPopup(context, msgBean);
					}
				}
			}

		}else if("com.mellenia.android.backup.SMS_SOUND_PATH".equals(action)){

			String soundPath = intent.getStringExtra("path");
			// init is called before getInstance here and in playNotificationSound, so the config
			// has a context even when the receiver runs on its own.
			AppConfig.init(context);
			AppConfig.getInstance().setSmsSoundPath(soundPath);
		}
	}

	private void playNotificationSound(Context context){

		AppConfig.init(context);
		Intent intent = new Intent(context, MediaPlayerService.class);
		intent.setAction("com.mellenia.android.mediaplayer.play");
		String soundPath = AppConfig.getInstance().getSmsSoundPath();

		// A null or empty saved path falls back to the bundled "msg_inbox" raw sound, sent as a
		// resource id under "raw"; otherwise the file path goes under "path".
		if(TextUtils.isEmpty(soundPath)){

			intent.putExtra("raw", MRes.getId(context, "raw", "msg_inbox"));
		}else{

			intent.putExtra("path", soundPath);
		}

		context.startService(intent);
	}

	/**
	 * Nothing happens on a null context or bean. The dialog is created once per receiver instance
	 * with a system-alert window type; if it is already showing it is dismissed and shown again,
	 * and reloadMessages is called after show.
	 */
	private void showSmsPopup(Context context, MessageBean msgBean){

		if(context != null && msgBean != null){

			recentMessages.add(msgBean);

			if(this.smsPopup == null){

				this.smsPopup = new MessageInboxDialog(context);
				this.smsPopup.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}else if(this.smsPopup.isShowing()){

				this.smsPopup.dismiss();
			}

			this.smsPopup.show();
			this.smsPopup.reloadMessages();
		}
	}
}
