/*
 * Turns the JSON text returned by the sound-effect requests into bean objects. The list parsers
 * expect an object holding count, page and a result_list array, and walk the array once, building
 * one bean per element. Count and page go into the caller's PageNumberBean. fillBaseBean reads the
 * base fields that sounds and records share, and the sound, detail and record parsers call it
 * before adding their own fields. Every public parser returns null for null or empty input, and
 * JSON or null-pointer errors are printed and swallowed, so callers may get a partial list or a
 * partly filled bean instead of an exception.
 */
package com.mellenia.android.soundeffect.data.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.api.bean.LabelBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.soundeffect.bean.SoundEffectBaseBean;
import com.mellenia.android.soundeffect.bean.SoundEffectDetailBean;
import com.mellenia.android.soundeffect.bean.SoundEffectPayBean;
import com.mellenia.android.soundeffect.bean.SoundEffectRecordBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundEffectParser extends BaseParseAPI {

    // 解析分类
    public static List<CategoryBean> parseCategoryList(String jsonString, PageNumberBean pagebean) {
        // TextUtils.isEmpty is true for both null and "", so either returns null. Text that is not
        // valid JSON instead returns an empty list, so callers can tell the two cases apart.
        if (TextUtils.isEmpty(jsonString) == true) {
            return null;
        }

        List<CategoryBean> mArrays = new ArrayList<CategoryBean>();
        try {
            JSONObject object = new JSONObject(jsonString);

            // pagebean is optional here and in parseLabelList. count is stored as the total page
            // count exactly as it arrives.
            if (pagebean != null) {
                pagebean.setTotalPage(object.getInt("count"));
                pagebean.setCurrentPage(object.getInt("page"));
            }

            JSONArray mJSONArray = object.getJSONArray("result_list");
            int length = mJSONArray.length();
            object = null;
            // If an element lacks id, parent_id or name, the exception leaves the loop and the
            // method returns the items built so far. For example, a failure at index 3 returns
            // items 0 to 2.
            for (int i = 0; i < length; i++) {
                object = mJSONArray.getJSONObject(i);

                CategoryBean download = new CategoryBean();
                download.setId(object.getLong("id"));
                download.setParentId(object.getLong("parent_id"));
                download.setTitle(object.getString("name"));
                mArrays.add(download);
            }
            return mArrays;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mArrays;
    }

    // 解析标签
    public static List<LabelBean> parseLabelList(String jsonString, PageNumberBean pagebean) {
        if (TextUtils.isEmpty(jsonString) == true) {
            return null;
        }

        List<LabelBean> mArrays = new ArrayList<LabelBean>();
        try {
            JSONObject object = new JSONObject(jsonString);

            if (pagebean != null) {
                pagebean.setTotalPage(object.getInt("count"));
                pagebean.setCurrentPage(object.getInt("page"));
            }

            // Same response shape as parseCategoryList, but each element supplies only id and
            // name.
            JSONArray mJSONArray = object.getJSONArray("result_list");
            int length = mJSONArray.length();
            object = null;
            for (int i = 0; i < length; i++) {
                object = mJSONArray.getJSONObject(i);
                LabelBean download = new LabelBean();
                download.setId(object.getLong("id"));
                download.setTitle(object.getString("name"));
                mArrays.add(download);
            }
            return mArrays;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mArrays;
    }

    // 解析列表
    public static List<BaseBean> parseSoundList(String jsonString, PageNumberBean pagebean) {
        if (TextUtils.isEmpty(jsonString) == true) {
            return null;
        }

        List<BaseBean> mArrays = new ArrayList<BaseBean>();
        try {
            JSONObject object = new JSONObject(jsonString);
            // Here pagebean is required: a null one throws at setTotalPage, lands in the
            // NullPointerException handler and yields an empty list.
            pagebean.setTotalPage(object.getInt("count"));
            pagebean.setCurrentPage(object.getInt("page"));
            JSONArray mJSONArray = object.getJSONArray("result_list");
            int length = mJSONArray.length();
            object = null;
            for (int i = 0; i < length; i++) {
                object = mJSONArray.getJSONObject(i);
                SoundEffectBaseBean effectbase = new SoundEffectBaseBean();
                // fillBaseBean catches its own JSONException, so an element missing a base field
                // is still added. Only the fields read before the missing one are set.
                fillBaseBean(object, effectbase);
                mArrays.add(effectbase);
            }
            return mArrays;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return mArrays;
    }

    // 解析详细
    public static SoundEffectDetailBean parseDetail(String jsonString) {
        if (TextUtils.isEmpty(jsonString) == true) {
            return null;
        }

        SoundEffectDetailBean effect = null;

        try {
            JSONObject object = new JSONObject(jsonString);
            // The bean is created right after the text parses. Text that is not JSON therefore
            // returns null, while a missing detail field returns a bean filled up to that field.
            effect = new SoundEffectDetailBean();

            fillBaseBean(object, effect);

            // These detail-only fields are required and read outside fillBaseBean, so a missing
            // one skips the rest of this block.
            effect.content = object.getString("content");
            effect.label = object.getString("label");
            effect.view_count = object.getLong("view_count");
            effect.pay_count = object.getLong("pay_count");
            effect.comment_count = object.getLong("comment_count");
            effect.zhan_count = object.getLong("zhan_count");
            effect.cai_count = object.getLong("cai_count");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return effect;
    }

    /**
     * Fills the fields shared by sound, detail and record beans, in the order written. The first
     * missing or mistyped field ends the fill silently, leaving later fields at their prior
     * values. Null arguments do nothing.
     */
    private static void fillBaseBean(JSONObject object, SoundEffectBaseBean effect) {
        if (object == null || effect == null) {
            return;
        }

        try {
            effect.setId(object.getLong("id"));

            effect.p_cate_id = object.getLong("p_cate_id");
            effect.p_cate_name = object.getString("p_cate_name");
            effect.s_cate_id = object.getLong("s_cate_id");
            effect.s_cate_name = object.getString("s_cate_name");

            effect.title = object.getString("title");

            // source_url and new_url are both required and are handed to setUrl as a pair.
            effect.setUrl(object.getString("source_url"), object.getString("new_url"));

            effect.source_price = (float) object.getDouble("source_price");
            effect.discount_price = (float) object.getDouble("discount_price");

            effect.play_count = object.getLong("play_count");
            effect.down_count = object.getLong("down_count");

            String update_date = object.getString("update_date");
            // A blank or whitespace-only update_date leaves the field unset instead of being
            // parsed. The null format passed here differs from the YMDHMS format the pay parsers
            // use.
            if (update_date != null && update_date.trim().length() > 0) {
                effect.update_date = BaseParseAPI.getDateByFormat(update_date, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 解析纪录列表
    public static List<BaseBean> parseRecordList(String jsonString, PageNumberBean pagebean) {
        if (TextUtils.isEmpty(jsonString) == true) {
            return null;
        }

        List<BaseBean> mArrays = new ArrayList<BaseBean>();
        try {
            JSONObject object = new JSONObject(jsonString);

            pagebean.setTotalPage(object.getInt("count"));
            pagebean.setCurrentPage(object.getInt("page"));

            JSONArray mJSONArray = object.getJSONArray("result_list");
            int length = mJSONArray.length();
            for (int i = 0; i < length; i++) {
                object = mJSONArray.getJSONObject(i);
                SoundEffectRecordBean record = new SoundEffectRecordBean();

                fillBaseBean(object, record);

                // id was already the first field fillBaseBean read. Reading it again here means a
                // missing id throws outside that method, ends the loop and returns the records
                // built so far.
                record.setId(object.getLong("id"));
                record.sound_id = object.getLong("sound_id");

                // Any non-zero flag counts as true; for example, zhan 2 gives true. This matches
                // the 1 or 0 that the set-record requests send.
                record.zhan = (object.getInt("zhan") == 0 ? false : true);
                record.cai = (object.getInt("cai") == 0 ? false : true);
                record.favority = (object.getInt("favority") == 0 ? false : true);

                mArrays.add(record);
            }
            return mArrays;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mArrays;
    }

    // 解析纪录
    public static SoundEffectRecordBean parseRecord(String jsonString) {
        if (TextUtils.isEmpty(jsonString) == true) {
            return null;
        }

        SoundEffectRecordBean record = null;

        try {
            JSONObject object = new JSONObject(jsonString);
            // As in parseDetail, non-JSON text returns null, but a missing record field returns
            // the bean partly filled.
            record = new SoundEffectRecordBean();

            fillBaseBean(object, record);

            record.setId(object.getLong("id"));
            record.sound_id = object.getLong("sound_id");

            record.zhan = (object.getInt("zhan") == 0 ? false : true);
            record.cai = (object.getInt("cai") == 0 ? false : true);
            record.favority = (object.getInt("favority") == 0 ? false : true);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return record;
    }

    // 解析付费列表
    public static List<BaseBean> parsePayList(String jsonString, PageNumberBean pagebean) {
        if (TextUtils.isEmpty(jsonString) == true) {
            return null;
        }

        List<BaseBean> mArrays = new ArrayList<BaseBean>();
        try {
            JSONObject object = new JSONObject(jsonString);

            // pagebean is required here, as in parseSoundList and parseRecordList.
            pagebean.setTotalPage(object.getInt("count"));
            pagebean.setCurrentPage(object.getInt("page"));

            JSONArray mJSONArray = object.getJSONArray("result_list");
            int length = mJSONArray.length();
            for (int i = 0; i < length; i++) {
                object = mJSONArray.getJSONObject(i);
                SoundEffectPayBean pay = new SoundEffectPayBean();
                pay.setId(object.getLong("id"));

                pay.sound_id = object.getLong("sound_id");
                pay.sound_name = object.getString("sound_name");

                // order_no, app_name and pay_mode are optional in list items and keep their
                // defaults when absent. Every other field is required, and a missing one ends the
                // list with the items built so far.
                if (object.has("order_no")) {
                    pay.order_no = object.getString("order_no");
                }

                pay.setUrl(object.getString("source_url"), object.getString("new_url"));
                pay.source_price = (float) object.getDouble("source_price");
                pay.pay_price = (float) object.getDouble("pay_price");

                if (object.has("app_name")) {
                    pay.app_name = object.getString("app_name");
                }

                if (object.has("pay_mode")) {
                    pay.pay_mode = object.getInt("pay_mode");
                }

                pay.pay_status = object.getInt("pay_status");
                // update_date is parsed with the YMDHMS format and, unlike in fillBaseBean,
                // without a blank check.
                pay.update_date = BaseParseAPI.getDateByFormat(object.getString("update_date"), YMDHMS);

                mArrays.add(pay);
            }
            return mArrays;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mArrays;
    }

    // 解析付费详情
    public static SoundEffectPayBean parsePay(String jsonString) {
        if (TextUtils.isEmpty(jsonString) == true) {
            return null;
        }

        SoundEffectPayBean pay = null;

        try {
            JSONObject object = new JSONObject(jsonString);
            pay = new SoundEffectPayBean();
            pay.setId(object.getLong("id"));

            pay.sound_id = object.getLong("sound_id");
            pay.sound_name = object.getString("sound_name");
            // Here order_no, app_name and pay_mode are all required, unlike in parsePayList. A pay
            // detail missing one returns a bean filled only up to that field.
            pay.order_no = object.getString("order_no");

            pay.setUrl(object.getString("source_url"), object.getString("new_url"));

            pay.source_price = (float) object.getDouble("source_price");
            pay.pay_price = (float) object.getDouble("pay_price");

            pay.app_name = object.getString("app_name");
            pay.pay_mode = object.getInt("pay_mode");
            pay.pay_status = object.getInt("pay_status");

            pay.update_date = BaseParseAPI.getDateByFormat(object.getString("update_date"), YMDHMS);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return pay;
    }
}
