/*
 * Tests the mode chooser's next button. With the default selection it opens the age step of the
 * quick wizard. Choosing the second row without a wired headset shows a dialog and starts nothing.
 * A stored balance other than 50 first asks to reset it, and the positive button writes 50 to the
 * system setting and the audio parameter before the wizard opens.
 */
package com.htc.htcadaptivesound.selectmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.SimulatedPhone;
import com.htc.htcadaptivesound.quickmode.SelectActivityAge;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SelectModeActivityTest extends SimulatedPhone {

    @Test
    public void nextOnQuickModeOpensTheAgeStep() {
        SelectModeActivity activity = launch(SelectModeActivity.class);
        activity.findViewById(R.id.footer_btn_next).performClick();
        assertEquals(SelectActivityAge.class.getName(), startedClass(activity));
    }

    @Test
    public void advancedModeWithoutHeadphonesShowsTheHeadphoneDialog() {
        audio.setWiredHeadsetOn(false);
        SelectModeActivity activity = launch(SelectModeActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.select_mode_list);
        // Row 1 selects advanced mode, and with the headset reported off, next opens the dialog
        // instead of an activity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(R.id.footer_btn_next).performClick();

        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.dialog_no_headphone_test), dialogMessage());
    }

    @Test
    public void theResetBalanceDialogCentresTheBalanceBeforeTheWizard() {
        // 30 is off centre, so next asks about the balance before leaving.
        Settings.System.putInt(app.getContentResolver(), "htc_audio_balance", 30);
        SelectModeActivity activity = launch(SelectModeActivity.class);
        activity.findViewById(R.id.footer_btn_next).performClick();
        assertEquals(app.getString(R.string.dialog_balance_message), dialogMessage());

        // Accepting resets htc_audio_balance to 50, sends 50 as audio_balance and then starts the
        // age step; idle lets that start happen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(50, Settings.System.getInt(app.getContentResolver(), "htc_audio_balance", -1));
        assertEquals("50", hal("audio_balance"));
        assertEquals(SelectActivityAge.class.getName(), startedClass(activity));
    }

    /**
     * Reads the message text of the most recently shown alert dialog.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
