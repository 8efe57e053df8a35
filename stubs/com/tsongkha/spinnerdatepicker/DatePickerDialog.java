// Stand-in for the spinner date picker library's DatePickerDialog: an alert dialog around the spinner DatePicker.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import java.util.Calendar;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;
    private final OnDateSetListener callback;

    /**
     * The date starts at defaultDate, held to maxDate when one is given; months count from 0.
     */
    DatePickerDialog(Context context, int spinnerTheme, OnDateSetListener callback, Calendar defaultDate, Calendar maxDate) {
        super(context);
        this.callback = callback;
        datePicker = new DatePicker(spinnerTheme == 0 ? context : new ContextThemeWrapper(context, spinnerTheme));
        if (maxDate != null) {
            datePicker.spinners.setMaxDate(maxDate.getTimeInMillis());
        }
        datePicker.spinners.updateDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                defaultDate.get(Calendar.DAY_OF_MONTH));
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    /**
     * OK hands the picked date to the callback; cancel only closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null) {
            datePicker.spinners.clearFocus();
            callback.onDateSet(datePicker, datePicker.spinners.getYear(), datePicker.spinners.getMonth(),
                    datePicker.spinners.getDayOfMonth());
        }
    }
}
