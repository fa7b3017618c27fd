package com.sdk.libproject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field with the name of the service it is mapped to.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LibServiceMapping {
	/**
	 * Kept at runtime so the mapping can be read by reflection.
	 */
	String serviceName();
}
