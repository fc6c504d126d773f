package com.dorlevik.musikonline.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the {@code @ViewId} fields of an activity, a fragment or a view holder with the views of
 * those ids found under a root view.
 */
public class ViewInjector {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewId viewId = field.getAnnotation(ViewId.class);
				if (viewId != null) {
					try {
						field.setAccessible(true);
						field.set(target, root.findViewById(viewId.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("Can't inject " + field, e);
					}
				}
			}
		}
	}
}
