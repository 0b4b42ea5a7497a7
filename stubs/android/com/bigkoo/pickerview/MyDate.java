// Stand-in for the pickerview fork's MyDate: a day in the booking-time picker, shown as "MM月dd日".
package com.bigkoo.pickerview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDate {

    private final long time;

    public MyDate(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(time));
    }
}
