/*
 * Parses user-center JSON responses into user, avatar, token, count and paged list beans, using
 * the helpers and list-key constants inherited from BaseParseAPI. Most entry points reject null,
 * empty or whitespace-only text, build a JSONObject and copy named fields into a new bean. The
 * user parsers hand the avatar string to getUserAvatar so that each user carries a FileAvatarBean.
 * The two list parsers also write the total and current page numbers into the caller's
 * PageNumberBean as a side effect. Exceptions are printed and swallowed, so failure shows up as
 * null, -1 or a partly filled result.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.IResultBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.user.UserBaseBean;
import com.mellenia.android.api.bean.user.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterParseAPI extends BaseParseAPI {

    /**
     * 获取用户头像
     * @param content
     * @return
     */
    public static IResultBean getUserAvatar(String content) {
        // Delegates to the inherited avatar parser. The user parsers below cast its result to
        // FileAvatarBean, so a result of any other type would throw ClassCastException there,
        // outside their catch blocks.
        return BaseParseAPI.getAvatar(content);
    }

    /**
     * 用户登陆成功后，获取用户信息
     * @param content
     * @return
     */
    public static UserInfoBean userLogin(String content) {
        // Login uses exactly the same field mapping as getUserInfo, so it shares that method's
        // rules for null and partial results.
        UserInfoBean info = getUserInfo(content);
        return info;
    }

    /**
     * 登录后，获取的验证参数
     * @param content
     * @return
     */
    public static String getUserToken(String content) {
        String value = null;

        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            try {
                JSONObject root = new JSONObject(content);
                // getString throws JSONException when the token key is absent, and that leaves
                // value null.
                value = root.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 获取用户基本信息
     * @param content
     * @return
     */
    public static UserBaseBean getUserBaseInfo(String content) {
        UserBaseBean info = null;
        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            try {
                // Only the JSONObject constructor can throw here. Field errors are caught inside
                // the overload, which may return a partly filled bean.
                info = getUserBaseInfo(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 获取用户基本信息
     * @param obj
     * @return
     */
    public static UserBaseBean getUserBaseInfo(JSONObject obj) {
        UserBaseBean info = null;
        if ( obj != null ) {
            try {
                // The bean exists before user_id is read, so a missing or non-numeric user_id
                // returns a bean with no fields set, not null.
                info = new UserBaseBean();
                info.setUserId(obj.getLong("user_id"));
                info.setNickName(BaseParseAPI.getString("nickname", obj));
                info.setSex(BaseParseAPI.getInt("sex", obj));
                String avatarStr = BaseParseAPI.getString("avatar", obj);
                // The avatar value is read as a string and then parsed a second time by
                // getUserAvatar.
                FileAvatarBean avatar = (FileAvatarBean) getUserAvatar(avatarStr);
                info.setAvatar(avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 获取用户的详细信息
     * @param content
     * @return
     */
    public static UserInfoBean getUserInfo(String content) {
        UserInfoBean info = null;

        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            try {
                JSONObject root = new JSONObject(content);
                info = new UserInfoBean();
                info.setUserId(root.getLong("user_id"));
                info.setUserName(BaseParseAPI.getString("user_name", root));
                info.setRealName(BaseParseAPI.getString("realname", root));
                info.setNickName(BaseParseAPI.getString("nickname", root));
                info.setEmail(BaseParseAPI.getString("email", root));
                info.setMobile(BaseParseAPI.getString("mobile", root));
                String birthday = BaseParseAPI.getString("birthday", root);
                // A date is converted only when a non-empty string is present, so an absent
                // birthday leaves the bean's default instead of sending an empty string to the
                // date parser.
                if (!TextUtils.isEmpty(birthday)) {
                    info.setBirthday(BaseParseAPI.getDateByFormat(birthday, null));
                }
                info.setSex(BaseParseAPI.getInt("sex", root));
                info.setSexName(BaseParseAPI.getString("sexname", root));
                info.setSignature(BaseParseAPI.getString("signature", root));
                info.setIntroduce(BaseParseAPI.getString("introduce", root));
                String avatarStr = BaseParseAPI.getString("avatar", root);
                FileAvatarBean avatar = (FileAvatarBean) getUserAvatar(avatarStr);
                info.setAvatar(avatar);
                info.setIdcard(BaseParseAPI.getString("idcard", root));
                info.setSessionId(BaseParseAPI.getString("session_id", root));
                info.setToken(BaseParseAPI.getString("token", root));
                String createDate = BaseParseAPI.getString("create_date", root);
                if (!TextUtils.isEmpty(createDate)) {
                    info.setCreateDate(BaseParseAPI.getDateByFormat(createDate, null));
                }
                String updateDate = BaseParseAPI.getString("update_date", root);
                if (!TextUtils.isEmpty(updateDate)) {
                    info.setUpdateDate(BaseParseAPI.getDateByFormat(updateDate, null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException discards the partly built bean and returns null, while a
                // NullPointerException keeps it, so the two failures look different to callers.
                info = null;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        return info;
    }

    /**
     * 获取返回的总信息个数
     * @param content
     * @return
     */
    public static int getTotalCount(String content) {
        // -1 marks null, empty or whitespace-only input. For any other input the value comes
        // straight from BaseParseAPI.getInteger on the count key.
        int count = -1;

        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            count = BaseParseAPI.getInteger("count", content);
        }

        return count;
    }

    /**
     * 获取用户列表
     * @param content
     * @param pageNum
     * @return
     */
    public static List<BaseBean> getUserList(String content, PageNumberBean pageNum) {
        List<BaseBean> list = null;

        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            // The list is created before parsing, so any non-empty input returns a non-null list.
            // For example, a response whose third item lacks user_id returns the two users parsed
            // before it, and invalid JSON returns an empty list.
            list = new ArrayList<BaseBean>();
            try {
                JSONObject root = new JSONObject(content);
                // Page numbers are written to the caller's bean before the items are read, so they
                // are updated even when a later item fails. A null pageNum throws
                // NullPointerException here, which is caught and leaves the list empty.
                pageNum.setTotalPage(root.getInt(PAGECOUNT));
                pageNum.setCurrentPage(root.getInt(CURRPAGE));

                JSONArray resultList = root.getJSONArray(RESULT_LIST);
                int size = resultList.length();
                JSONObject itemObj = null;
                UserInfoBean info = null;
                String avatarStr = null;
                FileAvatarBean avatar = null;
                for (int i=0; i<size; i++) {
                    itemObj = resultList.getJSONObject(i);
                    // Only part of the user fields is read for each list item: id, user name,
                    // nickname, sex, avatar and update date.
                    info = new UserInfoBean();
                    info.setUserId(itemObj.getLong("user_id"));
                    info.setUserName(BaseParseAPI.getString("user_name", itemObj));
                    info.setNickName(BaseParseAPI.getString("nickname", itemObj));
                    info.setSex(BaseParseAPI.getInt("sex", itemObj));
                    avatarStr = BaseParseAPI.getString("avatar", itemObj);
                    avatar = (FileAvatarBean) getUserAvatar(avatarStr);
                    info.setAvatar(avatar);
                    String updateDate = BaseParseAPI.getString("update_date", itemObj);
                    if (!TextUtils.isEmpty(updateDate)) {
                        info.setUpdateDate(BaseParseAPI.getDateByFormat(updateDate, null));
                    }
                    list.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        return list;
    }

    /**
     * 获取带日期的统计个数列表
     * @param content
     * @param pageNum
     * @return
     */
    public static List<BaseBean> getDateGroupList(String content, PageNumberBean pageNum) {
        List<BaseBean> list = null;

        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            list = new ArrayList<BaseBean>();
            try {
                JSONObject root = new JSONObject(content);
                pageNum.setTotalPage(root.getInt(PAGECOUNT));
                pageNum.setCurrentPage(root.getInt(CURRPAGE));

                JSONArray resultList = root.getJSONArray(RESULT_LIST);
                int size = resultList.length();
                JSONObject itemObj = null;
                DateCountBean info = null;
                String dateStr = null;
                for (int i=0; i<size; i++) {
                    itemObj = resultList.getJSONObject(i);
                    info = new DateCountBean();
                    // Both date and counts are read with throwing getters, so an item missing
                    // either key ends the loop and only the earlier items are returned.
                    dateStr = itemObj.getString("date");
                    info.count = itemObj.getLong("counts");
                    // Group dates are parsed with the YMD pattern constant, whereas the other date
                    // fields in this class pass a null format.
                    info.date = getDateByFormat(dateStr, YMD);
                    list.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

}
