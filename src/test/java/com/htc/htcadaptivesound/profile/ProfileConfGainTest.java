/*
 * Checks the arithmetic and file output of ProfileConfGain for a single profile: balance
 * coefficients, scaling of one ear's curve, the byte layout of the conf and gain files, and that
 * nothing is written once the curves are released.
 */
package com.htc.htcadaptivesound.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.htcadaptivesound.SimulatedPhone;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ProfileConfGainTest extends SimulatedPhone {

    @Test
    public void balanceLevelsScaleOneEarByTruncatedCoefficients() {
        ProfileConfGain gain = new ProfileConfGain(app, quickProfile("Profile_01"));
        assertEquals(1.0, gain.getSoundCoefficient(0), 0);
        // Coefficient 4 is 10^(-6/20) ≈ 0.501187234, while coefficients 0 and 5 leave a curve
        // unchanged.
        assertEquals(0.501187234, gain.getSoundCoefficient(4), 0);
        assertEquals(1.0, gain.getSoundCoefficient(5), 0);

        gain.updateLeftEarProfileArray(new short[] {1000, -3, 32767});
        // Scaled values are truncated toward zero: 1000 × 0.501187 = 501.19 → 501, -3 × 0.501187 =
        // -1.50 → -1, and 32767 × 0.501187 = 16422.4 → 16422.
        assertArrayEquals(new short[] {501, -1, 16422}, gain.getLeftEarProfileArray(gain.getSoundCoefficient(4)));
    }

    @Test
    public void confFileHoldsLeftThenRightLittleEndianAndGainFileOneShort() throws Exception {
        ProfileConfGain gain = new ProfileConfGain(app, quickProfile("Profile_01"));
        assertTrue(gain.init());
        assertTrue(gain.saveConfGain(new short[] {0x0102, -2}, new short[] {0x0304}));

        // The conf file holds the left shorts and then the right, each with its low byte first:
        // 0x0102 → 02 01, -2 → FE FF, 0x0304 → 04 03.
        assertArrayEquals(new byte[] {0x02, 0x01, (byte) 0xFE, (byte) 0xFF, 0x04, 0x03}, confFile());
        // Quick profile: listen index 1 and noise index 2 pick gains 2 and 4 from the table.
        assertArrayEquals(new byte[] {6, 0},
                Files.readAllBytes(new File(ProfileConfGain.getGainFilePath(app)).toPath()));
    }

    @Test
    public void nothingIsWrittenWithoutCurves() {
        ProfileConfGain gain = new ProfileConfGain(app, advancedProfile("Profile_02"));
        assertTrue(gain.init());
        // deinit drops the curves built by init, so saveConfGain returns false and no conf file
        // appears.
        gain.deinit();
        assertFalse(gain.saveConfGain());
        assertFalse(ProfileConfGain.isConfFilePathExisted(app));
    }
}
