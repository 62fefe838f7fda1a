/*
 * Shared helpers for reading server JSON responses. They cover typed field lookups that return -1
 * or null instead of throwing, a success check that accepts a JSON object or array, avatar bean
 * wrapping, and date conversion between text and epoch milliseconds. Each String overload parses
 * the text into a JSONObject and hands it to its JSONObject overload, so both share one set of
 * missing-key rules. The key constants are protected so subclass parsers read paging fields the
 * same way.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.android.module.log.Logger;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.IResultBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json参数解析
 *
 */
public class BaseParseAPI {

    /**
     * Default pattern for both date methods when no format is given.
     */
    public static String YMDHMS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Fallback pattern, tried second when the given pattern does not parse.
     */
    public static String YMDHMSF = "yyyy-MM-dd HH:mm:ss.SSS";
    public static String YMD = "yyyy-MM-dd";

    /**
     * Key of the item array in paged list responses.
     */
    protected static final String RESULT_LIST = "result_list";

    protected static final String TOTALCOUNT = "total";
    /**
     * Key holding the total page count, which subclass parsers store as the PageNumberBean's total
     * page.
     */
    protected static final String PAGECOUNT = "count";
    protected static final String CURRPAGE = "page";

    /**
     * Logs the raw response, then reports true for empty or blank content and for any text that
     * parses as a JSON object. Otherwise it is true only if the text parses as a JSON array. Only
     * the shape is checked, not any status field in the body.
     */
    public static boolean isSuccResult(String content) {
        boolean result = true;

        Logger.v("MelleniaAPI", String.format("%s%s", "response() content: ", content));
        Logger.v("MelleniaAPI", "-------------" + "end" + "-------------");

        if ( !TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim()) ) {
            try {
                JSONObject checkObj = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
                result = isSuccJsonArrayResult(content);
            }
        }

        return result;
    }

    private static boolean isSuccJsonArrayResult(String content) {
        boolean result = false;

        try {
            JSONArray checkObj = new JSONArray(content);
            result = true;
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * 获取Long值
     *
     * @param content
     * @return
     */
    public static long getLong(String key, String content) {
        // -1 marks empty content or text that is not a JSON object, so a stored value of -1 cannot
        // be told apart from a failure.
        long value = -1;

        if ( !TextUtils.isEmpty(content) ) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
                value = getLong(key, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 获取Long值
     *
     * @param object
     * @return
     */
    public static long getLong(String key, JSONObject object) {
        // Gives -1 for a null key or object, an absent key, or a value that cannot be read as a
        // long. The has check keeps an absent key out of the exception path and its stack trace.
        long value = -1;
        
        if ( key != null && object != null ) {
            try {
            	if ( object.has(key) ) {
            		value = object.getLong(key);
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 获取Integer值
     *
     * @param content
     * @return
     */
    public static int getInteger(String key, String content) {
        int value = -1;

        if ( !TextUtils.isEmpty(content) ) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
                value = getInt(key, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 获取Integer值
     *
     * @param object
     * @return
     */
    public static int getInt(String key, JSONObject object) {
        // Same rules as the JSONObject getLong, for int values.
        int value = -1;
        
        if ( key != null && object != null ) {
            try {
            	if ( object.has(key) ) {
            		value = object.getInt(key);
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 获取String值
     * @param content
     * @return
     */
    public static String getString(String key, String content) {
        String value = null;

        if ( !TextUtils.isEmpty(content) ) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
                value = getString(key, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 获取String值
     * @param object
     * @return
     */
    public static String getString(String key, JSONObject object) {
        // null for a null key or object, an absent key or an unreadable value.
        String value = null;
        
        if ( key != null && object != null ) {
            try {
            	if ( object.has(key) ) {
            		value = object.getString(key);
            		// A string value of null in any letter case becomes Java null, so callers see
            		// one null for both an absent and a null-valued field.
            		if (value!=null && "null".equalsIgnoreCase(value)) {
            			value = null;
            		}
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 获取头像参数
     * @param content
     * @return
     */
    public static IResultBean getAvatar(String content) {
    	// The bean reads its own fields from the text; this method only wraps it as an
    	// IResultBean.
    	FileAvatarBean info = new FileAvatarBean();
    	info.setJSONObject(content);
    	return info;
    }

    /**
     * 获取头像参数
     * @param obj
     * @return
     */
    public static IResultBean getAvatar(JSONObject obj) {
        FileAvatarBean info = new FileAvatarBean();
        info.setJSONObject(obj);
        return info;
    }

    /**
     * Parses date text to epoch milliseconds, returning -1 when the text is empty or no pattern
     * parses it. The given format, or YMDHMS when it is empty, is tried first and YMDHMSF second.
     * The loop stops at the first pattern that yields a Date, and each pattern gets a new
     * SimpleDateFormat with the default locale and time zone.
     */
    public static long getDateByFormat(String date, String format) {
        long datevalue = -1;
        if ( !TextUtils.isEmpty(date) ) {
            if (TextUtils.isEmpty(format)) {
                format = YMDHMS;
            }

            String[] formats = new String[]{format, YMDHMSF};
            SimpleDateFormat sdf = null;
            for (String fmt : formats ) {
                sdf = new SimpleDateFormat(fmt);
                try {
                    Date date_t = sdf.parse(date);
                    if (date_t!=null) {
                        datevalue = date_t.getTime();
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return datevalue;
    }

    /**
     * @param format
     * @return
     */
    public static String getDateByFormat(long datevalue, String format) {
        String date = null;
        // Zero and negative values give null, so the epoch instant itself is never formatted.
        if ( datevalue > 0 ) {
            if (TextUtils.isEmpty(format)) {
                format = YMDHMS;
            }

            SimpleDateFormat format_t = new SimpleDateFormat(format);
            try {
                date = format_t.format(datevalue);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return date;
    }

}
