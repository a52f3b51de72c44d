/*
 * Checks that clicking a year in the Material date picker's year grid moves the calendar to that
 * year, keeps the current month, and switches back to the day view. The test sits in the library's
 * own package so it can reach the package-level listener, adapter and current month.
 */
package com.google.android.material.datepicker;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MonthSelectListenerTest {

    @Test
    public void yearClickShowsThatYearsMonthInDayView() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before `setup`, because the calendar's views are inflated during setup
        // and need a Material Components theme.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light);
        FragmentActivity activity = controller.setup().get();
        MaterialCalendar<Long> calendar = MaterialCalendar.newInstance(new SingleDateSelector(),
                R.style.ThemeOverlay_MaterialComponents_MaterialCalendar, new CalendarConstraints.Builder().build());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, calendar).commitNow();
        // Starts from the year selector so the later visibility checks prove that the click
        // switched the view back.
        calendar.setSelector(MaterialCalendar.CalendarSelector.YEAR);
        int month = calendar.getCurrentMonth().month;

        // Passes a null view, so the click must work from the listener's year alone. The year
        // (2031) is then checked against the calendar's current month.
        new MonthSelectListener(new YearGridAdapter(calendar), 2031).onClick(null);

        assertEquals(2031, calendar.getCurrentMonth().year);
        assertEquals(month, calendar.getCurrentMonth().month);
        assertEquals(View.VISIBLE, calendar.getView().findViewById(R.id.mtrl_calendar_day_selector_frame).getVisibility());
        assertEquals(View.GONE, calendar.getView().findViewById(R.id.mtrl_calendar_year_selector_frame).getVisibility());
    }
}
