/*
 * A row view that combines a RadioButton with a label TextView inside a LinearLayout, with the
 * label taken from the radioMainText attribute. Callers wire row clicks through setClickListener
 * and control the check state through setChecked, setCheckOrUnCheck and
 * setOnCheckedChangeListener. The answer field is a string that the caller stores and reads back;
 * it does not affect the view.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class CustomRadioButton extends LinearLayout {

    private RadioButton mRadioButton;
    private TextView mTvMainText;
    private Context mContext;
    private LinearLayout mLlMain;
    private String answer;


    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot set to true, so the findViewById calls in init
        // can find its children.
        mInflater.inflate(R.layout.layout_custom_radio_button, this, true);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioButton);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a) {
        mTvMainText = (TextView) findViewById(R.id.tvMain);
        mRadioButton = (RadioButton) findViewById(R.id.radioButton);

        mLlMain = (LinearLayout) findViewById(R.id.linearMain);
        afterInit(a);

    }

    private void afterInit(TypedArray a) {
        String mainText = a.getString(R.styleable.CustomRadioButton_radioMainText);
        mTvMainText.setText(GeneralMethods.nullCheck(mainText));
    }

    /**
     * Passing true stops the radio button itself from taking clicks, so taps on it are handled
     * only through the row's listener; passing false makes the button clickable again.
     */
    public void setIsWholeRowClickable(boolean isMakeWholeRowClickable){

        if (isMakeWholeRowClickable){
            mRadioButton.setClickable(false);
        }else {
            mRadioButton.setClickable(true);
        }
    }

    private void setRadioButtonListener(){

        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRadioButton.setChecked(!isChecked);
            }
        });
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Replaces any listener on the inner button. It fires whenever the check state changes,
     * whether the change comes from a tap or from setChecked and setCheckOrUnCheck.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){

        mRadioButton.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean isChecked){
        mRadioButton.setChecked(isChecked);
    }

    /**
     * Flips the current state, so a checked button becomes unchecked. A plain RadioButton tap does
     * not do this, because tapping a checked radio button leaves it checked.
     */
    public void setCheckOrUnCheck(){
        mRadioButton.setChecked(! mRadioButton.isChecked());
    }

    public void setClickListener(View.OnClickListener listener){
        mLlMain.setOnClickListener(listener);
    }
    public String getText() {
        return mTvMainText.getText().toString();
    }

}
