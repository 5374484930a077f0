/*
 * Holds the body, date string and optional meta shared by social entities. The date is kept as the
 * raw string and converted only when read, so a bad value never fails at assignment.
 */
package com.prinorix.entity.social;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.profile.Meta;
import com.prinorix.utils.Utils;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

/**
 * Base for the entities of the social feed: users, comments (and posts), hashtags and
 * notifications. The body is marked-up text (see StringUtils.makeSpannable) and the date is
 * epoch seconds in a string.
 */
public abstract class CODESSocialObject extends CODESContentObject {

    private String body;
    /**
     * Raw string as received; getDateInMillis parses it again on every call.
     */
    private String date;
    private Meta meta;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The date in milliseconds; 0 when it is missing or not a plain number of seconds. For
     * example, "90" gives 90000.
     */
    public long getDateInMillis() {
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing when the seconds
        // value is very large.
        return TimeUnit.SECONDS.toMillis(Utils.parseLongValue(date, 0L));
    }

    public Optional<Meta> getMeta() {
        // Empty when the server sent no meta.
        return Optional.ofNullable(meta);
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
