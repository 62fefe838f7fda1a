package com.mellenia.android.backup.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.NetworkOnMainThreadException;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;

public class SmsProvider extends BaseProvider {

	/**
	 * Date ascending by default; the second constructor passes any string straight to the
	 * provider, and null there means the provider's default order.
	 */
	private String sortOrder = null;

    public static final Uri smsUri = Uri.parse("content://sms");
    /**
     * Both names refer to the same URI object.
     */
    public static final Uri CONTENT_URI = smsUri;
    
    public SmsProvider() {
    	sortOrder = "date ASC";
	}
    
    public SmsProvider(String sortOrder) {
    	this.sortOrder = sortOrder;
	}

	@Override
    public Uri getContentUri(Context context) {
        return smsUri;
    }
    
    @Override
    public Uri getUriForId(Context context, long id) {
    	return ContentUris.withAppendedId(getContentUri(context), id);
    }
    
    @Override
    public int count(Context context, String selection) {
		return queryCount(context, getContentUri(context), selection);
	}
    
    @Override
    public Cursor query(Context context) {
        return queryWhere(context, null);
    }

    @Override
    public Cursor queryWhere(Context context, String selection) {
        Cursor ret = null;
        if(context != null) {
        	// A null context yields a null cursor; the selection is passed through unchanged, with
        	// no arguments.
        	ret = context.getContentResolver().query(getContentUri(context), null, selection, null, sortOrder);
        }
        return ret;
    }
    
	@Override
	public long getIdFromCursor(Cursor item) {
		long result = -1;
    	if(null != item && !item.isAfterLast()) {
    		// Columns are named by string literals throughout; -1 means a null cursor or one past
    		// its last row.
    		result = getLong(item, "_id");
    	}
    	return result;
	}
	
	@Override
	public IBackupBean toBean(Context context, Cursor item) {
		MessageBean	result = null;
		if(null != context && null != item && !item.isAfterLast()) {
			result = new MessageBean();
			
			result.setId(getLong(item, "_id"));
			result.setThreadId(getInt(item, "thread_id"));
			result.setAddress(getString(item, "address"));
			result.setDate(getLong(item, "date"));
			result.setProtocol(getInt(item, "protocol"));
			result.setRead(getInt(item, "read"));
			result.setStatus(getInt(item, "status"));
			result.setType(getInt(item, "type"));
			result.setReplyPathPresent(getInt(item, "reply_path_present"));
			result.setSubject(getString(item, "subject"));
			result.setBody(getString(item, "body"));
			// service_center is read as an int.
			result.setServiceSenter(getInt(item, "service_center"));
			result.setLocked(getInt(item, "locked"));
			result.setPerson(getInt(item, "person"));
			// The fields from timed through deleted are read into the bean but never written back
			// by toValues.
			result.setTimed(getLong(item, "timed"));
			result.setDateSent(getLong(item, "date_sent"));
			result.setOutTime(getLong(item, "out_time"));
			result.setSeen(getInt(item, "seen"));
			result.setAdvancedSeen(getInt(item, "advanced_seen"));
			result.setMarker(getInt(item, "marker"));
			result.setSource(getInt(item, "source"));
			result.setDeleted(getInt(item, "deleted"));
		}
		return result;
	}
	
	@Override
	public ContentValues toValues(Context context, boolean containId, IBackupBean bean) {
		ContentValues values = null;
		
		if(null == context || null == bean) {
			return values;
		}
		
		MessageBean sms = (MessageBean)bean;
		
		// The cursor is used only to check which columns exist, and is closed before returning.
		Cursor query = query(context);
		
		values = new ContentValues();
		
		// The id is put only when containId is true, so the provider assigns a new one otherwise.
		if(containId && hasColumn(query, "_id")) {
			values.put("_id", sms.getId());
		}
		
		// Address, subject and body go through hasColumnValue, which is also given the value; the
		// other fields are checked by column only.
		if (hasColumnValue(query, "address", sms.getAddress())) {
			values.put("address", sms.getAddress());
		}
		
		if (hasColumn(query, "date")) {
			values.put("date", sms.getDate());
		}
		
		if (hasColumn(query, "protocol")) {
			values.put("protocol", sms.getProtocol());
		}
		
		if (hasColumn(query, "read")) {
			values.put("read", sms.getRead());
		}
		
		if (hasColumn(query, "status")) {
			values.put("status", sms.getStatus());
		}
		
		if (hasColumn(query, "type")) {
			values.put("type", sms.getType());
		}
		
		if (hasColumn(query, "reply_path_present")) {
			values.put("reply_path_present", sms.getReplyPathPresent());
		}
		
		if (hasColumnValue(query, "subject", sms.getSubject())) {
			values.put("subject", sms.getSubject());
		}
		
		if (hasColumnValue(query, "body", sms.getBody())) {
			values.put("body", sms.getBody());
		}
		
		if (hasColumn(query, "service_center")) {
			values.put("service_center", sms.getServiceSenter());
		}
		if (hasColumn(query, "locked")) {
			values.put("locked", sms.getLocked());
		}
		
		if(null != query){
			query.close();
			query = null;
		}
		
		return values;
	}
	
	@Override
	public boolean save(Context context, IBackupBean bean) {
		boolean result = false;
		if(null != context && null != bean) {
			MessageBean sms = (MessageBean)bean;
			// match on address, body, type and date
			StringBuffer selection = new StringBuffer();
			appendSelection(selection, "address", sms.getAddress(), true, true);
			appendSelection(selection, "body", sms.getBody(), true, true);
			appendSelection(selection, "type", sms.getType(), true, true);
			appendSelection(selection, "date", sms.getDate(), true);
	
			// NetworkOnMainThreadException is caught and printed, and save then returns false.
			try {
				result = saveWhere(context, getContentUri(context), bean, selection.toString());
			} catch (NetworkOnMainThreadException e) {
				
				e.printStackTrace();
			}
		}
		
		return result;
	}
    
    public boolean replace(Context context, IBackupBean oldSms, IBackupBean newBean) {
    	// oldSms is not checked and is passed to replaceBean as given.
    	if (context == null || newBean == null) {
    		return false;
    	}
    	return replaceBean(context,getContentUri(context), oldSms, newBean);
    }
    
	public boolean deleteByThreadId(Context context, long threadId) {
    	boolean result = true;
    	StringBuffer selection = null;
    	
    	// A null context or a thread id of zero or less returns false without deleting.
    	if(null == context || threadId <= 0) {
    		return false;
    	}
    	
    	selection = new StringBuffer();
    	// For thread id 42 the selection is thread_id = 42; %d formats the Long as a plain number.
    	selection.append(String.format("%s = %d", "thread_id", Long.valueOf(threadId)));
    	
    	ContentResolver cr = context.getContentResolver();
    	// Returns false when no rows were deleted, including a thread that had no messages.
    	if(0 == cr.delete(getContentUri(context), selection.toString(), null)) {
    		result = false;
    	}
    	
    	return result;
    }

	

}
