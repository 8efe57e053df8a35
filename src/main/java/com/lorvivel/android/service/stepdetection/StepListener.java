/*
 * Callback that StepDetector invokes once for each detected step.
 */
package com.lorvivel.android.service.stepdetection;

interface StepListener{

	public void onStep();
}
