/*
 * Drives BoomSoundService the way the app does. setBoomSoundEnabled queues a start intent, the
 * test delivers it and then idles the main looper so that posted work runs. Checks that the
 * request is stored and applied and that the service stops itself, and that when two requests are
 * queued before any work runs, only the newest takes effect.
 */
package com.htc.htcadaptivesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class BoomSoundServiceTest extends SimulatedPhone {

    private ServiceController<BoomSoundService> runStartedService() {
        // Takes the intent that setBoomSoundEnabled queued. The action check proves the request
        // went to this service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.htc.htcadaptivesound.BoomSoundService", started.getAction());
        ServiceController<BoomSoundService> service =
                Robolectric.buildService(BoomSoundService.class, started).create().startCommand(0, 1);
        // The service's work is posted to the main looper, so the state checks below are only
        // valid after idling it.
        idle();
        return service;
    }

    @Test
    public void theStartedServiceStoresAndAppliesTheRequest() {
        assertFalse(BoomSoundService.isBoomSoundEnabled(app));
        assertTrue(BoomSoundService.setBoomSoundEnabled(app, true));
        ServiceController<BoomSoundService> service = runStartedService();

        assertTrue(BoomSoundService.isBoomSoundEnabled(app));
        // With neither effect chosen, turning BoomSound on picks Dolby and keeps adaptive sound off.
        assertTrue(BoomSoundPreference.isDolbyEffectEnabled(app));
        assertEquals("disable", hal("adaptive_sound"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void onlyTheNewestOfQueuedRequestsIsApplied() {
        saveEnabledProfile(quickProfile("Profile_01"));
        BoomSoundService.setBoomSoundEnabled(app, true);
        Intent first = shadowOf(app).getNextStartedService();
        BoomSoundService.setBoomSoundEnabled(app, false);
        Intent second = shadowOf(app).getNextStartedService();
        // Both start commands, with ids 1 and 2, are delivered before the looper idles, so the two
        // requests are queued at the same time.
        ServiceController<BoomSoundService> service = Robolectric.buildService(BoomSoundService.class, first).create();
        service.withIntent(first).startCommand(0, 1).withIntent(second).startCommand(0, 2);
        idle();

        // The later request, off, wins: the preference is off and the HAL has adaptive sound
        // disabled.
        assertFalse(BoomSoundService.isBoomSoundEnabled(app));
        assertEquals("disable", hal("adaptive_sound"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
