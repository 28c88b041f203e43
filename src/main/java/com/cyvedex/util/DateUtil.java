/*
 * Date helpers over commons-lang DateUtils.
 */
package com.cyvedex.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class DateUtil {

    /** 今天零点 */
    public static Date getToday0oClock() {
        // Truncating at DAY_OF_MONTH zeroes the hours down to the milliseconds, in the default
        // time zone.
        return DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
    }

    public static Date addDaysToDate(Date date, int days) {
        // Negative days move backward, and a new Date is returned.
        return DateUtils.addDays(date, days);
    }
}
