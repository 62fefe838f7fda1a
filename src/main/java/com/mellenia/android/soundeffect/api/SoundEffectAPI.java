/*
 * Builds and sends the sound-effect server requests. Each public static method packs its arguments
 * into a RequestParams and drops optional filters that are zero, negative or empty. It then
 * attaches the shared credentials through attachAuth and passes the result to the inherited
 * request call as a POST to one fixed path. The credentials live in three static fields shared by
 * all calls: setAuth may be called first, and otherwise attachAuth fills them on first use.
 * Responses are not read here; each one goes to the caller's RequestCallBack. List requests page
 * with page_index and, apart from getLabelList, a fixed page size of 20.
 */
package com.mellenia.android.soundeffect.api;

import android.text.TextUtils;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;
import com.mellenia.android.jni.JLAuth;

public class SoundEffectAPI extends MelleniaAPI {

    /**
     * These fields are static, so one set of credentials serves every request in the process. Null
     * and -1 mark a value as not yet set, which attachAuth checks before each request.
     */
    private static String accessToken = null;
    private static long appId = -1;
    private static String appKey = null;

    /**
     * Stores the credentials as given, without checks. A null token or key, or an appId of -1,
     * makes the next attachAuth replace all three with the fallback values. Any other appId below
     * 1 is kept and keeps the credentials off every request.
     */
    public static void setAuth(String accessToken, long appId, String appKey) {
        SoundEffectAPI.accessToken = accessToken;
        SoundEffectAPI.appId = appId;
        SoundEffectAPI.appKey = appKey;
    }

    /**
     * Adds acc_token, app_id and app_key to params as tokens. Every request method here calls it
     * after filling its own parameters and before request is called with params.
     */
    private static void attachAuth(RequestParams params) {
        // If any one value is missing, all three are replaced, so a token set by setAuth is lost
        // when only the key is null. The fallback fixes appId at 1. If the fallback leaves a field
        // null, the check runs again on every later call.
        if (accessToken == null || appId == -1 || appKey == null) {
            setAuth(JLAuth.token(), 1, JLAuth.appKey());
        }
        // Credentials are added only as a complete set with a positive appId. Otherwise the
        // request is still sent, just without them.
        if (params != null && accessToken != null && appId > 0 && appKey != null) {
            params.putToken("acc_token", accessToken);
            params.putToken("app_id", String.valueOf(appId));
            params.putToken("app_key", appKey);
        }
    }

    /**
     * Ranking choices for sound lists. getSoundList takes rank_type as a plain int, so these
     * constants are not converted to request values anywhere in this class.
     */
    public enum SOUNDRANK {
        // 普通排序
        normal,
        // 查看排序
        view,
        // 播放排序
        play,
        // 下载排序
        down,
        // 付费排序
        pay,
        // 评论排序
        comment,
        // 赞排序
        zhan,
        // 踩排序
        cai
    }

    /**
     * Record list kinds. getRecordList takes rec_type as a plain int rather than this type, so the
     * mapping is left to the caller.
     */
    public enum RecordType {
        // 浏览列表
        VIEW,
        // 播放列表
        PLAY,
        // 下载列表
        DOWN,
        // 赞列表
        ZHAN,
        // 踩列表
        CAI,
        // 喜欢列表
        FAVORITY,
        // 付费列表
        PAY,
        // 本地列表
        LOCAL
    }

    // 获取分类
    public static void getCategoryList(RequestCallBack handler, long parent_id) {
        RequestParams params = new RequestParams();
        // A parent_id of 0 or less leaves the parameter out entirely, so no parent filter is sent.
        if (parent_id > 0) {
            params.put("parent_id", String.valueOf(parent_id));
        }
        attachAuth(params);
        request("/api/SoundEffect/GetCateListAll", "POST", null, params, null, handler);
    }

