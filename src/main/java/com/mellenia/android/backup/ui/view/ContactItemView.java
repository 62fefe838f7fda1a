/*
 * Builds one editable row for a single contact field and supplies the behaviour shared by every
 * field type. The static create maps a type number to a subclass, and attach adds that view to a
 * container, binds it to a clone of the bean and applies the edit mode. setEditMode swaps between
 * the read row and the edit row, then calls the subclass's refreshView to fill them. The base
 * class wires every click listener once in initViews. The number and birth-password icons start
 * background lookups that check a local store, fetch a page when nothing is stored, and post the
 * result to handler, which shows it in a dialog.
 */
package com.mellenia.android.backup.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.db.BirthPwdBean;
import com.mellenia.android.db.BirthPwdDao;
import com.mellenia.android.db.MobileXJBean;
import com.mellenia.android.db.MobileXJDao;
import com.mellenia.android.backup.parse.HtmlContentParser;
import com.mellenia.android.pay.DonationPayment;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerResult;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.db.DonationDao;

/**
 * Subclasses fill the views in refreshView, write typed text into the bean in setValue, report
 * emptiness in hasValue, and fill and answer the label spinner through onDialogOpen and
 * onItemSelected.
 */
public abstract class ContactItemView extends BaseResLinearLayout {

	protected Activity activity = null;
	protected LoadingMessageView loadingView = null;
	protected ViewGroup container = null;
	protected View specView = null;
	
	protected View itemView = null;
	protected ImageView saveIcon = null;
	protected ImageView phoneIcon = null;
	protected ImageView birthPwdIcon = null;
	protected ImageView messageIcon = null;
	protected ImageView callIcon = null;
	protected ImageView emailIcon = null;
	protected TextView line1View = null;
	protected TextView line2View = null;
	
	protected View editView = null;
	protected View deleteView = null;
	protected View labelLayout = null;
	protected View downView = null;
	protected TextView labelView = null;
	protected View contentLayout = null;
	protected EditText contentEdit = null;
	protected TextView contentView = null;
	protected TextView contentView1 = null;
	protected TextView contentView2 = null;
	
	/**
	 * Kept in a field so that the callback created in labelClickListener can read the result of
	 * the same dialog it belongs to.
	 */
	private SpinnerDialog dialog = null;
	/**
	 * When false, a tap on the label opens no type spinner; PhoneticNameView clears it.
	 */
	protected boolean editable = true;
	protected boolean editing = false;
	protected int itemType = 1;
	/**
	 * Holds the object returned by clone() on the bean given to bind. It stays null if that bean
	 * was null or clone threw, and setEditMode then does nothing.
	 */
	protected IBackupBean bean = null;
	protected ItemCallback callback = null;
	
