/*
 * A compound view made of a message text and an action text view inside a main LinearLayout, set
 * up from the missOjoli XML attributes. The constructor reads the attributes, inflates the layout
 * into itself, looks up the views in init and applies the attributes in afterInit, and only then
 * recycles the array. Afterwards the public setters change the texts, the click handling and the
 * visibility of the action view.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class MissOjoliWidget extends LinearLayout {

    private Context mContext;

    private LinearLayout mLlMain;
    private TextView mTvMissOjoliText,
                     mTvActionButton;

    public MissOjoliWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Start by TypedArrays
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.missOjoli);

        // With a non-null root this two-argument inflate attaches the layout to this view, and
        // init depends on that to find the child views.
        inflate.inflate(R.layout.layout_miss_ojoli, this);

        init();

        afterInit(typedArray);
        typedArray.recycle();
    }

    private void init() {

        mLlMain           = (LinearLayout)findViewById(R.id.linearMain);
        mTvMissOjoliText  = (TextView)findViewById(R.id.tvMissOjoliText);
        mTvActionButton   = (TextView)findViewById(R.id.tvActionButton);
    }

    private void afterInit(TypedArray typedArray) {

        if (typedArray == null)
            return;

        // Indices 4 and 3 of the missOjoli styleable array; either one is null when its attribute
        // is absent.
        String missOjoliText = typedArray.getString(4),
               actionText    = typedArray.getString(3);

        boolean hideButton   = typedArray.getBoolean(0, false);

        // Dimensions arrive as float pixels with 0 as the default; the int cast below truncates,
        // so 12.7 becomes a 12-pixel margin.
        float startMargin = typedArray.getDimension(2, 0),
                endMargin = typedArray.getDimension(1, 0);

        // Linear layout margin
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins((int)startMargin, 0, (int)endMargin, 0);
        mLlMain.setLayoutParams(llParams);

        // Texts are applied only when GeneralMethods.isValidString accepts them; otherwise the
        // text from the inflated layout stays.
        if (GeneralMethods.isValidString(missOjoliText))
            mTvMissOjoliText.setText(missOjoliText);

        if (GeneralMethods.isValidString(actionText))
            mTvActionButton.setText(actionText);

        // Visibility is set in both branches, so a missing attribute, which defaults to false,
        // leaves the action view shown.
        if (hideButton)
            mTvActionButton.setVisibility(View.GONE);
        else
            mTvActionButton.setVisibility(View.VISIBLE);
    }

    public void setMissOjoliText(String missOjoliText) {

        // Input that isValidString rejects is ignored and the current text stays, while
        // setActionButtonText below always writes.
        if (GeneralMethods.isValidString(missOjoliText))
            mTvMissOjoliText.setText(missOjoliText);
    }

    public void setActionButtonText(String actionText) {
        mTvActionButton.setText(GeneralMethods.nullCheck(actionText));
    }

    public void setActionButtonClickListener(OnClickListener clickListener) {
        mTvActionButton.setOnClickListener(clickListener);
    }

    public void hideActionButton() {
        mTvActionButton.setVisibility(View.GONE);
    }

    public void showActionButton() {
        mTvActionButton.setVisibility(View.VISIBLE);
    }

    public void setDefaultCustomButtonStyle() {


    }

    public void setBoldCustomButtonStyle() {


    }
}
