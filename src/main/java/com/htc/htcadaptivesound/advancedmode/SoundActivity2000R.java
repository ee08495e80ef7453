/*
 * Third right-ear page: setChannelPage binds slot index 2, channel 1, sound 7 and circle index 2,
 * with 66% wizard progress. Back and Next go to SoundActivity500R and SoundActivity4000R after
 * disabling the adaptive-sound restore. Its report keeps all five left-ear values and the first
 * two right-ear values.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;

import com.htc.htcadaptivesound.R;

public class SoundActivity2000R extends BaseSoundActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleSecondaryText(R.string.advancemode_title47);
		setWizardProgress(66);
		setChannelPage(3, 1, 7, 2, 0);
	}

	@Override
	protected void onBtnBackClick() {
		setRestoreAdaptiveSoundStatus(false);
		Intent intent = new Intent(this, SoundActivity500R.class);
		startActivity(intent, getAnimationOptions(0));
		this.finish();
	}
	
	@Override
	protected int getBiDataCurrentIndex() {
        return 7;
    }

	@Override
	protected void onBtnNextClick() {
		setRestoreAdaptiveSoundStatus(false);
		Intent intent = new Intent(this, SoundActivity4000R.class);
		startActivity(intent, getAnimationOptions(0));
		this.finish();
	}
}
