/*
 * Checks the status report written under the HtcUPManager log tag: the profile model and enabled
 * flag when the feature is on, and null and 0 when it is off.
 */
package com.htc.htcadaptivesound.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.SimulatedPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class ProfileReceiverTest extends SimulatedPhone {

    /**
     * Returns the newest message under the tag, and fails with an index error if nothing was
     * logged.
     */
    private String lastReport() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HtcUPManager");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void profileStatusReportsTheModelAndEnabledFlag() {
        saveEnabledProfile(quickProfile("Profile_01"));
        BoomSoundPreference.setBoomSoundEnabled(app, true);
        // The status broadcast is sent with the named permission, and idle lets the receiver log
        // its report.
        app.sendBroadcast(new Intent("com.htc.intent.action.PROFILE_STATUS"), "com.htc.permission.APP_DEFAULT");
        idle();
        assertEquals("com.htc.htcadaptivesound system_info profile label=Quick_Mode value=1", lastReport());
    }

    @Test
    public void withBoomSoundOffTheReportIsEmpty() {
        saveEnabledProfile(quickProfile("Profile_01"));
        // No broadcast is sent here. The line checked is the latest report logged once the looper
        // is idle after the feature is turned off.
        BoomSoundPreference.setBoomSoundEnabled(app, false);
        idle();
        assertEquals("com.htc.htcadaptivesound system_info profile label=null value=0", lastReport());
    }
}
