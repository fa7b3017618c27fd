/*
 * For each public field that carries LibServiceMapping, sets the field to the system service the
 * given context returns for the annotation's service name. Any failure is rethrown as a
 * RuntimeException naming that service.
 */
package com.sdk.libproject.common;

import android.content.Context;

import com.sdk.libproject.annotation.LibServiceMapping;

import java.lang.reflect.Field;

public final class LibServiceMappingUtil {
	public static void mapService(Class cls, Context context) {
		for (Field field : cls.getFields()) {
			LibServiceMapping annotation = field
					.getAnnotation(LibServiceMapping.class);
			if (annotation != null) {
				try {
					String serviceName = annotation.serviceName();

					field.setAccessible(true);
					field.set(cls, context.getSystemService(serviceName));
				} catch (Exception e) {
					throw new RuntimeException(annotation.serviceName()
							+ " map error!");
				}
			}
		}

	}
}
