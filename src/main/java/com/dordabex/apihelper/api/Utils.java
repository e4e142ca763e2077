package com.dordabex.apihelper.api;

import android.text.TextUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class Utils {

    /**
     * Each copyIfNull keeps current unless it is empty (null, "" or 0) and then takes other.
     */
    public static String copyIfNull(String current, String other) {
        return TextUtils.isEmpty(current) ? other : current;
    }

    public static int copyIfNull(int current, int other) {
        return current == 0 ? other : current;
    }

    public static long copyIfNull(long current, long other) {
        return current == 0 ? other : current;
    }

    public static double copyIfNull(double current, double other) {
        return current == 0 ? other : current;
    }

    public static DateTime copyIfNull(DateTime current, DateTime other) {
        return current == null ? other : current;
    }

    /**
     * Parses ISO 8601 text, e.g. "2014-09-01T09:10:11.000Z", keeping its offset. Null, empty or
     * unreadable text gives null.
     */
    public static DateTime getDate(String isoDate) {
        if (TextUtils.isEmpty(isoDate)) {
            return null;
        }
        try {
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(isoDate);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Joins the values with ", ", e.g. ["Drama", "Crime"] gives "Drama, Crime"; null gives "".
     */
    public static String getArrayToString(List<String> values) {
        return values == null ? "" : TextUtils.join(", ", values);
    }
}
