/*
 * The quick-mode wizard step for music style, which stores the picked index in QuickModeParameter.
 * It is the only one of these three steps that supplies a second string array next to the main
 * option list. Back opens the noise-level step with animation type 1, and Next opens
 * SelectActivityConfirm with type 2. Each of these launches finishes this screen, so the wizard
 * moves one step at a time.
 */
package com.htc.htcadaptivesound.quickmode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectActivityMusicStyle extends BaseSelectActivity {

	private final String TAG = "AS_" + getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate:");
		super.onCreate(savedInstanceState);
		// Progress value for the fourth choice step, after 20, 40 and 60.
		setWizardProgress(80);
	}

	@Override
	protected void onBtnBackClick() {
		startActivity(new Intent(this, SelectActivityNoiseLevel.class),
				getAnimationOptions(1));
		finish();
	}

	@Override
	protected void onBtnNextClick() {
		startActivity(new Intent(this, SelectActivityConfirm.class),
				getAnimationOptions(2));
		finish();
	}

	@Override
	protected int getBiDataCurrentIndex() {
		// The last BI data position among the steps, after 1 for listen time and 2 for noise
		// level.
		return 3;
	}

	@Override
	protected String getSelectTitle() {
		return getResources().getString(R.string.select_title_music_style);
	}

	@Override
	protected List<String> getSelectList() {
		String[] values = getResources().getStringArray(
				R.array.quick_mode_music_style_mode);
		// An ArrayList copy, so the list can be resized, unlike the Arrays.asList view.
		return new ArrayList<String>(Arrays.asList(values));
	}

	@Override
	protected List<String> getSecondaryList() {
		// A second array given to the base screen next to getSelectList's options; the two lists
		// are read from separate resources.
		String[] values = getResources().getStringArray(
				R.array.quick_mode_music_style_mode_sub);
		return new ArrayList<String>(Arrays.asList(values));
	}

	@Override
	protected int getSelectedPosition() {
		return QuickModeParameter.newInstance().getMusicIndex();
	}

	@Override
	protected void chooseMode(int index) {
		// The same QuickModeParameter accessor that getSelectedPosition reads, so a return visit
		// shows this choice checked.
		QuickModeParameter.newInstance().setMusicIndex(index);
	}
}
