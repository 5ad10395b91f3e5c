/*
 * Checks that MyDatePickerDialog reports the picked date to its OnDateSetListener once when
 * confirmed and never when cancelled. The listener formats each report with DateUtils into a list,
 * so a duplicate or unwanted report shows up as an extra entry.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;

import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.tools.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The birthday pickers (add a child, contest and order forms). */
@RunWith(GuardianTestRunner.class)
public class MyDatePickerDialogTest {

    @Test
    public void theChosenDateIsReportedOnceOnConfirmOnly() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final List<String> chosen = new ArrayList<>();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // as the callers keep it
                chosen.add(DateUtils.convertDateToFormattedString(year, monthOfYear, dayOfMonth));
            }
        };
        // AddChildActivity opens on today; "07" of its month text becomes 6
        MyDatePickerDialog dialog = new MyDatePickerDialog(controller.get(), listener, 2025, 6, 20);
        dialog.show();
        // updateDate takes a zero-based month, so 1 is February; 2016 is a leap year, so day 29
        // stands.
        dialog.getDatePicker().updateDate(2016, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click and dismiss work queued on the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Pausing and stopping after the confirm checks that leaving the screen does not report
        // the date a second time.
        controller.pause().stop();
        assertEquals("[2016-02-29]", chosen.toString());

        // The activity is resumed so the second dialog has a running screen to show on.
        controller.start().resume();
        MyDatePickerDialog cancelled = new MyDatePickerDialog(controller.get(), listener, 2025, 6, 20);
        cancelled.show();
        // This would be reported as 2017-03-03 if cancelling passed the date on.
        cancelled.getDatePicker().updateDate(2017, 2, 3);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.isShowing());
        assertEquals("[2016-02-29]", chosen.toString());
    }
}
