/*
 * Sends HTTP requests for the app, mostly through a shared queue run one at a time on a
 * five-thread pool, plus some direct JSON and file posts that skip the queue. Queued calls go into
 * the shared mList via addTask, and runTask submits the head as a RequestTask only while
 * mIsRunning is false. When HttpManager reports back, mHttpCallBack clears mIsRunning, drops or
 * keeps the head, and calls runTask to start the next one. initInstance and setSessionId should be
 * called first, because the queue and the direct posts read mContext and mSessionId.
 */
package com.mellenia.android.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.module.log.Logger;
import com.mellenia.android.httpclient.MelleniaParam;
import com.mellenia.android.httpclient.HttpFailedModel;
import com.mellenia.android.httpclient.HttpHandler;
import com.mellenia.android.httpclient.HttpManager;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MelleniaAPI extends BaseHttpAPI {

    /**
     * Position codes for addTask: end of queue, front of queue, or submit directly without
     * queuing.
     */
    protected static final int LIST_NORMAL = 0;
    protected static final int LIST_FIRST = 1;
    protected static final int NO_ADD_LIST = 2;

    public static final String PAGE_INDEX = "page_index";
    public static final String PAGE_SIZE = "page_size";

    public static final int DEF_PAGE_SIZE = 20;

    /**
     * Queue size at which a normal add calls runTask again even though the queue was already busy.
     */
    private static final int MAX_HTTP_COUNT = 12;

    private static Context mContext = null;
    private static String mSessionId = null;

    /**
     * True while the head of mList is in flight; read and written under the mList lock, except in
     * mHttpCallBack, which clears it outside the lock.
     */
    private static boolean mIsRunning = false;
    private static Future<?> mFutureTask = null;
    private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);
    /**
     * FIFO of pending requests; the element at index 0 is the one running and stays in the list
     * until its callback removes it.
     */
    private static List<MelleniaParam> mList = new ArrayList<MelleniaParam>();

    public static void initInstance(Context context){
        mContext = context;
    }

    public static void setSessionId(String sessionId){
        mSessionId = sessionId;
    }

    /**
     * Empties the queue but leaves mIsRunning unchanged, so a request already in flight still ends
     * through mHttpCallBack, whose removeTask then finds nothing to remove.
     */
    protected static void clearTask() {
        synchronized (mList) {
            mList.clear();
        }
    }

    /**
     * Removes the first entry equal to param, so removal works by object equality, not by
     * position.
     */
    private static void removeTask(MelleniaParam param) {
        if (param != null) {
            try {
                synchronized (mList) {
                    mList.remove(param);
                }
            } catch(UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans from the tail and removes only the first case-insensitive URL match it meets, so with
     * two queued entries for one URL the later one goes and the earlier stays.
     */
    public static void removeTask(String url) {
        if (url != null && url.trim().length() > 0) {
            synchronized (mList) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    if (url.equalsIgnoreCase(mList.get(i).getHttpUrl())) {
                        Logger.v("MelleniaAPI", String.format("removeTask(), url : %s", url));
                        mList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    private static void addTask(int iPos, MelleniaParam param) {
        if (param != null) {
            synchronized (mList) {
                // LIST_FIRST puts the request in front; if another request is already running,
                // runTask does nothing and the new head waits for that request's callback.
                // NO_ADD_LIST runs at once without the queue or mHttpCallBack.
                switch(iPos){
                    case LIST_FIRST:
                        mList.add(0, param);
                        runTask();
                        break;
                    case NO_ADD_LIST:
                        mFutureTask = mExecutor.submit(new RequestTask(param, false));
                        break;
                    default:{
                        // The size is taken before the duplicate is removed and the new entry
                        // appended, so the runTask check uses the old count.
                        int nCount = mList.size();
                        // if found, remove it
                        for (MelleniaParam param2 : mList) {
                            // An equal request already queued is dropped so it moves to the tail
                            // instead of being sent twice; the loop breaks right after removing to
                            // avoid iterating a changed list.
                            if (param.equals(param2)) {
                                mList.remove(param2);
                                break;
                            }
                        }

                        // add to last position of list
                        mList.add(param);

                        // start the task when the list was empty
                        // or has reached MAX_HTTP_COUNT
                        if ((nCount > 0) && (nCount < MAX_HTTP_COUNT)) {
                        } else {
                            runTask();
                        }
                        break;
                    }
                }
            }
        }
    }

    private static void runTask() {
        synchronized (mList) {
            if (!mIsRunning && !mList.isEmpty()) {
                // running the first task;
                // not remove it until web response is back
                mFutureTask = mExecutor.submit(new RequestTask(mList.get(0)));
                mIsRunning = true;
            }
        }
    }

    /**
     * Shares the same five threads as the HTTP tasks, so long runnables delay queued requests.
     */
    public static void runTask(Runnable runnable){
        if (mExecutor != null && runnable != null) {
            mExecutor.submit(runnable);
        }
    }

    protected static void userLogin(String url, String method, Header[] headers, RequestParams params, String contentType, RequestCallBack callback){
        addTask(LIST_FIRST, new MelleniaParam(url, method, headers, params, contentType, callback));
    }

    protected static void request(String url, String method, Header[] headers, RequestParams params, String contentType, RequestCallBack callback){
        addTask(LIST_NORMAL, new MelleniaParam(url, method, headers, params, contentType, callback));
    }

    protected static void requestNoAddList(String url, String method, Header[] headers, RequestParams params, String contentType, RequestCallBack callback){
        addTask(NO_ADD_LIST, new MelleniaParam(url, method, headers, params, contentType, callback));
    }

    /**
     * Driver of the queue: each completion clears mIsRunning and calls runTask so the next head is
     * sent.
     */
    private static HttpHandler.HttpCallBack mHttpCallBack = new HttpHandler.HttpCallBack(){

        @Override
        public void onSuccess(MelleniaParam param) {
            mIsRunning = false;
            removeTask(param);
            runTask();
        }

        @Override
        public void onFailed(HttpFailedModel model, MelleniaParam param) {
            mIsRunning = false;
            // Only a positive code with non-null context, param and model can keep the task; a
            // null model or a code of 0 falls to the else branch and discards it.
            if (mContext != null && param != null && model != null && model.code > 0) {
                switch (model.code) {
                case 408:
                case 506:
                case 507:
                    // keep the task and request it again later
                    runTask();
                    break;
                default:
                    removeTask(param);
                    runTask();
                    break;
                }
            } else {
                removeTask(param);
                runTask();
            }
        }
    };

    /**
     * callback is dereferenced in the first log line, so it must not be null.
     */
    private static void requestAPI(MelleniaParam hparam, String url, String method, Header[] headers, RequestParams params, String contentType, RequestCallBack callback, boolean needCallback){
        url = BaseHttpAPI.getHttpUrl(url);
        Logger.v("MelleniaAPI", "-----------begin---------------");
        Logger.v("MelleniaAPI", String.format("request() method : %s, %s, url:%s", callback.getParam1().toString(), method, url));

        if (params != null) {
            try {
                Logger.v("MelleniaAPI", String.format("request(), params: %s", URLDecoder.decode(params.getParamJsonString())));
            } catch (Exception e) {
                // do nothing
            }
        }

        // With no HttpCallBack, as for NO_ADD_LIST requests, completion never touches mList or
        // mIsRunning.
        HttpHandler.HttpCallBack _callback = null;
        if (needCallback) {
            _callback = mHttpCallBack;
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/json";
        }

        // Methods are matched case-insensitively; any value other than GET, POST, DELETE or PUT
        // sends nothing.
        if ("GET".equalsIgnoreCase(method)) {
            HttpManager.getInstance().get(hparam, url, headers, params, mSessionId, contentType, callback, _callback);
        } else if ("POST".equalsIgnoreCase(method)) {
            HttpManager.getInstance().post(hparam, url, headers, params, mSessionId, contentType, callback, _callback);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            HttpManager.getInstance().delete(hparam, url, headers, params, mSessionId, contentType, callback, _callback);
        } else if ("PUT".equalsIgnoreCase(method)) {
            HttpManager.getInstance().put(hparam, url, headers, params, mSessionId, contentType, callback, _callback);
        }
    }

    private static class RequestTask implements Runnable {

        private MelleniaParam mParam = null;
        /**
         * True for queued tasks so completion advances the queue; false only through the
         * two-argument constructor.
         */
        private boolean mHttpCallB = true;

        public RequestTask(MelleniaParam param) {
            mParam = param;
        }

        public RequestTask(MelleniaParam param, boolean httpCallback) {
            mParam = param;
            mHttpCallB = httpCallback;
        }

        @Override
        public void run() {
            if (mParam != null) {
                requestAPI(mParam, mParam.getHttpUrl(), mParam.getHttpMethod(), mParam.getHeaders(), mParam.getParams(), mParam.getContentType(), mParam.getCallBack(), mHttpCallB);
            }
        }
    }

    /**
     * Unwraps a ret_code and ret_data envelope from the JSON reply before calling the
     * RequestCallBack.
     */
    private static class JsonHttpResponseHandlerEx extends JsonHttpResponseHandler {

        private RequestCallBack callback = null;
        private String url = null;

        public JsonHttpResponseHandlerEx(RequestCallBack requestCallBack, String requestUrl){
            callback = requestCallBack;
            url = requestUrl;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (response != null) {
                Logger.v("MelleniaAPI", String.format("response() url: %s, result: %s", url, response.toString()));
                // ret_code 200 reports success with ret_data; 300 or more reports failure with
                // ret_code as status; codes from 201 to 299 produce no callback. A reply without
                // both keys is passed whole as success, and a null reply produces no callback.
                if (response.has("ret_code") && response.has("ret_data")) {
                    try {
                        int ret_code = response.getInt("ret_code");
                        if (ret_code == 200) {
                            if (callback != null) {
                                callback.onSuccess(false, response.getString("ret_data"));
                            }
                        } else if(ret_code >= 300){
                            if (callback != null) {
                                callback.onFailure(null, ret_code, response.getString("ret_data"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (callback != null) {
                    callback.onSuccess(false, response.toString());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // throwable is dereferenced here, so this relies on the library always supplying one.
            Log.v("MelleniaAPI", String.format("onFailure() url: %s, result: %s", url, throwable.getMessage()));
            if (callback != null) {
                callback.onFailure(throwable, statusCode, errorResponse != null ? errorResponse.toString() : null);
            }
        }

    }

    /**
     * Logs the outcome only; the stored callback and url are not used by these overrides.
     */
    private static class AsyncHttpResponseHandlerEx extends AsyncHttpResponseHandler {

        private RequestCallBack callback = null;
        private String url = null;

        public AsyncHttpResponseHandlerEx(RequestCallBack requestCallBack, String requestUrl){
            callback = requestCallBack;
            url = requestUrl;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.v("tag", "onSuccess");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.v("tag", "onFailure, " + error.getMessage());
        }

    }

    /**
     * Posts to the resolved URL with no body and a JSON content type, bypassing the queue; it
     * returns false only for a null URL, and a true result means the post was started, not that it
     * succeeded.
     */
    public static boolean request(RequestCallBack callback, String requestUrl){
        if(requestUrl == null) {
            return false;
        }

        String url = BaseHttpAPI.getHttpUrl(requestUrl);
        com.loopj.android.http.AsyncHttpClient httpClient = getHttpClient();
        httpClient.post(mContext, url, null, "application/json", new JsonHttpResponseHandlerEx(callback, requestUrl));

        return true;
    }

    public static boolean request(RequestCallBack callback, String requestUrl, com.loopj.android.http.RequestParams requestParams){
        if(requestUrl == null || requestParams == null) {
            return false;
        }

        String url = BaseHttpAPI.getHttpUrl(requestUrl);
        com.loopj.android.http.AsyncHttpClient httpClient = getHttpClient();
        // Makes the library stream the params as a JSON body rather than form-encoding them.
        requestParams.setUseJsonStreamer(true);
        requestParams.setContentEncoding("application/json");

        Logger.v("MelleniaAPI", "-----------begin---------------");
        Logger.v("MelleniaAPI", String.format("request() method : %s, url:%s", "post", requestUrl));
        httpClient.post(mContext, url, null, requestParams, "application/json", new JsonHttpResponseHandlerEx(callback, requestUrl));
        return true;
    }

    public static boolean requestFile(RequestCallBack callback, String requestUrl, com.loopj.android.http.RequestParams requestParams){
        if(requestUrl == null || requestParams == null) {
            return false;
        }

        String url = BaseHttpAPI.getHttpUrl(requestUrl);
        com.loopj.android.http.AsyncHttpClient httpClient = getHttpClient();

        Logger.v("MelleniaAPI", "-----------begin---------------");
        Logger.v("MelleniaAPI", String.format("requestFile() method : %s, url:%s", "post", requestUrl));

        // Drops the JSON content-type header that getHttpClient adds, so the library can set the
        // type for the file upload body.
        httpClient.removeHeader("content-type");
        httpClient.post(mContext, url, null, requestParams, null, new AsyncHttpResponseHandlerEx(callback, requestUrl));

        return true;
    }

    /**
     * Builds a new client on every call with a JSON content type, REST credential headers and a
     * 60-second timeout, and adds the session cookie only once setSessionId has stored a non-null
     * id.
     */
    private static com.loopj.android.http.AsyncHttpClient getHttpClient(){
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        httpClient.addHeader("content-type", "application/json");
        httpClient.addHeader("X-REST-USERNAME", "admin");
        httpClient.addHeader("X-REST-PASSWORD", "REST_PASSWORD_PLACEHOLDER");
        httpClient.setTimeout(60 * 1000);
        httpClient.setTimeout(60 * 1000);
        if(mSessionId != null) {
            httpClient.addHeader("Cookie", "SESSIONID=" + mSessionId);
        }
        return httpClient;
    }

}
