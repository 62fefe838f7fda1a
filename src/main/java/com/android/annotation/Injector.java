package com.android.annotation;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <p>Description: 注解注入：按 {@link InjectResource} 把资源、按 {@link InjectView} 把控件（及其监听函数）
 * 设置到 Activity、Fragment 或 View 的字段上。字段从对象的类一直找到 android.* 的父类为止。</p>
 */
public class Injector {

	private static Injector mInstance = null;

	private Injector() {
	}

	/**
	 * 取得注入器（单例）
	 */
	public static synchronized Injector getInstance() {
		if (mInstance == null) {
			mInstance = new Injector();
		}
		return mInstance;
	}

	/**
	 * 注入全部：先注入资源，再注入控件（控件须在 setContentView / onCreateView 之后才找得到）
	 * @param target Activity、Fragment 或 View
	 */
	public void inject(Object target) {
		injectResource(target);
		injectView(target);
	}

	/**
	 * 注入控件：带 {@link InjectView} 的字段设为 findViewById(id) 找到的控件，并按 click、longClick、key、
	 * Touch、focuschange 指定的函数名设置监听（函数参数与对应的 Listener 函数相同，例如 click 为 (View)）
	 * @param target Activity、Fragment 或 View
	 */
	public void injectView(Object target) {
		for (Class<?> clazz = target.getClass(); isOwnClass(clazz); clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject == null || inject.id() == -1) {
					continue;
				}
				View view = findView(target, inject.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setListeners(target, view, inject);
			}
		}
	}

	/**
	 * 注入资源：带 {@link InjectResource} 的字段按资源类型设为 string、color、dimen、integer、bool、drawable、
	 * array（String[] / int[] / CharSequence[] 字段）的值
	 * @param target Activity、Fragment 或 View
	 */
	public void injectResource(Object target) {
		Resources resources = null;
		for (Class<?> clazz = target.getClass(); isOwnClass(clazz); clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				InjectResource inject = field.getAnnotation(InjectResource.class);
				if (inject == null || inject.id() == -1) {
					continue;
				}
				if (resources == null) {
					resources = getResources(target);
					if (resources == null) {
						return;
					}
				}
				try {
					Object value = getResourceValue(resources, inject.id(), field.getType());
					if (value != null) {
						field.setAccessible(true);
						field.set(target, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static boolean isOwnClass(Class<?> clazz) {
		return clazz != null && clazz != Object.class && !clazz.getName().startsWith("android.");
	}

	private static View findView(Object target, int id) {
		View view = null;
		if (target instanceof Activity) {
			view = ((Activity) target).findViewById(id);
		} else if (target instanceof Fragment) {
			View root = ((Fragment) target).getView();
			view = (root != null) ? root.findViewById(id) : null;
		} else if (target instanceof View) {
			view = ((View) target).findViewById(id);
		}
		return view;
	}

	private static Resources getResources(Object target) {
		Resources resources = null;
		if (target instanceof Activity) {
			resources = ((Activity) target).getResources();
		} else if (target instanceof Fragment) {
			Activity activity = ((Fragment) target).getActivity();
			resources = (activity != null) ? activity.getResources() : null;
		} else if (target instanceof View) {
			resources = ((View) target).getResources();
		}
		return resources;
	}

	private static Object getResourceValue(Resources resources, int id, Class<?> fieldType) {
		String type = resources.getResourceTypeName(id);
		Object value = null;
		if ("string".equals(type)) {
			value = resources.getString(id);
		} else if ("color".equals(type)) {
			value = resources.getColor(id);
		} else if ("dimen".equals(type)) {
			if (fieldType == int.class || fieldType == Integer.class) {
				value = resources.getDimensionPixelSize(id);
			} else {
				value = resources.getDimension(id);
			}
		} else if ("integer".equals(type)) {
			value = resources.getInteger(id);
		} else if ("bool".equals(type)) {
			value = resources.getBoolean(id);
		} else if ("drawable".equals(type)) {
			value = resources.getDrawable(id);
		} else if ("array".equals(type)) {
			if (fieldType == int[].class) {
				value = resources.getIntArray(id);
			} else if (fieldType == CharSequence[].class) {
				value = resources.getTextArray(id);
			} else {
				value = resources.getStringArray(id);
			}
		}
		return value;
	}

	private static void setListeners(final Object target, View view, InjectView inject) {
		final String click = inject.click();
		if (click.length() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invoke(target, click, v);
				}
			});
		}
		final String longClick = inject.longClick();
		if (longClick.length() > 0) {
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return isTrue(invoke(target, longClick, v));
				}
			});
		}
		final String key = inject.key();
		if (key.length() > 0) {
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return isTrue(invoke(target, key, v, keyCode, event));
				}
			});
		}
		final String touch = inject.Touch();
		if (touch.length() > 0) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return isTrue(invoke(target, touch, v, event));
				}
			});
		}
		final String focusChange = inject.focuschange();
		if (focusChange.length() > 0) {
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					invoke(target, focusChange, v, hasFocus);
				}
			});
		}
	}

	private static boolean isTrue(Object result) {
		return (result instanceof Boolean) && ((Boolean) result).booleanValue();
	}

	/** 调用 target 上名为 name、参数个数与 args 相同的函数（含父类的私有函数） **/
	private static Object invoke(Object target, String name, Object... args) {
		for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			for (Method method : clazz.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
					try {
						method.setAccessible(true);
						return method.invoke(target, args);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		throw new IllegalStateException("Injector: no method " + name + " with " + args.length
				+ " parameter(s) in " + target.getClass().getName());
	}
}
