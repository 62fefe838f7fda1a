/*
 * Shows a paged list of feedback entries, loaded through UserFeedbackAPI.getMyList when the
 * "my_list" argument is true and through getList otherwise. setupData creates the backing list and
 * a single-thread executor before setupView builds the adapter, picks between the login check, a
 * server status message or the first page request, and registers a receiver for add, edit and
 * delete broadcasts. Each page request goes through onRefreshPage, whose listener appends parsed
 * entries to the shared feedbacks list and decides whether pulling from the end can load more.
 * Edits run on the executor and deletes on the handler; both change the list under its lock, then
 * send message 0 so the handler hides the loading view and redraws the rows.
 */
package com.mellenia.android.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserFeedbackAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserFeedbackBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserFeedbackParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.BaseV4PageFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.android.common.DateUtils;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.CircleImageView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserFeedbackFragment extends BaseV4PageFragment implements MelleniaAPIUtils.Defs{

	private	FeedbackAdapter			adapter 	= null;
	private	List<UserFeedbackBean>	feedbacks	= null;

	private	ExecutorService			executor	= null;

	private	boolean					destroyed	= false;
	private boolean					myList		= false;
	private	UserInfoBean			userInfo	= null;

	/**
	 * ItemClickListener
	 */
	private	AdapterView.OnItemClickListener itemClickListener	= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicked positions are shifted down by one before indexing feedbacks, so position 1
			// opens the first entry.
			UserFeedbackBean bean = feedbacks.get(position-1);
			FeedbackEditFragment.launch(getActivity(),bean);
		}
	};
	
	/**
	 * LoadMsgListener
	 */
	private	LoadingMessageView.OnClickListener loadingListener = new LoadingMessageView.OnClickListener() {
		@Override
		public void onClick() {
			// With entries already shown, the next page is requested (current page 2 gives 3);
			// with none, the current page is retried.
			int page = feedbacks.size()>0 ? mPage.getCurrentPage()+1 : mPage.getCurrentPage();
			onCheckRefreshPage(page);
		}
		@Override
		public void onLogin() {
			// The same request code 1025 is matched in onActivityResult when the login screen
			// returns.
			requireLogin(1025);
		}
	};

	private	BroadcastReceiver receiver	= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			Object extra = intent.getSerializableExtra("object");
			// An extra that is not a UserFeedbackBean becomes null, so no branch below runs for
			// it.
			UserFeedbackBean feedback = extra instanceof UserFeedbackBean ? (UserFeedbackBean)extra : null;
			if("add".equals(type) && feedback!=null && adapter!=null) {
				// New entries go to the top of the list locally, with no server request.
				feedbacks.add(0,feedback);
				adapter.notifyDataSetChanged();
				mLoadView.onHideView();
				mListView.setVisibility(View.VISIBLE);
			}else
			if("edit".equals(type) && feedback!=null) {
				mLoadView.onShowLoadView();
				// Edits are merged on the executor thread, while deletes below are posted to the
				// handler and run on the main thread.
				executor.submit(new EditFeedbackTask(feedback));
			}else
			if("delete".equals(type) && feedback!=null) {
				mLoadView.onShowLoadView();
				handler.post(new DeleteFeedbackTask(feedback));
			}
		}
	};

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		feedbacks	= new ArrayList<UserFeedbackBean>();
		// One worker thread means edit tasks run one at a time, in the order the broadcasts
		// arrive.
		executor	= Executors.newSingleThreadExecutor();
		
		Bundle bundle = getArguments();
		if(bundle!=null) {
			// Without arguments, or without the key, the general list is used.
			myList				= bundle.getBoolean("my_list",false);
		}
		
	}

	@Override
	protected void setupView() {
		userInfo						= BaseApplication.getApplication().getUserInfo();
		this.mSearchView.setVisibility(View.GONE);
		
		this.mFragTitleView.setVisibility(View.GONE);
		
		adapter							= new FeedbackAdapter();
		this.mPRListView.setAdapter(adapter);
		
		this.mListView.setSelector(getRDraw("list_item_press"));
		this.mListView.setDivider(getRDraw("ic_devider_level"));
		this.mListView.setOnItemClickListener(itemClickListener);
		
		this.mFragTitleView.setRightText(getRString("add_new"),0);
		
		this.mLoadView.setMsgListener(loadingListener);
		this.mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// The own-list view with nobody logged in hides the list and goes through
		// onCheckRefreshPage instead of requesting data.
		if(myList && userInfo==null) {
			this.mListView.setVisibility(View.INVISIBLE);
			onCheckRefreshPage(mPage.getCurrentPage());
		}else {
			ServerInfoBean serverInfo = BaseApplication.getApplication().getServerInfo();
			// Status 1 shows the upgrade message and a version above 2 shows the version message;
			// data is fetched only when neither applies or no server info exists.
			if(serverInfo!=null && serverInfo.getStatus()==1) {
				this.mLoadView.onShowUpgradeMsgView();
			}else
			if(serverInfo!=null && serverInfo.getVersion()>2) {
				this.mLoadView.onShowVersionLowMsgView();
			}else {
				onRefreshPage(mPage.getCurrentPage());
			}
		}

		IntentFilter intFilter = new IntentFilter("com.mellenia.android.ui.feedback.action");
		// From Android 13 a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
		// limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(receiver, intFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, intFilter);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Tasks still running check this flag and stop scanning the list.
		this.destroyed	= true;
		// Pairs with the registration at the end of setupView.
		mContext.unregisterReceiver(receiver);
		if(executor!=null) {
			if(!executor.isShutdown()) {
				// shutdown lets edit tasks already queued finish but accepts no new ones; the
				// field is then cleared.
				executor.shutdown();
			}
			executor = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UserInfoBean ui = BaseApplication.getApplication().getUserInfo();
		// Reloads only when a user appears who was missing before, such as after logging in
		// elsewhere; the page is chosen the same way as in loadingListener.
		if(this.userInfo==null && ui!=null) {
			this.userInfo	= BaseApplication.getApplication().getUserInfo();
			onRefreshPage(feedbacks.size()>0 ? mPage.getCurrentPage()+1 : mPage.getCurrentPage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case	1025:
			// Still not logged in after the login screen shows the no-login message; a logged-in
			// RESULT_OK reloads.
			if(BaseApplication.getApplication().getUserInfo()==null) {
				this.mLoadView.onCheckNoLoginMsgView();
				this.mListView.setVisibility(View.INVISIBLE);
			}else
			if(resultCode==Activity.RESULT_OK) {//登录之后
				onRefreshPage(feedbacks.size()>0 ? mPage.getCurrentPage()+1 : mPage.getCurrentPage());
			}
			break;
		}
	}
	
	@Override
	protected void onRefreshPage(int page) {
		this.mLoadView.onShowLoadView();
		CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
			@Override
			public void onHttpSuccess(Object requestCode, Object transCode,String data) {
				switch ((Integer)requestCode) {
				case	257:
					// The parser receives mPage, and the page checks below read it after the
					// parse.
					List<UserFeedbackBean> fbs = UserFeedbackParseAPI.getList(data, mPage);
					if(fbs!=null) {
						// Page 1 or lower replaces the list; later pages append, so page 3 adds to
						// what pages 1 and 2 loaded.
						if(mPage.getCurrentPage()<=1) {
							feedbacks.clear();
						}
						feedbacks.addAll(fbs);
						adapter.notifyDataSetChanged();
						
						mLoadView.onHideView();
						mListView.setVisibility(View.VISIBLE);
						
						mPullView.showCount(fbs.size());
					}
					// Runs even when parsing gave null, so an empty list always ends on the
					// no-data message.
					if(feedbacks==null || feedbacks.size()<=0) {
						mListView.setVisibility(View.INVISIBLE);
						mLoadView.onShowNotDataMsgView();
					}
					// Page 3 of 3 turns off pulling; page 2 of 3 allows pulling from the end to
					// load more.
					if(mPage.getCurrentPage() >= mPage.getTotalPage())
					{
						mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					else
					{
						mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}
					break;
				}
			}
			@Override
			public void onHttpFailed(Object requestCode, Object transCode,int failCode, String failMsg) {
				switch ((Integer)requestCode) {
				case	257:
					// Fail code 2100, or no logged-in user, shows the login prompt; any other
					// failure shows the network error and hides the list.
					if(failCode==2100 || BaseApplication.getApplication().getUserInfo()==null) {// 未登录
						mLoadView.onCheckNoLoginMsgView();
					}else {
						mLoadView.onShowNetErrorMsgView();
						mListView.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
		};
		// Both callbacks act only when requestCode is 257, the same number passed here.
		CommonHttpHandler httpHandler = new CommonHttpHandler(mContext, false, 257, page, resultListener);
		if(myList) {
			UserFeedbackAPI.getMyList(httpHandler, page);
		}else {
			UserFeedbackAPI.getList(httpHandler, page);
		}
	}

	/**
	 * 用户登录
	 */
	private	void requireLogin(int requestCode) {
		// The result comes back to onActivityResult with this request code.
		startActivityForResult(new Intent(mContext,UserLoginActivity.class),requestCode);
	}
	
	protected class FeedbackAdapter extends BaseAdapter {
		private	AvatarUpdateView avatarView	= null;
		@Override
		public int getCount() {
			// Reports zero rows before setupData has created the list.
			return feedbacks!=null ? feedbacks.size() : 0;
		}
		public FeedbackAdapter() {
			avatarView = new AvatarUpdateView(this);
		}
		
		@Override
		public Object getItem(int position) {
			return getFeedback(position);
		}
		public UserFeedbackBean getFeedback(int position) {
			return feedbacks.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh	= null;
			// A new row is inflated and its child views are kept in a holder on the tag; recycled
			// rows reuse that holder instead of looking the views up again.
			if(convertView==null) {
				vh = new ViewHolder();
				convertView		= getRLayout("list_item_feedback");
				vh.avatar		= (CircleImageView)getRView(convertView, "iv_icon");
				vh.userName		= (TextView)getRView(convertView, "tv_user_name");
				vh.updateDate	= (TextView)getRView(convertView, "tv_update_date");
				vh.titleText	= (TextView)getRView(convertView, "tv_line1");
				vh.contentText	= (TextView)getRView(convertView, "tv_line2");
				vh.infoText		= (TextView)getRView(convertView, "tv_line3");
				vh.replyIcon	= (ImageView)getRView(convertView, "iv_reply");
				vh.solvedIcon	= (ImageView)getRView(convertView, "iv_solved");
				convertView.setTag(vh);
			}else {
				vh	= (ViewHolder)convertView.getTag();
			}
			
			UserFeedbackBean feedback = feedbacks.get(position);
			String dateText = DateUtils.getStringByFormat(feedback.update_date, DateUtils.dateFormatYMDHMS);
			vh.userName.setText(feedback.user.getNickName());
			vh.updateDate.setText(dateText);

			// Combines the two values as manufacturer followed by the model in parentheses, shown
			// after the app version.
			String deviceText		= feedback.manufacturer + "("+feedback.model+")";
			
			vh.titleText.setText(feedback.title);
			vh.contentText.setText(feedback.content);
			vh.infoText.setText(feedback.app_version+"  |  "+deviceText);

			// A positive reply_user_id shows the reply icon; status 2 shows the solved icon.
			if(feedback.reply_user_id>0) {
				vh.replyIcon.setVisibility(View.VISIBLE);
			}else {
				vh.replyIcon.setVisibility(View.GONE);
			}
			if(feedback.status==2) {
				vh.solvedIcon.setVisibility(View.VISIBLE);
			}else {
				vh.solvedIcon.setVisibility(View.GONE);
			}

			// The author's avatar is drawn from their sex and avatar values.
			avatarView.onUserIcon(mContext, vh.avatar, feedback.user.getSex(),feedback.user.getAvatar());
			
			return convertView;
		}
		
		private	class ViewHolder {
			CircleImageView	avatar;		//作者头像
			TextView		userName;	//用户名
			TextView		updateDate;	//更新日期
			TextView		titleText;
			TextView		contentText;
			TextView		infoText;		
			ImageView		replyIcon;
			ImageView		solvedIcon;
		}
		
	}

	private	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 is sent by both tasks once they have changed the list, or found nothing to
			// change.
			case	0:
				mLoadView.onHideView();
				if(adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	/** 删除一个Item */
	private	class DeleteFeedbackTask extends BaseRunnable implements Runnable {
		private		UserFeedbackBean		feedback	= null;
		public DeleteFeedbackTask(UserFeedbackBean feedback) {
			super(mContext);
			this.feedback = feedback;
		}
		@Override
		public void run() {
			if(feedbacks!=null && feedback!=null) {
				synchronized (feedbacks) {
					final int size = feedbacks.size();
					// The bound is the size read before removal, and the loop breaks right after
					// removing, so no index past the shortened list is read.
					for (int i = 0; i < size && !destroyed; i++) {
						if(feedbacks.get(i).getId()==feedback.getId()) {
							feedbacks.remove(i);
							break;
						}
					}
					// Sent even when no id matched, so the loading view shown by the receiver is
					// always hidden.
					handler.sendEmptyMessage(0);
				}
			}else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/** 更新一个Item */
	private	class EditFeedbackTask extends BaseRunnable implements Runnable {
		private		UserFeedbackBean		feedback	= null;
		public EditFeedbackTask(UserFeedbackBean feedback) {
			super(mContext);
			this.feedback = feedback;
		}
		@Override
		public void run() {
			if(feedbacks!=null && feedback!=null) {
				synchronized (feedbacks) {
					final int size = feedbacks.size();
					for (int i = 0; i < size && !destroyed; i++) {
						if(feedbacks.get(i).getId()==feedback.getId()) {
							// Only these fields are copied; the author, device and app version of
							// the listed entry stay as they were.
							feedbacks.get(i).title			= feedback.title;
							feedbacks.get(i).content		= feedback.content;
							feedbacks.get(i).update_date	= feedback.update_date;
							feedbacks.get(i).reply_user_id	= feedback.reply_user_id;
							feedbacks.get(i).reply_content	= feedback.reply_content;
							feedbacks.get(i).reply_date		= feedback.reply_date;
							feedbacks.get(i).status			= feedback.status;
							break;
						}
					}
					// Sent whether or not a match was found, hiding the loading view and redrawing
					// the rows.
					handler.sendEmptyMessage(0);
				}
			}else {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