    // 获取标签
    public static void getLabelList(RequestCallBack handler, String search_key, int page_index, int page_size) {
        RequestParams params = new RequestParams();
        if (search_key != null && !search_key.isEmpty()) {
            params.put("search_key", String.valueOf(search_key));
        }
        // A page size of zero or below falls back to 20; for example, page_size -5 sends "20".
        // page_index is sent as given, without a check.
        page_size = (page_size <= 0) ? 20 : page_size;
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));
        attachAuth(params);
        request("/api/SoundEffect/GetLabelList", "POST", null, params, null, handler);
    }

    // 获取列表
    public static void getSoundList(RequestCallBack handler, long p_cate_id, long s_cate_id, String search_key, int rank_type,
                                    int page_index) {
        RequestParams params = new RequestParams();
        // Both category ids and the search key are optional filters, sent only when positive or
        // non-empty. rank_type and page_index are always sent, and the page size is fixed at 20.
        if (p_cate_id > 0) {
            params.put("p_cate_id", String.valueOf(p_cate_id));
        }
        if (s_cate_id > 0) {
            params.put("s_cate_id", String.valueOf(s_cate_id));
        }
        if (search_key != null && !search_key.isEmpty()) {
            params.put("search_key", String.valueOf(search_key));
        }
        params.put("rank_type", String.valueOf(rank_type));
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(20));
        attachAuth(params);
        request("/api/SoundEffect/GetList", "POST", null, params, null, handler);
    }

    // 获取按标签搜索列表
    public static void getSoundListByLabel(RequestCallBack handler, long p_cate_id, long s_cate_id, String label, int page_index) {
        RequestParams params = new RequestParams();
        if (p_cate_id > 0) {
            params.put("p_cate_id", String.valueOf(p_cate_id));
        }
        if (s_cate_id > 0) {
            params.put("s_cate_id", String.valueOf(s_cate_id));
        }
        // label is sent even when null or empty: String.valueOf of a null String yields the text
        // "null".
        params.put("label", String.valueOf(label));
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(20));
        attachAuth(params);
        request("/api/SoundEffect/GetListByLabel", "POST", null, params, null, handler);
    }

    // 获取详细
    public static void getDetail(RequestCallBack handler, long id) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        attachAuth(params);
        request("/api/SoundEffect/GetDetail", "POST", null, params, null, handler);
    }

    // 播放次数加1
    public static void addPlayCount(RequestCallBack handler, long id) {
        RequestParams params = new RequestParams();
        // Like the other single-id calls below, this sends only the id. The id is not checked, so
        // 0 or a negative id is passed through unchanged.
        params.put("id", String.valueOf(id));
        attachAuth(params);
        request("/api/SoundEffect/AddPlayCount", "POST", null, params, null, handler);
    }

    // 下载次数加1
    public static void addDownCount(RequestCallBack handler, long id) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        attachAuth(params);
        request("/api/SoundEffect/AddDownCount", "POST", null, params, null, handler);
    }

    // 赞次数加1
    public static void addZhanCount(RequestCallBack handler, long id) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        attachAuth(params);
        request("/api/SoundEffect/AddZhanCount", "POST", null, params, null, handler);
    }

    // 踩次数加1
    public static void addCaiCount(RequestCallBack handler, long id) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        attachAuth(params);
        request("/api/SoundEffect/AddCaiCount", "POST", null, params, null, handler);
    }

    // 获取纪录列表
    public static void getRecordList(RequestCallBack handler, int rec_type, int page_index) {
        RequestParams params = new RequestParams();
        params.put("rec_type", String.valueOf(rec_type));
        params.put("page_index", String.valueOf(page_index));
        // The page size is fixed at 20, as in getSoundList and getPayList.
        params.put("page_size", String.valueOf(20));
        attachAuth(params);
        request("/api/SoundEffect/GetRecordList", "POST", null, params, null, handler);
    }

    // 获取纪录详情
    public static void getRecordInfo(RequestCallBack handler, long sound_id) {
        RequestParams params = new RequestParams();
        params.put("sound_id", String.valueOf(sound_id));
        attachAuth(params);
        request("/api/SoundEffect/GetRecordInfo", "POST", null, params, null, handler);
    }

    // 纪录播放
    public static void addRecordPlay(RequestCallBack handler, long sound_id,
                                     long p_cate_id, String p_cate_name,
                                     long s_cate_id, String s_cate_name) {
        RequestParams params = new RequestParams();
        // None of the category fields is optional here. A zero id is sent as "0", and a null name
        // becomes the text "null" through String.valueOf.
        params.put("sound_id", String.valueOf(sound_id));
        params.put("p_cate_id", String.valueOf(p_cate_id));
        params.put("p_cate_name", String.valueOf(p_cate_name));
        params.put("s_cate_id", String.valueOf(s_cate_id));
        params.put("s_cate_name", String.valueOf(s_cate_name));
        attachAuth(params);
        request("/api/SoundEffect/AddRecordPlay", "POST", null, params, null, handler);
    }

    // 纪录下载
    public static void addRecordDown(RequestCallBack handler, long sound_id,
                                     long p_cate_id, String p_cate_name,
                                     long s_cate_id, String s_cate_name) {
        RequestParams params = new RequestParams();
        params.put("sound_id", String.valueOf(sound_id));
        params.put("p_cate_id", String.valueOf(p_cate_id));
        params.put("p_cate_name", String.valueOf(p_cate_name));
        params.put("s_cate_id", String.valueOf(s_cate_id));
        params.put("s_cate_name", String.valueOf(s_cate_name));
        attachAuth(params);
        request("/api/SoundEffect/AddRecordDown", "POST", null, params, null, handler);
    }

    // 纪录赞
    public static void setRecordZhan(RequestCallBack handler, long sound_id,
                                     long p_cate_id, String p_cate_name,
                                     long s_cate_id, String s_cate_name,
                                     boolean zhan) {
        RequestParams params = new RequestParams();
        params.put("sound_id", String.valueOf(sound_id));
        params.put("p_cate_id", String.valueOf(p_cate_id));
        params.put("p_cate_name", String.valueOf(p_cate_name));
        params.put("s_cate_id", String.valueOf(s_cate_id));
        params.put("s_cate_name", String.valueOf(s_cate_name));
        // The flag goes out as "1" for true and "0" for false, the same encoding SoundEffectParser
        // reads back for zhan, cai and favority.
        params.put("zhan", String.valueOf(zhan ? 1 : 0));
        attachAuth(params);
        request("/api/SoundEffect/SetRecordZhan", "POST", null, params, null, handler);
    }

    // 纪录踩
    public static void setRecordCai(RequestCallBack handler, long sound_id,
                                    long p_cate_id, String p_cate_name,
                                    long s_cate_id, String s_cate_name,
                                    boolean cai) {
        RequestParams params = new RequestParams();
        params.put("sound_id", String.valueOf(sound_id));
        params.put("p_cate_id", String.valueOf(p_cate_id));
        params.put("p_cate_name", String.valueOf(p_cate_name));
        params.put("s_cate_id", String.valueOf(s_cate_id));
        params.put("s_cate_name", String.valueOf(s_cate_name));
        params.put("cai", String.valueOf(cai ? 1 : 0));
        attachAuth(params);
        request("/api/SoundEffect/SetRecordCai", "POST", null, params, null, handler);
    }

    // 纪录喜欢
    public static void setRecordFavority(RequestCallBack handler, long sound_id,
                                         long p_cate_id, String p_cate_name,
                                         long s_cate_id, String s_cate_name,
                                         boolean favority) {
        RequestParams params = new RequestParams();
        params.put("sound_id", String.valueOf(sound_id));
        params.put("p_cate_id", String.valueOf(p_cate_id));
        params.put("p_cate_name", String.valueOf(p_cate_name));
        params.put("s_cate_id", String.valueOf(s_cate_id));
        params.put("s_cate_name", String.valueOf(s_cate_name));
        params.put("favority", String.valueOf(favority ? 1 : 0));
        attachAuth(params);
        request("/api/SoundEffect/SetRecordFavority", "POST", null, params, null, handler);
    }

    // 获取付费列表
    public static void getPayList(RequestCallBack handler, int page_index) {
        RequestParams params = new RequestParams();
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(20));
        attachAuth(params);
        request("/api/SoundEffect/GetPayList", "POST", null, params, null, handler);
    }

    // 获取付费详情
    public static void getPayInfo(RequestCallBack handler, long sound_id) {
        RequestParams params = new RequestParams();
        params.put("sound_id", String.valueOf(sound_id));
        attachAuth(params);
        request("/api/SoundEffect/GetPayInfo", "POST", null, params, null, handler);
    }

    // 准备付费定单
    public static void addPayOrder(RequestCallBack handler,
                                   long sound_id,
                                   String sound_name,
                                   String order_no,
                                   float source_price,
                                   float pay_price,
                                   String app_name) {
        // Every text field must be non-empty and the id and both prices positive. If one check
        // fails, for example pay_price 0.0, the method returns without any request, so handler is
        // never called and the caller gets no failure signal.
        if (sound_id <= 0
                || TextUtils.isEmpty(sound_name)
                || TextUtils.isEmpty(order_no)
                || source_price <= 0
                || pay_price <= 0
                || TextUtils.isEmpty(app_name)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("sound_id", String.valueOf(sound_id));
        params.put("sound_name", String.valueOf(sound_name));
        params.put("order_no", String.valueOf(order_no));
        // Prices are sent in Java's float text form; for example, 9.9f becomes "9.9".
        params.put("source_price", String.valueOf(source_price));
        params.put("pay_price", String.valueOf(pay_price));
        params.put("app_name", String.valueOf(app_name));
        attachAuth(params);
        request("/api/SoundEffect/AddPayOrder", "POST", null, params, null, handler);
    }

    // 更新付费定单价格
    public static void updatePayPrice(RequestCallBack handler, long sound_id, float source_price, float pay_price) {
        // Unlike addPayOrder, no field is checked here, so zero or negative prices and ids are
        // sent unchanged.
        RequestParams params = new RequestParams();
        params.put("sound_id", String.valueOf(sound_id));
        params.put("source_price", String.valueOf(source_price));
        params.put("pay_price", String.valueOf(pay_price));
        attachAuth(params);
        request("/api/SoundEffect/UpdatePayPrice", "POST", null, params, null, handler);
    }
}
