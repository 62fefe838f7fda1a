/*
 * Sets annotated fields of an Activity, Fragment or View by reflection. inject runs injectResource
 * and then injectView. Each of those walks the class chain from the runtime class upward and stops
 * at Object or at the first class whose name starts with "android.". Resource fields get string,
 * integer or string-array values chosen by resource type. View fields get views found by id, so
 * the layout must already be in place.
 */
package com.android.annotation;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.view.View;

import java.lang.reflect.Field;

/**
 * <p>Description: 注解注入：按 {@link InjectResource} 把资源、按 {@link InjectView} 把控件
 * 设置到 Activity、Fragment 或 View 的字段上。字段从对象的类一直找到 android.* 的父类为止。</p>
 */
public class Injector {

	/**
	 * Sole instance, created lazily by the synchronized getInstance; the private constructor keeps
	 * callers from making others.
	 */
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
	 * 注入控件：带 {@link InjectView} 的字段设为 findViewById(id) 找到的控件
	 * @param target Activity、Fragment 或 View
	 */
	public void injectView(Object target) {
		// Walking from subclass to superclass also injects fields declared in app base classes;
		// for a subclass of Activity the walk visits the subclass and any non-framework parents,
		// then halts at android.app.Activity.
		for (Class<?> clazz = target.getClass(); isOwnClass(clazz); clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject == null || inject.id() == -1) {
					continue;
				}
				View view = findView(target, inject.id());
				// A missing view leaves the field untouched rather than nulling it, so a Fragment
				// whose getView() is still null gets no views at all.
				if (view == null) {
					continue;
				}
				try {
					// Needed because injected fields are usually private; a failure such as a
					// field type that does not fit the found View is printed, and the loop goes
					// on.
					field.setAccessible(true);
					field.set(target, view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 注入资源：带 {@link InjectResource} 的字段按资源类型设为 string、integer、array（String[]）的值
	 * @param target Activity、Fragment 或 View
	 */
	public void injectResource(Object target) {
		// Fetched only when the first annotated field is met, so a target with no resource fields
		// never asks for Resources.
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
						// Without Resources, for example in a Fragment not yet attached, no field
						// can be filled, so the whole pass ends here.
						return;
					}
				}
				try {
					Object value = getResourceValue(resources, inject.id());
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

	/**
	 * The getter is chosen by type name: an R.string id gives "string" and a String, and an
	 * integer comes back boxed as Integer. Any other type yields null and leaves the field as it
	 * was.
	 */
	private static Object getResourceValue(Resources resources, int id) {
		String type = resources.getResourceTypeName(id);
		Object value = null;
		if ("string".equals(type)) {
			value = resources.getString(id);
		} else if ("integer".equals(type)) {
			value = resources.getInteger(id);
		} else if ("array".equals(type)) {
			value = resources.getStringArray(id);
		}
		return value;
	}
}
