/*
 * Wraps a CustomSpinner in a compound LinearLayout inflated from layout_app_spinner, together with
 * a label TextView, an arrow image and an outer frame that receives click listeners. The
 * constructor inflates the layout into this view. Outside the layout editor's edit mode, it then
 * binds the child views and applies the spinner styleable attributes: label text, a full-width
 * frame when the big popup flag is set, and the arrow drawable. The public methods forward to the
 * child views. Each one checks its view for null, so when the views are not bound the methods do
 * nothing or return defaults: an empty string, or -1.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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

public class AppSpinner extends LinearLayout {
    private Context mContext;
    private TextView mTvSpinner;
    private CustomSpinner mCustomSpinner;

    private FrameLayout mFlMain;
    private LinearLayout mLlContent;
    private ImageView mImgArrow;


    public AppSpinner(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mView = mInflater.inflate(R.layout.layout_app_spinner, this);

        // In the layout editor, init and afterInit are skipped and every child field stays null,
        // which the null checks in the public methods account for.
        if (!mView.isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.spinner);
            // init must run before afterInit, because afterInit writes into the views that init
            // binds; the TypedArray is recycled only after afterInit has finished reading it.
            init();
            afterInit(a);
            a.recycle();
        }
    }

    /**
     * Binds the fields to children of the layout inflated in the constructor; it is called only
     * from the constructor.
     */
    private void init() {
        mTvSpinner = (TextView) findViewById(R.id.tvSpinner);
        mCustomSpinner = (CustomSpinner) findViewById(R.id.customSpinner);
        mFlMain = (FrameLayout) findViewById(R.id.frameMain);
        mLlContent = (LinearLayout) findViewById(R.id.linearContent);
        mImgArrow = (ImageView) findViewById(R.id.imgSpinnerArrow);

    }

    private void afterInit(TypedArray a) {

        if (a != null) {

            CharSequence text = a.getString(R.styleable.spinner_spinner_text);
            boolean isBigPopUp = a.getBoolean(R.styleable.spinner_big_popup, false);
            Drawable spinnerArrowDrawable = a.getDrawable(R.styleable.spinner_custom_arrow);

            if (text != null) {
                mTvSpinner.setText(GeneralMethods.nullCheck(text.toString()));

            }

            // With big_popup set, the frame takes MATCH_PARENT width and WRAP_CONTENT height, so
            // it spans the full width of this layout; without the flag, the layout's own params
            // stay in place.
            if (isBigPopUp) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mFlMain.setLayoutParams(params);
            }

            //## Setting arrow
            if (spinnerArrowDrawable == null) {
                // With no custom_arrow attribute, the default drop-down arrow resource is used
                // instead.
                spinnerArrowDrawable = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);

            }

            mImgArrow.setImageDrawable(spinnerArrowDrawable);
            // The arrow is tinted with the azure color only when the GeneralMethods variant check
            // returns true; otherwise the drawable keeps its own colors.
            if (GeneralMethods.isAfflelouVersion()) {
                mImgArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.azure));
            }

        }
    }

    public void setText(String text) {
        if (mTvSpinner != null) mTvSpinner.setText(GeneralMethods.nullCheck(text));
    }

    public void setAdapter(BaseAdapter adapter) {
        if (adapter != null && mCustomSpinner != null) {
            mCustomSpinner.setAdapter(adapter);
        }
    }

    public void detachFromWindow() {
        if (mCustomSpinner != null) mCustomSpinner.onDetachedFromWindow();
    }

    public void setSpinnerBackground(int drawableRes) {
        if (mCustomSpinner != null) mCustomSpinner.setBackgroundResource(drawableRes);
    }

    /**
     * Clicks go to the outer frame, not to the spinner. A null listener is ignored, so this method
     * cannot clear a listener that was set earlier.
     */
    public void setClickListener(OnClickListener listener) {
        if (mFlMain != null && listener != null) {
            mFlMain.setOnClickListener(listener);
        }
    }

    /**
     * Touches go to the inner spinner. As with setClickListener, a null listener is ignored rather
     * than clearing an earlier one.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        if (mCustomSpinner != null && listener != null) {
            mCustomSpinner.setOnTouchListener(listener);
        }
    }

    public String getText() {
        if (mTvSpinner != null) {
            return mTvSpinner.getText().toString();
        } else {
            return "";
        }
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        if (mTvSpinner != null)
            mTvSpinner.addTextChangedListener(textWatcher);

    }

    public void setSelection(int selection) {
        if (mCustomSpinner != null) {
            mCustomSpinner.setSelection(selection);
        }
    }

    public int getSelectedItemPosition() {
        if (mCustomSpinner != null) {
            return mCustomSpinner.getSelectedItemPosition();
        }
        // -1 is returned when no spinner view was bound, for example in edit mode.
        return -1;
    }

    /**
     * Registers a listener on the CustomSpinner that calls KeyboardUtil.hideKeyboard with the
     * given activity each time the spinner reports it opened; the close event does nothing. A null
     * activity makes the call do nothing and leaves any earlier listener in place.
     */
    public void setSpinnerEventsListener(final Activity activity) {

        if (activity == null || mCustomSpinner == null)
            return;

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
