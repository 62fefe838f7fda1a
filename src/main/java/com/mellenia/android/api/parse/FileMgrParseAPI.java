/*
 * Reads the url field from upload responses and builds full file URLs through BaseHttpAPI. Every
 * upload method reads the same key under the same rules. Each returns null for blank or non-object
 * content, a missing key, or a value of null.
 */
package com.mellenia.android.api.parse;

import com.mellenia.android.api.BaseHttpAPI;

public class FileMgrParseAPI {

    /**
     * 获取完整的上传地址
     * @param path
     * @return
     */
    public static String getFullUrl(String path) {
    	// Building the URL from the path is left entirely to BaseHttpAPI.getFileUrl.
    	return BaseHttpAPI.getFileUrl(path);
    }

    /**
     * 上传评论图片后，获取的图片URL
     * @param content
     * @return
     */
    public static String uploadCommentFile(String content) {
        String url = null;
        // Same lookup as the other upload methods, which differ only in which upload they serve.
        url = BaseParseAPI.getString("url", content);
        return url;
    }

    /**
     * 上传带宝相册后，获取的图片URL
     * @param content
     * @return
     */
    public static String uploadImageFile(String content) {
        String url = null;
        url = BaseParseAPI.getString("url", content);
        return url;
    }

    /**
     * 上传联系人头像后，获取的图片URL
     * @param content
     * @return
     */
    public static String uploadContactIcon(String content) {
        String url = null;
        url = BaseParseAPI.getString("url", content);
        return url;
    }

    /**
     * 上传收藏图标后，获取的URL
     * @param content
     * @return
     */
    public static String uploadBookmarkIcon(String content) {
        String url = null;
        url = BaseParseAPI.getString("url", content);
        return url;
    }

    /**
     * 获取应用图标的URL
     * @param content
     * @return
     */
    public static String uploadAppIcon(String content) {
        String url = null;
        url = BaseParseAPI.getString("url", content);
        return url;
    }

}
