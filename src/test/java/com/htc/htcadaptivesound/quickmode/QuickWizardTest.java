/*
 * Runs the quick-mode questionnaire end to end. pick and next answer one step, and answer chains
 * the age, listening-time, noise and music steps, each started from the previous one, to reach the
 * review screen; ProfileActivityTest reuses it to edit a profile. One test presses done on the
 * review, starts the service the activity requested, and reads back the preferences, the audio
 * parameters and the conf and gain files. The other previews the answers through the play button,
 * moves the balance bar, and checks that stopping playback turns the feature off and ends the
 * media player.
 */
package com.htc.htcadaptivesound.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.BoomSoundService;
import com.htc.htcadaptivesound.BoomSoundSettingActivity;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.SimulatedPhone;
import com.htc.htcadaptivesound.profile.ProfileConfGain;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.widget.BaseConfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

public class QuickWizardTest extends SimulatedPhone {

    /**
     * Clicks a list row by its child position and idles so the step records the choice before next
     * is pressed.
     */
    static void pick(Activity step, int row) {
        ListView list = (ListView) step.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    static void next(Activity step) {
        step.findViewById(R.id.footer_btn_next).performClick();
    }

    /** Walks the four question steps with the given answers and returns the review screen. */
    public static SelectActivityConfirm answer(Activity age, int ageRow, int listenRow, int noiseRow, int musicRow) {
        // Each row index is a visible child position in that step's list.
        pick(age, ageRow);
        next(age);
        Activity listen = follow(age, SelectActivityListenTime.class);
        pick(listen, listenRow);
        next(listen);
        Activity noise = follow(listen, SelectActivityNoiseLevel.class);
        pick(noise, noiseRow);
        next(noise);
        Activity music = follow(noise, SelectActivityMusicStyle.class);
        pick(music, musicRow);
        next(music);
        return follow(music, SelectActivityConfirm.class);
    }

    @Test
    public void doneOnTheReviewSavesTheProfileFromTheTablesAndTurnsItOn() throws Exception {
        SelectActivityConfirm review = answer(launch(SelectActivityAge.class), 2, 1, 2, 0);
        // Done saves the answers as the only profile, enables it, stores 2 as the file index and
        // opens the settings activity.
        next(review);

        assertEquals(Collections.singletonList("Profile_01"), profileFiles());
        assertEquals("Profile_01", BoomSoundPreference.getProfileFilename(app));
        assertTrue(BoomSoundPreference.isProfileEnabled(app));
        assertEquals(2, BoomSoundPreference.getProfileFileIndex(app));
        assertEquals(BoomSoundSettingActivity.class.getName(), startedClass(review));

        // The service start that the review requested is run by hand, and only after it has run
        // does the audio parameter read enable.
        Robolectric.buildService(BoomSoundService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        idle();
        assertEquals("enable", hal("adaptive_sound"));
        // Age "40" with general music: a flat curve at 32767 * 10^(-6/20), the same for both ears.
        ByteBuffer conf = ByteBuffer.wrap(confFile()).order(ByteOrder.LITTLE_ENDIAN);
        // 4096 bytes are 2 ears × 1024 shorts × 2 bytes, so the right ear starts at byte 2048.
        assertEquals(4096, conf.capacity());
        assertEquals(16422, conf.getShort(0));
        assertEquals(16422, conf.getShort(2048));
        // Listen index 1 and noise index 2 add gains 2 and 4.
        byte[] gain = Files.readAllBytes(new File(ProfileConfGain.getGainFilePath(app)).toPath());
        assertEquals(6, ByteBuffer.wrap(gain).order(ByteOrder.LITTLE_ENDIAN).getShort());
    }

    @Test
    public void listeningWithTheSwitchOnAppliesTheReviewAndTheBalanceScalesOneEar() throws Exception {
        // Every media source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Setting all four answers to index 0 gives the zero gain pair seen in the gain parameter
        // below.
        QuickModeParameter.newInstance().init(0, 0, 0, 0);
        SelectActivityConfirm review = launch(SelectActivityConfirm.class);
        // The first click plays the sample and applies the review's answers to the audio
        // parameters at once.
        review.findViewById(R.id.btn_play_audio).performClick();

        assertEquals("enable", hal("adaptive_sound"));
        assertTrue(hal("adaptive_sound_profile_right").startsWith("[-1, 127"));
        assertEquals("[0, 0]", hal("adaptive_sound_gain"));

        ((SeekBar) review.findViewById(R.id.seekbar_sound_balance)).setProgress(2);
        // Balance progress 2 leaves the left ear at 32767 and scales the right by 0.707945784, so
        // 32767 × 0.707945784 = 23197.4 → 23197. The file is read only after 150 ms of posted
        // main-looper work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ByteBuffer conf = ByteBuffer.wrap(confFile()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(32767, conf.getShort(0));
        assertEquals((short) (32767 * 0.707945784), conf.getShort(2048));

        // The player is read by reflection before the second click, so its state can still be
        // checked after playback stops.
        Field playerField = BaseConfirmActivity.class.getDeclaredField("mMediaPlayer");
        playerField.setAccessible(true);
        MediaPlayer player = (MediaPlayer) playerField.get(review);
        // The second click stops playback: the parameter reads disable, the conf file is gone, and
        // the player is in END, the state after release.
        review.findViewById(R.id.btn_play_audio).performClick();
        assertEquals("disable", hal("adaptive_sound"));
        assertFalse(ProfileManager.isConfFilePathExisted(app));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
