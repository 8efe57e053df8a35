/*
 * Single-field text editor launched for a result. The caller passes the starting text, title and
 * hint string resources, an input type and a length limit as extras. The activity returns the
 * edited text under "editTextResult" with RESULT_OK, or RESULT_CANCELED from the cancel button.
 * afterInit wires the listeners and applies the length and input-type rules before it puts the
 * starting text in the field, so the numeric cleanup happens before the text is shown. The OK
 * button, Done or Enter, and the back button all return the current text.
 */
package com.galtarel.shamir.ui.activities;

import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galtarel.shamir.R;

public class EditTextActivity extends BaseActivity {

    private int titleStringRes;

    private TextInputLayout mTextInputLayout;
    private TextInputEditText mEtInput;
    private TextView mTvOk, mTvCancel;

    /**
     * 20 applies only when the intent has no extras; if extras are present but "maxChars" is
     * missing, getIntentExtras replaces it with 10.
     */
    private int maxLength = 20;
    private String strEditTextExtra;
    private String strHint = null;
    /**
     * -1 means no input type was passed, and setViewsBehavior then leaves the field's own input
     * type alone.
     */
    private int inputType = -1;

    private boolean isUnlimitedLength = false;


    @Override
    protected void beforeInit() {
        getIntentExtras();
        setSimpleToolbar(getString(titleStringRes));
    }

    private void getIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {

            if (intent.hasExtra("editTextResult")) {
                strEditTextExtra = intent.getExtras().getString("editTextResult");
            }
            maxLength = intent.getExtras().getInt("maxChars", 10);

            if (intent.hasExtra("hint")) {
                // The hint arrives as a string resource id and is resolved to text here.
                strHint = getString(intent.getExtras().getInt("hint"));
            }

            if (intent.hasExtra("inputType")) {
                inputType = intent.getExtras().getInt("inputType");
            }

            isUnlimitedLength = intent.getExtras().getBoolean("isUnlimitedLength", false);

            // Read as a string resource id that beforeInit passes to getString for the toolbar
            // title, so callers are expected to supply it.
            titleStringRes = intent.getExtras().getInt("title");
        }
    }

    @Override
    protected void init() {
        mEtInput = (TextInputEditText) findViewById(R.id.editText);
        mTvOk = (TextView) findViewById(R.id.tvOk);
        mTvCancel = (TextView) findViewById(R.id.tvCancel);
        mTextInputLayout = (TextInputLayout) findViewById(R.id.textInputLayout);
    }

    @Override
    protected void afterInit() {
        setClickListeners();
        setViewsBehavior();
        setEditTextInputIfNeeded();
    }

    private void setViewsBehavior() {


        // Bounded mode shows a counter and cuts input at maxLength. Unlimited mode hides the
        // counter and installs a very large length filter instead, replacing the earlier filter
        // array.
        if (!isUnlimitedLength) {
            mTextInputLayout.setCounterMaxLength(maxLength);
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            mTextInputLayout.setCounterEnabled(true);
        } else {
            mTextInputLayout.setCounterEnabled(false);
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000000000)});
        }

        mEtInput.setHint(strHint);

        if (inputType >= 0) {
            mEtInput.setInputType(inputType);

            // in order to support .123, and 0.1234 values. only digits and '.' are accepted
            if ((inputType == InputType.TYPE_CLASS_NUMBER || inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL
                    || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL))
                    && isValidString(strEditTextExtra)) {
                // Example: "1,234.5 mm" becomes "1234.5", because commas, spaces and letters are
                // stripped. Only the starting text held in memory is changed, before
                // setEditTextInputIfNeeded shows it.
                strEditTextExtra = strEditTextExtra.replaceAll("[^\\d.]", "");
            }
        }
    }

    private void setEditTextInputIfNeeded() {
        if (isValidString(strEditTextExtra)) {
            mEtInput.setText(strEditTextExtra);
            // Puts the cursor at the end of the text, capped at maxLength. With a 25-character
            // extra and maxLength 20, the length filter trims the set text to 20 and the cursor is
            // placed at 20 rather than past the end.
            if (strEditTextExtra.length() > maxLength) {
                mEtInput.setSelection(maxLength);
            } else {
                mEtInput.setSelection(strEditTextExtra.length());
            }
        }
    }

    private void setClickListeners() {
        mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // event is null for IME actions, so Done is detected through actionId and a
                // hardware Enter through the key code.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    setActivityResult();
                }
                // Returning false still lets the editor run its default handling of the action.
                return false;
            }
        });

        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivityResult();
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void setActivityResult() {
        // Returns the text exactly as typed, without trimming and without the numeric cleanup
        // applied to the starting text.
        String strResult = mEtInput.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("editTextResult", strResult);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_edit_text;
    }

    /**
     * Back counts as confirmation: it returns RESULT_OK with the current text instead of
     * cancelling.
     */
    @Override
    public void onBackPressed() {
        //         Do not call super.onBackPressed();
        setActivityResult();
    }
}
