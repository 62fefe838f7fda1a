package com.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图控件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface InjectView {
	/**
	 * 控件ID
	 * */
	int id() default -1;

	/**
	 * 设置控件单击监听函数
	 * */
	String click() default "";

	/**
	 * 设置控件长按监听函数
	 * */
	String longClick() default "";

	/**
	 * 设置控件按键监听函数
	 * */
	String key() default "";

	/**
	 * 设置控件触屏监听函数
	 * */
	String Touch() default "";
	

	/**
	 * 设置焦点变化监听函数
	 * */
	String focuschange() default "";
}
