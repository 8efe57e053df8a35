/*
 * A compound button that inflates layout_google_button into itself and fills its text view from
 * XML. The constructor reads the googleButton styleable attributes, init looks up the text view
 * and then calls afterInit, which sets the label, and the TypedArray is recycled last.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class GoogleCustomButtonOld extends LinearLayout {

    private Context mContext;

    private TextView mTvButtonText;

    public GoogleCustomButtonOld(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.layout_google_button, this, true);

        this.mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.googleButton);

        init(typedArray);
        // Recycling must stay after init, because afterInit still reads from the array.
        typedArray.recycle();
    }

    private void init(TypedArray typedArray) {
        // This lookup has to run before afterInit, which writes into mTvButtonText.
        mTvButtonText = (TextView)findViewById(R.id.tvButtonText);

        afterInit(typedArray);
    }


    private void afterInit(TypedArray typedArray) {
        // Index 0 of the googleButton styleable array; getString gives null when the attribute is
        // missing from the layout XML, and the value goes through GeneralMethods.nullCheck before
        // setText.
        String buttonText = typedArray.getString(0);
        mTvButtonText.setText(GeneralMethods.nullCheck(buttonText));
    }
}
