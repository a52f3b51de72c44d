/*
 * Handles a tap on one year cell: it reads the adapter's materialCalendar field through
 * MaterialAccess, builds a UTC month from the tapped year and the month now shown, and hands that
 * month to the calendar.
 */
package com.google.android.material.datepicker;

import android.view.View;

import com.google.android.material.datepicker.Month;

import java.util.Calendar;

import unnamed.MaterialAccess;

public class MonthSelectListener implements View.OnClickListener {
    public final YearGridAdapter parent;
    public final int year;

    public MonthSelectListener(YearGridAdapter parent, int year) {
        this.parent = parent;
        this.year = year;
    }

    @Override
    public void onClick(View view) {
        // Keeps the month now shown, moves to the tapped year, then switches the picker back to
        // day view.
        MaterialCalendar<?> materialCalendar = (MaterialCalendar<?>) MaterialAccess.get(parent, YearGridAdapter.class, "materialCalendar");
        // The month is kept across the jump, so showing March 2020 and tapping 2023 gives March
        // 2023.
        int currentMonth = materialCalendar.getCurrentMonth().month;
        Calendar calendar = UtcDates.getUtcCalendar();
        calendar.set(Calendar.YEAR, this.year);
        calendar.set(Calendar.MONTH, currentMonth);
        Month month = Month.create(calendar.getTimeInMillis());
        // The month is set before the selector changes, so day view opens on the new month.
        materialCalendar.setCurrentMonth(month);
        materialCalendar.setSelector(MaterialCalendar.CalendarSelector.DAY);
    }
}
