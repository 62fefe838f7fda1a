package com.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段（ORM）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface FieldExtend {
	/**
	 * 数据库字段名
	 * */
	String name() default "";
	
	/**
	 * 数据库字段默认值
	 * */
	String defaultValue() default "";
}
