package com.dravevex.guardian.view.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog of the birthday fields: reports the chosen date (month 0-based) to the
 * listener once, on the confirm button only.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
