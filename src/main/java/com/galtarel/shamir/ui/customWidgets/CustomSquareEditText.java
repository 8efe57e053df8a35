/*
 * A plain EditText version of the custom text field without a TextInputLayout: the hint is set
 * directly on the EditText and shows only while the field is empty. It reuses the customEditText
 * attributes and adds an optional leftDrawable shown at the start of the field. The error TextView
 * starts INVISIBLE, or GONE when hideErrorMessage is set. The public methods forward to the
 * EditText or the error view and do nothing if that view is missing.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class CustomSquareEditText extends LinearLayout {

    private TextView mTvErrorMessage;
    private EditText mEtInput;
    private Context mContext;

    public CustomSquareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_custom_square_edit_text, this, true);
        // Uses the same customEditText attribute set as CustomEditText, so the same XML attributes
        // work on both views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customEditText);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a) {
        mTvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        mEtInput = (EditText) findViewById(R.id.etInput);
        afterInit(a);

    }

    private void afterInit(TypedArray a) {
        String errorText = a.getString(R.styleable.customEditText_errorMessage);
        String hint = a.getString(R.styleable.customEditText_editTextHint);
        // The defaults are a maximum of 50 characters and input type 1, which is
        // InputType.TYPE_CLASS_TEXT.
        int maxLength = a.getInt(R.styleable.customEditText_maxLength, 50);
        int inputType = a.getInt(R.styleable.customEditText_inputType, 1);
        boolean isPasswordToggleVisible = a.getBoolean(R.styleable.customEditText_isPasswordToggleVisible, false);
        boolean isMainEditText = a.getBoolean(R.styleable.customEditText_isMainEditText, true);
        boolean hideErrorMessage = a.getBoolean(R.styleable.customEditText_hideErrorMessage, false);
        Drawable leftArrow = a.getDrawable(R.styleable.customEditText_leftDrawable);

        mTvErrorMessage.setText(GeneralMethods.nullCheck(errorText));
        setErrorMessageVisibility(INVISIBLE);
        // This replaces any filters from the layout with a single length limit; for example, with
        // maxLength 50, longer pasted text is cut to 50 characters.
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mEtInput.setInputType(inputType);
        mEtInput.setHint(GeneralMethods.nullCheck(hint));


        // GONE overrides the INVISIBLE set above, so with hideErrorMessage the error row takes no
        // space at all.
        if (hideErrorMessage) {
            setErrorMessageVisibility(GONE);
        }

        // Only the left slot receives the drawable, at its intrinsic size. The top, right and
        // bottom slots are set to null, which removes any drawables the layout placed there.
        if (leftArrow != null){
            mEtInput.setCompoundDrawablesWithIntrinsicBounds(leftArrow,null,null,null);
        }
    }

    public void setErrorMessageVisibility(int visibility) {
        if (mTvErrorMessage != null) {
            mTvErrorMessage.setVisibility(visibility);
        }
    }

    /**
     * Makes the row VISIBLE even after hideErrorMessage made it GONE. A null message is ignored,
     * leaving both text and visibility unchanged.
     */
    public void setErrorMessage(String errorMessage) {
        if (mTvErrorMessage != null && errorMessage != null) {
            mTvErrorMessage.setVisibility(VISIBLE);
            mTvErrorMessage.setText(errorMessage);
        }
    }

    public String getText() {
        if (mEtInput != null) {
            return mEtInput.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Null is ignored and the current text stays; pass an empty string to clear the field.
     */
    public void setText(String text) {
        if (mEtInput != null && text != null) {
            mEtInput.setText(text);
        }
    }

    public void requestEditTextFocus() {
        if (mEtInput != null) {
            mEtInput.requestFocus();
        }
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        if (mEtInput != null && textWatcher != null) {
            mEtInput.addTextChangedListener(textWatcher);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener){
        if (mEtInput != null){
            mEtInput.setOnEditorActionListener(actionListener);
        }
    }

    public void setFocusChangeListener(OnFocusChangeListener listener){
        if (mEtInput != null){
            mEtInput.setOnFocusChangeListener(listener);
        }
    }

    /**
     * Does the same as requestEditTextFocus.
     */
    public void focus(){
        if (mEtInput != null){
            mEtInput.requestFocus();
        }
    }
    public void removeFocus(){
        if (mEtInput != null){
            mEtInput.clearFocus();
        }
    }




}
