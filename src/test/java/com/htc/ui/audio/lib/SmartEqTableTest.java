/*
 * Checks SmartEqTable from outside: each test builds a fresh table, calls init with a five-value
 * array per ear, and then reads the status code that init returns, getGain, and the two 1024-point
 * short curves from getFFT_Hl and getFFT_Hr. The getters are only read after init, and the cases
 * cover flat input, mirrored ears, one low value, and a length mismatch.
 */
package com.htc.ui.audio.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

public class SmartEqTableTest {

    @Test
    public void flatInputGivesEqualFullScaleCurvesAndNoGain() {
        SmartEqTable flat = new SmartEqTable();
        assertEquals(0, flat.init(new int[] {7, 7, 7, 7, 7}, new int[] {7, 7, 7, 7, 7}));
        assertEquals(0, flat.getGain());
        assertEquals(1024, flat.getFFT_Hl().length);
        // 32767 is the largest short value, so flat input puts the first point of the curve at
        // full scale.
        assertEquals(32767, flat.getFFT_Hl()[0]);
        assertArrayEquals(flat.getFFT_Hl(), flat.getFFT_Hr());
    }

    @Test
    public void earsWithOtherLevelsGetTheirOwnCurvesAndTheGain() {
        SmartEqTable table = new SmartEqTable();
        // The two ears hold the same five values in opposite order, so one curve shared by both
        // ears would fail the assertFalse below.
        assertEquals(0, table.init(new int[] {3, 5, 7, 9, 11}, new int[] {11, 9, 7, 5, 3}));
        assertEquals(6, table.getGain());
        assertFalse(Arrays.equals(table.getFFT_Hl(), table.getFFT_Hr()));
    }

    @Test
    public void aDipAt250HzEndsTwoClampsOf2DecibelsUnderTheTop() {
        SmartEqTable table = new SmartEqTable();
        assertEquals(0, table.init(new int[] {1, 15, 15, 15, 15}, new int[] {15, 15, 15, 15, 15}));
        short[] left = table.getFFT_Hl();
        // The fitted line's slope adds about 0.2 dB across the band.
        assertEquals(-4.2, 20 * Math.log10(left[0] / 32768.0), 0.1);
        // A tolerance of 0.1 dB needs left[500] at about 32390 or more, so the dip no longer
        // affects the middle of the curve.
        assertEquals(0, 20 * Math.log10(left[500] / 32768.0), 0.1);
    }

    @Test
    public void wrongLengthsAreRefusedAndLeaveEmptyCurves() {
        SmartEqTable table = new SmartEqTable();
        // The left array has four values and the right has five, so init returns 1 instead of 0.
        assertEquals(1, table.init(new int[] {7, 7, 7, 7}, new int[] {7, 7, 7, 7, 7}));
        assertEquals(0, table.getGain());
        // new short[1024] is all zeros, so after a refusal the getters still return 1024-point
        // arrays rather than null.
        assertArrayEquals(new short[1024], table.getFFT_Hl());
        assertArrayEquals(new short[1024], table.getFFT_Hr());
    }
}
