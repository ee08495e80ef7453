/*
 * Base class for the app's Robolectric tests. Before each test it plugs in a wired headset, puts
 * the app's process in the foreground and resets the app's static singletons by reflection, so no
 * state leaks from one test into the next. Its helpers read HAL parameters, launch screens or
 * follow the intents they started, save profiles the way the review screens do, and read the conf
 * file and the list of profile files.
 */
package com.htc.htcadaptivesound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.htc.htcadaptivesound.advancedmode.AdvancedModeParameter;
import com.htc.htcadaptivesound.profile.ProfileConfGain;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.profile.ProfileParameter;
import com.htc.htcadaptivesound.quickmode.QuickModeParameter;
import com.htc.htcadaptivesound.sound.SoundEffects;
import com.htc.htcadaptivesound.utility.AudioFocus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * A phone with adaptive sound and a plugged wired headset, the app's process in front, and the
 * app's process-wide singletons fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SimulatedPhone {
    protected Application app;
    protected AudioManager audio;

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The field names must match the private static fields exactly. A rename there makes
        // getDeclaredField throw here, failing every test at setup.
        setStatic(ProfileManager.class, "mInstance", null);
        setStatic(ProfileManager.class, "mMode", 0);
        setStatic(QuickModeParameter.class, "mParameter", null);
        setStatic(AdvancedModeParameter.class, "mParameter", null);
        setStatic(SoundEffects.class, "mInstance", null);
        setStatic(AudioFocus.class, "mAudioFocusInstance", null);
        setStatic(BoomSoundPreference.class, "mDolbyEffectManager", null);
        // Set to a fresh empty list rather than null, unlike the other fields.
        setStatic(BoomSoundPreference.class, "mAdaptiveSoundUI", new java.util.ArrayList<>());
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // setAccessible lets the test write private static fields, and the null target in set
        // works because the fields are static.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void setProcessImportance(int importance) {
        // Replaces the whole process list with a single entry for this app at the given
        // importance.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /** What the audio HAL holds for the key, or null. */
    protected String hal(String key) {
        // The HAL answers "key=value", or an empty string when it holds nothing. Skipping the
        // key's length plus one drops the "=": "adaptive_sound=enable" gives "enable".
        String pair = audio.getParameters(key);
        return pair.isEmpty() ? null : pair.substring(key.length() + 1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Launches the screen that the given one started last, with the intent it was started with. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Checks the class of the screen that was started, then builds it with that same intent,
        // so the extras travel as they would on the device.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static String startedClass(Activity from) {
        // Takes the next started activity, so calling this twice reads two different starts.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Saves a profile the way the review screens do and makes it the enabled one. */
    protected ProfileParameter saveEnabledProfile(ProfileParameter profile) {
        ProfileManager.getInstance().saveProfileParameter(app, profile);
        // The profile is written to the profile folder first and only then recorded in the
        // preferences and enabled.
        BoomSoundPreference.saveProfileInfo(app, profile);
        BoomSoundPreference.setProfileEnabled(app, true);
        return profile;
    }

    protected static ProfileParameter quickProfile(String file) {
        // Uses the file name as both names, with fixed quick-mode values.
        return new ProfileParameter(file, file, 2, 1, 2, 0, 4);
    }

    protected static ProfileParameter advancedProfile(String file) {
        // Five levels for each ear, with different values for the left and right ear.
        return new ProfileParameter(file, file, new int[] {3, 5, 7, 9, 11}, new int[] {4, 6, 8, 10, 12});
    }

    protected byte[] confFile() throws Exception {
        return Files.readAllBytes(new File(ProfileConfGain.getConfFilePath(app)).toPath());
    }

    protected List<String> profileFiles() {
        return ProfileManager.getInstance().queryProfileList(app);
    }
}
