/*
 * Serializable value object for one hearing profile, written and read whole by ProfileManager. The
 * first constructor sets quick mode with age, listen, noise and music indexes and a balance level;
 * the second sets advanced mode with per-ear level arrays. Fields of the other mode keep their
 * defaults.
 */
package com.htc.htcadaptivesound.profile;

import java.io.Serializable;

public class ProfileParameter implements Serializable {
	private final int QUICK_MODE = 0;
	private final int ADVANCED_MODE = 1;
	private int mMode = QUICK_MODE;
	private String mFilename;
	private String mProfilename;
	private int mAgeIndex = 0;
	private int mListenIndex = 0;
	private int mNoiseIndex = 0;
	private int mMusicIndex = 0;
	/**
	 * Default balance level 4 applies in advanced mode, where the constructor does not set it.
	 */
	private int mSoundBalanceLevel = 4;
	/**
	 * Five zeros by default in quick mode; the advanced constructor stores the caller's arrays by
	 * reference.
	 */
	private int[] mLelfLevels = new int[5];
	private int[] mRightLevels = new int[5];
	
	public ProfileParameter(
			String strFilename, String strProfilename, int ageIndex, int listenIndex, 
						 int noiseIndex, int musicIndex, int soundBalanceLevel) {
		mFilename = strFilename;
		mProfilename = strProfilename;
		mMode = QUICK_MODE;
		mAgeIndex = ageIndex;
		mListenIndex = listenIndex;
		mNoiseIndex = noiseIndex;
		mMusicIndex = musicIndex;
		mSoundBalanceLevel = soundBalanceLevel;
	}
	
	public ProfileParameter(
			String strFilename, String strProfilename, int[] left_levels, int[] right_levels) {
		mFilename = strFilename;
		mProfilename = strProfilename;
		mMode = ADVANCED_MODE;
		mLelfLevels = left_levels; 
		mRightLevels = right_levels;
	}
	
	public String getFilename() {
		return mFilename;
	}
	
	public String getProfilename() {
		return mProfilename;
	}
	
	/**
	 * A null or empty name is ignored, keeping the current one.
	 */
	public void setProfilename(String strProfilename) {
		if (strProfilename != null && !strProfilename.isEmpty()) {
			mProfilename = strProfilename;
		}
	}
	
	public boolean isQuickMode() {
		return (mMode == QUICK_MODE);
	}
	
	public int getAgeIndex() {
		return mAgeIndex;
	}
	
	public int getListenIndex() {
		return mListenIndex;
	}
	
	public int getNoiseIndex() {
		return mNoiseIndex;
	}
	
	public int getMusicIndex() {
		return mMusicIndex;
	}
	
	public int getSoundBalanceLevel() {
		return mSoundBalanceLevel;
	}
	
	public void setSoundBalanceLevel(int balanceLevel) {
		mSoundBalanceLevel = balanceLevel;
	}
	
	/**
	 * Returns the stored array itself, so changes by the caller alter this profile.
	 */
	public int[] getLeftLevels() {
		return mLelfLevels;
	}
	
	public int[] getRightLevels() {	
		return mRightLevels;
	}
}
