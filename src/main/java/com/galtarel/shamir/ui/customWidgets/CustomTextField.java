/*
 * A display field that shows a main text with a hint label, an optional right-side text and an
 * extra image, plus a CustomSpinner that can be opened through performSpinnerClick. Construction
 * reads the customTextFiled attributes, fills the hint and main text, and sets the image. It then
 * hides the hint and right text and applies the default colors. The hint becomes visible only when
 * setTextFieldAfterData receives valid data. The main text is capped at the number_of_lines
 * resource: after layout, setMainText() records whether the text reaches that cap, and
 * expandOrCollapseText uses that flag to switch between the cap and 20 lines.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.CustomSpinner;
import com.galtarel.shamir.utils.GeneralMethods;

public class CustomTextField extends LinearLayout {
    private TextView mTvHint, mTvMainText, mTvRightText;
    private CustomSpinner mSpinner;
    /**
     * isCanExpand is set only by the check that setMainText() posts; isTextExpandMode tracks
     * whether the text is currently expanded.
     */
    private boolean isTextExpandMode = false;
    private boolean isCanExpand = false;

    /**
     * Field initializers run after the superclass constructor, so getResources is already usable
     * here.
     */
    private int maxNumberOfLines = getResources().getInteger(R.integer.number_of_lines);
    private ImageView mImgExtraImage;
    /**
     * Holds the mainText attribute so that setMainText() can apply it; setMainText(String) does
     * not update this field.
     */
    private String strMainText = null;



    public CustomTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mInflater != null) {
            mInflater.inflate(R.layout.layout_custom_text_field, this, true);
        }
        // Assigned before init because setDefaultMode, which runs inside afterInit, reads mContext
        // for its colors.
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customTextFiled);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a) {
        mTvHint = (TextView) findViewById(R.id.tvHint);
        mTvMainText = (TextView) findViewById(R.id.tvMainText);

        mTvRightText = (TextView) findViewById(R.id.tvRightText);

        mImgExtraImage = (ImageView) findViewById(R.id.imgExtraImage);
        mSpinner = (CustomSpinner) findViewById(R.id.spinner);

        afterInit(a);

    }

    private void afterInit(TypedArray a) {
        String hint = a.getString(R.styleable.customTextFiled_hintText);
        strMainText = a.getString(R.styleable.customTextFiled_mainText);
        Drawable extraImage = a.getDrawable(R.styleable.customTextFiled_extraImage);
        boolean isDropdownVisible = a.getBoolean(R.styleable.customTextFiled_dropdown, false);

        // setExtraImage runs after setDropDownImage, so an extraImage attribute makes the image
        // VISIBLE even when dropdown is false. setViewsBehavior then hides the hint and right text
        // regardless of the attributes.
        setHint(hint);
        setMainText();
        setDropDownImage(isDropdownVisible);
        if (extraImage != null) {
            setExtraImage(extraImage);
        }
        setViewsBehavior();
        setDefaultMode();

    }

    private Context mContext;

    /**
     * Restores the empty state: the hint is INVISIBLE but keeps its space, and the right text is
     * GONE.
     */
    private void setViewsBehavior() {
        mTvHint.setVisibility(View.INVISIBLE);
        mTvRightText.setVisibility(View.GONE);
    }

    public void setDefaultMode() {
        mTvHint.setTextColor(ContextCompat.getColor(mContext, R.color.text_field_hint_color));
        mTvMainText.setTextColor(ContextCompat.getColor(mContext, R.color.text_field_main_text_color));
    }

    /**
     * INVISIBLE rather than GONE, so the image slot keeps its space when the dropdown is off.
     */
    private void setDropDownImage(boolean isDropdownVisible) {
        if (isDropdownVisible) {
            mImgExtraImage.setVisibility(VISIBLE);
        } else {
            mImgExtraImage.setVisibility(INVISIBLE);
        }
    }

    private void setExtraImage(Drawable drawable) {
        if (drawable != null) {
            mImgExtraImage.setImageDrawable(drawable);
            mImgExtraImage.setVisibility(View.VISIBLE);
        } else {
            mImgExtraImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the extra text in place of the image, which becomes GONE. Text that
     * GeneralMethods.isValidString rejects is ignored and nothing changes.
     */
    public void setRightExtraText(String extraText) {

        if (mTvRightText != null && GeneralMethods.isValidString(extraText)) {

            mTvRightText.setText(extraText);
            mTvRightText.setVisibility(View.VISIBLE);
            mImgExtraImage.setVisibility(View.GONE);
        }
    }

    public void setHint(String hint) {
        mTvHint.setText(GeneralMethods.nullCheck(hint));
    }

    /**
     * The line count is known only after layout, so the check is posted to the view's queue. For
     * example, with a cap of 3, text that lays out to 3 or more lines sets isCanExpand to true,
     * and 2 lines sets it to false. In both cases the cap is applied afterwards.
     */
    public void setMainText() {
        mTvMainText.setText(GeneralMethods.nullCheck(strMainText));
        mTvMainText.post(new Runnable() {
            @Override
            public void run() {

                if (mTvMainText.getLineCount() >= maxNumberOfLines) {
                    isCanExpand = true;
                } else {
                    isCanExpand = false;
                }
                mTvMainText.setMaxLines(maxNumberOfLines);
            }
        });
    }

    /**
     * Sets only the text: unlike setMainText(), it neither updates strMainText nor re-checks
     * isCanExpand, so the expand flag remains from the last check.
     */
    public void setMainText(String text) {
        mTvMainText.setText(GeneralMethods.nullCheck(text));
    }

    public void setTextFieldClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * After setting the enabled state of both texts, it always applies the grey no-data color to
     * the main text, whether enabling or disabling.
     */
    public void setTextFieldEnabled(boolean enabled) {
        mTvMainText.setEnabled(enabled);
        mTvHint.setEnabled(enabled);
        setTextFieldNoDataColor();
    }

    /**
     * Valid data fills the main text, shows the hint and restores the default colors. Otherwise
     * the hint and right text are hidden again, but the main text keeps whatever it already held.
     */
    public void setTextFieldAfterData(String data) {
        if (GeneralMethods.isValidString(data)) {
            mTvMainText.setText(GeneralMethods.nullCheck(data));
            mTvHint.setVisibility(VISIBLE);
            setDefaultMode();
        } else {
            setViewsBehavior();
        }
    }

    /**
     * Disabling after filling means the grey color from setTextFieldEnabled replaces the default
     * colors that setTextFieldAfterData applied.
     */
    public void setTextFieldDisabledAfterData(String data) {
        setTextFieldAfterData(data);
        setTextFieldEnabled(false);

    }

    public void setTextFieldDataColor() {
        mTvMainText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
    }

    public void setTextFieldNoDataColor() {
        mTvMainText.setTextColor(ContextCompat.getColor(getContext(), R.color.greyish));
    }

    /**
     * When enabled, the given drawable goes in the right-hand position of the hint, since the
     * arguments are ordered left, top, right, bottom, and the hint is enabled. Disabling clears
     * all four drawables and disables the hint.
     */
    public void setEditMode(boolean isEnabled, @DrawableRes int drawableLeft) {

        if (isEnabled) {
            mTvHint.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableLeft, 0);
            mTvHint.setEnabled(true);
        } else {
            mTvHint.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mTvHint.setEnabled(false);
        }
    }

    public String getMainText() {
        return mTvMainText.getText().toString();
    }

    /**
     * Toggles the main text between its expanded and collapsed line count
     */
    public void expandOrCollapseText() {
        // Does nothing unless the last setMainText() check found the text at or over the cap. Each
        // call flips the mode: expanded allows up to 20 lines, and collapsed returns to
        // maxNumberOfLines.
        if (isCanExpand) {
            isTextExpandMode = !isTextExpandMode;

            if (isTextExpandMode) {
                mTvMainText.setMaxLines(20);
            } else {
                mTvMainText.setMaxLines(maxNumberOfLines);
            }

        }
    }

    /**
     * Unlike the private Drawable overload, this always makes the image VISIBLE; it does nothing
     * only when the image view is missing.
     */
    public void setExtraImage(@DrawableRes int drawable) {
        if (mImgExtraImage != null) {
            mImgExtraImage.setImageResource(drawable);
            mImgExtraImage.setVisibility(VISIBLE);
        }
    }

    public void setSpinnerAdapter(BaseAdapter adapter) {
        if (adapter != null && mSpinner != null) {
            mSpinner.setAdapter(adapter);
        }
    }

    public void detachFromWindow() {
        if (mSpinner != null) mSpinner.onDetachedFromWindow();
    }

    /**
     * Opens the spinner only when it is enabled; a disabled spinner ignores the call.
     */
    public void performSpinnerClick() {
        if (mSpinner.isEnabled())
            mSpinner.performClick();

    }


}
