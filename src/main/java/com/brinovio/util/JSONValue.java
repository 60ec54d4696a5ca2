/*
 * Annotation type with a single string element, name, defaulting to empty.
 */
package com.brinovio.util;

public @interface JSONValue {
	public abstract String name() default "";
}
