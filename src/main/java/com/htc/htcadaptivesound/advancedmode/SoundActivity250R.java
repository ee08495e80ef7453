/*
 * First R page, reached from SoundActivity8000L, at progress 66. Next opens SoundActivity500R.
 * Back returns to SoundActivity8000L with animation option 1 rather than the 0 used for forward
 * moves.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;

public class SoundActivity250R extends BaseSoundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSecondaryText(2131296310);
        setWizardProgress(66);

        // The third argument, 5, equals getBiDataCurrentIndex(). The second, 1, is shared with the
        // other R pages.
        setChannelPage(1,
                       1,
                       5,
                       0,
                       0);
    }

    @Override
    protected void onBtnBackClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity8000L.class);
        startActivity(intent, getAnimationOptions(1));
        // Finishing after the start keeps this page from staying in the back stack beneath its
        // neighbour.
        finish();
    }

    @Override
    protected int getBiDataCurrentIndex() {
        return 5;
    }

    @Override
    protected void onBtnNextClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity500R.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

}
