/*
 * Shows the welcome dialog (type 5) straight away, with the frame's progress bar and footer hidden
 * so the screen is only a backdrop for it. Ticking the check box stores the opposite value as the
 * "show again" preference. Set up starts SelectModeActivity in set-up mode with a forward slide,
 * and every other way out only finishes this screen.
 */
package com.htc.htcadaptivesound;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.selectmode.SelectModeActivity;
import com.htc.htcadaptivesound.widget.BaseActivity;

/**
 * Started by BoomSoundReceiver when a headset is plugged in and no profile exists. It offers the
 * profile set-up in a dialog; the set-up flow runs with EXTRA_LAUNCH_MODE = "Launch_Mode_Set_Up".
 */
public class WelcomeActivity extends BaseActivity {
    private final String TAG = "AS_" + WelcomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate:");
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the frame, including the hidden progress bar and footer,
        // is already built when the dialog opens.
        showWarningDialog(5, mDialogWelcomeListener);
    }

    @Override
    protected boolean shouldHideProgressbar() {
        return true;
    }

    @Override
    protected boolean shouldHideFooterButtons() {
        return true;
    }

    private DialogListener mDialogWelcomeListener = new DialogListener() {
        @Override
        public void onCheckboxCheckedChanged(boolean isChecked) {
            Log.d(TAG, "onCheckboxCheckedChanged: " + isChecked);
            // The box reads "Don't show again", so checked stores false and unchecked stores true.
            BoomSoundPreference.setBoomSoundSetUpShowAgain(WelcomeActivity.this, !isChecked);
        }

        @Override
        public void onPositiveButtonClick() {
            Log.d(TAG, "onPositiveButtonClick:");
            Intent intent = new Intent(WelcomeActivity.this, SelectModeActivity.class);
            intent.putExtra("EXTRA_LAUNCH_MODE", "Launch_Mode_Set_Up");
            // The BaseActivity override of startActivity also copies this screen's own extras into
            // the intent.
            startActivity(intent, getAnimationOptions(2));
            // Finishing takes this screen off the back stack, so Back from the set-up flow does
            // not bring the welcome dialog up again.
            finish();
        }

        @Override
        public void onNegativeButtonClick() {
            Log.d(TAG, "onNegativeButtonClick:");
            finish();
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel:");
            finish();
        }
    };
}
