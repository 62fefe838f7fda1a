package com.android.module.netstate;

/**
 * 网络状态工具：只含 NetChangeObserver 用到的网络类型（没有代码用到具体的类型常量）
 */
public class NetWorkUtil {

	/** 网络类型 */
	public enum netType {
	}
}
