/*
 * Walks the hearing-test wizard page by page and checks the pieces it draws on. The main test sets
 * both ears to level 7 on five bands, then raises the first left band with the plus button and
 * lowers the first right band with a volume key. It steps through the remaining pages in PAGES
 * order, names the profile on the confirm page, and loads the saved file. The other tests cover
 * the ring animation surviving volume keys just as the tone cycle wraps, the ring view's width on
 * a landscape page, and laying out the result view with only a default curve.
 */
package com.htc.htcadaptivesound.advancedmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.SimulatedPhone;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.profile.ProfileParameter;
import com.htc.htcadaptivesound.sound.SoundEffects;
import com.htc.htcadaptivesound.widget.ResultView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class AdvancedWizardTest extends SimulatedPhone {
    /**
     * Page order after the first left page is the other four left bands, then the five right
     * bands, then the confirm page. The loop follows exactly this order, so a new page must be
     * added here.
     */
    private static final Class<?>[] PAGES = {SoundActivity500L.class, SoundActivity2000L.class,
            SoundActivity4000L.class, SoundActivity8000L.class, SoundActivity250R.class, SoundActivity500R.class,
            SoundActivity2000R.class, SoundActivity4000R.class, SoundActivity8000R.class, SoundActivityConfirm.class};

    @Test
    public void plusAndVolumeKeysSetTheEarsLevelsAndDoneSavesAnAdvancedProfile() {
        SoundEffects.getInstance().initSounds();
        AdvancedModeParameter.newInstance().initLevel(new int[] {7, 7, 7, 7, 7}, new int[] {7, 7, 7, 7, 7});
        Activity page = launch(SoundActivity250L.class);
        // Runs 400 ms of posted main-looper work on the first page before any button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        page.findViewById(R.id.volume_btn_add).performClick();
        // Level (0, 0) moves from 7 to 8, which is why the saved left array later reads {8, 7, 7,
        // 7, 7}.
        assertEquals(8, AdvancedModeParameter.newInstance().getLevel(0, 0));

        for (Class<?> next : PAGES) {
            // Only on the first right page does a volume-down key lower that band from 7 to 6;
            // this is where the 6 in the expected right levels comes from.
            if (page instanceof SoundActivity250R) {
                page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            }
            page.findViewById(R.id.footer_btn_next).performClick();
            // Each click on next starts the following page, and follow picks up that started page
            // so the loop continues on it.
            page = follow(page, next.asSubclass(Activity.class));
        }
        ((EditText) page.findViewById(R.id.profile_name)).setText("Mine");
        page.findViewById(R.id.footer_btn_next).performClick();

        // With no other profile on disk, the new one is saved as Profile_01 and becomes the
        // current profile.
        ProfileParameter saved = ProfileManager.getInstance().loadProfileParameter(app, "Profile_01");
        assertFalse(saved.isQuickMode());
        assertEquals("Mine", saved.getProfilename());
        assertArrayEquals(new int[] {8, 7, 7, 7, 7}, saved.getLeftLevels());
        assertArrayEquals(new int[] {6, 7, 7, 7, 7}, saved.getRightLevels());
        assertEquals("Profile_01", BoomSoundPreference.getProfileFilename(app));
    }

    @Test
    public void volumeKeysRightAfterTheToneWrapsKeepTheRingAnimation() {
        AdvancedModeParameter.newInstance().initLevel(new int[] {7, 7, 7, 7, 7}, new int[] {7, 7, 7, 7, 7});
        Activity page = launch(SoundActivity250L.class);
        // Five tones, the first after 500 ms and then one every 2 s, bring the tone index round to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8600));
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The test passes only if no log line under this tag reports a failed animation set-up.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AS_CircleView")) {
            assertFalse(item.msg, item.msg.startsWith("setupAnimation fail"));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void theRingsFillTheWidthOfAWidePage() {
        View circle = launch(SoundActivity250L.class).findViewById(R.id.circleview);
        // With the land qualifier, the ring view is wider than it is tall and spans the parent's
        // width minus its horizontal padding.
        assertTrue(circle.getWidth() > circle.getHeight());
        View page = (View) circle.getParent();
        assertEquals(page.getWidth() - page.getPaddingLeft() - page.getPaddingRight(), circle.getWidth());
    }

    @Test
    public void theResultLaysOutWithOnlyTheDefaultCurve() {
        ResultView result = new ResultView(app);
        // Only a default curve of 1024 zero samples is set. The test passes if measure and layout
        // at 400 × 200 complete and the exact width is kept.
        result.setDefaultProfiles(new short[1024]);
        result.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        result.layout(0, 0, 400, 200);
        assertEquals(400, result.getWidth());
    }
}
