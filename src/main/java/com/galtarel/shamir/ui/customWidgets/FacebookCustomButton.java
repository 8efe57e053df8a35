/*
 * A compound button: a LinearLayout that inflates the custom_button_facebook layout into itself
 * and keeps the text view from it. The constructor reads the facebookButton styleable attributes
 * and passes them through init to afterInit, recycling the TypedArray only after that chain
 * returns.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;

public class FacebookCustomButton extends LinearLayout {

    private Context mContext;

    private TextView mTvButtonText;

    public FacebookCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the inflated views children of this layout,
        // which is what lets findViewById in init find tvButtonText.
        inflate.inflate(R.layout.custom_button_facebook, this, true);

        this.mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.facebookButton);

        init(typedArray);
        typedArray.recycle();
    }

    private void init(TypedArray typedArray) {
        mTvButtonText = (TextView)findViewById(R.id.tvButtonText);

        afterInit(typedArray);
    }


    private void afterInit(TypedArray typedArray) {


    }
}
