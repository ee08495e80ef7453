/*
 * A quick-mode wizard step where the user picks a listening-time option from a string-array
 * resource, and the picked index is stored in QuickModeParameter. The base select activity builds
 * the screen and calls these hooks for the title, the options, the checked position and the chosen
 * index. Back opens the age step with animation type 1 and Next opens the noise-level step with
 * type 2, and each finishes this screen.
 */
package com.htc.htcadaptivesound.quickmode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectActivityListenTime extends BaseSelectActivity {

	private final String TAG = "AS_" + getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate:");
		super.onCreate(savedInstanceState);
		// Progress value for the second choice step, below the noise-level step's 60.
		setWizardProgress(40);
	}

	@Override
	protected void onBtnBackClick() {
		startActivity(new Intent(this, SelectActivityAge.class),
				getAnimationOptions(1));
		finish();
	}

	@Override
	protected void onBtnNextClick() {
		startActivity(new Intent(this, SelectActivityNoiseLevel.class),
				getAnimationOptions(2));
		finish();
	}

	@Override
	protected int getBiDataCurrentIndex() {
		// Position of this step in the BI data: 1 here, 2 for noise level, 3 for music style.
		return 1;
	}

	@Override
	protected String getSelectTitle() {
		return getResources().getString(R.string.select_title_listen_time);
	}

	@Override
	protected List<String> getSelectList() {
		String[] values = getResources().getStringArray(
				R.array.quick_mode_listen_time_mode);
		// Copied into an ArrayList so callers get a resizable list instead of the fixed-size view
		// that Arrays.asList returns.
		return new ArrayList<String>(Arrays.asList(values));
	}

	@Override
	protected int getSelectedPosition() {
		// Read through the same QuickModeParameter accessor that chooseMode writes to.
		return QuickModeParameter.newInstance().getListenIndex();
	}

	@Override
	protected void chooseMode(int index) {
		QuickModeParameter.newInstance().setListenIndex(index);
	}
}
