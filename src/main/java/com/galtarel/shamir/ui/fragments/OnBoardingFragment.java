/*
 * Shows one page of a four-page introduction, choosing the background, image, title and
 * description from a position index. newInstance stores the index in the arguments, beforeInit
 * reads it back and afterInit applies it. A pager can later call onPageSelected to switch the same
 * views to another page.
 */
package com.galtarel.shamir.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.Logger;

public class OnBoardingFragment extends BaseFragment
{

	private LinearLayout mLlMain;
	private ImageView mImgMain;
	private TextView mTvTitle, mTvDescription, mTvSkip;
	public TextView mTvNext;


	/**
	 * Stays -1 when the fragment has no arguments, which then maps to the first page.
	 */
	private int position = -1;

	public static OnBoardingFragment newInstance(int position)
	{
		OnBoardingFragment onBoardingFragment = new OnBoardingFragment();
		Bundle args = new Bundle();
		args.putInt("position",position);
		onBoardingFragment.setArguments(args);
		return onBoardingFragment;
	}

	@Override
	protected void beforeInit()
	{
		getBundle();
	}

	private void getBundle()
	{
		Bundle bundle = getArguments();
		if(bundle!=null)
		{
			// getInt returns 0 when the key is absent, which also shows the first page.
			position = bundle.getInt("position");
		}
	}

	@Override
	protected int setLayout()
	{
		return R.layout.fragment_on_boarding;
	}

	@Override
	protected void init(View view)
	{
		mLlMain = (LinearLayout) view.findViewById(R.id.linearMain);
		mImgMain = (ImageView) view.findViewById(R.id.imgMainImage);
		mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
		mTvDescription = (TextView) view.findViewById(R.id.tvDescription);
		mTvNext = (TextView) view.findViewById(R.id.tvNext);
		mTvSkip = (TextView) view.findViewById(R.id.tvSkip);
	}

	@Override
	protected void afterInit()
	{
		// Runs after init, so the views written by the page methods are already bound; calling
		// onPageSelected earlier would reach null views.
		onPageSelected(position);
	}

	/**
	 * Positions 0 to 3 pick their page, and any other value, including -1, falls back to the first
	 * page; the stored position is updated in every case.
	 */
	public void onPageSelected(int position)
	{
		Logger.Log("onPageSelected");
		this.position = position;
		switch (this.position)
		{
			case 0:
				doFirstTutorialPage();
				break;
			case 1:
				doSecondTutorialPage();
				break;
			case 2:
				doThirdTutorialPage();
				break;
			case 3:
				doFourthTutorialPage();
				break;

			default:
				doFirstTutorialPage();
				break;
		}
	}

	private void doFirstTutorialPage()
	{
		mLlMain.setBackgroundResource(R.drawable.walkthrough_bg_1);
		mImgMain.setImageResource(R.drawable.icn_1);
		mTvTitle.setText(R.string.walk_through_title_one);
		mTvDescription.setText(R.string.walk_through_desc_one);
	}


	private void doSecondTutorialPage()
	{
		mLlMain.setBackgroundResource(R.drawable.walkthrough_bg_2);
		mImgMain.setImageResource(R.drawable.icn_2);
		mTvTitle.setText(R.string.walk_through_title_two);
		mTvDescription.setText(R.string.walk_through_desc_two);
	}

	private void doThirdTutorialPage()
	{
		mLlMain.setBackgroundResource(R.drawable.walkthrough_bg_3);
		mImgMain.setImageResource(R.drawable.icn_3);
		mTvTitle.setText(R.string.walk_through_title_three);
		mTvDescription.setText(R.string.walk_through_desc_three);

	}

	private void doFourthTutorialPage()
	{
		mLlMain.setBackgroundResource(R.drawable.walkthrough_bg_4);
		mImgMain.setImageResource(R.drawable.icn_4);
		mTvTitle.setText(R.string.walk_through_title_four);
		mTvDescription.setText(R.string.walk_through_desc_four);
	}

}
