package com.mellenia.android.core.service;

/**
 * CoreService的客户端回调(通过CoreServiceInterface.registerCallBack注册).
 * 
 */
public interface CoreCallBack {

}
