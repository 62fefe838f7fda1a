/*
 * Returns a ServerInfoBean built from a server info response, or null for empty or blank content.
 * Decoding, including how the encrypt flag is used, belongs to ServerInfoBean.getBean.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.ServerInfoBean;

public class MelleniaServerParseAPI {

    /**
     * 获取服务器信息
     * @param content
     * @param encrypt
     * @return
     */
    public static ServerInfoBean getServerInfo(String content, boolean encrypt) {
        ServerInfoBean info = null;
        if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
            info = ServerInfoBean.getBean(content, encrypt);
        }
        return info;
    }

}
