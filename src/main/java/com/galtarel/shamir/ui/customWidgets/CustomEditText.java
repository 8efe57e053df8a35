/*
 * Wraps an EditText inside a TextInputLayout, with a separate error TextView, and configures them
 * from the customEditText attributes: hint, error text, max length, input type, password toggle,
 * and whether the error row is hidden entirely. The error text starts INVISIBLE, which keeps its
 * space, or GONE when hideErrorMessage is set; setErrorMessage later makes it visible. Text
 * access, focus and listeners go straight to the inner EditText, guarded against a missing view.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class CustomEditText extends LinearLayout {

    private TextInputLayout mTextInputLayout;
    private TextView mTvErrorMessage;
    private EditText mEtInput;
    private Context mContext;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot set to true, so its children become children of
        // this view and the findViewById calls in init can find them.
        mInflater.inflate(R.layout.layout_custom_edit_text, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customEditText);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a) {
        mTvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        mEtInput = (EditText) findViewById(R.id.etInput);
        mTextInputLayout = (TextInputLayout) findViewById(R.id.inputLayout);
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

        mTvErrorMessage.setText(GeneralMethods.nullCheck(errorText));
        setErrorMessageVisibility(INVISIBLE);
        // setFilters replaces any filters declared in the layout, so the length limit is the only
        // filter. For example, with maxLength 50 the field stops accepting characters at 50, and
        // longer pasted text is cut to fit.
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mEtInput.setInputType(inputType);
        // The hint is set on the TextInputLayout rather than the EditText, so it floats above the
        // field once text is entered.
        mTextInputLayout.setHint(GeneralMethods.nullCheck(hint));
        // The toggle uses the app's password_icon_selector drawable; when the flag is false, the
        // layout's default toggle settings are left untouched.
        if (isPasswordToggleVisible) {
            mTextInputLayout.setPasswordVisibilityToggleDrawable(R.drawable.password_icon_selector);
            mTextInputLayout.setPasswordVisibilityToggleEnabled(true);
        }


        // GONE overrides the INVISIBLE set above. With hideErrorMessage, the error row takes no
        // space at all; otherwise its space stays reserved while it is hidden.
        if (hideErrorMessage) {
            setErrorMessageVisibility(GONE);
        }

    }

    public void setErrorMessageVisibility(int visibility) {
        if (mTvErrorMessage != null) {
            mTvErrorMessage.setVisibility(visibility);
        }
    }

    /**
     * Sets the text and makes the row VISIBLE, even if it was made GONE through hideErrorMessage.
     * A null message is ignored, leaving both text and visibility unchanged; use
     * setErrorMessageVisibility to hide the row again.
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
     * Null is ignored and the field keeps its current text; pass an empty string to clear it.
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

    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
        if (mEtInput != null) {
            mEtInput.setOnEditorActionListener(actionListener);
        }
    }

    public void setFocusChangeListener(OnFocusChangeListener listener) {
        if (mEtInput != null) {
            mEtInput.setOnFocusChangeListener(listener);
        }
    }

    /**
     * Does the same as requestEditTextFocus.
     */
    public void focus() {
        if (mEtInput != null) {
            mEtInput.requestFocus();
        }
    }

    public void removeFocus() {
        if (mEtInput != null) {
            mEtInput.clearFocus();
        }
    }


}
