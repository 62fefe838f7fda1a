/*
 * Shows the SMS messages queued in the shared SmsReceiver.recentMessages list, one per ViewPager
 * page, with the sender, page position and time in the header. reloadMessages builds one scrolling
 * TextView per message into pageViews, so page i always matches list entry i. The left title
 * button deletes the current message and the right one marks it read. Either way the entry leaves
 * both lists together and the dialog closes once none remain. The input view's receivers are
 * registered in onStart and released in dismiss, and reloadMessages needs onCreate to have built
 * the pager first.
 */
package com.mellenia.android.backup.ui.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.DateUtils;
import com.android.common.DisplayUtil;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.ui.broadcast.SmsReceiver;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.backup.ui.view.MessageInputSendView;
import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.ArrayList;
import java.util.List;

/**********************************************************************************************
 * Description： 短信访问对话框
 **********************************************************************************************/

public class MessageInboxDialog extends BaseResDialog {
	private HeadTitleView titleView = null;
	private TextView pageIndexText = null;
	private TextView dateText = null;
	private ViewPager viewPager = null;
	private MessagePagerAdapter pagerAdapter = null;
	private MessageInputSendView inputView = null;
	/**
	 * Turns a MessageBean into ContentValues and a per-id content URI for the update and delete
	 * calls.
	 */
	private SmsProvider messageProvider = null;
	/**
	 * Kept parallel to SmsReceiver.recentMessages: every add or remove must hit both lists at the
	 * same index.
	 */
	private List<View> pageViews = null;
	
