/*
 * Annotation that PListLoader reads at runtime to map a field to its plist key and, for
 * collections, its element type.
 */
package com.prinorix.manager.configuration.plist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that PListLoader fills from the plist key named by value. A list field names its
 * element type in listOf, a map field its value type in mapOf; both stay EMPTY_CLASS otherwise.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PListField {

    /**
     * Equals the Void.class defaults below, so comparing listOf or mapOf with it tells whether a
     * type was given.
     */
    Class<?> EMPTY_CLASS = Void.class;

    String value();

    Class<?> listOf() default Void.class;

    Class<?> mapOf() default Void.class;
}
