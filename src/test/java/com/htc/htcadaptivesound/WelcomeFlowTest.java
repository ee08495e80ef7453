/*
 * Checks the first-run offer that a wired headset plug triggers. Each test broadcasts a plug
 * event, reads which activity the app started, and then works the welcome dialog. Before every
 * test the process is marked as in the background, because the last test shows that a foreground
 * app gets no offer. The same test shows that a saved profile also suppresses it. plugHeadset is
 * the shared entry point, and findCheckBox digs the opt-out box out of the dialog's view tree.
 */
package com.htc.htcadaptivesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.htc.htcadaptivesound.selectmode.SelectModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WelcomeFlowTest extends SimulatedPhone {

    @Before
    public void appInBackground() {
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
    }

    /**
     * Sends the plug broadcast with state 1 and idles the looper so the receiver runs. It returns
     * the next started activity, or null when the plug started none, which is how the tests assert
     * that no offer was made.
     */
    private Intent plugHeadset() {
        app.sendBroadcast(new Intent("com.htc.intent.action.HEADSET_PLUG").putExtra("state", 1));
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPlugWithNoProfileLeadsThroughWelcomeIntoTheSetUp() {
        Intent welcome = plugHeadset();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // The positive button accepts the offer; idle lets the resulting activity start go through
        // before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent setUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectModeActivity.class.getName(), setUp.getComponent().getClassName());
        // The set-up launch mode is passed as a string extra, and once the welcome screen has
        // started the mode chooser it finishes itself.
        assertEquals("Launch_Mode_Set_Up", setUp.getStringExtra("EXTRA_LAUNCH_MODE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dontShowAgainStopsTheOffer() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, plugHeadset()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking the box before pressing the negative button is what records the opt-out: the
        // preference then reads false and a second plug starts nothing.
        findCheckBox(dialog.getWindow().getDecorView()).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(BoomSoundPreference.isBoomSoundSetUpShowAgain(app));
        assertNull(plugHeadset());
    }

    @Test
    public void noOfferWhenAProfileExistsOrTheAppIsInFront() {
        saveEnabledProfile(quickProfile("Profile_01"));
        assertNull(plugHeadset());
        // Removes the profile files again, so the final plug is refused only because the process
        // is marked foreground.
        profileFiles().forEach(name -> new java.io.File(
                com.htc.htcadaptivesound.profile.ProfileConfGain.getProfileFolderPath(app), name).delete());
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertNull(plugHeadset());
    }

    /**
     * Depth-first search over the view tree that returns the first CheckBox it meets, or null if
     * the tree has none.
     */
    private static CheckBox findCheckBox(android.view.View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = findCheckBox(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
