/*
 * Reads a list from front to back through a cursor and hands out a fallback once the list is used
 * up. A null list counts as empty, and the index advances only when an element is returned. The
 * mapping overloads apply their function to the fallback as well. For [a, b], nextValue() gives a,
 * then b, then defaultValue.
 */
package com.prinorix.utils;

import java.util.Collections;
import java.util.List;

import java8.util.function.Function;

public class ListUnpacker<T> {

    private final T defaultValue;
    private final List<T> values;
    private int index = 0;

    public ListUnpacker(List<T> values, T defaultValue) {
        this.values = values == null ? Collections.emptyList() : values;
        this.defaultValue = defaultValue;
    }

    public ListUnpacker(List<T> values) {
        this(values, null);
    }

    public T nextValue(T fallback) {
        return values.size() > index ? values.get(index++) : fallback;
    }

    public <R> R nextValue(T fallback, Function<T, R> mapFunction) {
        return mapFunction.apply(nextValue(fallback));
    }

    public <R> R nextValue(Function<T, R> mapFunction) {
        return nextValue(defaultValue, mapFunction);
    }

    public T nextValue() {
        return nextValue(defaultValue);
    }
}
