/*
 * Wraps the CrankCalls endpoints as static methods that check their arguments, build a
 * RequestParams and send it through the inherited request. Queries with no arguments go out as GET
 * with null params. Paged lists POST the page index together with the shared default page size.
 * Calls that act on a number or a type check their inputs first; when a check fails they return
 * quietly and never call the callback. Nothing is stored between calls.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class CrankCallsAPI extends MelleniaAPI {

    private static final String URL_GET_TYPE_COUNT = "/api/CrankCalls/GetTypeCount";
    private static final String URL_GET_TYPE_LIST_ALL = "/api/CrankCalls/GetTypeListAll";
    private static final String URL_GET_TYPE_LIST = "/api/CrankCalls/GetTypeList";
    private static final String URL_ADD_TYPE = "/api/CrankCalls/AddType";
    private static final String URL_AUDIT_TYPE = "/api/CrankCalls/AuditType";
    private static final String URL_GET_TOTAL_COUNT = "/api/CrankCalls/GetTotalCount";
    private static final String URL_GET_MAX_TYPE_COUNT = "/api/CrankCalls/GetMaxTypeCount";
    private static final String URL_GET_LIST = "/api/CrankCalls/GetList";
    private static final String URL_GET_GROUP_LIST = "/api/CrankCalls/GetGroupList";
    private static final String URL_SUB_NUMBER_TYPE_COUNT = "/api/CrankCalls/SubNumberTypeCount";
    private static final String URL_ADD_NUMBER_TYPE_COUNT = "/api/CrankCalls/AddNumberTypeCount";
    private static final String URL_ADD_SUB_NUMBER_TYPE_COUNT = "/api/CrankCalls/AddSubNumberTypeCount";

    public static void getTypeCount(RequestCallBack callback){
        request(URL_GET_TYPE_COUNT, "GET", null, null, null, callback);
    }

    public static void getTypeListAll(RequestCallBack callback){
        request(URL_GET_TYPE_LIST_ALL, "GET", null, null, null, callback);
    }

    /**
     * page_index is not checked. The page size is always MelleniaAPI.DEF_PAGE_SIZE, so callers
     * cannot change it.
     */
    public static void getTypeList(RequestCallBack callback, int page_index){
        RequestParams params = new RequestParams();
        params.put(PAGE_INDEX, String.valueOf(page_index));
        params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));
        request(URL_GET_TYPE_LIST, "POST", null, params, null, callback);
    }

    public static void addType(RequestCallBack callback, String name){
        // trim rejects a name made only of whitespace, such as "  ", but the name is sent
        // untrimmed.
        if (name != null && name.trim().length() > 0) {
            RequestParams params = new RequestParams();
            params.put("name", name);
            request(URL_ADD_TYPE, "POST", null, params, null, callback);
        }
    }

    public static void auditType(RequestCallBack callback, long typeId, int status){
        // A typeId of 0 or less sends nothing; status is sent as given, with no range check.
        if (typeId > 0) {
            RequestParams params = new RequestParams();
            params.put("id", String.valueOf(typeId));
            params.put("status", String.valueOf(status));
            request(URL_AUDIT_TYPE, "POST", null, params, null, callback);
        }
    }

    public static void getTotalCount(RequestCallBack callback){
        request(URL_GET_TOTAL_COUNT, "GET", null, null, null, callback);
    }

    public static void getMaxTypeCount(RequestCallBack callback, String number){
        // Uses the same blank check as addType: null, empty or whitespace-only numbers send
        // nothing.
        if (number != null && number.trim().length() > 0) {
            RequestParams params = new RequestParams();
            params.put("number", number);
            request(URL_GET_MAX_TYPE_COUNT, "POST", null, params, null, callback);
        }
    }

    public static void getList(RequestCallBack callback, int page_index){
        // Uses the same paging pair as getTypeList, so page size is fixed here too.
        RequestParams params = new RequestParams();
        params.put(PAGE_INDEX, String.valueOf(page_index));
        params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));
        request(URL_GET_LIST, "POST", null, params, null, callback);
    }

    public static void getGroupList(RequestCallBack callback, int page_index){
        // Uses the same paging as getList, posted to the group endpoint.
        RequestParams params = new RequestParams();
        params.put(PAGE_INDEX, String.valueOf(page_index));
        params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));
        request(URL_GET_GROUP_LIST, "POST", null, params, null, callback);
    }

    public static void addNumberTypeCount(RequestCallBack callback, String number, long typeId){
        // Both values must pass. For example, number "123" with typeId 0 sends nothing, and the
        // callback is never called.
        if (number != null && number.trim().length() > 0 && typeId > 0) {
            RequestParams params = new RequestParams();
            params.put("number", number);
            params.put("typeid", String.valueOf(typeId));
            request(URL_ADD_NUMBER_TYPE_COUNT, "POST", null, params, null, callback);
        }
    }

    public static void subNumberTypeCount(RequestCallBack callback, String number, long typeId){
        // Uses the same checks as addNumberTypeCount; only the target path differs.
        if (number != null && number.trim().length() > 0 && typeId > 0) {
            RequestParams params = new RequestParams();
            params.put("number", number);
            params.put("typeid", String.valueOf(typeId));
            request(URL_SUB_NUMBER_TYPE_COUNT, "POST", null, params, null, callback);
        }
    }

    public static void addSubNumberTypeCount(RequestCallBack callback, String number, long old_typeid, long new_typeid){
        // All three checks must pass, with both ids positive; nothing checks that old_typeid and
        // new_typeid differ.
        if (number != null && number.trim().length() > 0 && old_typeid > 0 && new_typeid > 0) {
            RequestParams params = new RequestParams();
            params.put("number", number);
            params.put("old_typeid", String.valueOf(old_typeid));
            params.put("new_typeid", String.valueOf(new_typeid));
            request(URL_ADD_SUB_NUMBER_TYPE_COUNT, "POST", null, params, null, callback);
        }
    }

}
