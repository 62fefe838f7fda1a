/*
 * Shows the message-contact panel. It has up to three radio buttons naming contacts found among
 * messages, a detail view for the chosen contact with its message totals, and a default-SMS
 * prompt. loadContacts runs MessageContactLoader as a background task. The loader walks messages
 * from the query "type = 2" sorted by date descending and matches each address to a contact. It
 * posts each new address to mMessageHandler, which fills the next radio button on the thread that
 * created the view. Clicking a button hides the list and hands the tagged contact to the listener.
 * setTotalCounts only stores numbers; they reach the screen through refreshTotals, which
 * showContact calls.
 */
package com.mellenia.android.backup.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.base.BaseCursorRunnable;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

public class MessageContactView extends BaseResLinearLayout {
	
	public interface ContactSelectListener {
		public void onContactSelected(ContactBean contact);
		public void onSettingClick();
	}
	
	private View mDefaultSettingLayout = null;
	private TextView mDefaultMessageText = null;
	private TextView mSettingText = null;
	
	private BaseResLinearLayout mMessageContactLayout = null;
	/**
	 * Filled in init with exactly three buttons; the list size also caps how many contacts the
	 * loader posts.
	 */
	private List<RadioButton> mRadioButtons = null;
	
	private LinearLayout mContactInfoLayout = null;
	private BaseContactInfoView mContactInfoView = null;

	// 统计
	private TextView mTotalCountText = null; 
	private TextView mTotalSentCountText = null; 
	private TextView mTotalInCountText = null; 
	private TextView mTotalFailedCountText = null; 
	
	private ContactSelectListener mListener = null;
	
	public MessageContactView(Context context) {
		super(context);
		
		init();
	}
	
	/**
	 * Totals held here, starting at zero, until refreshTotals writes them out.
	 */
	private long mTotalCount = 0;
	private long mTotalSentCount = 0;
	private long mTotalInCount = 0;
	private long mTotalFailedCount = 0;
	
	public void init() {
		// Inflating with a null parent drops the XML root's layout params, so addView supplies
		// match-parent width and wrap-content height explicitly.
		View rootLayout = LayoutInflater.from(this.getContext()).inflate(this.getResLayout("view_message_contact_info"), null);
		addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mDefaultSettingLayout = getRView(rootLayout, "ll_setting_default");
		mDefaultMessageText = (TextView) getRView(rootLayout, "tv_message_default");
		mSettingText = (TextView) getRView(rootLayout, "tv_setting");
		
		// A single loader instance is created here and reused on every loadContacts call.
		mLoader = new MessageContactLoader(this.getContext());
		mRadioButtons = new ArrayList<RadioButton>();
		mMessageContactLayout = (BaseResLinearLayout) this.getRView(rootLayout, "ll_messsage_contact");
		mRadioButtons.add((RadioButton)getRView(rootLayout, "rb_contact1"));
		mRadioButtons.add((RadioButton)getRView(rootLayout, "rb_contact2"));
		mRadioButtons.add((RadioButton)getRView(rootLayout, "rb_contact3"));
		mMessageContactLayout.setVisibility(GONE);
		
		mContactInfoLayout = (LinearLayout) getRView(rootLayout, "ll_contact_info");
		mContactInfoView = (BaseContactInfoView) getRView(rootLayout, "contact_info");
		
		// 统计
		mTotalCountText = (TextView) getRView(rootLayout, "tv_total_count");
		mTotalSentCountText = (TextView) getRView(rootLayout, "tv_total_sent_count");
		mTotalInCountText = (TextView) getRView(rootLayout, "tv_total_in_count");
		mTotalFailedCountText = (TextView) getRView(rootLayout, "tv_total_failed_count");
		
		// INVISIBLE keeps each button's space while hiding it until the handler fills it with a
		// contact.
		for (RadioButton view : mRadioButtons) {
			view.setVisibility(View.INVISIBLE);
			view.setOnClickListener(mContactClickListener);
		}
		mSettingText.setOnClickListener(mSettingClickListener);
		
		// default sms
		updateDefaultSmsState();
	}
	
	public void initContactInfo(Activity activity, LoadingMessageView messageLoadingView) {
		mContactInfoView.setActivityAndLoadingView(activity, messageLoadingView);
	}
	
	public void setListener(ContactSelectListener listener) {
		mListener = listener;
	}
	
	public void setTotalCounts(long count, long sentCount, long inCount, long failedCount) {
		this.setTotalCount(count);
		this.setTotalSentCount(sentCount);
		this.setTotalInCount(inCount);
		this.setTotalFailedCount(failedCount);
	}
	
	private void setTotalCount(long count) {
		mTotalCount = count;
	}
	
	private void setTotalSentCount(long sendCount) {
		mTotalSentCount = sendCount;
	}
	
	private void setTotalInCount(long inCount) {
		mTotalInCount = inCount;
	}
	
	private void setTotalFailedCount(long failedCount) {
		mTotalFailedCount = failedCount;
	}
	
