// Stand-in for the caldroid calendar: times-square's CalendarPickerView that skips preselected dates outside its range.
package com.wz.caldroid;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

    private Date minDay;
    private Date maxDay;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        super.init(minDate, maxDate, locale);
        minDay = midnight(minDate, locale);
        maxDay = midnight(maxDate, locale);
        return new InRangeInitializer();
    }

    private static Date midnight(Date date, Locale locale) {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private class InRangeInitializer extends FluentInitializer {

        @Override
        public FluentInitializer withSelectedDates(Collection<Date> selectedDates) {
            List<Date> inRange = new ArrayList<Date>();
            for (Date date : selectedDates) {
                // Dates outside the two midnights are dropped here; times-square's own
                // withSelectedDates throws IllegalArgumentException for a date outside its range.
                if (!date.before(minDay) && !date.after(maxDay)) {
                    inRange.add(date);
                }
            }
            return super.withSelectedDates(inRange);
        }
    }
}
