/*
 * L page at progress 33 between SoundActivity2000L (back) and SoundActivity8000L (next). Each move
 * clears the restore flag, starts the neighbour with animation option 0 and finishes this page so
 * it drops off the back stack.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;

public class SoundActivity4000L extends BaseSoundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSecondaryText(2131296305);
        setWizardProgress(33);

        // The third argument equals getBiDataCurrentIndex() (3). The fourth, also 3, is the value
        // SoundActivity4000R passes in that position.
        setChannelPage(4,
                       0,
                       3,
                       3,
                       0);
    }

    @Override
    protected void onBtnBackClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity2000L.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

    @Override
    protected int getBiDataCurrentIndex() {
        return 3;
    }

    @Override
    protected void onBtnNextClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity8000L.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

}
