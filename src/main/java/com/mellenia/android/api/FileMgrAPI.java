/*
 * Uploads one local file to one of five file-server endpoints. Each method wraps the path in a
 * java.io.File under the "file" key of a RequestParams and POSTs it through the inherited request;
 * the methods differ only in the target path. No upload checks that the file exists before the
 * request is built, and results reach the caller only through the callback.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.io.File;

public class FileMgrAPI extends MelleniaAPI {

    private static final String URL_UPLOAD_TEMP_IMAGE = "/api/FileServer/UploadImageFile";
    private static final String URL_UPLOAD_CONTACT_ICON = "/api/FileServer/UploadContactIcon";
    private static final String URL_UPLOAD_BOOKMARK_ICON = "/api/FileServer/UploadBookmarkIcon";
    private static final String URL_UPLOAD_APP_ICON = "/api/FileServer/UploadAppIcon";
    private static final String URL_UPLOAD_COMMENT_FILE = "/api/FileServer/UploadCommentFile";

    public static void uploadImageFile(RequestCallBack callback, String filepath){
        RequestParams params = new RequestParams();
        // new File throws NullPointerException for a null path, so filepath must be non-null here
        // and in every other upload method.
        params.put("file", new File(filepath));

        request(URL_UPLOAD_TEMP_IMAGE, "POST", null, params, null, callback);
    }

    public static void uploadContactIcon(RequestCallBack callback, String filepath){
        RequestParams params = new RequestParams();
        params.put("file", new File(filepath));

        // Uses the same single "file" parameter as uploadImageFile; only the contact-icon path
        // differs.
        request(URL_UPLOAD_CONTACT_ICON, "POST", null, params, null, callback);
    }

    public static void uploadBookmarkIcon(RequestCallBack callback, String filepath){
        RequestParams params = new RequestParams();
        params.put("file", new File(filepath));

        request(URL_UPLOAD_BOOKMARK_ICON, "POST", null, params, null, callback);
    }

    public static void uploadAppIcon(RequestCallBack callback, String filepath){
        RequestParams params = new RequestParams();
        params.put("file", new File(filepath));

        request(URL_UPLOAD_APP_ICON, "POST", null, params, null, callback);
    }

    public static void uploadCommentFile(RequestCallBack callback, String filepath){
        RequestParams params = new RequestParams();
        params.put("file", new File(filepath));

        // Sent with the same "file" key and POST method as the icon uploads.
        request(URL_UPLOAD_COMMENT_FILE, "POST", null, params, null, callback);
    }

}
