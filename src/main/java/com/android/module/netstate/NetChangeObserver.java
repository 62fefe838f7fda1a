/*
 * Callback contract notified with the network type on connect, and on disconnect.
 */
package com.android.module.netstate;

/**
 * 定义网络改变的依赖接口
 */
public interface NetChangeObserver {
	void onConnect(NetWorkUtil.netType type);

	void onDisConnect();
}
