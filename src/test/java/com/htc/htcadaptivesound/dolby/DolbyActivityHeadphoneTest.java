/*
 * Checks the headphone list activity: four rows with the last one preselected, a row click that
 * moves the single radio check, and a footer button that opens the settings activity and finishes
 * this one.
 */
package com.htc.htcadaptivesound.dolby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.htc.htcadaptivesound.BoomSoundSettingActivity;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.SimulatedPhone;
import com.htc.lib1.cc.widget.HtcRadioButton;

import org.junit.Test;

public class DolbyActivityHeadphoneTest extends SimulatedPhone {

    @Test
    public void aRowClickMovesTheSelectionAndDoneLeadsToTheSettings() {
        DolbyActivityHeadphone activity = launch(DolbyActivityHeadphone.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(4, list.getCount());
        assertTrue(radio(list, 3).isChecked());

        // Clicking row 1 must check its radio and clear row 3's, so only one row stays selected;
        // idle lets the click's update run.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertTrue(radio(list, 1).isChecked());
        assertFalse(radio(list, 3).isChecked());

        activity.findViewById(R.id.footer_btn_next).performClick();
        assertEquals(BoomSoundSettingActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the radio button inside a row. The row index is a child position of the list, so the
     * row must be on screen.
     */
    private static HtcRadioButton radio(ListView list, int row) {
        return (HtcRadioButton) list.getChildAt(row).findViewById(R.id.boomsound_item_button);
    }
}