	/**
	 * Non-null while a number lookup runs, so further taps start no second task until the task
	 * sets it back to null.
	 */
	private MobileQueryTask mobileTask = null;
	private BirthPwdQueryTask birthPwdTask = null;
	private DonationPayment donationDialog = null;
	protected ServerInfoBean serverInfo = null;
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Outside edit mode a tap on the read row does nothing here; the icons carry the
			// actions.
			if(editing) {
				onEditClick();
			}
		}
	};
	private View.OnClickListener mobileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mobileTask == null) {
				// The icon's tag is passed unchanged to the task as the lookup key.
				String s1 = (String)v.getTag();
				if(loadingView != null) loadingView.onShowLoadView();
				mobileTask = new MobileQueryTask(s1);
				MelleniaAPI.runTask(mobileTask);
			}
		}
	};
	private View.OnClickListener birthPwdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tag holds three '-' separated parts; the 2nd and 3rd are numbers.
			String tag = (String)v.getTag();
			if(birthPwdTask == null && !TextUtils.isEmpty(tag)) {
				String[] tagStrings = tag.split("-");
				if(tagStrings != null && tagStrings.length >= 3) {
					// For a tag such as "a-1990-3", y is 1990 and off is 3. A part that is not a
					// number throws NumberFormatException, so the click is ignored before the
					// loading view is shown.
					try {
						int y = Integer.valueOf(tagStrings[1]);
						int off = Integer.valueOf(tagStrings[2]);
						if(loadingView != null) loadingView.onShowLoadView();
						
						birthPwdTask = new BirthPwdQueryTask(y, off);
						MelleniaAPI.runTask(birthPwdTask);
					}catch(NumberFormatException e) {
					}
				}
			}
		}
	};
	private View.OnClickListener smsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String s1 = (String)v.getTag();
			ContactHelper.sendSms(getContext(), s1);
		}
	};
	private View.OnClickListener callListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String s1 = (String)v.getTag();
			ContactHelper.dialNumber(getContext(), (CharSequence)s1);
		}
	};
	private View.OnClickListener emailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String s1 = (String)v.getTag();
			ContactHelper.sendEmail(getContext(), s1);
		}
	};
	private View.OnClickListener contentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onEditClick();
		}
	};
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Removes this row from the container given to bind, then notifies the callback.
			if(container != null) {
				container.removeView(ContactItemView.this);
			}
			if(callback != null) {
				callback.onItemChanged();;
			}
		}
	};
	private View.OnClickListener labelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(editable) {
				// The dialog is shown before onDialogOpen, so subclasses fill the list into an
				// open dialog; its callback passes the chosen result to onItemSelected.
				dialog = new SpinnerDialog(ContactItemView.this.getContext(), new EventCallback() {
					@Override
					public void onEvent() {
						onItemSelected(dialog.getResult());
					}
				});
				dialog.show();
				onDialogOpen(dialog);
			}
		}
	};
	protected TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty.
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Empty.
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Every change to the content field, including a setText from refreshView, writes the
			// whole text back to the bean through setValue.
			setValue(s.toString());
		}
	};
	/**
	 * Receives results posted by the two task runnables: what 0 is a number lookup and what 1 a
	 * birth-password lookup. obj is the bean, or null when nothing was stored and the fetch
	 * returned no text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading view is hidden for every message, including a null result that shows no
			// dialog.
			if(loadingView != null) loadingView.onHideView();
			
			switch(msg.what) {
			case 0:
				{
					final MobileXJBean b = (MobileXJBean)msg.obj;
					if(b == null) {
						break;
					}
					MessageDialog dialog = new MessageDialog(getContext(), new EventCallback() {
						@Override
						public void onEvent() {
							// When the result dialog fires its callback, the stored lookup count
							// is checked, and with six or more entries the donation prompt may
							// follow.
							int count = MobileXJDao.count();
							if(count >= 6) {
								// The DonationPayment is created once, then reused for later
								// prompts.
								if(donationDialog == null) {
									donationDialog = new DonationPayment(activity);
									donationDialog.setLoadingView(loadingView);
								}
								showDonation();
							}
						}
					});
					dialog.show();
					dialog.setTitleText(getRString("mobile_test_ji_ent"));
					
					dialog.setMessageHtml(b.result);
				}
				break;
			case 1:
				{
					BirthPwdBean b = (BirthPwdBean)msg.obj;
					if(b == null) {
						break;
					}
					MessageDialog dialog = new MessageDialog(getContext(), new EventCallback() {
						@Override
						public void onEvent() {
							
						}
					});
					dialog.show();
					dialog.setTitleText(getRString("birth_pwd_test_ent"));
					
					dialog.setMessageHtml(b.result);
				}
				break;
			}
		}
	};
	
	public ContactItemView(Context context) {
		super(context);
		// initViews runs inside this constructor, before any subclass field initializers, so
		// overrides may only touch fields of the base class, as PhoneticNameView does with
		// editable.
		initViews();
	}

	protected void initViews() {
		View v = LayoutInflater.from(this.getContext())
				.inflate(getResLayout("list_item_contact"), null);
		this.addView(v, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		itemView = getRView(v, "item");
		specView = getRView(v, "iv_spec");
		
		saveIcon = (ImageView)getRView(v, "iv_contact_save");
		phoneIcon = (ImageView)getRView(v, "iv_phone_xj");
		birthPwdIcon = (ImageView)getRView(v, "iv_birth_pwd");
		messageIcon = (ImageView)getRView(v, "iv_message");
		callIcon = (ImageView)getRView(v, "iv_call");
		emailIcon = (ImageView)getRView(v, "iv_email");
		line1View = (TextView)getRView(v, "tv_line1");
		line2View = (TextView)getRView(v, "tv_line2");
		
		/**
		 * Edit layout.
		 */
		editView = getRView(v, "item_edit");
		deleteView = getRView(v, "iv_delete");
		labelLayout = getRView(v, "ll_label");
		downView = getRView(v, "iv_down");
		labelView = (TextView)getRView(v, "tv_label");
		contentLayout = getRView(v, "ll_content");
		contentEdit = (EditText)getRView(v, "et_content");
		contentView = (TextView)getRView(v, "tv_content");
		contentView1 = (TextView)getRView(v, "tv_content1");
		contentView2 = (TextView)getRView(v, "tv_content2");
		
		// Each listener is attached once here; a subclass may replace one later, as
		// PhoneticNameView does for the delete icon.
		itemView.setOnClickListener(itemClickListener);
		phoneIcon.setOnClickListener(mobileClickListener);
		birthPwdIcon.setOnClickListener(birthPwdClickListener);
		messageIcon.setOnClickListener(smsListener);
		callIcon.setOnClickListener(callListener);
		emailIcon.setOnClickListener(emailListener);
		deleteView.setOnClickListener(deleteListener);
		labelLayout.setOnClickListener(labelClickListener);
		contentEdit.addTextChangedListener(textWatcher);
		contentLayout.setOnClickListener(contentClickListener);
		
		// Server info is read once per view, at construction.
		serverInfo = BaseApplication.getApplication().getServerInfo();
	}
	
	/**
	 * Must run before setEditMode, which returns at once while bean is null. If the clone fails,
	 * the previous bean is kept, which for a new view is null.
	 */
	public void bind(Activity activity, ItemCallback callback, LoadingMessageView loadingView, ViewGroup container, int type, IBackupBean bean) {
		this.activity = activity;
		this.callback = callback;
		this.loadingView = loadingView;
		this.container = container;
		this.itemType = type;
		if(bean != null) {
			try {
				this.bean = (IBackupBean)bean.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected abstract void onItemSelected(SpinnerResult result);
	
	protected abstract void onDialogOpen(SpinnerDialog dialog);
	
	protected abstract void setValue(String s);
	
	/**
	 * s should be the text just put into editText, so that its length is a valid cursor position
	 * at the end of that text.
	 */
	protected void moveCursorToEnd(EditText editText, String s) {
		if(editText != null && s != null) {
			editText.setSelection(s.length());
		}
	}
	
	public IBackupBean getBean() {
		return this.bean;
	}
	
	/**
	 * Hides every action icon in both modes before refreshView runs; a subclass that wants an icon
	 * must show it there.
	 */
	public void setEditMode(boolean editing) {
		if(bean == null) return;
		
		this.editing = editing;
		
		this.itemView.setVisibility(editing ? View.GONE : View.VISIBLE);
		this.editView.setVisibility(editing ? View.VISIBLE : View.GONE);
		this.labelLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
		
		this.saveIcon.setVisibility(View.GONE);
		this.birthPwdIcon.setVisibility(View.GONE);
		this.phoneIcon.setVisibility(View.GONE);
		this.messageIcon.setVisibility(View.GONE);
		this.callIcon.setVisibility(View.GONE);
		this.emailIcon.setVisibility(View.GONE);
		refreshView();
	}
	
	protected abstract void refreshView();
	
	public abstract boolean hasValue();
	
	protected abstract void onEditClick();
	
	/**
	 * Nothing is added unless activity, container and bean are all non-null. The view joins the
	 * container before bind and setEditMode, so refreshView runs on a view that is already
	 * attached.
	 */
	public static void attach(Activity activity, ItemCallback callback, LoadingMessageView loadingView, ViewGroup container, int type, IBackupBean bean, boolean editing) {
		if(activity == null || container == null || bean == null) return;
		
		ContactItemView item = ContactItemView.create(activity, type);
		container.setVisibility(View.VISIBLE);
		container.addView(item);
		item.bind(activity, callback, loadingView, container, type, bean);
		item.setEditMode(editing);
	}
	
	/**
	 * Same as attach.
	 */
	public static void addItemView(Activity activity, ItemCallback callback, LoadingMessageView loadingView, ViewGroup container, int type, IBackupBean bean, boolean editing) {
		attach(activity, callback, loadingView, container, type, bean, editing);
	}
	
	/**
	 * Same as attach.
	 */
	public static void createAndAdd(Activity activity, ItemCallback callback, LoadingMessageView loadingView, ViewGroup container, int type, IBackupBean bean, boolean editing) {
		attach(activity, callback, loadingView, container, type, bean, editing);
	}
	
	/**
	 * For example, 7 gives PostalAddressView and 12 gives RingtoneView; any number outside 0 to 12
	 * returns null.
	 */
	public static ContactItemView create(Context context, int type) {
		ContactItemView item = null;
		switch(type) {
		case 0:
			item = new ContactAccountView(context);
			break;
		case 1:
			item = new ContactPhoneItem(context);
			break;
		case 2:
			item = new ContactEmailItem(context);
			break;
		case 3:
			item = new ContactImItem(context);
			break;
		case 4:
			item = new ContactOrganizationItem(context);
			break;
		case 5:
			item = new RelationView(context);
			break;
		case 6:
			item = new ContactEventItem(context);
			break;
		case 7:
			item = new PostalAddressView(context);
			break;
		case 8:
			item = new ContactWebsiteView(context);
			break;
		case 9:
			item = new PhoneticNameView(context);
			break;
		case 10:
			item = new ContactNicknameItem(context);
			break;
		case 11:
			item = new ContactNoteItem(context);
			break;
		case 12:
			item = new RingtoneView(context);
			break;
		}
		
		return item;
	}
	
	/**
	 * Shows nothing unless the server offers a donation amount above zero and no donation is
	 * recorded for this app name.
	 */
	private void showDonation() {
		ServerInfoBean serverBean = BaseApplication.getApplication().getServerInfo();
		if(serverBean == null || serverBean.getDonation() <= 0) {
			return;
		}
		int count = DonationDao.countDonations(null, getRString("app_name"));
		if(count <= 0) {
			final MessageDialog dialog = new MessageDialog(getContext(), new EventCallback() {
				@Override
				public void onEvent() {
					// The amount is read again when the dialog fires, so a newer server value is
					// the one used.
					ServerInfoBean serverBean = BaseApplication.getApplication().getServerInfo();
					if(serverBean != null && serverBean.getDonation() > 0) {
						donationDialog.donate(serverBean.getDonation());
					}
				}
			});
			dialog.setCountdown(10, 0);
			dialog.show();
			
			dialog.setTitleText(getRString("dotation_title"));
			dialog.setMessageText(this.getRString("donation_body"));
		}
	}
	
	/**
	 * The stored result for the number is used when it has text. Otherwise the detail page is
	 * fetched, and a page that is not blank is saved for next time.
	 */
	private class MobileQueryTask implements Runnable {
		private String mobile = null;
		private MobileQueryTask(String mobile) {
			this.mobile = mobile;
		}
		@Override
		public void run() {
			MobileXJBean b = MobileXJDao.findByMobile(mobile);
			if(b == null || TextUtils.isEmpty(b.result)) {
				String html = HtmlContentParser.fetchDetailPage(mobile);
				if(html != null && html.trim().length() > 0) {
					b = new MobileXJBean(mobile, html);
					MobileXJDao.save(null, b);
				}
			}
			// The result reaches the UI through handler. The task field is cleared only after
			// posting, so taps made during the lookup are ignored.
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = b;
			handler.sendMessage(msg);
			
			//set null.
			mobileTask = null;
		}
	}
	
	/**
	 * Works like MobileQueryTask, keyed by the pair y and off instead of a number.
	 */
	private class BirthPwdQueryTask implements Runnable {
		private int y = 0;
		private int off = 0;
		private BirthPwdQueryTask(int y, int off) {
			this.y = y;
			this.off = off;
		}
		
		@Override
		public void run() {
			BirthPwdBean b = BirthPwdDao.find(y, off);
			if(b == null || TextUtils.isEmpty(b.result)) {
				String html = HtmlContentParser.fetchBirthPage(y, off);
				if(html != null && html.trim().length() > 0) {
					b = new BirthPwdBean(y, off, html);
					BirthPwdDao.save(null, b);
				}
			}
			
			// Posted as what 1, so handler shows the birth-password dialog title.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = b;
			handler.sendMessage(msg);
			
			birthPwdTask = null; //set null.
		}
	}
	
	/**
	 * Notified after a row is deleted, or, for the phonetic name, cleared.
	 */
	public static interface ItemCallback {
		void onItemChanged();
	}
}
