// Stand-in for the spinner date picker library's DatePicker view: wraps Android's own DatePicker in spinner mode.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {

    final android.widget.DatePicker spinners;

    DatePicker(Context context) {
        super(context);
        // Android's Widget.DatePicker style is the spinner mode without the calendar.
        spinners = new android.widget.DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        addView(spinners, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
