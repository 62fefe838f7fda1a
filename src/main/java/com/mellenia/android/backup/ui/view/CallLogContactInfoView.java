/*
 * Shows one phone number's call-log totals and action buttons, and fetches extra information about
 * that number in two ways. setContact stores the number, label and contact, redraws the header and
 * counters, and asks CrankCallsAPI for data when CrankCallsDao has no record. The reply arrives in
 * httpListener, which parses it into crankCallsBean and redraws the header. The phone-XJ button
 * hands a ContactQueryTask to MelleniaAPI.runTask; the task reads or fetches a MobileXJBean and
 * posts it to handler, which hides the loading view and may open a dialog. The delete and crank
 * buttons only forward to the registered CallLogContactListener.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.CrankCallsAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.crank.CrankCallsBean;
import com.mellenia.android.api.parse.CrankCallsParseAPI;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.db.CrankCallsDao;
import com.mellenia.android.db.MobileXJBean;
import com.mellenia.android.db.MobileXJDao;
import com.mellenia.android.backup.parse.HtmlContentParser;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.LoadingMessageView;

public class CallLogContactInfoView extends BaseResLinearLayout {
	private LoadingMessageView loadingView = null;
	private ContactHeaderInfoView headerInfoView = null;
	private TextView totalCountView			= null;
	private TextView totalOutCountView		= null;
	private TextView totalInCountView		= null;
	private TextView totalMissedCountView	= null;
	private TextView totalTimeView			= null;
	private TextView totalOutTimeView		= null;
	private TextView totalInTimeView		= null;
	private ImageView deleteButton			= null;
	private ImageView crankButton			= null;
	private ImageView phoneXjButton			= null;
	private ImageView saveContactButton		= null;
	private ImageView messageButton			= null;
	private ImageView callButton			= null;
	
	/**
	 * Call counters and the durations below, in seconds, are only stored by the setters and reach
	 * the screen when refreshViews runs.
	 */
	private long totalCount					= 0;
	private long totalOutCount				= 0;
	private long totalInCount				= 0;
	private long totalMissedCount			= 0;
	
	private long totalTime					= 0;
	private long totalOutTime				= 0;
	private long totalInTime				= 0;
	
	/**
	 * The value "-1" is treated by refreshViews as a number with no real line, and it hides the
	 * contact actions.
	 */
	private String phoneNumber				= null;
	private String label					= null;
	private String sourceName				= null;
	
	private ContactBean contactBean			= null;
	/**
	 * Stays null until request 257 succeeds; until then refreshHeader passes null to the header.
	 */
	private CrankCallsBean crankCallsBean 	= null;
	
	private CallLogContactListener listener	= null;
	
	/**
	 * Non-null while a lookup is pending, so further taps on the phone-XJ button are ignored until
	 * run() clears it.
	 */
	private ContactQueryTask queryTask		= null;
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onPrimaryAction();
			}
		}
	};
	
	private View.OnClickListener crankClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onSecondaryAction();
			}
		}
	};
	
	private View.OnClickListener phoneXjClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Nothing starts for an empty number or while an earlier task is still pending.
			if (queryTask == null && !TextUtils.isEmpty(phoneNumber)) {
				if(loadingView != null){
					loadingView.onShowLoadView();
				}
				// The task keeps its own copy of the number, so a later setContact does not change
				// what a pending lookup queries.
				queryTask = new ContactQueryTask(phoneNumber);
				MelleniaAPI.runTask(queryTask);
			}
		}
	};
	
	private View.OnClickListener saveContactClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			ContactHelper.insertContact(getContext(), sourceName, phoneNumber);
		}
	};
	
	private View.OnClickListener messageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactHelper.sendSms(getContext(), phoneNumber);
		}
	};
	
	private View.OnClickListener callClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			ContactHelper.dialNumber(getContext(), phoneNumber);
		}
	};
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {		
		@Override
		public void onHttpSuccess(Object request, Object response, String content) {
			// The request object is the Integer code given to CommonHttpHandler in setContact, so
			// a non-Integer request would throw here.
			int requestCode = (Integer)request;
			switch (requestCode) {
			case 257:
				crankCallsBean = CrankCallsParseAPI.getMaxTypeCount(content);
				headerInfoView.showCrankCalls(phoneNumber, crankCallsBean, label);
				break;
			}
		}
		
		// On failure nothing changes and the header keeps showing whatever crankCallsBean held
		// before.
		@Override
		public void onHttpFailed(Object request, Object response, int errorCode, String error) {
			
		}
	};
	
	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that built the view, not on the task's thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The loading view is hidden for both outcomes, even when what is 1 and no dialog
			// follows.
			if(loadingView != null){
				loadingView.onHideView();
			}
			switch (msg.what) {
				case 0:
					MobileXJBean bean = (MobileXJBean) msg.obj;
					// The callback does nothing, so closing the dialog has no side effect.
					MessageDialog dialog = new MessageDialog(getContext(), new EventCallback(){
						@Override
						public void onEvent() {
						}});
					dialog.show();	
					dialog.setTitleText(getRString("mobile_test_ji_ent"));
					dialog.setMessageHtml(bean.result);
					break;
			}
		};
	};
	
	public CallLogContactInfoView(Context context) {
		super(context);
		
		initView();
	}
	
	public void initView() {
		// Layout and view ids are looked up by resource name through the base class, and every
		// getRView result is cast without a null check.
		View view = LayoutInflater.from(getContext()).inflate(getResLayout("view_calllog_contact_info"), null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerInfoView = (ContactHeaderInfoView) getRView(view, "contact_info");
		totalCountView		= (TextView) getRView(view, "tv_total_count");
		totalOutCountView	= (TextView) getRView(view, "tv_total_out_count");
		totalInCountView	= (TextView) getRView(view, "tv_total_in_count");
		totalMissedCountView= (TextView) getRView(view, "tv_total_missed_count");
		totalTimeView		= (TextView) getRView(view, "tv_total_time");
		totalOutTimeView	= (TextView) getRView(view, "tv_total_out_time");
		totalInTimeView		= (TextView) getRView(view, "tv_total_in_time");
		deleteButton		= (ImageView) getRView(view, "iv_delete");
		crankButton			= (ImageView) getRView(view, "iv_crank");
		phoneXjButton		= (ImageView) getRView(view, "iv_phone_xj");
		saveContactButton	= (ImageView) getRView(view, "iv_save_contact");
		messageButton		= (ImageView) getRView(view, "iv_message");
		callButton			= (ImageView) getRView(view, "iv_call");

		deleteButton.setOnClickListener(deleteClickListener);
		crankButton.setOnClickListener(crankClickListener);
		phoneXjButton.setOnClickListener(phoneXjClickListener);
		saveContactButton.setOnClickListener(saveContactClickListener);
		messageButton.setOnClickListener(messageClickListener);
		callButton.setOnClickListener(callClickListener);
	}
	
	public void setDeleteVisible(int visible) {
		deleteButton.setVisibility(visible);
	}
	
	/**
	 * Only stores the values; call refreshViews, or setContact, which calls it, to display them.
	 */
	public void setTotalCounts(long totalCount, long totalOutCount, long totalInCount, long totalMissedCount) {
		setTotalCount(totalCount);
		setTotalOutCount(totalOutCount);
		setTotalInCount(totalInCount);
		setTotalMissedCount(totalMissedCount);
	}
	
	public void setTotalTimes(long totalTime, long totalOutTime, long totalInTime) {
		setTotalTime(totalTime);
		setTotalOutTime(totalOutTime);
		setTotalInTime(totalInTime);
	}
	
	private void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
	
	private void setTotalOutCount(long totalOutCount) {
		this.totalOutCount = totalOutCount;
	}
	
	private void setTotalInCount(long totalInCount) {
		this.totalInCount = totalInCount;
	}
	
	private void setTotalMissedCount(long totalMissedCount) {
		this.totalMissedCount = totalMissedCount;
	}
	
	private void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	
	private void setTotalOutTime(long totalOutTime) {
		this.totalOutTime = totalOutTime;
	}
	
	private void setTotalInTime(long totalInTime) {
		this.totalInTime = totalInTime;
	}
	
	public void setListener(CallLogContactListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The loading view passed here is the one the phone-XJ lookup shows and hides; it may be null,
	 * and both uses check for that.
	 */
	public void setContact(LoadingMessageView loadingView, String phoneNumber, ContactBean contactBean, String label) {
		this.loadingView = loadingView;
		this.phoneNumber = phoneNumber;
		this.label = label;
		this.contactBean = contactBean;
		headerInfoView.bindContact(null, 1, null, contactBean);
		headerInfoView.updateView();
		refreshHeader();
		refreshViews();
		
		// The network request is sent only when the number is non-empty and CrankCallsDao has
		// nothing cached for it.
		if (!TextUtils.isEmpty(phoneNumber) && CrankCallsDao.findByNumber(phoneNumber) == null) {
			CrankCallsAPI.getMaxTypeCount(new CommonHttpHandler(getContext(), 257, null, httpListener), phoneNumber);
		}
	}
	
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
		this.headerInfoView.setDisplayName(sourceName);
	}
	
	public void refreshViews() {
		// A number equal to "-1" hides the XJ, save, message and call buttons; any other value,
		// including null, shows them.
		final boolean hasFake		= "-1".equals(phoneNumber);
		totalCountView.setText(String.valueOf(totalCount));
		totalOutCountView.setText(String.valueOf(totalOutCount));
		totalInCountView.setText(String.valueOf(totalInCount));
		totalMissedCountView.setText(String.valueOf(totalMissedCount));
		setDurationText(totalTimeView, totalTime);
		setDurationText(totalOutTimeView, totalOutTime);
		setDurationText(totalInTimeView, totalInTime);
		phoneXjButton.setVisibility(hasFake ? View.GONE : View.VISIBLE);
		saveContactButton.setVisibility(hasFake ? View.GONE : View.VISIBLE);
		messageButton.setVisibility(hasFake ? View.GONE : View.VISIBLE);
		callButton.setVisibility(hasFake ? View.GONE : View.VISIBLE);
		if (contactBean == null && hasFake == false) {
			saveContactButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void refreshHeader() {
		headerInfoView.showCrankCalls(phoneNumber, crankCallsBean, label);
	}
	
	/**
	 * Splits whole seconds into minutes and remaining seconds, e.g. 125 gives 2 and 5, written as
	 * "2" + minute text + "5" + second text, while 45 gives only "45" + second text.
	 */
	private void setDurationText(TextView textView, long seconds) {
		// The long is cast to int before dividing, so very large totals wrap.
		int minutes = ((int)seconds / 60);
		int realSeconds = ((int)seconds) % 60;
		StringBuffer buffer = new StringBuffer();
		if (minutes > 0) {
			buffer.append(minutes).append(getContext().getString(getResString("time_minute")));
		}
		buffer.append(realSeconds).append(getContext().getString(getResString("time_second")));
		textView.setText(buffer.toString());
	}
	
	public interface CallLogContactListener {
		/**
		 * 主要事件
		 */
		public void onPrimaryAction();
		/**
		 * 次要事件
		 */
		public void onSecondaryAction();
        }
	
	/**
	 * Runs the phone-XJ lookup away from the click handler and reports the result to handler.
	 */
	private class ContactQueryTask implements Runnable {
		private String phoneNumber = null;
		
		private ContactQueryTask(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
		
		@Override
		public void run() {
			// A cached record is used only when its result is non-empty; otherwise the page is
			// fetched again.
			MobileXJBean bean = MobileXJDao.findByMobile(phoneNumber);
			
			if (bean == null || TextUtils.isEmpty(bean.result)) {
				String content = HtmlContentParser.fetchDetailPage(phoneNumber);
				// Blank or null content is neither saved nor reported, so the lookup ends with
				// what 1.
				if (content != null && content.trim().length() > 0) {
					bean = new MobileXJBean(phoneNumber, content);
					MobileXJDao.save(null, bean);
				}
			}
			
			Message message = handler.obtainMessage();
			// A what of 0 means a non-empty result, and only then does the handler open the
			// dialog; 1 covers a missing or empty result.
			message.what = (bean != null && !TextUtils.isEmpty(bean.result)) ? 0 : 1;
			message.obj = bean;
			handler.sendMessage(message);
			// Cleared after the message is posted, so another tap becomes possible once this run
			// ends.
			CallLogContactInfoView.this.queryTask = null;
		}
	}
}
