/*
 * Turns relative API and file paths into absolute URLs and adds helpers around requests.
 * getHttpUrl and getFileUrl take a base from the MelleniaAPIConfig instance, or from its static
 * defaults when there is no instance, and both join the parts through getRightUrl. setUrlCache
 * resolves a path the same way before it puts a callback into local-cache mode, and getHttpError
 * maps a numeric server code to a string resource.
 */
package com.mellenia.android.api;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.mellenia.android.httpclient.HttpUtils;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpfile.HttpFileCacheWork;

public class BaseHttpAPI implements HttpUtils.Defs {

    protected static final String URL_SERVER_VER_INFO = "/api/Server/GetServerVerInfo";
	
	private static String getRightUrl(String serverUrl, String url){
		if(TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(url))
			return "";
		
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			StringBuffer sb = new StringBuffer();
			sb.append(serverUrl);
			if(serverUrl.endsWith("/") && url.startsWith("/")){
				sb.append(url.substring(1));
			}else
			if(serverUrl.endsWith("/") && !url.startsWith("/")){
				sb.append(url);
			}else
			if(!serverUrl.endsWith("/") && url.startsWith("/")){
				sb.append(url);
			}else{
				sb.append("/");
				sb.append(url);
			}
			url = sb.toString();
		}
		
		return url;
	}
	
	public static String getHttpUrl(String url){
		// http://203.0.113.9:8089 --> server address
		// http://203.0.113.9:8080 --> picture server address
		
		MelleniaAPIConfig config = MelleniaAPIConfig.getInstance();
		// The server-version path always uses the default base, even when a config exists. url
		// must be non-null here, because equals is called on it.
		if(config == null || url.equals(URL_SERVER_VER_INFO)){
			url = getRightUrl(MelleniaAPIConfig.getDefaultApiUrl(), url);
		}else{
			url = getRightUrl(config.getServerIP(), url);
		}
		
		return url;
	}
	
	public static String getFileUrl(String url){
		// A null or empty path gives "" and never reads the config.
		if(url != null && url.length() > 0){
			MelleniaAPIConfig config = MelleniaAPIConfig.getInstance();
			if(config == null){
				// default http url
				url = getRightUrl(MelleniaAPIConfig.getDefaultFileUrl(), url);
			}else{
				// config http url
				url = getRightUrl(config.getFileUrl(), url);
			}
		}else{
			url = "";
		}
		
		return url;
	}
	
	protected static void setUrlCache(RequestCallBack requestCallBack, String url){
		// The path is resolved first, so setLocalCache and the cache lookup both use the same
		// absolute URL; a null callback leaves nothing to do.
		url = getHttpUrl(url);
		if(requestCallBack != null){
			requestCallBack.setLocalCache(true, url);
			HttpFileCacheWork.getAPILocalCache(requestCallBack, url);
		}
	}
	
	public static String getHttpError(Context context, int code){
		String result = null;
		if(context != null){
			try {
				// from strings.xml, get error string(server_XXXX)
				Resources res = context.getResources();
				// Looks up the string named "server_" plus the code, so 404 becomes server_404. If
				// no such resource exists, the NotFoundException is caught and null is returned.
				result = res.getString(res.getIdentifier("server_" + code, "string", context.getPackageName()));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
}
