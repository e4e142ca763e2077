/*
 * Converts show air schedules into Joda DateTimes in the device zone, and formats dates, times and
 * day-relative labels for display. getNextAirDate finds the coming calendar day for a weekday name
 * and passes its midnight to getAirDateTime. getAirDateTime puts the show's wall-clock air time on
 * that day in the show's own zone, then converts the result to the device zone. Most formatting
 * and parsing helpers return an empty string or null for null or unparseable input instead of
 * throwing; formatTime needs a non-null value.
 */
package com.dordabex.seriesmate.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DateTimeUtils {

    public static DateTime getAirDateTime(final Show show, final long firstAired) {

        DateTime dateTime;
        // Without an air time, the instant is used as it is, in the device's default zone.
        if (show == null || show.getAirs() == null || TextUtils.isEmpty(show.getAirs().getTime())) {
            dateTime = new DateTime(firstAired);
        }
        else {
            // forID runs outside the try, so an unknown zone ID throws to the caller. The base
            // value starts as the current instant in the show's zone.
            final DateTimeZone timezone = DateTimeZone.forID(show.getAirs().getTimezone());
            DateTime dt = new DateTime(timezone);
            final org.joda.time.base.AbstractDateTime date = new DateTime(firstAired);
            // Only the year and day of year come from firstAired, read in the device zone. The
            // calendar day is kept, and the time of day is replaced below.
            dt = dt.withYear(date.getYear()).withDayOfYear(date.getDayOfYear());

            try {
                // Expects "HH:mm", so "21:30" gives hour 21 and minute 30. A shorter or
                // non-numeric string throws and is only logged, which leaves the current time of
                // day in place.
                int hourOfDay = Integer.parseInt(show.getAirs().getTime().substring(0, 2));
                int minute = Integer.parseInt(show.getAirs().getTime().substring(3, 5));
                dt = dt.withField(DateTimeFieldType.hourOfDay(), hourOfDay);
                dt = dt.withField(DateTimeFieldType.minuteOfHour(), minute).withSecondOfMinute(0).withMillisOfSecond(0);
            }
            catch (Exception e) {
                Logger.log("TimeUtils", e.getMessage());
            }

            // For example, "21:00" in America/New_York in January becomes 02:00 the next day on a
            // device set to UTC.
            dateTime = dt.withZone(DateTimeZone.getDefault());
        }

        return dateTime;
    }

    public static String getRelativeDayLabel(final Context context,
                                             final DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }

        final Days days = Days.daysBetween(LocalDate.now(),
                new LocalDate(dateTime));

        // Counts whole calendar days from today. Five days back gives -5 and the days_ago text
        // with 5; three days ahead gives days_left with 3.
        switch (days.getDays()) {

            case -1:
                return context.getString(R.string.yesterday);

            case 0:
                return context.getString(R.string.today);

            case 1:
                return context.getString(R.string.tomorrow);

            default:
                final int daysFromToday = days.getDays();
                if (daysFromToday > 0) {
                    return context.getString(R.string.days_left, daysFromToday);
                }
                else {
                    return context.getString(R.string.days_ago, Math.abs(daysFromToday));
                }
        }
    }

    public static String formatDate(final DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }

        try {
            return org.joda.time.format.DateTimeFormat.longDate().print(dateTime);
        }
        catch (Exception e) {
            return "";
        }
    }

    public static String formatTime(final DateTime dateTime) {
        //determine user date and time format preference
        if (!DateFormat.is24HourFormat(SeriesMateApp.getAppContext())) {
            // Gives, for example, "09:05 PM" in 12-hour mode and "21:05" otherwise.
            return dateTime.toString(org.joda.time.format.DateTimeFormat.forPattern("hh:mm a"));
        }
        else {
            return dateTime.toString(org.joda.time.format.DateTimeFormat.forPattern("HH:mm"));
        }
    }

    public static String formatFullDate(final DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }

        try {
            return org.joda.time.format.DateTimeFormat.mediumDate().print(dateTime);
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * The show's air time on the next day, from today on, that falls on its air day (an English
     * weekday name, e.g. "Friday").
     */
    public static DateTime getNextAirDate(final Show show) {
        LocalDate today = LocalDate.now();
        LocalDate day = today.withDayOfWeek(org.joda.time.format.DateTimeFormat.forPattern("EEEE")
                .withLocale(java.util.Locale.ENGLISH).parseLocalDate(show.getAirs().getDay()).getDayOfWeek());
        // withDayOfWeek stays inside the current Monday-based week. On a Wednesday, "Monday"
        // therefore moves a week ahead, while "Wednesday" stays today.
        return getAirDateTime(show, (day.isBefore(today) ? day.plusWeeks(1) : day).toDateTimeAtStartOfDay().getMillis());
    }

    public static DateTime parseDate(final String date) {
        if (date == null) {
            return null;
        }

        try {
            // withOffsetParsed keeps the string's own offset instead of converting to the device
            // zone.
            return org.joda.time.format.ISODateTimeFormat.dateTime().withOffsetParsed().parseDateTime(date);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static boolean isInPast(DateTime dateTime) {
        return new DateTime().isAfter(dateTime);
    }

}
