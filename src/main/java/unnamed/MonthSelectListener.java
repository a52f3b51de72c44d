package unnamed;

import android.view.View;

import com.google.android.material.datepicker.Month;

import java.util.Calendar;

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
        int selectedYear = this.year;
        int currentMonth = parent.materialCalendar.current.month;
        Calendar calendar = AppContext.getCalendar();
        // Fields 1 and 2 are Calendar.YEAR and Calendar.MONTH.
        calendar.set(1, selectedYear);
        calendar.set(2, currentMonth);
        Month month = new Month(calendar);
        parent.materialCalendar.setCurrentMonth(month);
        parent.materialCalendar.setSelector(MaterialCalendar.CalendarSelector.DAY);
    }
}
