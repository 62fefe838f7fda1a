/*
 * Requests the total cloud count by POSTing an empty RequestParams through the inherited
 * requestNoAddList; the result reaches only the callback.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class CloudAPI extends MelleniaAPI {

    private static final String URL_GET_CLOUD_TOTAL_COUNT = "/api/Cloud/GetCloudCount";

    public static void getCloudCount(RequestCallBack callback){
        requestNoAddList(URL_GET_CLOUD_TOTAL_COUNT, "POST", null, new RequestParams(), null, callback);
    }

}
