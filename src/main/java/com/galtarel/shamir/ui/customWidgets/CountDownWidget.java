/*
 * A compound view inflated from layout_counter that shows a counter text and a bottom description
 * text. Both are filled from the widget_counter attributes at construction and can be replaced
 * later through setCounterText and setBottomText.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class CountDownWidget extends LinearLayout {

    private FrameLayout mFlRow;

    private Context mContext;

    private TextView mTvCounterText, mTvBottomText;

    public CountDownWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The attributes are obtained before inflation but read only after init has bound the two
        // text views; they are recycled once afterInit is done.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_counter);

        mInflater.inflate(R.layout.layout_counter, this);
        init();
        afterInit(a);
        a.recycle();
    }

    private void init() {
        mTvCounterText = (TextView) findViewById(R.id.tvCounterText);
        mTvBottomText = (TextView) findViewById(R.id.tvBottomText);

    }

    private void afterInit(TypedArray a) {

        if (a != null) {
            String counterText = a.getString(R.styleable.widget_counter_countertext);
            String description = a.getString(R.styleable.widget_counter_description);

            // A missing attribute leaves the text from the layout in place instead of overwriting
            // it.
            if (counterText != null) {
                mTvCounterText.setText(GeneralMethods.nullCheck(counterText));
            }
            if (description != null) {
                mTvBottomText.setText(GeneralMethods.nullCheck(description));
            }
        }

    }

    /**
     * If the layout has no tvCounterText child, the field is null and this call does nothing.
     */
    public void setCounterText(String text) {
        if (mTvCounterText != null) {
            mTvCounterText.setText(GeneralMethods.nullCheck(text));
        }
    }

    public void setBottomText(String text) {
        if (mTvBottomText != null) {
            mTvBottomText.setText(GeneralMethods.nullCheck(text));
        }
    }

    public void setDefaultCustomButtonStyle() {
    }

    public void setBoldCustomButtonStyle() {
    }
}
