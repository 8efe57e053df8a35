/*
 * Wraps a CustomSpinner together with a label TextView, an icon and a clickable frame, and sets
 * the label and icon from the spinnerScheduleExpert XML attributes. The constructor inflates the
 * layout and returns early in the layout editor, before init runs, so in that mode every view
 * field stays null; that is why each public method checks for null. Outside the editor, init looks
 * up the views and afterInit applies the attributes. The public methods pass text, adapter,
 * selection, listeners and background on to the inner views, and setSpinnerEventsListener hides
 * the soft keyboard each time the spinner opens.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.OnSpinnerEventsListener;
import com.galtarel.shamir.utils.CustomSpinner;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.KeyboardUtil;

public class ScheduleExpertSpinner extends LinearLayout {

    private Context mContext;

    private FrameLayout mFlMain;
    private ImageView mImgSpinnerIcon;
    private TextView mTvSpinner;
    private LinearLayout mLlContent;

    private CustomSpinner mCustomSpinner;

    public ScheduleExpertSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root returns that root, so view is this widget itself.
        View view = inflate.inflate(R.layout.layout_schedule_expert_spinner, this);

        // In the layout preview the attribute reading, the view lookups and the setup are skipped.
        if (view.isInEditMode())
            return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.spinnerScheduleExpert);

        init();
        afterInit(typedArray);
        typedArray.recycle();
    }

    private void init() {
        mTvSpinner = (TextView)findViewById(R.id.tvSpinner);
        mCustomSpinner = (CustomSpinner)findViewById(R.id.customSpinner);
        mFlMain = (FrameLayout)findViewById(R.id.frameMain);
        mLlContent = (LinearLayout)findViewById(R.id.linearContent);
        mImgSpinnerIcon = (ImageView)findViewById(R.id.imgSpinnerIcon);
    }


    private void afterInit(TypedArray typedArray) {

        if (typedArray != null) {

            // Index 1 is the label text and index 0 is the icon; each one is applied only when
            // present in the XML, so otherwise the inflated layout's text or image stays.
            String spinnerText = typedArray.getString(1);
            if (spinnerText != null)
                mTvSpinner.setText(GeneralMethods.nullCheck(spinnerText.toString()));

            Drawable spinnerIcon = typedArray.getDrawable(0);
            if (spinnerIcon != null)
                mImgSpinnerIcon.setImageDrawable(spinnerIcon);
        }
    }


    public void setText(String text) {

        if (mTvSpinner != null)
            mTvSpinner.setText(GeneralMethods.nullCheck(text));
    }


    public void setAdapter(BaseAdapter baseAdapter) {

        // A null adapter is ignored and the spinner keeps its current adapter.
        if (baseAdapter != null) {
            if (mCustomSpinner != null)
                mCustomSpinner.setAdapter(baseAdapter);
        }
    }

    /**
     * Calls the spinner's onDetachedFromWindow directly, for owners that need to run it
     * themselves.
     */
    public void detachFromWindow() {

        if (mCustomSpinner != null)
            mCustomSpinner.onDetachedFromWindow();
    }


    public void setSpinnerBackground(int res) {

        if (mCustomSpinner != null)
            mCustomSpinner.setBackgroundResource(res);
    }


    public void setClickListener(OnClickListener clickListener) {

        // A null listener is ignored, so this method cannot clear an existing click listener on
        // the frame.
        if (mFlMain != null && clickListener != null)
            mFlMain.setOnClickListener(clickListener);
    }


    /**
     * The listener goes to the inner spinner and not to this layout, since super is never called;
     * null is ignored, as in setClickListener.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {

        if (mCustomSpinner != null && onTouchListener != null)
            mCustomSpinner.setOnTouchListener(onTouchListener);
    }


    /**
     * Returns an empty string when the label was never looked up, as in edit mode.
     */
    public String getText() {

        if (mTvSpinner != null)
            return mTvSpinner.getText().toString();

        return "";
    }


    public void addTextChangedListener(TextWatcher textWatcher) {
        if (mTvSpinner != null)
            mTvSpinner.addTextChangedListener(textWatcher);
    }


    public void setSelection(int selection) {

        if (mCustomSpinner != null)
            mCustomSpinner.setSelection(selection);
    }


    /**
     * -1 equals AdapterView.INVALID_POSITION and is also returned when the spinner was never
     * looked up.
     */
    public int getSelectedItemPosition() {
        if (mCustomSpinner != null)
            return mCustomSpinner.getSelectedItemPosition();
        return -1;
    }


    /**
     * With a null activity nothing is installed and any earlier listener stays. The anonymous
     * listener holds the activity for as long as the spinner keeps the listener, and closing the
     * spinner does nothing.
     */
    public void setSpinnerEventsListener(Activity activity) {

        if (activity != null) {

            if (mCustomSpinner != null) {
                mCustomSpinner.setSpinnerEventsListener(new OnSpinnerEventsListener() {

                    @Override
                    public void onSpinnerOpened() {
                        KeyboardUtil.hideKeyboard(activity);
                    }

                    @Override
                    public void onSpinnerClosed() {

                    }
                });
            }
        }
    }
}
