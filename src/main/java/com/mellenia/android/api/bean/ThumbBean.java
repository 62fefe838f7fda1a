/*
 * Holds one large-image URL and a list of small-image URLs, and converts them to and from a
 * compact JSON string and an Android Parcel. getContent writes key "l" for the large URL and key
 * "s" for the small list, stored as the text of a JSON array. setContent reads the same shape
 * back, so the two methods must agree on it. The Parcel constructor reads fields in the same order
 * that writeToParcel writes them.
 */
package com.mellenia.android.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多图缩略图.
 * 
 */
public class ThumbBean implements Parcelable {

	private static final long serialVersionUID = 4166321316326199244L;

	/**
	 * 大图.
	 */
	private String largeUrl;
	
	/**
	 * 小图列表.
	 */
	private List<String> smallList;
	
	/**
	 * 构造函数.
	 */
	public ThumbBean() {
	}
	
	/**
	 * 构造函数.
	 * @param largeUrl 大图
	 */
	public ThumbBean(String largeUrl) {
		this.largeUrl = largeUrl;
	}
	
	public String getLargeUrl() {
		return largeUrl;
	}
	
	public void setLargeUrl(String largeUrl) {
		this.largeUrl = largeUrl;
	}
	
	public List<String> getSmallList() {
		return smallList;
	}
	
	public void setSmallList(List<String> smallList) {
		this.smallList = smallList;
	}
	
	/**
	 * Returns "" when both parts are empty or when building the JSON fails. For example, large "a"
	 * with small ["b","c"] gives {"l":"a","s":"[\"b\",\"c\"]"}.
	 */
	public String getContent() {
		try {
			if (TextUtils.isEmpty(getLargeUrl()) 
			&&  (getSmallList() == null || getSmallList().size() <= 0)) {
				return "";
			}
			
			JSONObject jBase = new JSONObject();
			if (!TextUtils.isEmpty(getLargeUrl())) {
				jBase.put("l", getLargeUrl());
			}
			if (getSmallList() != null && getSmallList().size() > 0) {
				JSONArray jList = new JSONArray();
				for(String item: getSmallList()) {
					jList.put(item);
				}
				// The array goes in as its string text, not as a nested array, and setContent
				// re-parses that text into a JSONArray.
				jBase.put("s", jList.toString());
			}
			return jBase.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public void setContent(JSONObject json) {
		try {
			if (json == null) return;
			if (json.has("l")) {
				setLargeUrl(json.getString("l"));
			}
			if (json.has("s")) {
				String jList = json.getString("s");
				JSONArray array = new JSONArray(jList);
				int size = array.length();
				// An empty array leaves the current small list untouched, and empty entries are
				// skipped. A list made only of empty strings therefore becomes an empty list.
				if (size > 0) {
					List<String> list = new ArrayList<String>();
					for(int i = 0; i < size; i ++) {
						String text = array.getString(i);
						if (text == null || text.length() <= 0) continue;
						list.add(text);
					}
					setSmallList(list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must read largeUrl and then the list, in the same order that writeToParcel writes them, or
	 * the values shift.
	 */
	private ThumbBean(Parcel in) {
		largeUrl = in.readString();
		smallList = new ArrayList<String>();
		in.readStringList(smallList);
	}

	public static final Parcelable.Creator<ThumbBean> CREATOR 
			= new Parcelable.Creator<ThumbBean>() {
        public ThumbBean createFromParcel(Parcel in) {
            return new ThumbBean(in);
        }

        public ThumbBean[] newArray(int size) {
            return new ThumbBean[size];
        }
    };
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(largeUrl);
    	out.writeStringList(smallList);
	}
}
