package com.mellenia.android.api.bean;

/**
 * 解析结果的标记接口(如头像信息, 列表刷新任务的结果类型).
 * 
 */
public interface IResultBean {

}
