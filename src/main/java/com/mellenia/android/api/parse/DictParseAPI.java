/*
 * Turns JSON arrays or lists of maps into DictBean id/name pairs, with the key and value field
 * names chosen by the caller. The question-list and sex-list methods unwrap result_list from a
 * root object and reuse the JSONArray overload of list, which the String overload also ends in.
 * parse instead fills a DictDataListBean and records the position that holds a given default id.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.DictDataListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictParseAPI {

	/**
	 * Own copy of the key, since this class does not extend BaseParseAPI.
	 */
	private static final String RESULT_LIST = "result_list";

	/**
	 * 获取用户安全问题列表
	 * @param content
	 * @return
	 */
    public static ArrayList<DictBean> getPasswordProtectedQuestionListAll(String content) {
    	// null for blank content or for a root without result_list.
    	ArrayList<DictBean> list = null;
    	if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
    		try {
    			JSONObject root = new JSONObject(content);
    			JSONArray resultList = root.getJSONArray(RESULT_LIST);
    			list = list(resultList, "id", "name");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
        return list;
    }

    /**
     * 获取性别列表
     * @param content
     * @return
     */
    public static ArrayList<DictBean> getSexList(String content) {
    	ArrayList<DictBean> list = null;
    	if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
    		try {
    			JSONObject root = new JSONObject(content);
    			JSONArray resultList = root.getJSONArray(RESULT_LIST);
    			list = list(resultList, "id", "name");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
        return list;
    }
    
    /**
     * Expects the content itself to be a JSON array, not an object wrapping one.
     */
    public static List<DictBean> list(String content, String keyname, String valuename) {
    	ArrayList<DictBean> list = null;
    	if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
    		try {
    			JSONArray source = new JSONArray(content);
    			list = list(source, keyname, valuename);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	return list;
    }

    /**
     * A null source gives null. An unreadable item ends the loop through the catch, so the list
     * holds only the items before it. For example, three items where the second lacks keyname give
     * a one-item list.
     */
    public static ArrayList<DictBean> list(JSONArray source, String keyname, String valuename) {
    	ArrayList<DictBean> list = null;
    	if ( source == null ) {
    	} else {
    		list = new ArrayList<DictBean>();
    		try {
    			int size = source.length();
    			JSONObject itemObject = null;
    			long id = 0;
    			String name = null;
    			for (int i=0; i<size; i++) {
    				itemObject = source.getJSONObject(i);
    				id = itemObject.getLong(keyname);
    				name = itemObject.getString(valuename);
    				list.add(new DictBean(id, name));
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	return list;
    }
    
    /**
     * Each value under keyname must be a String holding a decimal number. Another type raises
     * ClassCastException, and non-numeric text or a missing key raises NumberFormatException;
     * neither is caught here.
     */
    public static List<DictBean> list(List<Map<String, Object>> source, String keyname, String valuename) {
    	List<DictBean> list = null;
    	if ( source == null ) {
    	} else {
    		list = new java.util.ArrayList<DictBean>();
    		long id = 0;
    		String name = null;
    		for ( Map<String, Object> itemObject : source ) {
    			id = Long.valueOf((String)itemObject.get(keyname));
    			name = (String)itemObject.get(valuename);
    			list.add(new DictBean(id, name));
    		}
    	}
    	return list;
    }
    
    /**
     * Never returns null; for blank content the bean is empty.
     */
    public static DictDataListBean parse(String content, String keyname, String valuename, long defvalue) {
    	int posidx = 0;
    	DictDataListBean info = new DictDataListBean();
    	if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
    		try {
    			JSONArray source = new JSONArray(content);
    			int size = source.length();
    			JSONObject itemObject = null;
    			long id = 0;
    			String name = null;
    			for (int i=0; i<size; i++) {
    				itemObject = source.getJSONObject(i);
    				id = itemObject.getLong(keyname);
    				name = itemObject.getString(valuename);
    				info.addItem(id, name);
    				// The last matching index wins, and 0 stays when nothing matches. For example,
    				// ids 3, 5, 7 with defvalue 5 give position 1, and with defvalue 9 they give
    				// position 0.
    				if ( id == defvalue ) {
    					posidx = i;
    				}
    			}
    			// Skipped when an item fails, which leaves the items added so far and the position
    			// unset.
    			info.setPosIdx(posidx);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	return info;
    }

}
