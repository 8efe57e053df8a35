/*
 * Shows one five-stage bar, with a type label, a value and range texts, filled from a
 * RealmBarDataModel. The constructor inflates the layout, looks up every view in init, resets
 * visibility through afterInit and then builds the stage image array. Each call to setBarByData
 * first resets the views to the regular layout, then shows either an activation state with all
 * stages grey, or the values with the stages colored up to the ranking, switching to the fog
 * layout when the type is "FOG". setBarByData is meant to be called again and again on the same
 * instance.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.utils.GeneralMethods;

public class ProgressBarWidget extends LinearLayout {

	private ImageView mImgFirstStage,
	mImgSecondStage,
	mImgThirdStage,
	mImgFourthStage,
	mImgFifthStage,
	mImgBeta,
	mImgArrow,
	mImgBarIcon,
	mImgExistOne,
	mImgExistTwo;

	/**
	 * Holds the five stage images in order, so slot i gets the color of stage i+1; filled by
	 * setImageArray.
	 */
	private ImageView mImgStagesArray[];

	private TextView mTvFirstStage,
	mTvSecondStage,
	mTvThirdStage,
	mTvFourthStage,
	mTvFifthStage,
	mTvBarType,
	mTvBarValue,
	mTvExposuresInfo,
	mTvActivate,
	mTvBarValueDayWeek;

	private LinearLayout mLlFogText,
	mLlRegularText,
	mLlFogProgress,
	mLlRegularProgress,
	mLlActivation,
	mLlProgress,
	mLlColorFilter;

	private Context mContext;

	/**
	 * Drawable ids for stages one to five; they are static and not final, so assigning one changes
	 * the color every instance uses from then on.
	 */
	public static int FIRST_STAGE_COLOR = R.drawable.stage_gradient_color_first,
	SECOND_STAGE_COLOR = R.drawable.stage_gradient_color_second,
	THIRD_STAGE_COLOR = R.drawable.stage_gradient_color_third,
	FOURTH_STAGE_COLOR = R.drawable.stage_gradient_color_four,
	FIFTH_STAGE_COLOR = R.drawable.stage_gradient_color_five;

	private static final String transparentColor = "#00000000",
	alphaColor 		 = "#4D000000";
	
	private boolean isReportData = false;

	public ProgressBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.widget_progress_bar);

		inflate.inflate(R.layout.layout_progress_bar_widget, this);

		init();

		// afterInit only touches visibility, so building the stage array after it is safe;
		// showStagesByRanking does nothing until the array exists.
		afterInit(typedArray);
		setImageArray();
		typedArray.recycle();

	}

	private void init() {

		mImgFirstStage    = (ImageView)findViewById(R.id.imgFirstRange);
		mImgSecondStage   = (ImageView)findViewById(R.id.imgSecondRange);
		mImgThirdStage    = (ImageView)findViewById(R.id.imgThirdRange);
		mImgFourthStage   = (ImageView)findViewById(R.id.imgFourthRange);
		mImgFifthStage    = (ImageView) findViewById(R.id.imgFifthRange);
		mImgBeta          = (ImageView) findViewById(R.id.imgBeta);
		mImgExistOne      = (ImageView) findViewById(R.id.imgExistRangeOne);
		mImgExistTwo      = (ImageView) findViewById(R.id.imgExistRangeTwo);


		mImgArrow    	  = (ImageView)findViewById(R.id.imgArrow);
		mImgBarIcon       = (ImageView) findViewById(R.id.imgBarIcon);

		mTvFirstStage     = (TextView)findViewById(R.id.tvFirstRange);
		mTvSecondStage    = (TextView)findViewById(R.id.tvSecondRange);
		mTvThirdStage     = (TextView)findViewById(R.id.tvThirdRange);
		mTvFourthStage    = (TextView)findViewById(R.id.tvFourthRange);
		mTvFifthStage     = (TextView)findViewById(R.id.tvFifthRange);
		mTvExposuresInfo  = (TextView)findViewById(R.id.tvExposuresInfo);
		mTvBarType        = (TextView) findViewById(R.id.tvBarType);
		mTvBarValue       = (TextView) findViewById(R.id.tvBarValue);
		mTvActivate       = (TextView) findViewById(R.id.tvActivate);
		mTvBarValueDayWeek= (TextView) findViewById(R.id.tvBarValueType);

		mLlFogText        = (LinearLayout)findViewById(R.id.linearFogText);
		mLlRegularText    = (LinearLayout)findViewById(R.id.linearRegularText);

		mLlRegularProgress = (LinearLayout)findViewById(R.id.linearProgressRegular);
		mLlFogProgress     = (LinearLayout) findViewById(R.id.linearProgressFog);

		mLlActivation      = (LinearLayout) findViewById(R.id.linearActivate);
		mLlProgress        = (LinearLayout) findViewById(R.id.linearProgress);
		mLlColorFilter     = (LinearLayout) findViewById(R.id.linearColorFilter);
	}

	private void setImageArray() {
		mImgStagesArray = new ImageView[5];
		mImgStagesArray[0] = mImgFirstStage;
		mImgStagesArray[1] = mImgSecondStage;
		mImgStagesArray[2] = mImgThirdStage;
		mImgStagesArray[3] = mImgFourthStage;
		mImgStagesArray[4] = mImgFifthStage;
	}


	private void afterInit(TypedArray typedArray) {

		setViewsBehavior();
	}
	
	/**
	 * Puts the widget back in the regular layout: progress shown, activation, fog views, exposures
	 * text and color filter hidden, day-week label shown. The FOG branch hides the regular views
	 * and nothing else brings them back, so this reset must come first.
	 */
	private void setViewsBehavior() {
		
		mLlActivation.setVisibility(View.GONE);
		mLlProgress.setVisibility(View.VISIBLE);
		
		mLlFogText.setVisibility(View.GONE);
		mLlFogProgress.setVisibility(View.GONE);
		mLlRegularText.setVisibility(View.VISIBLE);
		mLlRegularProgress.setVisibility(View.VISIBLE);
		
		mTvBarValueDayWeek.setVisibility(View.VISIBLE);
		mTvExposuresInfo.setVisibility(View.GONE);
		mLlColorFilter.setVisibility(View.GONE);
	}


	public void setBarByData(RealmBarDataModel barData, boolean isReportData) {
		
		setViewsBehavior();
		
		// A null model leaves the reset visibility in place but keeps the texts and images from
		// the previous call.
		if (barData == null)
			return;
		
		if (barData.isNeedBetaImage())
			mImgBeta.setVisibility(View.VISIBLE);
		else
			mImgBeta.setVisibility(View.GONE);

		// The icon changes only for a positive resource id; with 0 the image from an earlier bind
		// stays. Any exception from setting it is printed and the rest of the bar is still filled.
		if (barData.getSmallIcon() > 0) {
			try {
				mImgBarIcon.setImageResource(barData.getSmallIcon());
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		mTvBarType.setText(GeneralMethods.nullCheck(barData.getTypeName()));

		// Activation mode applies only outside report data; it shows the activation views and
		// greys every stage through ranking 0, and none of the range or value texts are updated.
		if (barData.isNeedActivation() && !isReportData) {
			mLlActivation.setVisibility(View.VISIBLE);
			mLlProgress.setVisibility(View.VISIBLE);
			mLlColorFilter.setVisibility(View.VISIBLE);
			showStagesByRanking(0);
			
		}else {
			
			mTvBarValueDayWeek.setText(GeneralMethods.nullCheck(barData.getUnitOfMeasureText()));
			
			mTvFirstStage.setText(GeneralMethods.nullCheck(barData.getFirstStageText()));
			mTvSecondStage.setText(GeneralMethods.nullCheck(barData.getSecondStageText()));
			mTvThirdStage.setText(GeneralMethods.nullCheck(barData.getThirdStageText()));
			mTvFourthStage.setText(GeneralMethods.nullCheck(barData.getFourthStageText()));
			mTvFifthStage.setText(GeneralMethods.nullCheck(barData.getFifthStageText()));
			
			// The exposures text appears only for report data that has one; it is hidden
			// explicitly otherwise, so a value from an earlier bind cannot stay on screen.
			if (barData.getExposuresInfo() != null && isReportData) {
				mTvExposuresInfo.setText(barData.getExposuresInfo());
				mTvExposuresInfo.setVisibility(View.VISIBLE);
			}else {
				mTvExposuresInfo.setVisibility(View.GONE);
			}
			
			
			mTvBarValue.setText(GeneralMethods.nullCheck(barData.getBarValueText()));

			showStagesByRanking(barData.getRanking());

			if (barData.getType() != null) {
				// Only the sign of amount is tested, so the division by 60.0 never changes the
				// branch; an amount of 30 gives 0.5, still above zero.
				double amount = barData.getAmount() / 60.0;
				
				// For "FOG" the fog text and progress views replace the regular ones and the
				// day-week label is hidden; the two exist images are colored when amount is
				// positive and grey otherwise.
				if (barData.getType().equals("FOG")) {
					
					if (amount > 0) {
						mImgExistOne.setImageResource(R.drawable.stage_gradient_color_exist_one);
						mImgExistTwo.setImageResource(R.drawable.stage_gradient_color_exist_two);
					}else {
						mImgExistOne.setImageResource(R.drawable.stage_gradient_color_grey);
						mImgExistTwo.setImageResource(R.drawable.stage_gradient_color_grey);
					}

					mTvBarValueDayWeek.setVisibility(View.GONE);

					mLlFogText.setVisibility(View.VISIBLE);
					mLlRegularText.setVisibility(View.GONE);

					mLlFogProgress.setVisibility(View.VISIBLE);
					mLlRegularProgress.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Greys all five stages, then colors the first ranking of them in order. For ranking 3, stages
	 * one to three get their colors and four and five stay grey; 0 or less leaves all grey. The
	 * second loop indexes the array directly, so ranking must not be above 5 or it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void showStagesByRanking(int ranking) {

		if (mImgStagesArray != null) {
			
			for(int index = 0; index < mImgStagesArray.length; index++) {
				ImageView imageView = mImgStagesArray[index];
				if (imageView != null) {
					imageView.setImageResource(R.drawable.stage_gradient_color_grey);
				}
			}

			for (int index = 0; index < ranking; index++) {
				ImageView imageView = mImgStagesArray[index];

				if (imageView != null) {

					// The switch maps each slot to its own stage color and does not accumulate, so
					// each stage keeps its own color whatever the ranking.
					switch (index) {
					case 0 : {
						imageView.setImageResource(FIRST_STAGE_COLOR);
					}break;

					case 1 : {
						imageView.setImageResource(SECOND_STAGE_COLOR);
					}break;

					case 2 : {
						imageView.setImageResource(THIRD_STAGE_COLOR);
					}break;

					case 3 : {
						imageView.setImageResource(FOURTH_STAGE_COLOR);
					}break;

					case 4 : {
						imageView.setImageResource(FIFTH_STAGE_COLOR);
					}break;
					}
				}
			}
		}
	}
	
	public void setArrowClickListener(OnClickListener onClickListener) {
		mImgArrow.setOnClickListener(onClickListener);
	}
	
	public void setActivateClickListener(OnClickListener onClickListener) {
		mTvActivate.setOnClickListener(onClickListener);
	}
	
	/**
	 * Takes one of View.VISIBLE, View.INVISIBLE or View.GONE and applies it to the arrow only.
	 */
	public void setArrowVisibility(int visibility) {
		
		mImgArrow.setVisibility(visibility);
	}
}
