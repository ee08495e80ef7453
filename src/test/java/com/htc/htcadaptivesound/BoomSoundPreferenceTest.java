/*
 * Checks BoomSoundPreference's defaults and when it broadcasts. Setting BoomSound broadcasts and
 * notifies listeners only when the value changes. Saving profile info broadcasts the profile
 * status only when it replaces an earlier profile of a different model, and resetting the info
 * broadcasts too and leaves a blank display name.
 */
package com.htc.htcadaptivesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class BoomSoundPreferenceTest extends SimulatedPhone {

    /**
     * Returns the actions broadcast so far and clears them, so each check sees only what happened
     * since the previous call.
     */
    private List<String> broadcasts() {
        List<String> actions = shadowOf(app).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    @Test
    public void defaults() {
        assertTrue(BoomSoundPreference.isBoomSoundSetUpShowAgain(app));
        assertEquals(1, BoomSoundPreference.getProfileFileIndex(app));
        assertNull(BoomSoundPreference.getProfileFilename(app));
        assertFalse(BoomSoundPreference.isBoomSoundEnabled(app));
        // Unset, BoomSound follows the effects.
        BoomSoundPreference.setProfileEnabled(app, true);
        assertTrue(BoomSoundPreference.isBoomSoundEnabled(app));
    }

    @Test
    public void boomSoundBroadcastsAndCallsListenersOnlyOnAChange() {
        List<Boolean> heard = new ArrayList<>();
        BoomSoundPreference.addUpdateListener(heard::add);
        // The first change returns true and sends two broadcasts in this order: BOOM_SOUND, then
        // PROFILE_STATUS.
        assertTrue(BoomSoundPreference.setBoomSoundEnabled(app, true));
        assertEquals(List.of("com.htc.intent.action.BOOM_SOUND", "com.htc.intent.action.PROFILE_STATUS"), broadcasts());
        // Setting the same value again must send nothing, and the listener list shows the single
        // earlier change.
        BoomSoundPreference.setBoomSoundEnabled(app, true);
        assertEquals(List.of(), broadcasts());
        assertEquals(List.of(true), heard);
    }

    @Test
    public void profileInfoBroadcastsOnlyWhenTheModelChangesFromAnEarlierOne() {
        // The first save has nothing to compare against, so it sends nothing. The next save
        // changes the model from quick to advanced and does send.
        BoomSoundPreference.saveProfileInfo(app, quickProfile("Profile_01"));
        assertEquals(List.of(), broadcasts());
        BoomSoundPreference.saveProfileInfo(app, advancedProfile("Profile_02"));
        assertEquals(List.of("com.htc.intent.action.PROFILE_STATUS"), broadcasts());
        BoomSoundPreference.resetProfileInfo(app);
        assertEquals(List.of("com.htc.intent.action.PROFILE_STATUS"), broadcasts());
        assertEquals("", BoomSoundPreference.getProfileDisplayname(app));
    }
}
