/*
 * Renders backup records of many kinds (call logs, conversations, message groups, SMS, MMS and MMS
 * parts, contacts, calendars and events, bookmarks, alarms, apps) into one reusable list row. The
 * layout is inflated once, and its children are found by resource name into a ViewHolder that is
 * also stored as the view's tag. Each static fill method casts the bean to its concrete type and
 * shows one of two view groups: the generic row under itemLayout or the message bubble under
 * msgItem. It then sets text, icons and visibility on the views that group uses. The instance bind
 * methods do the same on this view's own holder and also remember the bean. Search matches are
 * coloured by highlight, and MMS images pass through a shared BitmapCache keyed by part URI.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.provider.Telephony;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.android.common.FileUtils;
import com.android.common.MRes;
import com.android.common.TimestampUtils;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBCalendarBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.MessageGrpBean;
import com.mellenia.android.backup.bean.MmsBean;
import com.mellenia.android.backup.bean.MssPartBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;
import com.mellenia.android.backup.provider.MmsPartDao;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.RepeatDaysFormatter;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.HLinkMovementMethod;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Holds its own holder and the bean given to the last bind call. The static fill methods work only
 * on the holder passed to them and never change the stored bean, so one row layout can be filled
 * by code outside this view too.
 */
public class BaseBackupItemView extends BaseResLinearLayout {
	
	/**
	 * Built by initView, which every constructor calls, so the bind methods can rely on it being
	 * non-null.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Set only through setBean, which each bind method calls before filling the views; it stays
	 * null until the first bind with a non-null bean.
	 */
	private IBackupBean bean = null;
	
	public BaseBackupItemView(Context context) {
		super(context);
		initView();
	}
	
