/*
 * Compose-and-send bar for text messages: a text field, an add icon, and either one send button or
 * a row of per-SIM send buttons, chosen from the SIM rows read once in initView. Every text change
 * runs updateSendButtons, which shows, labels and enables the buttons. A send splits the text into
 * parts, stores each part through SmsProvider with type 4, and hands it to SmsManager; when the
 * "SMS_SEND" broadcast reports success, SendResultReceiver rewrites that row with type 2.
 * setSendListener must supply the address before any send, and the receivers registered on the
 * application context stay until unregisterReceivers runs.
 */
package com.mellenia.android.backup.ui.view;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.SimInfoBean;
import com.mellenia.android.backup.provider.SimInfoProvider;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.ui.view.BaseResLinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class MessageInputSendView extends BaseResLinearLayout
{
	private ImageView	addImage		= null;								//添加图标按钮
  private EditText contentInput = null;        //输入框
	private Button		sendButton	= null;
	private View		phoneLayout	= null;
	private Button		phoneButton1	= null;
	private Button		phoneButton2	= null;
	private Button		phoneButton3	= null;
  private String address     = null;
	
	private SmsProvider					messageDao	= null;
	private SimInfoProvider		simInfoDao	= null;
	
	private List<SimInfoBean>			simList		= null;
	
	private InputTextWatcher textWatcher = null;
	private SendListener sendListener       = null;
	private SendResultReceiver sendReceiver = null;
	private DeliveryStatusReceiver deliveryReceiver = null;
	/**
	 * Random per class load; sendSms puts it in every sent intent, and SendResultReceiver drops
	 * any "SMS_SEND" broadcast without it.
	 */
	private static final String SEND_TOKEN = UUID.randomUUID().toString();
	
	public MessageInputSendView(Context context)
	{
		super(context);
		initView();
	}
	
	public MessageInputSendView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	public MessageInputSendView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * 初始化View
	 */
	public void initView()
	{
		final View editLayout = getRLayout("view_input_message");
      addView(editLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      addImage = (ImageView) getRView("iv_add");
      contentInput = (EditText) getRView("et_content");
      sendButton  = (Button) getRView("btn_send");
		phoneLayout = getRView("ll_phone");
		phoneButton1= (Button) getRView("btn_phone1");
		phoneButton2= (Button) getRView("btn_phone2");
		phoneButton3 = (Button) getRView("btn_phone3");
		textWatcher = new InputTextWatcher();
      messageDao = new SmsProvider();
		simInfoDao = new SimInfoProvider();
		//开始读取SIM卡信息
		IBackupBean simBean = null;
		Cursor cursor = null;
		simList		= new ArrayList<SimInfoBean>();
		// Only SIM rows whose simId is zero or more are kept, then sorted with SimIdComparator;
		// list positions 0, 1 and 2 map to the per-SIM buttons. With a null cursor the list stays
		// empty and the single send button is used.
		cursor		= simInfoDao.query(getContext());
		if (null != cursor)
		{
			while (cursor.moveToNext())
			{
				simBean = simInfoDao.toBean(getContext(), cursor);
				if (((SimInfoBean) simBean).getSimId() >= 0)
				{
					simList.add((SimInfoBean) simBean);
				}
			}
			cursor.close();
			Collections.sort(simList, new SortUtils.SimIdComparator());
		}
      contentInput.addTextChangedListener(textWatcher);
		addImage.setOnClickListener(addClickListener);
		sendButton.setOnClickListener(sendClickListener);
		phoneButton1.setOnClickListener(new SimSendClickListener(0));
		phoneButton2.setOnClickListener(new SimSendClickListener(1));
		// Targets the third SIM only when three exist; with two SIMs this button sends on the
		// second, matching the label updateSendButtons gives it.
		phoneButton3.setOnClickListener(new SimSendClickListener((simList.size() >= 3) ? 2 : 1));
		updateSendButtons();
		sendReceiver = new SendResultReceiver();
		deliveryReceiver = new DeliveryStatusReceiver();
		// Runs last, after both receivers exist, because registerReceivers first unregisters
		// whatever the fields currently hold.
		registerReceivers();
	}
	
	/** Registers the send/delivery receivers, unregistering first so they are never held twice */
	public void registerReceivers()
	{
		unregisterReceivers();
		// Registration uses the application context rather than the view's, so the receivers
		// outlive this view until unregisterReceivers is called.
		Context context = BaseApplication.getApplication().getApplicationContext();		
		// ---when the SMS has been sent---
		context.registerReceiver(sendReceiver, new IntentFilter("SMS_SEND"));
		context.registerReceiver(deliveryReceiver,new IntentFilter("SMS_DELIVERED"));			
	}
	
	/**
	 * The address is required: sendSms returns without sending while it is null or empty.
	 */
	public void setSendListener(SendListener listener, String address) {
		sendListener = listener;
		this.address  = address;
	}
	
	/**
	 * Each unregister catches IllegalArgumentException, which is thrown for a receiver that is not
	 * registered, so this can run before any registration.
	 */
	public void unregisterReceivers()
	{
		Context context = BaseApplication.getApplication().getApplicationContext();
		try
		{
			context.unregisterReceiver(sendReceiver);
		}
		catch (IllegalArgumentException e)
		{
			;
		}
		try
		{
			context.unregisterReceiver(deliveryReceiver);
		}
		catch (IllegalArgumentException e)
		{
			;
		}
	}
	
	public void setInputContent(String content) {
           if (content != null) {
             contentInput.setText(content);
             updateSendButtons();
           }
	}
	
	public void setAddViewVisible(int visible) {
		addImage.setVisibility(visible);
	}
	
	/**
	 * 根据输入框内容来更新状态
	 */
	public synchronized void updateSendButtons()
	{
		// A button is enabled only when the text is non-empty and, when
		// TelephonyMessage.isKitKat() holds, this app is the default SMS package.
		String value = contentInput.getText().toString();
		int len = value != null ? value.length() : 0;
		boolean canSend		= true;
		if (TelephonyMessage.isKitKat())
		{			
			canSend = TelephonyMessage.isDefaultSmsPackage(getContext());
		}
		// Example: two SIMs hide sendButton and phoneButton2, and label phoneButton1 and
		// phoneButton3 with the titles of SIM 0 and SIM 1 plus the "send" string. Three SIMs show
		// all three buttons. Zero or one SIM shows only sendButton, which sends through the
		// default SmsManager.
		if (simList.size() >= 2) {
			String title = getRString("send");
			sendButton.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			phoneButton1.setVisibility(View.VISIBLE);
			if (canSend && len > 0)
			{
				phoneButton1.setEnabled(true);
			}
			else
			{
				phoneButton1.setEnabled(false);
			}
			phoneButton1.setText(simList.get(0).getBTitle() + title);
			if (simList.size() >= 3) {
				phoneButton2.setVisibility(View.VISIBLE);
				phoneButton3.setVisibility(View.VISIBLE);
				if (canSend && len > 0) {
					phoneButton2.setEnabled(true);
					phoneButton3.setEnabled(true);
				} else {
					phoneButton2.setEnabled(false);
					phoneButton3.setEnabled(false);
				}
				phoneButton2.setText(simList.get(1).getBTitle() + title);
				phoneButton3.setText(simList.get(2).getBTitle() + title);
			} else {
				phoneButton2.setVisibility(View.GONE);
				phoneButton3.setVisibility(View.VISIBLE);
				if (canSend && len > 0) {
					phoneButton3.setEnabled(true);
				} else {
					phoneButton3.setEnabled(false);
				}
				phoneButton3.setText(simList.get(1).getBTitle() + title);
			}
		} else {
			sendButton.setVisibility(View.VISIBLE);
			if (canSend && len > 0) {
				sendButton.setEnabled(true);
			} else {
				sendButton.setEnabled(false);
			}
			phoneLayout.setVisibility(View.GONE);
		}
	}
	
	//监听添加按钮
	private OnClickListener addClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
              if (sendListener != null) {
                sendListener.onSend();
              }
            }
        };
        
	//监听发送按钮
	private OnClickListener sendClickListener = new OnClickListener() {
     @Override
     public void onClick(View view) {
       sendSms(SmsManager.getDefault());
     }
};
	
	//监听SIM卡图标点击
	private class SimSendClickListener implements OnClickListener {
		private int simIndex = 0;
		
		public SimSendClickListener(int simIndex) {
			this.simIndex = simIndex;
		}
		
		@Override
		public void onClick(View view) {
			if (simList == null)
				return;
			// Guards against a button index past the SIM list, for example index 2 when only two
			// SIMs were read.
			if (simIndex < 0 || simList.size() < (simIndex + 1))
				return;
			// The SIM bean's id, narrowed to int, is used as the subscription id.
			sendViaSubscription((int) simList.get(simIndex).getId());
		}
	}
        
  private void sendViaSubscription(int subId) {
    // From API 22 the platform gives a manager bound to the subscription. Below that, the default
    // manager's private mSubId field is set by reflection; if the field is missing or cannot be
    // set, the stack trace is printed and nothing is sent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      sendSms(SmsManager.getSmsManagerForSubscriptionId(subId));
      return;
    }
    SmsManager sm = SmsManager.getDefault();
    try {
      Field mSubIdField = SmsManager.class.getDeclaredField("mSubId");
      mSubIdField.setAccessible(true);
      mSubIdField.set(sm, subId);
      
      sendSms(sm);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }           
  }
        
  public void sendSms(SmsManager sm) {
    String message = contentInput.getText().toString();
    if (sm == null || TextUtils.isEmpty(message) || TextUtils.isEmpty(address)) {
      return;
    }
    
    try {
      // One delivery intent is shared by all parts: request code 0 and no flags, so each send
      // reuses the same PendingIntent.
      PendingIntent deliverIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_DELIVERED"), 0);
      
      // divideMessage splits text too long for one SMS; each part becomes its own stored row and
      // its own send call.
      ArrayList<String> array = sm.divideMessage(message);
      for (Iterator<String> iter = array.iterator(); iter.hasNext(); ) {
        String val = iter.next();
        MessageBean newMessage = new MessageBean();
        newMessage.setAddress(address);
        newMessage.setBody(val);
        newMessage.setType(4);
        newMessage.setRead(1);
        newMessage.setDate(System.currentTimeMillis());
        // The row is written before sending so the sent broadcast can carry it and its id; a
        // failed send leaves it stored with type 4.
        messageDao.replace(getContext(), null, newMessage);
        Intent sentIntent = new Intent("SMS_SEND");
        sentIntent.putExtra("message", newMessage);
        sentIntent.putExtra("token", SEND_TOKEN);
        // The request code is newMessage's id read after replace; different codes keep one part's
        // PendingIntent from taking another's extras, and FLAG_UPDATE_CURRENT replaces the extras
        // when a code repeats.
        PendingIntent sentPI = PendingIntent.getBroadcast(getContext(), (int) newMessage.getId(), sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        sm.sendTextMessage(address, null, val, sentPI, deliverIntent);
      }
      
      // The field is cleared only after every part was handed off; an IllegalArgumentException
      // skips this and keeps the text.
      contentInput.setText("");
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }
        
        public interface SendListener {
          public void onSend();
        }
	
	private class InputTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}	
		@Override
		public void afterTextChanged(Editable s) {
			updateSendButtons();
		}
	}
	
        public class SendResultReceiver extends BroadcastReceiver {
          @Override
          public void onReceive(Context arg0, Intent arg1) {
            // Broadcasts on "SMS_SEND" that lack this class's token are ignored.
            if (!SEND_TOKEN.equals(arg1.getStringExtra("token"))) {
              return;
            }
            switch (getResultCode()) {
            case Activity.RESULT_OK:
              // On success the stored row is deleted by id and written again with type 2 and id
              // reset to 0, so replace treats it as a new row. Error codes are only logged, and
              // the row keeps type 4.
              MessageBean smsBean = (MessageBean) arg1.getSerializableExtra("message");
              messageDao.deleteById(arg0, SmsProvider.smsUri, smsBean.getId());
              smsBean.setType(2);
              smsBean.setId(0L);
              messageDao.replace(arg0, null, smsBean);
              
              break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
              Log.d(MessageInputSendView.class.getSimpleName(), "RESULT_ERROR_GENERIC_FAILURE");
              break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
              Log.d(MessageInputSendView.class.getSimpleName(), "RESULT_ERROR_NO_SERVICE");
              break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
              Log.d(MessageInputSendView.class.getSimpleName(), "RESULT_ERROR_NULL_PDU");
              break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
              Log.d(MessageInputSendView.class.getSimpleName(), "RESULT_ERROR_RADIO_OFF");
              break;
            }
          }
          
        }
        
        public class DeliveryStatusReceiver extends BroadcastReceiver {
          @Override
          public void onReceive(Context arg0, Intent arg1) {
            // Delivery reports are only logged; nothing in storage or the view changes.
            Log.d(MessageInputSendView.class.getSimpleName(),"SmsDeliveryStatusReceiver onReceive.");

            switch (getResultCode()) {
            case Activity.RESULT_OK:
              Log.i(MessageInputSendView.class.getSimpleName(), "RESULT_OK");
              break;
            case Activity.RESULT_CANCELED:
              Log.i(MessageInputSendView.class.getSimpleName(), "RESULT_CANCELED");
              break;
            }
          }
          
        }

}
