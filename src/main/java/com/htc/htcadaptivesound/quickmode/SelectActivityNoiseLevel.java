/*
 * The quick-mode wizard step for noise level, which keeps the picked index in QuickModeParameter
 * through the base select activity's hooks. Back returns to the listen-time step with animation
 * type 1, and Next goes to the music-style step with type 2. Both finish this screen after the
 * launch.
 */
package com.htc.htcadaptivesound.quickmode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectActivityNoiseLevel extends BaseSelectActivity {

	private final String TAG = "AS_" + getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate:");
		super.onCreate(savedInstanceState);
		// Progress value for the third choice step, between 40 for listen time and 80 for music
		// style.
		setWizardProgress(60);
	}

	@Override
	protected void onBtnBackClick() {
		startActivity(new Intent(this, SelectActivityListenTime.class),
				getAnimationOptions(1));
		finish();
	}

	@Override
	protected void onBtnNextClick() {
		startActivity(new Intent(this, SelectActivityMusicStyle.class),
				getAnimationOptions(2));
		finish();
	}

	@Override
	protected int getBiDataCurrentIndex() {
		// BI data position 2, between listen time at 1 and music style at 3.
		return 2;
	}

	@Override
	protected String getSelectTitle() {
		return getResources().getString(R.string.select_title_noise_level);
	}

	@Override
	protected List<String> getSelectList() {
		String[] values = getResources().getStringArray(
				R.array.quick_mode_noise_level_mode);
		// Copied so the returned list is not the fixed-size Arrays.asList view.
		return new ArrayList<String>(Arrays.asList(values));
	}

	@Override
	protected int getSelectedPosition() {
		return QuickModeParameter.newInstance().getNoiseIndex();
	}

	@Override
	protected void chooseMode(int index) {
		QuickModeParameter.newInstance().setNoiseIndex(index);
	}
}
