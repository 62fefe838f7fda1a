/*
 * Reads SIM card records from the telephony siminfo content provider into SimInfoBean objects and
 * turns beans back into ContentValues. Every query returns all columns, ordered by _id ascending.
 * toBean copies id, ICC id, SIM id, display name, carrier name, MCC and MNC from the current row.
 * toValues opens a fresh query only to learn which columns exist, and skips empty text fields.
 * save never writes anything and always reports false.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.SimInfoBean;

/**
 * 
 * Telephony.SimInfo
 *
 */
public class SimInfoProvider extends BaseProvider {

    /**
     * Set once by the constructor to _id ascending and used by every queryWhere call.
     */
    private String sortOrder = null;

    public SimInfoProvider() {
    	sortOrder = SimInfoListColumns._ID + " ASC";
    }

    @Override
    public Uri getContentUri(Context context) {
        return CONTENT_URI;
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

    /**
     * Delegates to query with no change.
     */
    public Cursor query8(Context context) {
        return query(context);
    }

    @Override
    public Cursor queryWhere(Context context, String selection) {
        Cursor ret = null;
        if(context != null) {
        	// A null projection returns every column; a null context yields a null cursor.
        	ret = context.getContentResolver().query(getContentUri(context), null, selection, null, sortOrder);
        }
        return ret;
    }
    
	@Override
	public long getIdFromCursor(Cursor item) {
		long result = -1;
    	if(null != item && !item.isAfterLast()) {
    		// -1 is returned for a null cursor or one past its last row.
    		result = getLong(item, SimInfoListColumns._ID);
    	}
    	return result;
	}
	
	@Override
	public IBackupBean toBean(Context context, Cursor item) {
		SimInfoBean	result = null;
		if(null != context && null != item && !item.isAfterLast()) {
			result = new SimInfoBean();
			result.setId(getLong(item, SimInfoListColumns._ID));
			result.setIccId(getString(item, SimInfoListColumns.ICC_ID));
			result.setSimId(getInt(item, SimInfoListColumns.SIM_ID));
			result.setDisplayName(getString(item, SimInfoListColumns.DISPLAY_NAME));
			result.setCarrierName(getString(item, SimInfoListColumns.CARRIER_NAME));
			result.setMcc(getInt(item, SimInfoListColumns.MCC));
			result.setMnc(getInt(item, SimInfoListColumns.MNC));
		}
		return result;
	}
	
	@Override
	public ContentValues toValues(Context context, boolean containId, IBackupBean bean) {
		ContentValues values = null;
		
		// Only the bean is checked here; with a null context, query returns null and that null
		// cursor is passed to hasColumn.
		if(null == bean) {
			return values;
		}
		SimInfoBean sim = (SimInfoBean)bean;
		
		Cursor query = query(context);
		
		values = new ContentValues();
		
		if(containId && hasColumn(query, SimInfoListColumns._ID)) {
			values.put(SimInfoListColumns._ID, sim.getId());
		}
		
		// ICC id, display name and carrier name are left out of the values when null or empty,
		// rather than stored as empty strings.
		if (hasColumn(query, SimInfoListColumns.ICC_ID) && !TextUtils.isEmpty(sim.getIccId())) {
			values.put(SimInfoListColumns.ICC_ID, sim.getIccId());
		}
		
		// Numeric fields are put whenever their column exists, including zero values.
		if (hasColumn(query, SimInfoListColumns.SIM_ID)) {
			values.put(SimInfoListColumns.SIM_ID, sim.getSimId());
		}
		
		if (hasColumn(query, SimInfoListColumns.DISPLAY_NAME)  && !TextUtils.isEmpty(sim.getDisplayName())) {
			values.put(SimInfoListColumns.DISPLAY_NAME, sim.getDisplayName());
		}
		
		if (hasColumn(query, SimInfoListColumns.CARRIER_NAME)  && !TextUtils.isEmpty(sim.getCarrierName())) {
			values.put(SimInfoListColumns.CARRIER_NAME, sim.getCarrierName());
		}
		
		if (hasColumn(query, SimInfoListColumns.MCC)) {
			values.put(SimInfoListColumns.MCC, sim.getMcc());
		}
		
		if (hasColumn(query, SimInfoListColumns.MNC)) {
			values.put(SimInfoListColumns.MNC, sim.getMnc());
		}
		
		if(null != query){
			query.close();
			query = null;
		}
		
		return values;
	}

	@Override
	public boolean save(Context context, IBackupBean bean) {
		// Always false without touching the provider, so SIM records are never restored through
		// this method.
		return false;
	}

    private static final String SIMINFO_TABLE = "siminfo";

    private static final String AUTHORITY = "telephony";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + SIMINFO_TABLE);


    public static class SimInfoListColumns {
        public static final String _ID = "_id";
        public static final String ICC_ID = "icc_id";
        public static final String DISPLAY_NAME = "display_name";
        public static final String SIM_ID = "sim_id";
        public static final String CARRIER_NAME = "carrier_name";
        public static final String MCC = "mcc";
        public static final String MNC = "mnc";
    }

}
