/*
 * Runs the BoomSound settings screen on the simulated phone. Checks the two rows and that the
 * action bar switch stores BoomSound, sets the HAL and writes or deletes the gain conf file. Also
 * checks that a profile file that cannot be read is dropped at launch and the remaining one takes
 * its place. A device without adaptive sound is sent to the Dolby headphone screen.
 */
package com.htc.htcadaptivesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import com.htc.htcadaptivesound.dolby.DolbyActivityHeadphone;
import com.htc.htcadaptivesound.profile.ProfileConfGain;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcCheckBox;

import audiohal.ShadowAudioHal;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class BoomSoundSettingActivityTest extends SimulatedPhone {

    private static Switch masterSwitch(BoomSoundSettingActivity activity) {
        // The switch sits in the action bar, outside the content view, so it is looked up from the
        // window's decor view.
        return (Switch) activity.getWindow().getDecorView().findViewById(R.id.action_bar_switch_widget);
    }

    @Test
    public void showsBothRowsAndTheSwitchStoresAndAppliesBoomSound() {
        saveEnabledProfile(quickProfile("Profile_01"));
        BoomSoundSettingActivity activity = launch(BoomSoundSettingActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals(getString(R.string.boom_sound_setting_list_title_dolby_effect), primaryText(list, 0));
        assertEquals(getString(R.string.boom_sound_setting_list_title_adaptive_sound), primaryText(list, 1));
        assertTrue(masterSwitch(activity).isChecked());
        // Row 1 is the adaptive sound row, and its check box is on because an enabled quick
        // profile was saved.
        assertTrue(((HtcCheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());

        // Turning the switch off must clear the preference, disable adaptive sound in the HAL and
        // delete the conf file.
        masterSwitch(activity).setChecked(false);
        assertFalse(BoomSoundPreference.isBoomSoundEnabled(app));
        assertEquals("disable", hal("adaptive_sound"));
        assertFalse(new File(ProfileConfGain.getConfFilePath(app)).exists());

        masterSwitch(activity).setChecked(true);
        assertTrue(BoomSoundPreference.isBoomSoundEnabled(app));
        assertEquals("enable", hal("adaptive_sound"));
        // The left-ear profile sent to the HAL starts with "[" once adaptive sound is on again.
        assertTrue(hal("adaptive_sound_profile_left").startsWith("["));
        assertTrue(new File(ProfileConfGain.getConfFilePath(app)).exists());
    }

    @Test
    public void unreadableProfilesAreDroppedAndTheFirstRemainingOneIsUsed() throws Exception {
        saveEnabledProfile(quickProfile("Profile_02"));
        // Three bytes written over Profile_01 make that file unreadable as a profile, while the
        // preference still names it.
        try (FileOutputStream out = new FileOutputStream(new File(
                ProfileConfGain.getProfileFolderPath(app), "Profile_01"))) {
            out.write(new byte[] {1, 2, 3});
        }
        BoomSoundPreference.saveProfileInfo(app, quickProfile("Profile_01"));

        launch(BoomSoundSettingActivity.class);
        // After launch only Profile_02 is left on disk, and the preference has moved to it.
        assertEquals(java.util.Collections.singletonList("Profile_02"), profileFiles());
        assertEquals("Profile_02", BoomSoundPreference.getProfileFilename(app));
    }

    @Test
    public void aDeviceWithoutAdaptiveSoundGoesToTheDolbyScreen() {
        // Turned off before launch, so the screen decides at creation to start the Dolby screen
        // and finish.
        ShadowAudioHal.setAdaptiveSoundSupported(false);
        BoomSoundSettingActivity activity = launch(BoomSoundSettingActivity.class);
        assertEquals(DolbyActivityHeadphone.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    private String getString(int id) {
        return app.getString(id);
    }

    private static String primaryText(ListView list, int row) {
        HtcListItem2LineText text = (HtcListItem2LineText) list.getChildAt(row).findViewById(R.id.list_item_2_line_text);
        // The first child of the two-line text view holds the primary line.
        return ((android.widget.TextView) text.getChildAt(0)).getText().toString();
    }
}
