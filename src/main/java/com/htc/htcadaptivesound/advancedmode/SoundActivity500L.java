/*
 * L page at progress 33 after SoundActivity250L and before SoundActivity2000L. Both buttons clear
 * the restore flag, start the neighbour with animation option 0 and finish this page.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;

public class SoundActivity500L extends BaseSoundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSecondaryText(2131296311);
        setWizardProgress(33);

        // The third argument, 1, equals getBiDataCurrentIndex(). The first (2) and fourth (1) are
        // repeated on SoundActivity500R, which differs only in the second and third arguments.
        setChannelPage(2,
                       0,
                       1,
                       1,
                       0);
    }

    @Override
    protected void onBtnBackClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity250L.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

    @Override
    protected int getBiDataCurrentIndex() {
        return 1;
    }

    @Override
    protected void onBtnNextClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity2000L.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

}
