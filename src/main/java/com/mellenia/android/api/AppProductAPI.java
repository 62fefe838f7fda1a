/*
 * Fetches the full app product list with a GET that has no parameters, sent through the inherited
 * request method; the result reaches the callback.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;

public class AppProductAPI extends MelleniaAPI {

    private static final String URL_GET_LIST_ALL = "/api/AppProduct/GetListAll";

    public static void getListAll(RequestCallBack callback){
        request(URL_GET_LIST_ALL, "GET", null, null, null, callback);
    }

}
