/*
 * Turns JSON text from the advertising endpoints into bean objects. Each static method parses one
 * top-level JSON object and copies its fields into a new bean, passing image and link paths
 * through BaseHttpAPI so the bean holds the resolved URLs. Null, empty or whitespace-only input
 * gives null. A parse failure is printed, and whatever was built up to that point is returned.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.bean.adv.AdvCurrentBean;
import com.mellenia.android.api.bean.adv.AdvInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告相关参数解析
 *
 */
public class AdvParseAPI {

    /**
     * 获取当前广告信息
     * @param content
     * @return
     */
    public static AdvCurrentBean getCurrentAdv(String content) {
        AdvCurrentBean info = null;
        // The trim check also rejects whitespace-only text, which TextUtils.isEmpty alone would
        // pass on to the JSONObject constructor.
        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            try {
                JSONObject root = new JSONObject(content);
                // The bean is created before any field is read. A missing or mistyped key makes
                // getLong or getString throw JSONException, so the caller gets this partly filled
                // bean rather than null. Only invalid JSON text leaves info null.
                info = new AdvCurrentBean();
                info.setId(root.getLong("id"));
                info.setUserId(root.getLong("user_id"));
                info.setAdvName(root.getString("adv_name"));
                info.setTitle(root.getString("title"));
                info.setSummary(root.getString("summary"));
                // Image paths are resolved through getFileUrl, while the ad link on the next line
                // goes through getHttpUrl, so the two URLs are built by different helpers.
                info.setImageUrl(BaseHttpAPI.getFileUrl(root.getString("image_url")));
                info.setAdvUrl(BaseHttpAPI.getHttpUrl(root.getString("adv_url")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public static AdvInfoBean getAdvInfo(String content) {
        AdvInfoBean info = null;
        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            try {
                JSONObject root = new JSONObject(content);
                info = new AdvInfoBean();
                info.setId(root.getLong("id"));
                info.setUserId(root.getLong("user_id"));
                info.setAdvPosId(root.getLong("adv_pos_id"));
                info.setAdvPosName(root.getString("adv_pos_title"));
                info.setAdvPosPriceType(root.getInt("adv_pos_price_type"));
                // Prices are read as double and narrowed to float, which can lose precision on
                // large or finely divided values.
                info.setAdvPosBuyPrice((float) root.getDouble("adv_pos_buy_price"));
                info.setAdvName(root.getString("adv_name"));
                info.setTitle(root.getString("title"));
                info.setAdvPrice((float) root.getDouble("adv_price"));
                info.setViewCount(root.getInt("view_count"));
                info.setClickCount(root.getInt("click_count"));
                // Dates here are parsed with a null format argument, unlike the YMD format that
                // UserCenterParseAPI passes for grouped counts.
                info.setAdvStartDate(BaseParseAPI.getDateByFormat(root.getString("adv_start_date"), null));
                info.setAdvEndDate(BaseParseAPI.getDateByFormat(root.getString("adv_end_date"), null));
                info.setSummary(root.getString("summary"));
                info.setImageUrl(BaseHttpAPI.getFileUrl(root.getString("image_url")));
                info.setAdvUrl(BaseHttpAPI.getHttpUrl(root.getString("adv_url")));
                info.setCreateDate(BaseParseAPI.getDateByFormat(root.getString("create_date"), null));
                info.setUpdateDate(BaseParseAPI.getDateByFormat(root.getString("update_date"), null));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

}
