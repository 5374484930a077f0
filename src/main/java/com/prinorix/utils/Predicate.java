/*
 * A generic boolean test on one value that can be combined with and, or and negate. The combined
 * tests short-circuit, and isEqual builds an equality test that also handles null.
 */
package com.prinorix.utils;

import java.util.Objects;

@FunctionalInterface
public interface Predicate<T> {

    boolean test(T t);

    default Predicate<T> and(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return (t) -> test(t) && other.test(t);
    }

    default Predicate<T> negate() {
        return (t) -> !test(t);
    }

    default Predicate<T> or(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return (t) -> test(t) || other.test(t);
    }

    static <T> Predicate<T> isEqual(Object targetRef) {
        // A null target matches only null values; otherwise targetRef.equals decides, so a null
        // argument goes to equals.
        return (null == targetRef)
                ? (t) -> t == null
                : targetRef::equals;
    }
}
