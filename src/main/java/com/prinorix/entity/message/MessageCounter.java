/*
 * Holds a message counter's optional value, format string and colour; every getter returns its raw
 * field, which may be null.
 */
package com.prinorix.entity.message;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class MessageCounter implements Serializable {

    @Nullable private Integer value;
    @Nullable private String format;
    @Nullable private String color;

    @Nullable
    public Integer getValue() {
        return value;
    }

    @Nullable
    public String getFormat() {
        return format;
    }

    @Nullable
    public String getColor() {
        return color;
    }
}