	/**
	 * The list replaces the detail view; the buttons fill in asynchronously as the loader posts
	 * results.
	 */
	public void loadContacts() {
		mMessageContactLayout.setVisibility(View.VISIBLE);
		mContactInfoLayout.setVisibility(View.GONE);
		
		MelleniaAPI.runTask(mLoader);
	}
	
	public void hideContacts() {
		mMessageContactLayout.setVisibility(GONE);
	}
	
	public void showContact(String contactFilter, ContactBean bean) {
		mContactInfoLayout.setVisibility(View.VISIBLE);
		
		mContactInfoView.setContact(contactFilter, bean);
		
		this.refreshTotals();
	}
	
	public void setContactFilter(String filter) {
		mContactInfoView.setUnknownName(filter);
	}
	
	public void refreshTotals() {
		mTotalCountText.setText(String.valueOf(mTotalCount));
		mTotalSentCountText.setText(String.valueOf(mTotalSentCount));
		mTotalInCountText.setText(String.valueOf(mTotalInCount));
		mTotalFailedCountText.setText(String.valueOf(mTotalFailedCount));
	}
	
	private OnClickListener mSettingClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onSettingClick();
			}
		}
	};
	
	private OnClickListener mContactClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the ContactBean stored by the MSG_REFRESH handler.
			ContactBean bean = (ContactBean) v.getTag();
			
			mMessageContactLayout.setVisibility(View.GONE, true, AnimType.alpha);
			
			if (mListener != null) {
				mListener.onContactSelected(bean);
			}
		}
	};
	
	private static final int MSG_REFRESH = 0;
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_REFRESH:
				// arg1 is the button slot and obj the contact, as set by the loader.
				int index = msg.arg1;
				ContactBean contact = (ContactBean) msg.obj;
				if (mRadioButtons != null) {
					// Ignores slots beyond the three buttons.
					if (index < mRadioButtons.size()) {
						mRadioButtons.get(index).setTag(contact);
						mRadioButtons.get(index).setText(contact.getDisplayName());
						mRadioButtons.get(index).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	
	private MessageContactLoader mLoader = null;
	private class MessageContactLoader extends BaseCursorRunnable implements Runnable {
		public MessageContactLoader(Context context) {
			super(context);
		}
		
		@Override
		public void run() {
			ContactBackupProvider backupProvider = new ContactBackupProvider();
			backupProvider.setMode(2);
			
			// The loop below keeps going only while state is not 0.
			super.state = 2;
			
			int index = 0;
			SmsProvider smsProvider = new SmsProvider("date DESC");
			cursor = smsProvider.queryWhere(MessageContactView.this.getContext(), "type = 2");
			
			if (cursor != null) {
				List<String> numberList = new ArrayList<String>();
				// 状态 0 表示已停止加载
				while (state != 0) {
					if (cursor.moveToNext()) {
						MessageBean message = (MessageBean) smsProvider.toBean(MessageContactView.this.getContext(), cursor);
						
						// A message whose address matches no contact is skipped and does not use
						// up a slot.
						ContactBean contact = ContactHelper.findContactByPhone(MessageContactView.this.getContext(), message.getAddress());
						
						if (contact != null) {
							// Duplicates are judged by the raw address string, not by contact.
							if (!numberList.contains(message.getAddress())) {
								numberList.add(message.getAddress());
							} else {
								// Skipping here leaves index unchanged, so the limit check below
								// is not needed.
								continue;
							}
							
							ContactPhoneBean phoneBean = new ContactPhoneBean();
							phoneBean.setNumber(message.getAddress());
					        
					        List<IBackupBean> phoneList = new ArrayList<IBackupBean>();
					        phoneList.add(phoneBean);
					        
					        // The contact's phone list is replaced by just the number that was
					        // messaged.
					        contact.setPhoneList(phoneList);
					        
					        Message msg = mMessageHandler.obtainMessage(MSG_REFRESH);
					        // Post-increment gives the first match slot 0. With three distinct
					        // matches the slots are 0, 1 and 2, and then index 3 reaches the size
					        // check and ends the loop.
					        msg.arg1 = index++;
					        msg.obj = contact;
							mMessageHandler.sendMessage(msg);
						}
						
						if (index >= mRadioButtons.size()) {
							break;
						}
					} else {
						// Cursor exhausted before three contacts were found.
						break;
					}
				}
				
			}
			
			// Runs whether the loop broke early, ran out of rows, or the cursor was null.
			closeCursor();
			
			super.state = 3;
		}
	}

	public void updateDefaultSmsState() {
		String key = getRString("backup_message_setting_default_format");
		// The format string receives the app name as its argument.
		mDefaultMessageText.setText(String.format(key, getRString("app_name")));
		
		// default sms
		if ((TelephonyMessage.isKitKat() && !TelephonyMessage.isDefaultSmsPackage(getContext()))) {
			mDefaultSettingLayout.setVisibility(View.VISIBLE);
			mContactInfoView.setMessageView(View.VISIBLE);
		} else {
			mDefaultSettingLayout.setVisibility(View.GONE);
			mContactInfoView.setMessageView(View.GONE);
		}
	}
}