	public MessageInboxDialog(Context context) {
		super(context);
		messageProvider = new SmsProvider();
		pageViews = new ArrayList<View>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWindow.setContentView(getResLayout("dialog_message_inbox"));
		
		titleView = (HeadTitleView)mWindow.findViewById(getResId("head_title_view"));
		viewPager = (ViewPager)mWindow.findViewById(getResId("viewpager"));
		pageIndexText = (TextView)mWindow.findViewById(getResId("tv_page"));
		dateText = (TextView)mWindow.findViewById(getResId("tv_date"));
		dateText = (TextView)mWindow.findViewById(getResId("tv_date"));
		inputView = (MessageInputSendView)mWindow.findViewById(getResId("input_send_view"));
		
		titleView.showTitleStyle(1);
		titleView.setLeftButton(null, getRString("delete"), View.VISIBLE);
		titleView.setRightButton(null, getRString("has_read"), View.VISIBLE);
		titleView.setListener(titleListener);
		
		// The input is hidden only on KitKat or later when this app is not the default SMS
		// package; every other case shows it.
		boolean available = TelephonyMessage.isKitKat() 
				&& !TelephonyMessage.isDefaultSmsPackage(getContext()) ? false : true;
		inputView.setVisibility(available ? View.VISIBLE : View.GONE);
		inputView.setAddViewVisible(View.GONE);
		
		pagerAdapter = new MessagePagerAdapter();
		viewPager.setOnPageChangeListener(pageListener);
		viewPager.setAdapter(pagerAdapter);

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only ACTION_DOWN is handled, so one press dismisses once. Clearing the shared
				// list first means the next reload starts empty.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					SmsReceiver.recentMessages.clear();
					MessageInboxDialog.this.dismiss();
					ret = true;
				}
				return ret;
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregisterReceivers in dismiss, so each start has a matching release.
		inputView.registerReceivers();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		inputView.unregisterReceivers();
	}
	
	/** 加载短信列表 */
	public void reloadMessages() {
		// Clears the old pages and notifies the adapter before the list is rebuilt.
		pageViews.clear();
		pagerAdapter.notifyDataSetChanged();
		
		// A null shared list counts as zero messages.
		int count = SmsReceiver.recentMessages != null ? SmsReceiver.recentMessages.size() : 0;
		for(int i=0;i<count;i++) {
			MessageBean message = SmsReceiver.recentMessages.get(i);
			TextView textView = new TextView(mContext);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 2), 
					DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 2));
			textView.setText(message.getBody());
			textView.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
			pageViews.add(textView);
		}
		// A fresh adapter makes the pager instantiate every new page from index 0.
		pagerAdapter = new MessagePagerAdapter();
		viewPager.setOnPageChangeListener(pageListener);
		viewPager.setAdapter(pagerAdapter);
		// Moving from page 0 to the last page fires onPageSelected, which fills the header; with 3
		// messages it selects item 2 and shows "3/3". With one message the page does not change
		// and no callback comes, so the header is filled directly. With none, showMessageAt
		// returns at once.
		if(count > 1) {
			viewPager.setCurrentItem(count - 1);
		} else {
			showMessageAt(0);
		}
	}
	
	/** 设置联系人 */
	private void showContact(String name, String number) {
		// With a name only, the title and reply target are both the name. With a number only, both
		// are the number. With both, the title shows both and the reply goes to the number.
		if(TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) return;
		if(!TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
			titleView.setTitle(name);
			inputView.setSendListener(inputListener, name);
		} else if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
			titleView.setTitle(number);
			inputView.setSendListener(inputListener, number);
		} else if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
			titleView.setTitle(name, number);
			inputView.setSendListener(inputListener, number);
		}
	}
	
	/** 显示短信 */
	private void showMessageAt(int position) {
		// Out-of-range or negative positions are ignored, so pager callbacks on a shrinking list
		// cannot index past its end.
		if(SmsReceiver.recentMessages == null || SmsReceiver.recentMessages.size() <= position || position < 0) return;
		
		MessageBean message = SmsReceiver.recentMessages.get(position);
		Contact contact = Contact.get(message.getAddress(), true);
		String name = contact.getName();
		if(TextUtils.isEmpty(name)) {
			// 没有联系人名称时，从短信内容中取名称
			name = BackupFormat.extractBracketTitle(message.getBody());
		}
		showContact(name, contact.getNumber());
		
		String date = DateUtils.getStringByFormat(message.getDate(), DateUtils.dateFormatHM);
		// Shown as one-based, e.g. position 1 of 5 gives "2/5".
		pageIndexText.setText(new StringBuilder().append(position + 1).append("/").append(SmsReceiver.recentMessages.size()));
		dateText.setText(date);
	}
	
	/** 标记本条短信为已阅读 */
	private void markAsRead(Context context) {
		if(context == null || messageProvider == null) return;
		
		// The pager index doubles as the index into recentMessages because pages were built in
		// list order.
		int page = viewPager.getCurrentItem();
		MessageBean message = SmsReceiver.recentMessages.get(page);
		message.setRead(1);
		// The message is flagged read before conversion, so the stored row gets the new read
		// value.
		ContentValues values = messageProvider.toValues(context, false, message);
		Uri uri = messageProvider.getUriForId(context, message.getId());
		context.getContentResolver().update(uri, values, null, null);
		// Both lists drop the same index to stay aligned with the pager.
		SmsReceiver.recentMessages.remove(page);
		pageViews.remove(page);
		pagerAdapter.notifyDataSetChanged();
		if(SmsReceiver.recentMessages.size() <= 0) {
			dismiss();
		} else {
			// After removal the current item may now hold the next message, so the header is
			// refreshed for whatever page is shown.
			showMessageAt(viewPager.getCurrentItem());
		}
	}
	
	/** 删除本条短信 */
	private void deleteMessage(Context context) {
		if(context == null || messageProvider == null) return;
		
		int page = viewPager.getCurrentItem();
		// Uses the same index alignment as markAsRead, but the provider row is deleted instead of
		// updated.
		MessageBean message = SmsReceiver.recentMessages.get(page);
		Uri uri = messageProvider.getUriForId(context, message.getId());
		context.getContentResolver().delete(uri, null, null);
		SmsReceiver.recentMessages.remove(page);
		pageViews.remove(page);
		pagerAdapter.notifyDataSetChanged();
		if(SmsReceiver.recentMessages.size() <= 0) {
			dismiss();
		} else {
			showMessageAt(viewPager.getCurrentItem());
		}
	}
	
	/** 标题左侧删除，右侧标记已读 */
	private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener(){
		@Override
		public void onClick(HeadBaseTitleView.TPos position) {
			if(position == HeadBaseTitleView.TPos.LEFT){
				deleteMessage(getContext());
			} else if(position == HeadBaseTitleView.TPos.RIGHT){
				markAsRead(getContext());
			}
		}
	};
	
	/** 发送回调 */
	private MessageInputSendView.SendListener inputListener = new MessageInputSendView.SendListener() {
		@Override
		public void onSend() {
		}
	};
	
	/** 短信列表 */
	private class MessagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Page count follows pageViews, so removals there shrink the pager after
			// notifyDataSetChanged.
			return pageViews != null ? pageViews.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged rebuild all pages. Removing an item
			// by index shifts the later ones, so no old page position can be kept.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			int size = pageViews.size();
			// The index is only a bounds check. With no pages left, the view is not removed.
			int index = (size != 0) ? (position % size) : 0;
			if(index >= 0 && size > 0 && size > index) {
				View v = (View) object;
				if (v != null) ((ViewGroup) view).removeView(v);
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			try {
				// With no pages, the modulo by zero throws, the exception is swallowed, and null
				// is returned.
				view = pageViews.get(position % getCount());
				// Inserting at 0 places the view first in the container; the pager lays out pages
				// by position, not by child order.
				container.addView(view, 0);
			} catch (Exception e) {
			}
			return view;
		}
	}

	/**
	 * Keeps the header in step with the page the user swipes to.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			showMessageAt(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
