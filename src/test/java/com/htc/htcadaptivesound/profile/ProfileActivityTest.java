/*
 * Exercises the profile list screen against two saved profiles: an advanced Profile_02 and a quick
 * Profile_01 saved through saveEnabledProfile, with the feature flag on. One test picks a profile
 * through a control in its row and checks the stored preferences, the audio parameter and the left
 * half of the conf file. Another taps a row to re-run the quick wizard as an edit of that file,
 * and the last follows the menu and action-bar routes. row looks up positions by filename because
 * the tests do not rely on list order.
 */
package com.htc.htcadaptivesound.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.SimulatedPhone;
import com.htc.htcadaptivesound.quickmode.QuickWizardTest;
import com.htc.htcadaptivesound.quickmode.SelectActivityAge;
import com.htc.htcadaptivesound.quickmode.SelectActivityConfirm;
import com.htc.htcadaptivesound.selectmode.SelectModeActivity;

import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProfileActivityTest extends SimulatedPhone {
    private ProfileActivity mActivity;
    private ListView mList;

    /**
     * Both profiles are written before launch, so the list starts with two rows.
     */
    @Before
    public void twoProfiles() {
        ProfileManager.getInstance().saveProfileParameter(app, advancedProfile("Profile_02"));
        saveEnabledProfile(quickProfile("Profile_01"));
        BoomSoundPreference.setBoomSoundEnabled(app, true);
        mActivity = launch(ProfileActivity.class);
        mList = (ListView) mActivity.findViewById(android.R.id.list);
    }

    /**
     * Returns the list position whose item has the given filename, or fails the test with that
     * filename as the message.
     */
    private int row(String filename) {
        for (int i = 0; i < mList.getCount(); i++) {
            if (((ProfileParameter) mList.getItemAtPosition(i)).getFilename().equals(filename)) {
                return i;
            }
        }
        throw new AssertionError(filename);
    }

    @Test
    public void choosingAnotherProfileStoresItAndRewritesTheConfFile() throws Exception {
        // Clicks a control inside the Profile_02 row, then idles so the switch completes.
        // Afterwards the preferences name Profile_02 with Advanced_Mode, and the audio parameter
        // reads enable.
        mList.getChildAt(row("Profile_02")).findViewById(0x7f0f010a).performClick();
        idle();

        assertEquals("Profile_02", BoomSoundPreference.getProfileFilename(app));
        assertEquals("Advanced_Mode", BoomSoundPreference.getProfileModel(app));
        assertEquals("enable", hal("adaptive_sound"));
        ProfileConfGain expected = ProfileManager.getInstance().getProfileConfGain(app, advancedProfile("Profile_02"));
        // The conf file starts with the left ear's 1024 little-endian shorts, so only that half is
        // compared with a freshly computed gain for the same profile.
        short[] left = new short[1024];
        ByteBuffer.wrap(confFile()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(left);
        assertArrayEquals(expected.getLeftEarProfileArray(), left);
    }

    @Test
    public void tappingARowEditsThatProfileIntoTheSameFile() {
        int row = row("Profile_01");
        // A plain row tap, unlike the control clicked in the previous test, opens the quick
        // wizard's age step titled for profile mode.
        mList.performItemClick(mList.getChildAt(row), row, row);
        SelectActivityAge age = follow(mActivity, SelectActivityAge.class);
        assertEquals(app.getString(R.string.tab_title_profile_mode), age.getActionBar().getTitle());

        // Answers age row 2, listen row 1, noise row 0 and music row 0; the noise answer shows up
        // as noise index 0 after saving.
        SelectActivityConfirm review = QuickWizardTest.answer(age, 2, 1, 0, 0);
        review.findViewById(R.id.footer_btn_next).performClick();

        // There are still two files because the edit rewrites Profile_01 in place; the file index
        // preference reads 1, and done returns to the profile list.
        assertEquals(2, profileFiles().size());
        assertEquals(1, BoomSoundPreference.getProfileFileIndex(app));
        ProfileParameter edited = ProfileManager.getInstance().loadProfileParameter(app, "Profile_01");
        assertEquals(0, edited.getNoiseIndex());
        assertTrue(edited.isQuickMode());
        assertEquals(ProfileActivity.class.getName(), startedClass(review));
    }

    @Test
    public void menuDeleteAndTheNewProfileButtonLeadOn() {
        shadowOf(mActivity).clickMenuItem(R.id.menu_delete);
        assertEquals(ProfileDeleteActivity.class.getName(), startedClass(mActivity));

        ((ViewGroup) mActivity.getActionBar().getCustomView()).getChildAt(0).performClick();
        // The click above hits the first child of the action bar's custom view, the new-profile
        // button, which starts the mode chooser.
        assertEquals(SelectModeActivity.class.getName(), startedClass(mActivity));
    }
}
