package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 服务器信息接口.
 * 
 */
public class MelleniaServerAPI extends MelleniaAPI {

	/**
	 * 获取服务器信息(接口/文件服务器地址, 状态, 版本等), 总是发往默认接口服务器, 不排队
	 * @param callback 回调, 返回内容由MelleniaServerParseAPI.getServerInfo解析
	 */
	public static void getServerVerInfo(RequestCallBack callback) {
		requestNoAddList(URL_SERVER_VER_INFO, "POST", null, new RequestParams(), null, callback);
	}

}