	public BaseBackupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseBackupItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }
    
    /**
     * Inflates the row layout, attaches it as the only child, then collects the child views into
     * the holder.
     */
    public void initView() {
		// With a null root the inflated layout's own root layout params are not applied, so
		// addView below gives it full width and wrapped height.
		View view = LayoutInflater.from(getContext()).inflate(getResLayout("list_item_backup"), null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		// The lookups start at this view and search its descendants, so they reach the views
		// inside the inflated layout added just above.
		viewHolder = createViewHolder(getContext(), this);
    }
    
    /**
     * Resolves the id from its resource name at run time through MRes, so a renamed id in the
     * layout must also be renamed here.
     */
    private static View findChildView(Context context, View view, String name) {
    	return view.findViewById(MRes.getId(context, "id", name));
    }
	
	public ViewHolder getViewHolder() {
		return viewHolder;
	}
	
	public IBackupBean getBean() {
		return bean;
	}
	
	public void setBean(IBackupBean value) {
		bean = value;
	}
	
	/**
	 * Fills a new holder from the views under v by resource name and stores it as v's tag, so
	 * callers that reuse a row can fetch it again with getTag. Every field is looked up whether or
	 * not the layout uses it, and the casts assume each named view has the matching widget type.
	 */
	public static ViewHolder createViewHolder(Context context, View v) {
		ViewHolder holder = new ViewHolder();
		holder.itemLayout = (RelativeLayout) findChildView(context, v, "item");
		holder.specIcon = (ImageView) findChildView(context, v, "iv_spec");
		holder.changeIcon = (ImageView) findChildView(context, v, "iv_chg_icon");
		holder.fixIcon = (ImageView) findChildView(context, v, "iv_fix_icon");
		holder.ficonCheck = (ImageView) findChildView(context, v, "iv_ficon_check");
		holder.arrow = (ImageView) findChildView(context, v, "iv_arrow");
		holder.infoIcon = (ImageView) findChildView(context, v, "iv_info");
		holder.checkBox = (CheckBox) findChildView(context, v, "checkbox");
		holder.button = (Button) findChildView(context, v, "button");
		holder.line1 = (TextView) findChildView(context, v, "tv_line1");
		holder.line1Note = (TextView) findChildView(context, v, "tv_line1_note");
		holder.line2 = (TextView) findChildView(context, v, "tv_line2");
		holder.simId = (TextView) findChildView(context, v, "tv_simid");
		holder.date = (TextView) findChildView(context, v, "tv_date");
		holder.endLayout = (LinearLayout) findChildView(context, v, "ll_end");
		holder.end = (TextView) findChildView(context, v, "tv_end");
		holder.msgItem = findChildView(context, v, "msg_item");
		holder.msgBg = findChildView(context, v, "msg_bg");
		holder.msgCheck = (CheckBox) findChildView(context, v, "msg_check");
		holder.msgIconLayout = findChildView(context, v, "ll_msg_icon");
		holder.msgIcon = (ImageView) findChildView(context, v, "msg_icon");
		holder.msgTitleLayout = findChildView(context, v, "ll_msg_title");
		holder.msgTitle = (TextView) findChildView(context, v, "msg_title");
		holder.msgDown = (ImageView) findChildView(context, v, "msg_down");
		holder.msgText = (TextView) findChildView(context, v, "msg_text");
		holder.msgImage = (ImageView) findChildView(context, v, "msg_image");
		holder.msgAttach = (TextView) findChildView(context, v, "msg_attach");
		holder.msgDate = (TextView) findChildView(context, v, "msg_date");
		v.setTag(holder);
		return holder;
	}
	
	/**
	 * Fills this view's own holder from a CalllogBean and records the bean. It shows the generic
	 * row with the spec icon and hides the message bubble and both side icons. A bean of any other
	 * type makes the cast throw ClassCastException.
	 */
	public void bindCallLog(IBackupBean bean) {
		if(bean==null) return;
		setBean(bean);
		viewHolder.specIcon.setVisibility(View.VISIBLE);
		viewHolder.itemLayout.setVisibility(View.VISIBLE);
		viewHolder.msgItem.setVisibility(View.GONE);
		viewHolder.changeIcon.setVisibility(View.GONE);
		viewHolder.fixIcon.setVisibility(View.GONE);
		
		CalllogBean calllog = (CalllogBean) bean;
		StringBuffer title = new StringBuffer();
		
		// An empty title falls back to the localised unknown-contact string. A title of "-1" is
		// shown as is here; only fillCallLog maps it to unknown.
		if(!TextUtils.isEmpty(calllog.getBTitle()))
			title.append(calllog.getBTitle());
		else 
			title.append(MRes.getRString(getContext(), "backup_contact_unknown"));
		
		// The count is appended only when positive. For example, title "Ann" with count 4 becomes
		// "Ann(4)", with no space before the bracket.
		if(calllog.getTotalCount() > 0)
			title.append("(" + calllog.getTotalCount() + ")");
		viewHolder.line1.setText(title.toString());
		
		String strTime = TimestampUtils.getTimeState(getContext(), calllog.getDate(), null);
		StringBuffer time = new StringBuffer();
		if(strTime!=null && strTime.length() > 0)
			time.append(strTime);
		viewHolder.line2.setText(time.toString());
		
		// Type 10 with duration -1 shows the "add" string. Any other record shows duration seconds
		// as minutes and seconds. For example, 125 gives "02:05", and 3725 gives "62:05" because
		// minutes are not wrapped into hours.
		if ((calllog.getType() == 10) && (calllog.getDuration() == -1)) {
			viewHolder.date.setText(MRes.getRString(getContext(), "add"));
		} else {
			viewHolder.date.setText(String.format("%02d:%02d", 
					calllog.getDuration() / 60, calllog.getDuration() % 60));
		}
	}
	
	/**
	 * Fills this view's holder from a ConversationBean and records the bean. Line one shows only
	 * the first recipient's title, line two shows the snippet, and the date view is hidden when no
	 * time string is produced.
	 */
	public void bindConversation(IBackupBean bean) {
		if(bean == null) return;
		
		setBean(bean);
		ConversationBean conversation = (ConversationBean) bean;
		viewHolder.specIcon.setVisibility(View.VISIBLE);
		viewHolder.itemLayout.setVisibility(View.VISIBLE);
		viewHolder.msgItem.setVisibility(View.GONE);
		viewHolder.changeIcon.setVisibility(View.GONE);
		viewHolder.fixIcon.setVisibility(View.GONE);
		
		ContactList contacts = conversation.getRecipients();
		String strTime = TimestampUtils.getTimeString(getContext(), conversation.getDate(), null);
		if(!TextUtils.isEmpty(strTime)){
			viewHolder.date.setText(strTime);
			viewHolder.date.setVisibility(View.VISIBLE);
		}else{
			viewHolder.date.setVisibility(View.GONE);
		}
		
		StringBuffer line1 = new StringBuffer();
		// Only the first recipient is used. With no recipients, or a null first entry, line one
		// starts empty and may hold only the count.
		if(contacts!=null && contacts.size()>0){
			Contact contact = contacts.get(0);
			if(contact!=null)
				line1.append(contact.getBTitle());
		}
		// The count is shown only when more than one message exists. For example, 3 gives "Ann (3)
		// " with a space on both sides.
		if(conversation.getMsgCount()>1)
			line1.append(" (" + conversation.getMsgCount() + ") ");
		
		// The bold flag is set on the paint in both branches. The paint belongs to the TextView,
		// so clearing it for read items stops a reused row from staying bold.
		if(conversation.isRead()<=0){
			viewHolder.line1.getPaint().setFakeBoldText(true);
		}else{
			viewHolder.line1.getPaint().setFakeBoldText(false);
		}
		viewHolder.line1.setText(line1.toString());
		viewHolder.line2.setText(conversation.getSnippet());
		// Keeps the snippet on one line and uses marquee truncation instead of wrapping.
		viewHolder.line2.setSingleLine();
		viewHolder.line2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	/**
	 * Fills this view's holder from a BrowserBookmarkBean and records the bean. It shows the
	 * favicon, or the default bookmark icon, in fixIcon, along with the title, URL and a visit
	 * count.
	 */
	public void bindBookmark(IBackupBean bean) {
		if(bean==null) return;
		setBean(bean);
		
		viewHolder.specIcon.setVisibility(View.VISIBLE);
		viewHolder.itemLayout.setVisibility(View.VISIBLE);
		viewHolder.msgItem.setVisibility(View.GONE);
		viewHolder.changeIcon.setVisibility(View.GONE);
		viewHolder.fixIcon.setVisibility(View.VISIBLE);
		
		BrowserBookmarkBean bookmark = (BrowserBookmarkBean) bean;
		
		Drawable defIcon = MRes.getResDraw(getContext(), "ic_browser_bookmark");
		// The icon view is sized to the default drawable's intrinsic size, so decoded favicons of
		// other sizes are shown in the same box.
		if(defIcon!=null){
			ViewGroup.LayoutParams param = viewHolder.fixIcon.getLayoutParams();
			param.width = defIcon.getIntrinsicWidth();
			param.height = defIcon.getIntrinsicHeight();
			viewHolder.fixIcon.setLayoutParams(param);
		}
		// A non-empty favicon byte array is decoded into a bitmap. If decoding fails,
		// BitmapFactory returns null and the view is cleared instead of falling back to the
		// default icon.
		if (bookmark.getFavicon()!=null && bookmark.getFavicon().length>0) {
			Bitmap icon = BitmapFactory.decodeByteArray(bookmark.getFavicon(), 0, bookmark.getFavicon().length);
			viewHolder.fixIcon.setImageBitmap(icon);
		}else{
			viewHolder.fixIcon.setImageDrawable(defIcon);
		}
		
		viewHolder.line1.setText(bookmark.getBTitle());
		if(bookmark.getUrl()!=null && bookmark.getUrl().length()>0){
			viewHolder.line2.setText(bookmark.getUrl());
		}else{
			viewHolder.line2.setText("");
		}
		
		String format = MRes.getRString(getContext(), "backup_visited_format");
		viewHolder.date.setText(String.format(format, bookmark.getVisits()));
		// Any non-zero bookmark flag checks the box, but the box is then hidden, so the state is
		// not visible in this row.
		viewHolder.checkBox.setChecked(bookmark.getBookmark()==0?false:true);
		viewHolder.checkBox.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the generic row from a ContactBean. The title has the keyword highlighted, and line
	 * two shows the first entry of the first non-empty list, checked in this order: phones,
	 * emails, IMs, web addresses.
	 */
	public static void fillContact(Context context, ViewHolder holder, IBackupBean bean, String keyWord, boolean loadPhoto){
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		ContactBean contact = (ContactBean) bean;
		// The photo is set only when loadPhoto is true. Otherwise fixIcon keeps whatever image it
		// held before, which in a reused row may be another contact's photo.
		if(loadPhoto) BaseBackupItemView.setPhoto(context, holder.fixIcon, contact.getPhoto());
		
		holder.changeIcon.setVisibility(View.GONE);
		holder.fixIcon.setVisibility(View.VISIBLE);
		
		// highlight returns null when the keyword is empty or absent, so the plain title is used
		// then. An empty title shows the no-name string without highlighting.
		if(!TextUtils.isEmpty(contact.getBTitle())){
			SpannableString title = BaseBackupItemView.highlight(contact.getBTitle(), keyWord);
			if(title!=null)
				holder.line1.setText(title);
			else
				holder.line1.setText(contact.getBTitle());
			
		}else{
			holder.line1.setText(MRes.getRString(context, "backup_contact_no_name"));
		}
		
		List<IBackupBean> phones = contact.getPhoneList();
		List<IBackupBean> emails = contact.getMailList();
		List<IBackupBean> ims = contact.getImList();
		List<IBackupBean> webList = contact.getWebList();
		// For example, a contact with no phones but two emails shows the first email's title. A
		// contact with all four lists null or empty gets an empty line two.
		if(phones!=null && phones.size()>0){
			holder.line2.setText(phones.get(0).getBTitle());
		}else if(emails!=null && emails.size()>0){
			holder.line2.setText(emails.get(0).getBTitle());
		}else if(ims!=null && ims.size()>0){
			holder.line2.setText(ims.get(0).getBTitle());
		}else if(webList!=null && webList.size()>0){
			holder.line2.setText(webList.get(0).getBTitle());
		}else{
			holder.line2.setText("");
		}
	}
	
	/**
	 * Fills the generic row from a CalllogBean. A direction icon goes in changeIcon, the title and
	 * count are highlighted, and the duration, relative time and SIM number are filled in.
	 */
	public static void fillCallLog(Context context, ViewHolder holder, IBackupBean bean, String keyWord){
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		CalllogBean calllog = (CalllogBean) bean;
		
		String imgName = "ic_call_log_list_incoming_call";
		// Incoming, outgoing and missed types get their own icon. Any other type keeps the
		// incoming icon chosen as the default above.
		switch(calllog.getType()){
		case CallLog.Calls.INCOMING_TYPE :
			imgName = "ic_call_log_list_incoming_call";
			break;
		case CallLog.Calls.OUTGOING_TYPE :
			imgName = "ic_call_log_list_outgoing_call";
			break;
		case CallLog.Calls.MISSED_TYPE:
			imgName = "ic_call_log_list_missed_call";
			break;
		}
		int imgId = MRes.getId(context, "drawable", imgName);
		Drawable changeIcon = context.getResources().getDrawable(imgId);
		holder.changeIcon.setImageDrawable(changeIcon);
		holder.changeIcon.setVisibility(View.VISIBLE);
		holder.fixIcon.setVisibility(View.GONE);
		
		StringBuffer title = new StringBuffer();
		// An empty title or the literal "-1" (in any case) is shown as the unknown-contact string,
		// so both end up looking the same.
		if(!TextUtils.isEmpty(calllog.getBTitle()) && !"-1".equalsIgnoreCase(calllog.getBTitle())){
			title.append(calllog.getBTitle());
		}else{
			title.append(MRes.getRString(context, "backup_contact_unknown"));
		}
		if(calllog.getTotalCount() > 0)
			title.append("(" + calllog.getTotalCount() + ")");
		
		// The highlight runs over the combined title and count. A keyword such as "(4" can
		// therefore match across the count suffix.
		SpannableString line1 = BaseBackupItemView.highlight(title.toString(), keyWord);
		if(line1!=null)
			holder.line1.setText(line1);
		else
			holder.line1.setText(title.toString());
		
		// Same rule as bindCallLog: type 10 with duration -1 shows "add", otherwise mm:ss. For
		// example, 59 seconds gives "00:59".
		if ((calllog.getType() == 10)  && (calllog.getDuration() == -1)) {
			holder.date.setText(MRes.getRString(context, "add"));
		} else {
			holder.date.setText(String.format("%02d:%02d", 
					calllog.getDuration() / 60, calllog.getDuration() % 60));
		}
		holder.date.setVisibility(View.VISIBLE);
		
		String strTime = TimestampUtils.getTimeState(context, calllog.getDate(), null);
		StringBuffer time = new StringBuffer();
		if(strTime!=null && strTime.length() > 0)
			time.append(strTime);
		holder.line2.setText(time.toString());
		
		// Only a positive SIM id is shown, as its plain number. Zero or a negative value hides the
		// view so a reused row does not keep an old number.
		if(calllog.getSimid()>0){
			holder.simId.setVisibility(View.VISIBLE);
			holder.simId.setText(String.valueOf(calllog.getSimid()));
		}else{
			holder.simId.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the generic row from a ConversationBean. It shows the first recipient's name or a
	 * title taken from the snippet, the message count, an unread marker, and the highlighted name
	 * and snippet.
	 */
	public static void fillConversation(Context context, ViewHolder holder, IBackupBean bean, String keyWord){
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		ConversationBean conversation = (ConversationBean) bean;
		ContactList contacts = conversation.getRecipients();
		String strTime = TimestampUtils.getTimeString(context, conversation.getDate(), null);
		if(!TextUtils.isEmpty(strTime)){
			holder.date.setText(strTime);
			holder.date.setVisibility(View.VISIBLE);
		}else{
			holder.date.setVisibility(View.GONE);
		}
		
		StringBuffer line1 = new StringBuffer();
		
		// The unknown-contact drawable is the fallback passed to getAvatar. It is also the icon
		// used when there are no recipients.
		int imgId = MRes.getId(context, "drawable", "ic_contact_unknown");
		Drawable icon = context.getResources().getDrawable(imgId);
		if(contacts!=null && contacts.size()>0){
			Contact contact = contacts.get(0);
			if(contact!=null){
				icon = contact.getAvatar(context, icon);
				// When the first contact has no name, a bracketed title pulled from the snippet is
				// preferred. If none is found, the contact's own title is used.
				if(TextUtils.isEmpty(contact.getName())){
					String title = BackupFormat.extractBracketTitle(conversation.getSnippet());
					line1.append(title!=null?title:contact.getBTitle());
				}else{
					line1.append(contact.getBTitle());
				}
			}
		}
		if(conversation.getMsgCount()>1)
			line1.append(" (" + conversation.getMsgCount() + ") ");
		
		// The avatar is set but the view is hidden straight after, so the icon is ready if another
		// caller makes fixIcon visible.
		holder.fixIcon.setImageDrawable(icon);
		holder.fixIcon.setVisibility(View.GONE);
		
		Drawable arrow = null;
		imgId = MRes.getId(context, "drawable", "ic_unread_msg");
		arrow = context.getResources().getDrawable(imgId);
		// Pinning the minimum and maximum size to the unread drawable's intrinsic size keeps the
		// marker slot the same size whether the marker is shown or not.
		holder.changeIcon.setMinimumWidth(arrow.getIntrinsicWidth());
		holder.changeIcon.setMaxWidth(arrow.getIntrinsicWidth());
		holder.changeIcon.setMinimumHeight(arrow.getIntrinsicHeight());
		holder.changeIcon.setMaxHeight(arrow.getIntrinsicHeight());
		// A read flag of zero or less counts as unread: the marker is shown and the name is drawn
		// with fake bold.
		if(conversation.isRead()<=0){
			holder.changeIcon.setImageResource(imgId);
			holder.changeIcon.setVisibility(View.VISIBLE);
			holder.line1.getPaint().setFakeBoldText(true);
		}else{
			// INVISIBLE keeps the marker's space in the layout, so read and unread rows keep line
			// one at the same position.
			holder.changeIcon.setVisibility(View.INVISIBLE);
			holder.line1.getPaint().setFakeBoldText(false);
		}
		
		SpannableString sLine1 = BaseBackupItemView.highlight(line1.toString(), keyWord);
		if(sLine1!=null)
			holder.line1.setText(sLine1);
		else
			holder.line1.setText(line1.toString());
		
		// The snippet is highlighted separately, so a keyword can be coloured in the name, the
		// snippet or both.
		SpannableString sLine2 = BaseBackupItemView.highlight(conversation.getSnippet(), keyWord);
		if(sLine2!=null)
			holder.line2.setText(sLine2);
		else
			holder.line2.setText(conversation.getSnippet());
		
		holder.line2.setSingleLine();
		holder.line2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	/**
	 * Fills the generic row from a MessageGrpBean, using its address as the title and its body as
	 * line two. The count, unread marker and bold rule work as in fillConversation.
	 */
	public static void fillMessageGroup(Context context, ViewHolder holder, IBackupBean bean, String keyWord){
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		MessageGrpBean conversation = (MessageGrpBean) bean;
		String strTime = TimestampUtils.getTimeString(context, conversation.getDate(), null);
		if(!TextUtils.isEmpty(strTime)){
			holder.date.setText(strTime);
			holder.date.setVisibility(View.VISIBLE);
		}else{
			holder.date.setVisibility(View.GONE);
		}
		
		StringBuffer line1 = new StringBuffer();
		
		// Like fillConversation, it loads the unknown-contact icon into fixIcon and then hides
		// that view.
		int imgId = MRes.getId(context, "drawable", "ic_contact_unknown");
		Drawable icon = context.getResources().getDrawable(imgId);
		// The address is appended as is. A null address is written as the text "null", because
		// StringBuffer.append turns a null String into that word.
		line1.append(conversation.getAddress());
		if(conversation.getMsgCount() > 1)
			line1.append(" (" + conversation.getMsgCount() + ") ");
		
		holder.fixIcon.setImageDrawable(icon);
		holder.fixIcon.setVisibility(View.GONE);
		
		int otherImgId = MRes.getId(context, "drawable", "ic_unread_msg");
		Drawable readedIcon = context.getResources().getDrawable(otherImgId);
		holder.changeIcon.setMinimumWidth(readedIcon.getIntrinsicWidth());
		holder.changeIcon.setMaxWidth(readedIcon.getIntrinsicWidth());
		holder.changeIcon.setMinimumHeight(readedIcon.getIntrinsicHeight());
		holder.changeIcon.setMaxHeight(readedIcon.getIntrinsicHeight());
		// Zero or less means unread. For example, isRead 0 shows the marker and bolds the title,
		// while 1 hides the marker but keeps its space.
		if(conversation.isRead()<=0){
			holder.changeIcon.setImageResource(otherImgId);
			holder.changeIcon.setVisibility(View.VISIBLE);
			holder.line1.getPaint().setFakeBoldText(true);
		}else{
			holder.changeIcon.setVisibility(View.INVISIBLE);
			holder.line1.getPaint().setFakeBoldText(false);
		}
		
		SpannableString title = BaseBackupItemView.highlight(line1.toString(), keyWord);
		if(title!=null)
			holder.line1.setText(title);
		else
			holder.line1.setText(line1.toString());
		
		// The body is shown whole, on one line with marquee truncation applied below.
		SpannableString line2 = BaseBackupItemView.highlight(conversation.getBody(), keyWord);
		if(line2!=null)
			holder.line2.setText(line2);
		else
			holder.line2.setText(conversation.getBody());
		
		holder.line2.setSingleLine();
		holder.line2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	/**
	 * Fills the message bubble from a MessageBean. It picks the bubble background by message box,
	 * hides the MMS-only icon and title parts, shows the highlighted body, and lets taps on links
	 * inside the body work.
	 */
	public static void fillSms(Context context, ViewHolder holder,IBackupBean bean, String keyWord) {
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.GONE);
		holder.msgItem.setVisibility(View.VISIBLE);
		
		MessageBean message = (MessageBean) bean;
		
		int messageType = message.getType();
		int bgId = MRes.getId(context, "drawable", "bg_inbox");
		// Inbox and unknown types keep the inbox background. Draft, outbox, sent and failed all
		// use the sent background.
		switch (messageType) {
		case Telephony.Sms.MESSAGE_TYPE_INBOX:
			break;
		case Telephony.Sms.MESSAGE_TYPE_DRAFT:
		case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
		case Telephony.Sms.MESSAGE_TYPE_SENT:
		case Telephony.Sms.MESSAGE_TYPE_FAILED:
			bgId = MRes.getId(context, "drawable", "bg_sent");
			break;
		default:
			break;
		}
		holder.msgBg.setBackgroundResource(bgId);
		
		// A holder filled earlier by fillMms may have left these MMS parts visible, so they are
		// hidden again here.
		holder.msgIconLayout.setVisibility(View.GONE);
		holder.msgTitleLayout.setVisibility(View.GONE);
		
		SpannableString body = BaseBackupItemView.highlight(message.getBTitle(), keyWord);
		if(body!=null)
			holder.msgText.setText(body);
		else
			holder.msgText.setText(message.getBTitle());
		holder.msgText.setVisibility(View.VISIBLE);
		// Only the outbox type adds the "sending" note. Every other type hides the note.
		if(message.getType()==Telephony.Sms.MESSAGE_TYPE_OUTBOX){
			holder.msgAttach.setText(MRes.getRString(context, "backup_sms_sending"));
			holder.msgAttach.setVisibility(View.VISIBLE);
		}else{
			holder.msgAttach.setVisibility(View.GONE);
		}
		
		// Start and end are the same instant, so this formats a single point in time with the
		// weekday, date, year and time.
		String strTime = DateUtils.formatDateRange(context, message.getDate(), 
				message.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
		holder.msgDate.setText(strTime);

		// Handles link taps by hand. The touch point is turned into a character offset, and the
		// first ClickableSpan at that offset is run on finger up.
		holder.msgText.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
                CharSequence text = textView.getText();
                // Wraps the current text as a Spannable so getSpans works whether or not setText
                // stored a spanned value.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();

                // DOWN and other actions fall through to return false. Only MOVE and UP are
                // checked for a link under the finger.
                if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_MOVE) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Touch coordinates are relative to the view. Removing the total padding and
                    // adding the scroll gives coordinates in the text layout. For example, x 40
                    // with 16 px left padding and no scroll maps to layout x 24.
                    x -= textView.getTotalPaddingLeft();
                    y -= textView.getTotalPaddingTop();

                    x += textView.getScrollX();
                    y += textView.getScrollY();

                    Layout layout = textView.getLayout();
                    // Layout can be null if the view has not been laid out, so this relies on
                    // touches arriving only after layout.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Querying from off to off returns the spans that cover that single position.
                    // If several cover it, only the first is used.
                    ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
                    if (link != null && link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                        	link[0].onClick(textView);
                        }
                        // The event is consumed while the finger is over a link, even on MOVE, so
                        // the list does not act on it. The click itself fires only on UP.
                        return true;
                    }
                }
                // Returning false hands touches away from links back to the normal handling.
                return false;
			}
		});
	}
	
	/**
	 * Fills the message bubble from an MmsBean. It picks the background by msg_box and shows the
	 * first image part as a thumbnail, through the bitmap cache. It also shows a subject or size
	 * title and the sent time, plus an expiry line when there is no subject.
	 */
	public static void fillMms(Context context, ViewHolder holder,
			IBackupBean bean, String keyWord) {
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.GONE);
		holder.msgItem.setVisibility(View.VISIBLE);
		
		MmsBean mms = (MmsBean) bean;
		
		// msg_box is matched against the SMS box constants, so MMS and SMS rows share the same
		// background rule.
		int messageType = mms.msg_box;
		int bgId = MRes.getId(context, "drawable", "bg_inbox");
		switch (messageType) {
		case Telephony.Sms.MESSAGE_TYPE_INBOX:
			break;
		case Telephony.Sms.MESSAGE_TYPE_DRAFT:
		case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
		case Telephony.Sms.MESSAGE_TYPE_SENT:
		case Telephony.Sms.MESSAGE_TYPE_FAILED:
			bgId = MRes.getId(context, "drawable", "bg_sent");
			break;
		default:
			break;
		}
		holder.msgBg.setBackgroundResource(bgId);
		
		Bitmap attatchImg = null;
		MmsPartDao partDao = new MmsPartDao();
		// Selects parts of this message whose content type is one of the listed image types.
		StringBuffer selection = new StringBuffer()
			.append("mid = " + mms.getId() + " AND (")
			.append("ct == 'image/jpeg' OR ")
			.append("ct == 'image/jpeg' OR ")
			.append("ct == 'image/gif' OR ")
			.append("ct == 'image/jpg' OR ")
			.append("ct == 'image/png')");
		Cursor partCursor = partDao.queryParts(context, selection.toString());
		// Only the first matching part becomes the thumbnail. Other image parts of the same
		// message are ignored here.
		if(partCursor!=null && partCursor.moveToFirst()){
			IBackupBean imgPart = partDao.cursorToBean(context, partCursor);
			// The part URI string is the cache key, the same key fillMmsPart uses, so a bitmap
			// loaded by either method is reused by the other.
			String key = partDao.getPartUri(context, imgPart.getId()).toString();
			attatchImg = BitmapCache.Instance().get(key);
			if(attatchImg==null){
				attatchImg = partDao.loadPartBitmap(context, imgPart.getId());
				if(attatchImg!=null)
					BitmapCache.Instance().put(key, attatchImg);
			}
		}
		// The cursor is closed on both the found and not-found paths. An exception thrown while
		// loading would skip this close.
		if(partCursor!=null) partCursor.close();
		
		if(attatchImg!=null){
			holder.msgIcon.setImageBitmap(attatchImg);
			holder.msgIconLayout.setVisibility(View.VISIBLE);
		}else{
			holder.msgIconLayout.setVisibility(View.GONE);
		}
		
		// The title stays null if the subject is empty and st is not one of 128, 129, 132 or 135.
		// Then highlight returns null and the title view is set to null, which shows as empty.
		String msgTitle = null;
		try {
			if(!TextUtils.isEmpty(mms.sub)) {
				// The subject's characters are turned back into ISO-8859-1 bytes, and those bytes
				// are read again as UTF-8. Characters outside Latin-1 become '?' during this step.
				msgTitle = new String(mms.sub.getBytes("ISO8859_1"), "utf-8");
				holder.msgDown.setVisibility(View.GONE);
			} else if((mms.st==128) || (mms.st==129)
					 || (mms.st==132) || (mms.st==135)) {
				// With no subject and one of those st values, the title shows the message size
				// through the size format string.
				msgTitle = String.format(MRes.getRString(context, "backup_message_mms_size_format"), FileUtils.FormetFileSize(mms.m_size));
				holder.msgDown.setVisibility(View.GONE);
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException can only come from the charset names; it falls back to
			// the raw subject.
			msgTitle = mms.sub;
			holder.msgDown.setVisibility(View.GONE);
		}
		// The title layout is shown even when the title is null, so the row keeps an empty title
		// line.
		SpannableString title = BaseBackupItemView.highlight(msgTitle, keyWord);
		if(title!=null)
			holder.msgTitle.setText(title);
		else
			holder.msgTitle.setText(msgTitle);
		holder.msgTitleLayout.setVisibility(View.VISIBLE);
			
		// The text view is hidden for MMS rows. The touch listener attached below therefore only
		// acts once a later fill shows this view again.
		holder.msgText.setVisibility(View.GONE);
		if(mms.msg_box==Telephony.Sms.MESSAGE_TYPE_OUTBOX){
			holder.msgAttach.setText(MRes.getRString(context, "backup_sms_sending"));
			holder.msgAttach.setVisibility(View.VISIBLE);
		}else{
			holder.msgAttach.setVisibility(View.GONE);
		}
		
		StringBuffer date = new StringBuffer();
		String format = MRes.getRString(context, "backup_message_mms_exp_format");
		// date and exp are multiplied by 1000 because DateUtils expects milliseconds. The L suffix
		// makes the product a long, so large values do not overflow int.
		String strExpire = DateUtils.formatDateRange(context, mms.exp*1000L, 
				mms.exp*1000L, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
		String strTime = DateUtils.formatDateRange(context, mms.date*1000L, 
				mms.date*1000L, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
		// Without a subject, the date line gets a second line with the expiry, for example "the
		// sent time" followed by a newline and the formatted expiry text.
		if(TextUtils.isEmpty(mms.sub)){
			date.append(strTime + "\n" + String.format(format, strExpire));
		}else{
			date.append(strTime);
		}
		
		holder.msgDate.setText(date.toString());

		// Same link-tap handling as fillSms: the touch maps to a character offset, and a
		// ClickableSpan there runs on finger up.
		holder.msgText.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
                CharSequence text = textView.getText();
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_MOVE) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    x -= textView.getTotalPaddingLeft();
                    y -= textView.getTotalPaddingTop();

                    x += textView.getScrollX();
                    y += textView.getScrollY();

                    Layout layout = textView.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
                    if (link != null && link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                        	link[0].onClick(textView);
                        }
                        return true;
                    }
                }
                return false;
			}
		});
	}
	
	/**
	 * Fills the message bubble from one MssPartBean, showing it as text with auto-linking, as an
	 * image through the shared cache, or hiding both for other types. All bubble decorations are
	 * removed, so only the part's content shows.
	 */
	public static void fillMmsPart(Context context, ViewHolder holder,
			MmsPartDao partDao, IBackupBean bean, String keyWord) {
		if(bean==null || partDao==null)
			return;

		holder.itemLayout.setVisibility(View.GONE);
		holder.msgItem.setVisibility(View.VISIBLE);
		// The cast requires msgItem's parent to be a LinearLayout, and the margins are changed in
		// place on that parent's params. The margins are 2 dp on the left and right.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.msgItem.getLayoutParams();
		params.setMargins(DisplayUtil.dip2px(context, 2.0F), 0, DisplayUtil.dip2px(context, 2.0F), 0);
		
		MssPartBean mmspart = (MssPartBean)bean;
		// Clearing the background removes any inbox or sent bubble set on this holder by fillSms
		// or fillMms.
		holder.msgBg.setBackground(null);
		
		// Content types are compared exactly and are case-sensitive, so "Text/Plain" falls to the
		// last branch.
		if ("text/plain".equals(mmspart.ct)) {
			String body = null;
			// When the part has a data path, its text is read through the DAO. An empty result
			// falls back to the text column.
			if(!TextUtils.isEmpty(mmspart._data)){
				body = partDao.readPartText(context, mmspart.getId());
			}
			if(TextUtils.isEmpty(body))
				body = mmspart.text;
			
			holder.msgText.setText(body);
			holder.msgText.setVisibility(View.VISIBLE);
			holder.msgImage.setVisibility(View.GONE);
			// Auto-link marks links when setText is called. The body is set before the mask here,
			// so whether links appear depends on how TextView applies a mask set after the text.
			holder.msgText.setAutoLinkMask(Linkify.ALL);
			holder.msgText.setMovementMethod(HLinkMovementMethod.getInstance());
			// The view is made non-focusable and non-clickable, leaving the movement method to
			// handle link taps.
			holder.msgText.setFocusable(false);
			holder.msgText.setClickable(false);
			holder.msgText.setLongClickable(false);
		}else if("image/jpeg".equals(mmspart.ct) 
				|| "image/bmp".equals(mmspart.ct) 
				|| "image/gif".equals(mmspart.ct) 
				|| "image/jpg".equals(mmspart.ct) 
				|| "image/png".equals(mmspart.ct)) {
			
			Bitmap pbp = null;
			// Same cache key scheme as fillMms. On a miss the bitmap is loaded once and stored for
			// later rows.
			String key = partDao.getPartUri(context, mmspart.getId()).toString();
			pbp = BitmapCache.Instance().get(key);
			if(pbp==null){
				pbp = partDao.loadPartBitmap(context, mmspart.getId());
				if(pbp!=null)
					BitmapCache.Instance().put(key, pbp);
			}
			// A failed load leaves msgImage showing whatever bitmap it held before, while the view
			// is still made visible.
			if(pbp!=null){
				holder.msgImage.setImageBitmap(pbp);
			}
			holder.msgText.setVisibility(View.GONE);
			holder.msgImage.setVisibility(View.VISIBLE);
		} else {
			holder.msgText.setVisibility(View.GONE);
			holder.msgImage.setVisibility(View.GONE);
		}
		
		// Icon, title, attachment note and date are hidden for every part type, whichever branch
		// ran.
		holder.msgIconLayout.setVisibility(View.GONE);
		holder.msgTitleLayout.setVisibility(View.GONE);
		holder.msgAttach.setVisibility(View.GONE);
		holder.msgDate.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the generic row from an IBCalendarBean with its highlighted name, the account name and
	 * type, and a red delete button.
	 */
	public static void fillCalendar(Context context, ViewHolder holder,
			IBackupBean bean, String keyWord) {
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		IBCalendarBean info = (IBCalendarBean) bean;
		
		holder.changeIcon.setVisibility(View.GONE);
		holder.fixIcon.setVisibility(View.GONE);
		
		SpannableString line1 = BaseBackupItemView.highlight(info.getBTitle(), keyWord);
		// Black is set only on the plain-text path, so a highlighted row keeps whatever text
		// colour it had before.
		if(line1 != null){
			holder.line1.setText(line1);
		}else{
			holder.line1.setText(info.getBTitle());
			holder.line1.setTextColor(Color.BLACK);
		}
		
		StringBuffer line2 = new StringBuffer();
		// The account type is put in brackets with no space, for example "work(local)". A null
		// type gives "(null)".
		line2.append(info.getAccountName() + String.format("(%s)", info.getAccountType()));
		holder.line2.setText(line2.toString());
		
		// The button gets the red background, the delete label and a colour list read from a
		// drawable-type resource id.
		Drawable btnIcon = MRes.getResDraw(context, "ic_button_red_c");
		int colorId = MRes.getId(context, "drawable", "app_font_red_color");
		ColorStateList csl = context.getResources().getColorStateList(colorId);
		holder.button.setBackground(btnIcon);
		holder.button.setText(MRes.getRString(context, "delete"));
		holder.button.setTextColor(csl);
	}
	
	/**
	 * Fills the generic row from a CalendarEventBean. The title is grey for deleted events and
	 * black otherwise, and line two shows the description or the formatted time.
	 */
	public static void fillCalendarEvent(Context context, ViewHolder holder,
			IBackupBean bean, String keyWord) {
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		CalendarEventBean info = (CalendarEventBean) bean;
		
		holder.changeIcon.setVisibility(View.GONE);
		holder.fixIcon.setVisibility(View.GONE);

		// The grey colour is applied only on the plain-title path; highlighted titles keep their
		// existing colour.
		int colorId = MRes.getId(context, "color", "app_gray_color");
		SpannableString line1 = BaseBackupItemView.highlight(info.getBTitle(), keyWord);
		if(line1 != null){
			holder.line1.setText(line1);
		}else{
			holder.line1.setText(info.getBTitle());
			if(info.getDeleted()>0)
				holder.line1.setTextColor(context.getResources().getColor(colorId));
			else
				holder.line1.setTextColor(Color.BLACK);
		}
		
		// For events that are not all day, 24-hour format is added when the device setting asks
		// for it, so times match the system clock style.
		int FORMAT_SHOW;
		if(info.getAllDay()!=0){
			// all-day events are stored in UTC and shown without a time
			FORMAT_SHOW = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
		}else{
			FORMAT_SHOW = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
			if(DateFormat.is24HourFormat(context))
				FORMAT_SHOW = FORMAT_SHOW | DateUtils.FORMAT_24HOUR;
		}
		
		String time = null;
		// An end of zero or less formats only the start. Otherwise a range is shown, such as a
		// start and end on the same day collapsed into one date.
		if(info.getDtend()<=0)
			time = DateUtils.formatDateTime(context, info.getDtstart(), FORMAT_SHOW);
		else
			time = DateUtils.formatDateRange(context, info.getDtstart(), info.getDtend(), FORMAT_SHOW);
		
		// A non-empty description takes the place of the time, so events with a description show
		// no time in this row.
		String desc = info.getDescription();
		if(desc!=null && desc.length() > 0){
			holder.line2.setText(desc);
		}else{
			if(time != null && time.length() > 0)
				holder.line2.setText(time);
			else
				holder.line2.setText("");
		}
	}
	
	/**
	 * Fills the generic row from a BrowserBookmarkBean. It shows a favicon or the default icon,
	 * the highlighted title, the URL and a visit count.
	 */
	public static void fillBookmark(Context context, ViewHolder holder,
			IBackupBean bean, String keyWord, boolean loadFavicon) {
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		BrowserBookmarkBean bookmark = (BrowserBookmarkBean) bean;
		
		int defImgId = MRes.getId(context, "drawable", "ic_browser_bookmark");
		// A resource id above zero means the default icon was found. The icon view is then sized
		// to that drawable so favicons of any size fill the same box.
		if(defImgId>0){
			Drawable defIcon = context.getResources().getDrawable(defImgId);
			ViewGroup.LayoutParams params = holder.fixIcon.getLayoutParams();
			params.width = defIcon.getIntrinsicWidth();
			params.height = defIcon.getIntrinsicHeight();
			holder.fixIcon.setLayoutParams(params);
		}
		// When loadFavicon is false the image is left as is, so a reused row keeps its earlier
		// icon.
		if(loadFavicon){
			if (bookmark.getFavicon()!=null && bookmark.getFavicon().length>0) {
				Bitmap icon = BitmapFactory.decodeByteArray(bookmark.getFavicon(), 0, bookmark.getFavicon().length);
				holder.fixIcon.setImageBitmap(icon);
			}else{
				holder.fixIcon.setImageResource(defImgId);
			}
		}
		
		holder.changeIcon.setVisibility(View.GONE);
		holder.fixIcon.setVisibility(View.VISIBLE);
		
		SpannableString line1 = BaseBackupItemView.highlight(bookmark.getBTitle(), keyWord);
		if(line1 != null){
			holder.line1.setText(line1);
		}else{
			holder.line1.setText(bookmark.getBTitle());
		}
		
		if(bookmark.getUrl()!=null && bookmark.getUrl().length()>0)
			holder.line2.setText(bookmark.getUrl());
		else
			holder.line2.setText("");
		
		// The visit count is formatted through a localised pattern, so the string resource must
		// take one matching argument.
		String format = MRes.getRString(context, "backup_visited_format");
		holder.date.setText(String.format(format, bookmark.getVisits()));
	}
	
	/**
	 * Fills the generic row from an AlarmBean. Line one shows the repeat days, and line two shows
	 * the time or, when the keyword matches, the highlighted alarm title.
	 */
	public static void fillAlarm(Context context, ViewHolder holder, IBackupBean bean, String keyWord) {
		if(bean==null)
			return;
		
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		AlarmBean alarm = (AlarmBean) bean;
		
		holder.changeIcon.setVisibility(View.GONE);
		holder.fixIcon.setVisibility(View.GONE);
		
		// The formatter turns the stored days-of-week value into readable text; an empty or null
		// result leaves line one blank.
		RepeatDaysFormatter formatter = new RepeatDaysFormatter();
		formatter.setDays(alarm.getDaysofweek());
		String strRepeat = formatter.getDaysText(context, true);
		if(strRepeat!=null && strRepeat.length()>0)
			holder.line1.setText(strRepeat);
		else
			holder.line1.setText("");
		
		// Hour and minute are zero-padded. For example, 7 and 5 give "07:05".
		String strTime = String.format("%02d",alarm.getHour()) + ":" + String.format("%02d",alarm.getMinutes());
		// A keyword match in the title replaces the time on line two. Without a match the time is
		// shown and the title is not.
		SpannableString line2 = BaseBackupItemView.highlight(alarm.getBTitle(), keyWord);
		if(line2!=null)
			holder.line2.setText(line2);
		else
			holder.line2.setText(strTime);
	}
	
	/**
	 * Fills the generic row from an AppsBean. It shows an icon, the highlighted name, a usage
	 * count or version note, and the package and size.
	 */
	public static void fillApp(Context context, ViewHolder holder,
			IBackupBean bean, String keyWord, boolean loadIcon) {
		
		// These run before the null check, so a null bean still shows the row group with whatever
		// it held before.
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.msgItem.setVisibility(View.GONE);
		
		if(bean==null)
			return;
		
		AppsBean info = (AppsBean) bean;
		
		// Icon order: decoded icon bytes when loadIcon is true, then the bean's drawable, then the
		// installer default.
		if(loadIcon && info.getIcon()!=null && info.getIcon().length>0){
			Bitmap icon = BitmapFactory.decodeByteArray(info.getIcon(), 0, info.getIcon().length);
			holder.fixIcon.setImageBitmap(icon);
		}else if(info.getDraw()!=null){
			holder.fixIcon.setImageDrawable(info.getDraw());
		}else{
			holder.fixIcon.setImageDrawable(MRes.getResDraw(context, "ic_app_installer"));
		}
		
		holder.changeIcon.setVisibility(View.GONE);
		holder.fixIcon.setVisibility(View.VISIBLE);
		
		// An empty name leaves line one unchanged, so a reused row can keep a previous app's name.
		if(!TextUtils.isEmpty(info.getBTitle())){
			SpannableString line1 = BaseBackupItemView.highlight(info.getBTitle(), keyWord);
			if(line1!=null) 
				holder.line1.setText(line1);
			else
				holder.line1.setText(info.getBTitle());
		}
		
		// A positive count wins over the version. For example, a count of 12 shows the formatted
		// count followed by the usage suffix string.
		if(info.getCount()>0){
			StringBuffer desc = new StringBuffer();
			desc.append(SystemHelper.formatCount(context, info.getCount()) + 
					MRes.getRString(context, "backup_apps_use_count"));
			holder.line1Note.setText(desc.toString());
		}else if(info.getVersion()!=null && info.getVersion().length()>0){
			holder.line1Note.setText(info.getVersion());
		}else{
			holder.line1Note.setText("");
		}
		
		StringBuffer size = new StringBuffer();
		// The packages value and the formatted file size are joined with " ^ " on line two.
		size.append(info.getPackages() + " ^ " + FileUtils.FormetFileSize(info.getFileSize()));
		holder.line2.setText(size.toString());
	}
	
	/**
	 * Shows decoded photo bytes, or the unknown-contact drawable when the array is null or empty.
	 * If decoding fails, the view is cleared.
	 */
	public static void setPhoto(Context context, ImageView imageView, byte[] photo){
		if(photo!=null && photo.length>0){
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
		}else{
			imageView.setImageDrawable(MRes.getResDraw(context, "ic_contact_unknown"));
		}
	}
	
	/**
	 * Colours the first exact, case-sensitive match of keyWords in red. It returns null when
	 * either string is empty or null, or when there is no match, so callers can fall back to plain
	 * text.
	 */
	public static SpannableString highlight(String text, String keyWords){
		SpannableString spanStr = null;
		if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyWords)){
			int start = text.indexOf(keyWords);
			if(start != -1){
				spanStr = new SpannableString(text);
				ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
				// For example, text "Alice Smith" with keyword "Smi" finds start 6 and colours
				// characters 6 to 8. The inclusive start lets text inserted at position 6 also
				// take the colour.
				spanStr.setSpan(color, start, start + keyWords.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return spanStr;
	}
	
	/**
	 * Public references to every named child of the row layout. The item* fields belong to the
	 * generic row and the msg* fields to the message bubble, and each fill method shows one group
	 * and hides the other.
	 */
	public static class ViewHolder{
		public RelativeLayout itemLayout;
		public ImageView specIcon;
		public ImageView changeIcon;
		public ImageView fixIcon;
		public ImageView ficonCheck;
		public ImageView arrow;
		public ImageView infoIcon;
		public CheckBox checkBox;
		public Button button;
		public TextView line1;
		public TextView line1Note;
		public TextView line2;
		public TextView simId;
		public TextView date;
		public LinearLayout endLayout;
		public TextView end;
		public View msgItem;
		public View msgBg;
		public CheckBox msgCheck;
		public View msgIconLayout;
		public ImageView msgIcon;
		public View msgTitleLayout;
		public TextView msgTitle;
		public ImageView msgDown;
		public TextView msgText;
		public ImageView msgImage;
		public TextView msgAttach;
		public TextView msgDate;
	}
}
