/*
 * Builds a CloudCountBean of per-category record counts from one JSON object. Each count is paired
 * with the same timestamp, taken once before parsing. Counts come through BaseParseAPI.getLong, so
 * a missing or unreadable category gets -1 rather than failing the whole parse.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.bean.DateCountBean;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudParseAPI extends BaseParseAPI {

    /**
     * 获取用户数据个数
     * @param content
     * @return
     */
    public static CloudCountBean getCount(String content) {
        // Null only for empty or blank content. For text that is not a JSON object, the bean is
        // returned with no categories set.
        CloudCountBean info = null;
        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            info = new CloudCountBean();
        	// Taken once so every category carries the same fetch time.
        	long now = System.currentTimeMillis();
            try {
                JSONObject root = new JSONObject(content);
                info.set("contact", new DateCountBean(CloudParseAPI.getLong("contact", root), now));
                info.set("calllog", new DateCountBean(CloudParseAPI.getLong("calllog", root), now));
                info.set("conv", new DateCountBean(CloudParseAPI.getLong("conv", root), now));
                info.set("message", new DateCountBean(CloudParseAPI.getLong("message", root), now));
                info.set("calendar", new DateCountBean(CloudParseAPI.getLong("calendar", root), now));
                info.set("event", new DateCountBean(CloudParseAPI.getLong("event", root), now));
                info.set("bookmark", new DateCountBean(CloudParseAPI.getLong("bookmark", root), now));
                info.set("search", new DateCountBean(CloudParseAPI.getLong("search", root), now));
                info.set("alarm", new DateCountBean(CloudParseAPI.getLong("alarm", root), now));
                // The response key apps is stored under the category name app.
                info.set("app", new DateCountBean(CloudParseAPI.getLong("apps", root), now));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

}
