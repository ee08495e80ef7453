/*
 * Holds the four quick-mode answers as indices into fixed code tables, in one instance shared by
 * the whole process that newInstance returns. The setters accept only indices within their table
 * and return false otherwise, leaving the stored value as it was. getAgeName and getMusicName map
 * an index to its table entry.
 */
package com.htc.htcadaptivesound.quickmode;

import android.util.Log;

public class QuickModeParameter {

  /**
   * Created lazily inside newInstance under the class lock, so concurrent first calls still get
   * one object.
   */
  private static QuickModeParameter mParameter;

  /**
   * The length of each table sets the valid index range for its setter.
   */
  private static String[] mAgeTable = new String[] {"01", "20", "40", "61"};
  private static String[] mListenTable = new String[] {"0", "1", "3"};
  private static String[] mNoiseTable = new String[] {"Q", "N", "L"};
  private static String[] mMusicTable = new String[] {"G", "S", "R"};
  private int mAgeIndex = 0;
  private int mListenIndex = 0;
  private int mNoiseIndex = 0;
  private int mMusicIndex = 0;

  public static QuickModeParameter newInstance() {
    synchronized (QuickModeParameter.class) {
      if (mParameter == null) {
          mParameter = new QuickModeParameter();
      }
      return mParameter;
    }
  }

  public synchronized void init() {
    init(0, 0, 0, 0);
  }

  /**
   * Unlike the setters, init stores the values without range checks, so the indices passed in must
   * already be valid.
   */
  public synchronized void init(int ageIndex, int listenIndex, int noiseIndex, int musicIndex){
    mAgeIndex = ageIndex;
    mListenIndex = listenIndex;
    mNoiseIndex = noiseIndex;
    mMusicIndex = musicIndex;
    Log.d("AS_QuickModeParameter", String.format("init: ageIndex = %d, listenIndex = %d, noiseIndex = %d", mAgeIndex, mListenIndex, mNoiseIndex));
  }

  public boolean setAgeIndex(int ageIndex) {
    // Example: the age table has 4 entries, so setAgeIndex(4) returns false and keeps the old
    // value, while setAgeIndex(3) is stored.
    if (ageIndex < 0 || ageIndex >= mAgeTable.length) {
        Log.w("AS_QuickModeParameter", "setAgeIndex: index is invalild");
        return false;
    }

    Log.d("AS_QuickModeParameter", "setAgeIndex: " + ageIndex);
    mAgeIndex = ageIndex;
    return true;
  }

  public boolean setListenIndex(int listenIndex) {
    if (listenIndex < 0 || listenIndex >= mListenTable.length) {
        Log.w("AS_QuickModeParameter", "seListenIndex: index is invalild");
        return false;
    }

    Log.d("AS_QuickModeParameter", "setListenIndex: " + listenIndex);
    mListenIndex = listenIndex;
    return true;
  }

  public boolean setNoiseIndex(int noiseIndex) {
    if (noiseIndex < 0 || noiseIndex >= mNoiseTable.length) {
      return false;
    }

    Log.d("AS_QuickModeParameter", "setNoiseIndex: " + noiseIndex);
    mNoiseIndex = noiseIndex;
    return true;
  }

  public boolean setMusicIndex(int musicIndex) {
    if (musicIndex < 0 || musicIndex >= mMusicTable.length) {
      return false;
    }

    Log.d("AS_QuickModeParameter", "setMusicIndex: " + musicIndex);
    mMusicIndex = musicIndex;
    return true;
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

  public static String getAgeName(int index) {
    // Returns null for any index outside the table, for example -1 or 4.
    return (index < 0 || index >= mAgeTable.length) ? null : mAgeTable[index];
  }

  public static String getMusicName(int index) {
    return (index < 0 || index >= mMusicTable.length) ? null : mMusicTable[index];
  }
}
