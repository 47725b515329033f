/*
 * Turns server timestamps and epoch milliseconds into display strings and pulls month and year
 * numbers out of dates.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Responsible to format date to whatever backend has.
 */
public class DateUtil {
    private static final String SERVER_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String ACTIVITY_DATETIME_FORMAT = "hh:mm a, dd.MM.yyyy";
    private static final String PRODUCT_DATE_FORMAT = "yyyy-MM-dd";
    private static final String ACTIVITY_MONTH_YEAR_FORMAT = "MMMM yyyy";

    /**
     * Parses the server's date-time form and rewrites it as year-month-day; null, empty or
     * unparsable input gives an empty string, and a parse failure prints its stack trace.
     */
    public static String getDate(String dateTime) {

        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }

        // Parsing uses the default locale and time zone, and parse(String) stops after the seconds
        // field, so trailing text such as a fraction or offset is ignored.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATETIME_FORMAT);
        Date newDate = null;
        try {
            newDate = format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (newDate == null) {
            return "";
        }


        // Output uses the system locale from Resources.getSystem(), not any locale set for the
        // app.
        format = new SimpleDateFormat(PRODUCT_DATE_FORMAT, Resources.getSystem().getConfiguration().locale);
        return format.format(newDate);
    }

    public static String getDateTime(long timeInMilli) {

        Date date = new java.util.Date(timeInMilli);
        SimpleDateFormat sdf = new SimpleDateFormat(ACTIVITY_DATETIME_FORMAT, Resources.getSystem().getConfiguration().locale);
        return sdf.format(date);
    }

    public static String getMonth(long timeInMilli) {
        Date date = new java.util.Date(timeInMilli);
        SimpleDateFormat sdf = new SimpleDateFormat(ACTIVITY_MONTH_YEAR_FORMAT, Resources.getSystem().getConfiguration().locale);
        return sdf.format(date);
    }

    /**
     * MM yields 1 to 12 and yyyy a four-digit year for current dates, both read in the default
     * time zone.
     */
    public static int getMonthInt(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        String l_month=sdf.format(date);
        return Integer.parseInt(l_month);
    }

    public static int getYearInt(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String l_year=sdf.format(date);
        return Integer.parseInt(l_year);
    }


}
