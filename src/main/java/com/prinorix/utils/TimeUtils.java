/*
 * Turns durations and epoch-millisecond timestamps into display strings. formatElapsedTime splits
 * a second count into clock fields. formatAsTimeAgo measures the whole-second gap between the
 * timestamp and the device clock, then walks a cascade of thresholds from under a minute up to a
 * year, handing each band to its own private formatter. getLongDateString and formatFullDate
 * format a single instant. Every formatter builds a fresh SimpleDateFormat per call, so no
 * formatting state is shared between calls.
 */
package com.prinorix.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

  /**
   * Formats a duration given in seconds.
   *
   * @param seconds -- The seconds we want to display.
   * @return -- Time in String format. If it is less than 3600 seconds than it will return time in format M:SS,
   * else it will return time in format H:MM:SS.
   */
  public static String formatElapsedTime(int seconds) {
    // Example: 3725 seconds gives sec 5, min 2 (62 % 60) and hours 1, so the result is "1:02:05";
    // 125 seconds gives hours 0 and "2:05".
    int sec = seconds % 60;
    int min = seconds / 60 % 60;
    int hours = seconds / 3600;

    if (hours > 0) {
      return new Formatter().format("%d:%02d:%02d", hours, min, sec).toString();

    } else {
      return new Formatter().format("%d:%02d", min, sec).toString();
    }
  }

  public static String formatAsTimeAgo(long time) {
    //get time difference in seconds
    final long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    // Both sides are truncated to whole seconds before subtracting, so a sub-second difference is
    // dropped.
    long diffTime = now - TimeUnit.MILLISECONDS.toSeconds(time);

    // A timestamp ahead of the device clock gives a negative gap and is caught here, before any
    // band is tested.
    if (diffTime < 0) {
      return "In The Future";
    }
    // Each later test checks only an upper bound, so the order of these branches matters: each
    // band relies on the earlier ones having already taken the smaller gaps.
    if (diffTime < TimeUnit.MINUTES.toSeconds(1)) {
      return "Just now";

    } else if (diffTime < TimeUnit.HOURS.toSeconds(1)) {
      return formatMinutesAgo(diffTime);

    } else if (DateUtils.isToday(time)) {
      return formatAsToday(diffTime);

    } else if (isYesterday(time)) {
      return formatAsYesterday(time);

    } else if (isLastWeek(diffTime)) {
      return formatAsLastWeek(time);

    } else if (isLastMonth(diffTime)) {
      return formatAsLastMonth(time);

    } else if (isLastYear(diffTime)) {
      return formatAsLastYear(time);

    } else {
      return formatAsOther(time);
    }
  }

  private static boolean isLastYear(long diffTime) {
    return diffTime < TimeUnit.DAYS.toSeconds(365);
  }

  private static boolean isLastMonth(long diffTime) {
    return diffTime < TimeUnit.DAYS.toSeconds(31);
  }

  private static boolean isLastWeek(long diffTime) {
    return diffTime < TimeUnit.DAYS.toSeconds(7);
  }

  private static boolean isYesterday(long time) {
    // Moving the timestamp forward by exactly one day and asking whether that lands today
    // identifies the previous calendar day.
    return DateUtils.isToday(time + TimeUnit.DAYS.toMillis(1));
  }

  private static String formatAsOther(long time) {
    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
    return sdf.format(new Date(time));
  }

  private static String formatAsLastYear(long time) {
    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", Locale.getDefault());
    return sdf.format(new Date(time));
  }

  private static String formatAsLastMonth(long time) {
    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d 'at' h:mm a", Locale.getDefault());
    return sdf.format(new Date(time));
  }

  private static String formatAsLastWeek(long time) {
    final SimpleDateFormat sdf = new SimpleDateFormat("EEEE 'at' h:mm a", Locale.getDefault());
    return sdf.format(new Date(time));
  }

  private static String formatAsYesterday(long time) {
    final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
    // Only the clock time goes through the date formatter; the "Yesterday at" prefix is fixed
    // English text.
    return String.format(Locale.getDefault(), "Yesterday at %1$s", sdf.format(new Date(time)));
  }

  private static String formatAsToday(long timeDiffInSeconds) {
    // toHours truncates: a gap of 1h59m reports "1 hour ago", while exactly 2h reports "2 hours
    // ago".
    final long diffHours = TimeUnit.SECONDS.toHours(timeDiffInSeconds);
    if (diffHours == 1) {
      return "1 hour ago";
    } else {
      return String.format(Locale.getDefault(), "%1$s hours ago", diffHours);
    }
  }

  private static String formatMinutesAgo(long diffTime) {
    // Truncates, and the earlier branches keep this between 1 and 59 minutes: 119 seconds gives "1
    // minute ago", 120 seconds gives "2 minutes ago".
    final long diffMinutes = TimeUnit.SECONDS.toMinutes(diffTime);
    if (diffMinutes == 1) {
      return "1 minute ago";
    } else {
      return String.format(Locale.getDefault(), "%1$d minutes ago", diffMinutes);
    }
  }

  /**
   * Converts Unix timestamp into Month day, year and 24 hr time e.g. Monday August 3, 2015 22:15
   *
   * @param timestamp - (100 for 1970-01-01 00:01:40 GMT-0) time stamp in second
   * @return -- String formatted date
   */
  public static String getLongDateString(int timestamp) {
    // Widened to long before multiplying by 1000 so the millisecond value cannot overflow int; for
    // example, 100 becomes 100000 ms.
    Date date = new Date((long) timestamp * 1000);
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMMM d, yyyy HH:mm");
    return sdf.format(date);
  }

  public static String formatFullDate(final long time) {
    // hh is the zero-padded 12-hour clock and a adds the AM/PM marker.
    final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
    return sdf.format(new Date(time));
  }
}
