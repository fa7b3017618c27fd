package com.sdk.libproject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field or type to a resource by its id name and resource type.
 */
@Target({ ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface LibViewMapping {
	// Resource id name and resource type; retained at runtime for reflection.
	String str_ID();

	String type();
}
