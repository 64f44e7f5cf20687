package com.elnolor.ecosphere.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    // Sortable as text: OperationDate is compared with getLastDay by SQL "<".
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String toDate(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /**
     * The same moment one day earlier, in the format of toDate.
     */
    public static String getLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return toDate(calendar.getTime());
    }

    /**
     * 0 when obj is null or not a number.
     */
    public static int toInt(Object obj) {
        if (obj == null) {
            return 0;
        }
        try {
            return Integer.parseInt(obj.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Age in full years of someone born on birthday (yyyy-MM-dd).
     */
    public static int getAge(String birthday) throws ParseException {
        Calendar birth = Calendar.getInstance();
        birth.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(birthday));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Days from the day of time (yyyy-MM-dd...) to today: 0 today, 1 yesterday. -1 when time
     * cannot be read.
     */
    public static int day_interval(String time) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            Date day = format.parse(time);
            Date today = format.parse(format.format(new Date()));
            // rounded, since a day across a daylight saving change is not 24 hours long
            return (int) Math.round((today.getTime() - day.getTime()) / (24.0 * 60 * 60 * 1000));
        } catch (Exception e) {
            return -1;
        }
    }
}
