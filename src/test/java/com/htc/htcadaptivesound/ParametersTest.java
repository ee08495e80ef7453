/*
 * Checks that quick-mode setters return false for out-of-range indexes and keep the earlier
 * values, and that advanced-mode levels are copied on the way in and on the way out.
 */
package com.htc.htcadaptivesound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.htc.htcadaptivesound.advancedmode.AdvancedModeParameter;
import com.htc.htcadaptivesound.quickmode.QuickModeParameter;

import org.junit.Test;

public class ParametersTest extends SimulatedPhone {

    @Test
    public void quickModeSettersRefuseIndexesOutsideTheirTables() {
        QuickModeParameter quick = QuickModeParameter.newInstance();
        quick.init(3, 2, 2, 2);
        // Age index 3 is valid and 4 is not. Music has no name at index 3, which is why
        // setMusicIndex(3) is refused.
        assertFalse(quick.setAgeIndex(4));
        assertFalse(quick.setListenIndex(-1));
        assertFalse(quick.setNoiseIndex(3));
        assertFalse(quick.setMusicIndex(3));
        assertEquals(3, quick.getAgeIndex());
        assertEquals(2, quick.getListenIndex());
        assertEquals("61", QuickModeParameter.getAgeName(3));
        assertNull(QuickModeParameter.getMusicName(3));
    }

    @Test
    public void advancedModeLevelsAreCopiedInAndOut() {
        int[] left = {1, 2, 3, 4, 5, 6};
        // The left array has six entries, but only the first five are kept.
        AdvancedModeParameter.newInstance().initLevel(left, new int[] {6, 7, 8, 9, 10});
        // Neither write reaches the stored levels, because initLevel kept its own copy and
        // getLeftLevels hands out a copy.
        left[0] = 15;
        AdvancedModeParameter.newInstance().getLeftLevels()[1] = 15;
        // The result shows the argument order as index, ear and value, where ear 1 is the right
        // ear: right[4] becomes 11.
        AdvancedModeParameter.newInstance().setLevel(4, 1, 11);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, AdvancedModeParameter.newInstance().getLeftLevels());
        assertArrayEquals(new int[] {6, 7, 8, 9, 11}, AdvancedModeParameter.newInstance().getRightLevels());
    }
}
