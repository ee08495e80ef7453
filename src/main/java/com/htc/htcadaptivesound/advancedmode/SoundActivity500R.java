/*
 * R page at progress 66 between SoundActivity250R (back) and SoundActivity2000R (next). Each move
 * clears the restore flag, starts the neighbour with animation option 0, then finishes this page.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;

public class SoundActivity500R extends BaseSoundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSecondaryText(2131296312);
        setWizardProgress(66);

        // The third argument, 6, equals getBiDataCurrentIndex(). It is the L counterpart's 1 plus
        // 5, the same offset as between SoundActivity250L (0) and SoundActivity250R (5).
        setChannelPage(2,
                       1,
                       6,
                       1,
                       0);
    }

    @Override
    protected void onBtnBackClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity250R.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

    @Override
    protected int getBiDataCurrentIndex() {
        return 6;
    }

    @Override
    protected void onBtnNextClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity2000R.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

}
