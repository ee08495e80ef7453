/*
 * Last L page, at progress 33. Back returns to SoundActivity4000L. Next jumps to SoundActivity250R
 * with animation option 2 instead of the 0 used by the other L page moves.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;

public class SoundActivity8000L extends BaseSoundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSecondaryText(2131296307);
        setWizardProgress(33);

        // The third argument, 4, equals getBiDataCurrentIndex(), and 4 + 5 gives
        // SoundActivity8000R's index of 9.
        setChannelPage(5,
                       0,
                       4,
                       4,
                       0);
    }

    @Override
    protected void onBtnBackClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity4000L.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

    @Override
    protected int getBiDataCurrentIndex() {
        return 4;
    }

    @Override
    protected void onBtnNextClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity250R.class);
        startActivity(intent, getAnimationOptions(2));
        finish();
    }

}
