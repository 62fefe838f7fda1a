/*
 * Marks a field, parameter or method, kept visible at runtime, to receive a resource chosen by its
 * id.
 */
package com.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源（res/integer ,res/values, res/array -> 对象属性）
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
public @interface InjectResource {
	// Defaults to -1 when no id is set.
	int id() default -1;
}
