/*
 * Converts an Integer amount in the given unit to milliseconds via TimeUnit.toMillis; a null input
 * fails on unboxing.
 */
package com.prinorix.ui.base.rows;

import java.util.concurrent.TimeUnit;

import java8.util.function.Function;

public final class TimeUnitToMillisFunction implements Function<Integer, Long> {
    private final TimeUnit timeUnit;

    public TimeUnitToMillisFunction(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public final Long apply(Integer o) {
        return timeUnit.toMillis(o);
    }
}
