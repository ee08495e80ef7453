/*
 * Tests the delete screen. Two profiles are saved, and the quick Profile_01 is active and sent to
 * the audio layer. Marking that row enables the delete action and sets the action-bar title to the
 * count of marked rows. Deleting removes the file, clears the active-profile preferences, turns
 * the audio parameter off, shows a toast and returns to the profile list. The second test shows
 * that a file that cannot be read as a profile yields no row rather than a failure.
 */
package com.htc.htcadaptivesound.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.SimulatedPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ProfileDeleteActivityTest extends SimulatedPhone {

    @Test
    public void deletingTheActiveProfileRemovesItsFileAndTurnsAdaptiveSoundOff() {
        ProfileManager.getInstance().saveProfileParameter(app, advancedProfile("Profile_02"));
        saveEnabledProfile(quickProfile("Profile_01"));
        BoomSoundPreference.setBoomSoundEnabled(app, true);
        ProfileManager.getInstance().enableAdaptiveSound(app, true);

        ProfileDeleteActivity activity = launch(ProfileDeleteActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The first child of the action bar's custom view is the delete action, and it stays
        // disabled until at least one row is marked.
        View deleteAction = ((ViewGroup) activity.getActionBar().getCustomView()).getChildAt(0);
        assertFalse(deleteAction.isEnabled());
        // Finds the Profile_01 row by filename, since row order is not assumed, and ticks its
        // mark.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Profile_01".equals(((ProfileParameter) list.getItemAtPosition(i)).getFilename())) {
                list.getChildAt(i).findViewById(R.id.deleteProfileMark).performClick();
            }
        }
        assertEquals("1", activity.getActionBar().getTitle());
        assertTrue(deleteAction.isEnabled());

        deleteAction.performClick();
        // Only Profile_02 remains. Because the deleted file was the active one, the filename
        // preference is emptied and the parameter reads disable.
        assertEquals(java.util.Collections.singletonList("Profile_02"), profileFiles());
        assertFalse(BoomSoundPreference.isProfileEnabled(app));
        assertEquals("", BoomSoundPreference.getProfileFilename(app));
        assertEquals("disable", hal("adaptive_sound"));
        assertEquals(app.getString(R.string.delete_profile_message), ShadowToast.getTextOfLatestToast());
        assertEquals(ProfileActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void profileFilesThatDoNotLoadLeaveAnEmptyList() throws Exception {
        File folder = new File(ProfileConfGain.getProfileFolderPath(app));
        folder.mkdirs();
        // Three bytes under a profile filename cannot load, so the list ends up with zero rows.
        Files.write(new File(folder, "Profile_01").toPath(), new byte[] {1, 2, 3});

        ProfileDeleteActivity activity = launch(ProfileDeleteActivity.class);
        assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getCount());
    }
}
