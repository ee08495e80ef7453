/*
 * R page at progress 66 between SoundActivity2000R (back) and SoundActivity8000R (next). It moves
 * with animation option 0 and finishes itself after each start so pages do not pile up in the back
 * stack.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;

public class SoundActivity4000R extends BaseSoundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSecondaryText(2131296306);
        setWizardProgress(66);

        // The first and fourth arguments (4 and 3) are the same as in SoundActivity4000L. The
        // second is 1 and the third is this page's index, 8.
        setChannelPage(4,
                       1,
                       8,
                       3,
                       0);
    }

    @Override
    protected void onBtnBackClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity2000R.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

    @Override
    protected int getBiDataCurrentIndex() {
        return 8;
    }

    @Override
    protected void onBtnNextClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity8000R.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

}
