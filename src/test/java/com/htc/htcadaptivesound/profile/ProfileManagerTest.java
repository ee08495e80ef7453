/*
 * Checks how ProfileManager switches the feature. Without conf files, enabling fails. With a saved
 * profile, disabling renames the conf file aside and sends disable, while enabling renames it back
 * and sends the profile. A second enable sends nothing. The last test ties support to the
 * simulated audio layer's flag and shows that loading an absent profile gives null.
 */
package com.htc.htcadaptivesound.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.htc.htcadaptivesound.SimulatedPhone;

import audiohal.ShadowAudioHal;

import org.junit.Test;

import java.io.File;

public class ProfileManagerTest extends SimulatedPhone {

    @Test
    public void enablingWithoutConfFilesFailsAndSendsNothing() {
        assertFalse(ProfileManager.getInstance().enableAdaptiveSound(app, true));
        // No parameter was ever set, so the lookup gives null.
        assertNull(hal("adaptive_sound"));
    }

    @Test
    public void disableAndEnableRenameTheFilesAndSendTheParametersOnce() {
        ProfileManager manager = ProfileManager.getInstance();
        manager.saveProfileParameter(app, advancedProfile("Profile_02"));

        assertTrue(manager.enableAdaptiveSound(app, false));
        assertEquals("disable", hal("adaptive_sound"));
        assertFalse(ProfileManager.isConfFilePathExisted(app));
        // Disabling moves the conf file to Disable_Adaptive_Sound_Conf in the conf_gain folder
        // beside the profile folder, rather than deleting it.
        assertTrue(new File(ProfileConfGain.getProfileFolderPath(app), "../conf_gain/Disable_Adaptive_Sound_Conf").exists());

        assertTrue(manager.enableAdaptiveSound(app, true));
        assertEquals("enable", hal("adaptive_sound"));
        assertTrue(ProfileManager.isConfFilePathExisted(app));
        assertTrue(hal("adaptive_sound_profile_left").startsWith("["));

        // Overwrites the parameter by hand. Enabling again still returns true but leaves the value
        // as changed, which shows the parameters go out only once.
        audio.setParameters("adaptive_sound=changed");
        assertTrue(manager.enableAdaptiveSound(app, true));
        assertEquals("changed", hal("adaptive_sound"));
    }

    @Test
    public void supportFollowsTheHalsAnswer() {
        assertTrue(ProfileManager.isAdaptiveSoundSupported(app));
        ShadowAudioHal.setAdaptiveSoundSupported(false);
        assertFalse(ProfileManager.isAdaptiveSoundSupported(app));
        assertNull(ProfileManager.getInstance().loadProfileParameter(app, "Profile_09"));
    }
}
