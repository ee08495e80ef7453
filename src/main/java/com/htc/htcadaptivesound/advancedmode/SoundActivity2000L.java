/*
 * Third left-ear page: setChannelPage binds slot index 2, channel 0, sound 2 and circle index 2,
 * with 33% wizard progress. Back and Next go to SoundActivity500L and SoundActivity4000L after
 * disabling the adaptive-sound restore. Its report keeps the first two left-ear values.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;

import com.htc.htcadaptivesound.R;

public class SoundActivity2000L extends BaseSoundActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleSecondaryText(R.string.advancemode_title46);
		setWizardProgress(33);
		setChannelPage(3, 0, 2, 2, 0);
	}

	@Override
	protected void onBtnBackClick() {
		setRestoreAdaptiveSoundStatus(false);
		Intent intent = new Intent(this, SoundActivity500L.class);
		startActivity(intent, getAnimationOptions(0));
		this.finish();
	}
	
	@Override
	protected int getBiDataCurrentIndex() {
        return 2;
    }
	
	@Override
	protected void onBtnNextClick() {
		setRestoreAdaptiveSoundStatus(false);
		Intent intent = new Intent(this, SoundActivity4000L.class);
		startActivity(intent, getAnimationOptions(0));
		this.finish();
	}
}
