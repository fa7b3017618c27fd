/*
 * Inflates a layout named by a class-level LibViewMapping annotation, then fills the instance's
 * fields that carry the same annotation with views from it. The layout and each view are looked up
 * at run time by resource name and type in the context's package. Both inflating overloads end by
 * calling the View overload, which does the field work.
 */
package com.sdk.libproject.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.libproject.annotation.LibViewMapping;

import java.lang.reflect.Field;

public class LibViewMappingUtil {
	public static View mapView(Object instance, Context context) {
		// There is no parent and no attach, so the inflated view is returned detached.
		return mapView(instance, context, null, false);
	}

	public static View mapView(Object instance, Context context,
			ViewGroup group, boolean attach) {
		LibViewMapping annotation = instance.getClass().getAnnotation(
				LibViewMapping.class);
		View contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				context.getResources().getIdentifier(annotation.str_ID(),
						annotation.type(), context.getPackageName()), group,
				attach);
		mapView(instance, contentView);
		return contentView;
	}

	public static void mapView(Object instance, Activity activity) {
		LibViewMapping annotation = instance.getClass().getAnnotation(
				LibViewMapping.class);
		View contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				activity.getResources().getIdentifier(annotation.str_ID(),
						annotation.type(), activity.getPackageName()), null);
		activity.setContentView(contentView);
		mapView(instance, contentView);
	}

	public static void mapView(Object instance, View contentView) {
		Context context = contentView.getContext();

		// getDeclaredFields covers only fields declared on the instance's own class, not those
		// inherited from a superclass. It does include private fields, which setAccessible opens.
		Field[] fields = instance.getClass().getDeclaredFields();
		for (Field field : fields) {
			LibViewMapping annotation = field
					.getAnnotation(LibViewMapping.class);
			if (annotation != null) {
				try {
					String name = annotation.str_ID();
					String type = annotation.type();

					field.setAccessible(true);
					// findViewById returns null when no view in the tree has the id, and that null
					// is stored without error.
					field.set(
							instance,
							contentView.findViewById(context.getResources()
									.getIdentifier(name, type,
											context.getPackageName())));
				} catch (Exception e) {
					throw new RuntimeException(annotation.str_ID()
							+ " map error!");
				}
			}
		}
	}
}
