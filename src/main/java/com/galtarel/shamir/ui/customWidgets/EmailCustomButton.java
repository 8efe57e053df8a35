/*
 * A compound button view inflated from custom_button_email whose only configurable part is its
 * label, read from the customButtonText attribute at construction.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;

public class EmailCustomButton extends LinearLayout {

    private TextView mTvButtonText;
    private Context mContext;

    public EmailCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot set to true, so init can find tvButtonText
        // among this view's children.
        mInflater.inflate(R.layout.custom_button_email, this, true);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.facebookButton);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a) {
        mTvButtonText = (TextView) findViewById(R.id.tvButtonText);
        afterInit(a);

    }

    private void afterInit(TypedArray a) {
        String buttonText = a.getString(R.styleable.facebookButton_customButtonText);
        // Without the attribute, the label keeps the text defined in the layout.
        if (buttonText != null) {
            mTvButtonText.setText(buttonText);
        }
    }

}
