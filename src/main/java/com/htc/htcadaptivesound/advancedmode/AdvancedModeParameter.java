/*
 * Holds the left-ear and right-ear hearing levels for the five advanced-mode test pages in one
 * shared instance, as two five-slot arrays. Pages read and write single slots through getLevel and
 * setLevel, where channel 0 picks the left array. getLeftLevels and getRightLevels hand out copies
 * of a whole array.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.util.Log;

import java.util.Arrays;

public class AdvancedModeParameter {
	private int[] left_level = new int[5];
	private int[] right_level = new int[5];
	private static AdvancedModeParameter mParameter;
	/**
	 * Creates the shared instance on first call under the class lock, so concurrent first calls
	 * all get the same object; later calls return that same object.
	 */
	public static AdvancedModeParameter newInstance() {
		synchronized(AdvancedModeParameter.class) {
			if(mParameter == null) {
				mParameter = new AdvancedModeParameter();
			}
		}
		return mParameter;
	}
	
	/**
	 * Copies the first five entries of each argument into the existing arrays; both arguments need
	 * at least five elements or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public synchronized void initLevel(int[] left, int[] right) {
		for (int i = 0; i < 5; i++) {
			left_level[i] = left[i];
			right_level[i] = right[i];
		}
		Log.d("AS_AdvancedModeParameter", "initLevel: " + "left_level = " + Arrays.toString(left_level));
		Log.d("AS_AdvancedModeParameter", "initLevel: " + "right_level = " + Arrays.toString(right_level));
	}
	
	/**
	 * Index must be 0 to 4 here and in the other accessors; other values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void set_left_level(int index, int level) {
		left_level[index] = level;
	}
	
	public int get_left_level(int index) {		
		return left_level[index];
	}
	
	public void set_right_level(int index, int level) {
		right_level[index] = level;
	}
	
	public int get_right_level(int index) {
		return right_level[index];
	}

	/**
	 * Channel 0 selects the left ear. Any other value selects the right ear.
	 */
	public int getLevel(int number, int channel) {
		return (channel == 0) ? this.get_left_level(number) : this.get_right_level(number);
	}

	public void setLevel(int number, int channel, int volume) {
		if(channel == 0)
			this.set_left_level(number, volume);
		else 
			this.set_right_level(number, volume);
	}
	
	/**
	 * Returns a fresh copy, so changing the result leaves the stored levels untouched.
	 */
	public int[] getLeftLevels() {
		int[] levels = new int[5];
		System.arraycopy(left_level, 0, levels, 0, 5);
		return levels;
	}
	
	public int[] getRightLevels() {
		int[] levels = new int[5];
		System.arraycopy(right_level, 0, levels, 0, 5);
		return levels;		
	}
}
