/*
 * Lets the user tag a phone number with a caller type from a context menu, storing the tag locally
 * and updating per-type counts on the server. showIdentificationMenu must run before
 * applyMenuChoice, since it caches the type list and the number the choice applies to. Position 0
 * clears the tag, positions 1 to n pick types[position - 1], and the last entry cancels. The
 * integers 257 to 260 tag request kinds; only 257 has a listener.
 */
package com.mellenia.android.backup.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.api.CrankCallsAPI;
import com.mellenia.android.api.bean.crank.CrankCallsBean;
import com.mellenia.android.api.bean.crank.CrankCallsTypeBean;
import com.mellenia.android.api.parse.CrankCallsParseAPI;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.db.CrankCallsDao;
import com.mellenia.android.db.CrankCallsTypeDao;

import java.util.ArrayList;
import java.util.List;

public class CallTypeIdentifier {

	private Context						context = null;
	
	private String						number	= null;
	
	/**
	 * Loaded from the local table on the first showIdentificationMenu call and reused afterwards;
	 * its order fixes the menu positions.
	 */
	private List<CrankCallsTypeBean>	types	= null;
	
	public CallTypeIdentifier(Context context) {
		this.context	= context;
	}
	
	public void fetchTypesIfEmpty() {
		if(context != null) {
			if(CrankCallsTypeDao.count(null) <= 0) {
				CrankCallsAPI.getTypeListAll(new CommonHttpHandler(context, 257, null, httpListener));
			}
		}
	}
	
	public void showIdentificationMenu(BaseV4ContextMenuPageFragment callFragment, String number) {
		if(callFragment != null && context != null && !TextUtils.isEmpty(number)) {
			if(types == null) {
				types	= CrankCallsTypeDao.findByName(null, null);
			}
			if(types != null && types.size() > 0) {
				this.number	= number;
				
				String				strIdentification	= MRes.getRString(context, "backup_calllog_strange_identification");
				ArrayList<String>	menus	= new ArrayList<String>();
				
				menus.add(MRes.getRString(context, "no_identification"));			//	index: 0
				int				defaultIndex	= 0;
				// Stays -1 when the number has no stored tag, so the highlighted position becomes
				// 0, the no-identification entry; a tag matching types[i] highlights i + 1.
				int				typeIndex	= -1;
				int				maxTypes	= types.size();
				CrankCallsTypeBean	type		= null;
				CrankCallsBean		bean		= CrankCallsDao.findByNumber(number);
				
				for(int i = 0; i < maxTypes; i++) {
					type	= types.get(i);
					
					if(bean != null && type.getId() == bean.typeId) {
						typeIndex	= i;
					}
					
					menus.add(type.name);
				}
				
				menus.add(MRes.getRString(context, "cancel"));
				
				callFragment.setContextMenu(1, strIdentification);
				callFragment.setContextMenu(1, menus, defaultIndex, typeIndex + 1);
				callFragment.onStartContextMenu(1);
			}
		}
	}
	
	public void applyMenuChoice(int index) {
		CrankCallsBean		bean	= CrankCallsDao.findByNumber(number);
		int					count	= types != null ? types.size() : -1;
		
		// The cancel entry sits at position count + 1 and fails this check, so choosing it changes
		// nothing.
		if(count > 0 && (index - 1) < count) {
			if(index == 0) {
				// Clearing removes the local row and, if a tag existed, decrements the server
				// count for the old type.
				CrankCallsDao.deleteByNumber(number);
				
				if(bean != null) {
					CrankCallsAPI.subNumberTypeCount(new CommonHttpHandler(context, 259, null, null), bean.number, bean.typeId);
				}
			} else {
				CrankCallsTypeBean	type	= types.get(index - 1);
				
				if(bean == null) {
					bean	= new CrankCallsBean(number, type.getId());
					CrankCallsAPI.addNumberTypeCount(new CommonHttpHandler(context, 258, null, null), number, type.getId());
				} else {
					// The server gets both the old and new type ids before the local record takes
					// the new one.
					CrankCallsAPI.addSubNumberTypeCount(new CommonHttpHandler(context, 260, null, null), number, bean.typeId, type.getId());
					bean.typeId	= type.getId();
				}
				CrankCallsDao.save(null, bean);
			}
		}
	}
	
	private CommonHttpHandler.HttpResultListener	httpListener	= new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object httpType, Object extraType, String result) {
			switch((Integer)httpType) {
			case 257:				//	Load Types
				CrankCallsTypeBean		bean	= null;
				// This local list shadows the cached field, so parsed types reach only the table
				// and an already cached list is not refreshed.
				List<CrankCallsTypeBean>	types	= CrankCallsParseAPI.getTypeList(result, null);
				
				if(types != null && types.size() > 0) {
					for(int i = 0, m = types.size(); i < m; i++) {
						bean	= types.get(i);
						CrankCallsTypeDao.save(null, bean);
					}
				}
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object httpType, Object extraType, int httpCode, String description) {
			
		}
	};
	
}
