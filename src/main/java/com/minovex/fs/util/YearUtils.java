/*
 * Returns the current calendar year from a default Calendar instance.
 */
package com.minovex.fs.util;

import java.util.Calendar;

public class YearUtils {

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }
}
