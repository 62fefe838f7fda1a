package com.mellenia.android.api;

/**
 * 接口工具.
 * 
 */
public class MelleniaAPIUtils {

	/**
	 * 接口常量定义(标记接口, 供界面/服务实现).
	 */
	public interface Defs {
	}

}
