/*
 * Checks that the first tone page mutes music and takes transient audio focus. Destroying one page
 * while another is still alive leaves music muted, and destroying the last page restores the
 * earlier volume and abandons focus.
 */
package com.htc.htcadaptivesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import com.htc.htcadaptivesound.advancedmode.AdvancedModeParameter;
import com.htc.htcadaptivesound.advancedmode.SoundActivity250L;
import com.htc.htcadaptivesound.advancedmode.SoundActivity500L;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdaptiveSoundAppTest extends SimulatedPhone {

    @Test
    public void musicIsMutedWhileTonePagesLiveAndRestoredAfterTheLast() {
        // Seeds five levels for each ear before either page is built.
        AdvancedModeParameter.newInstance().initLevel(new int[] {7, 7, 7, 7, 7}, new int[] {7, 7, 7, 7, 7});
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        ActivityController<SoundActivity250L> first = Robolectric.buildActivity(SoundActivity250L.class).setup();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                shadowOf(audio).getLastAudioFocusRequest().durationHint);

        ActivityController<SoundActivity500L> second = Robolectric.buildActivity(SoundActivity500L.class).setup();
        // The second page is alive while the first one is destroyed.
        first.pause().stop().destroy();
        // The volume must not return to 9 while a tone page remains.
        assertNotEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        second.pause().stop().destroy();
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
