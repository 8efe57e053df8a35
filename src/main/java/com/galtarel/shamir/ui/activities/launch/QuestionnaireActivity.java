package com.galtarel.shamir.ui.activities.launch;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SendAnswersResponse;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

/**
 * The questionnaire after the tutorial: what share of the time at home and at the office is spent
 * in front of screens (blue light). Both answers go to the server (sendAnswers); once it takes
 * them the questionnaire counts as filled and the main screen opens for a first day.
 */
public class QuestionnaireActivity extends BaseActivity {

    private static final int[] ANSWER_VALUES = {Constants.BLUE_LIGHT_VALUE_1, Constants.BLUE_LIGHT_VALUE_2,
            Constants.BLUE_LIGHT_VALUE_3, Constants.BLUE_LIGHT_VALUE_4, Constants.BLUE_LIGHT_VALUE_5};
    private RadioGroup mRgHome, mRgOffice;

    @Override
    protected int setLayout() {
        return R.layout.activity_questionnaire;
    }

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void init() {
        mRgHome = (RadioGroup) findViewById(R.id.rgHome);
        mRgOffice = (RadioGroup) findViewById(R.id.rgOffice);
        findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswers();
            }
        });
    }

    @Override
    protected void afterInit() {
        addAnswers(mRgHome);
        addAnswers(mRgOffice);
    }

    private void addAnswers(RadioGroup radioGroup) {
        for (int value : ANSWER_VALUES) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(View.generateViewId());
            radioButton.setText(getString(R.string.questionnaire_answer_percent, value));
            radioGroup.addView(radioButton);
        }
    }

    /**
     * The value of the checked answer, or -1 while none is checked.
     */
    private int getAnswer(RadioGroup radioGroup) {
        int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
        return index < 0 ? -1 : ANSWER_VALUES[index];
    }

    private void sendAnswers() {
        int home = getAnswer(mRgHome);
        int office = getAnswer(mRgOffice);
        if (home < 0 || office < 0) {
            toast(getString(R.string.questionnaire_answer_all));
            return;
        }
        blockUI();
        RequestsManager.getInstance().sendAnswers(home, office, new OnRequestManagerResponseListener<SendAnswersResponse>() {
            @Override
            public void onRequestSucceed(SendAnswersResponse response) {
                showUI();
                SecurePreferences.getInstance().setQuestiionnaireFilled(true);
                startActivity(MainActivity.getIntent(QuestionnaireActivity.this, true));
                finish();
            }

            @Override
            public void onRequestFailed(String error) {
                showUI();
                showErrorDialog(error);
            }

            @Override
            public void onInvalidToken() {
                logout();
            }
        });
    }
}
