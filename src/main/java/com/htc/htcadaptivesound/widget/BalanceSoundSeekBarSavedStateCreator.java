/*
 * Lets Parcel unpacking rebuild the seek bar's saved state: createFromParcel passes the parcel to
 * the SavedState constructor, and newArray returns a typed array of the requested size.
 */
package com.htc.htcadaptivesound.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BalanceSoundSeekBar.SavedState from a Parcel.
 */
class BalanceSoundSeekBarSavedStateCreator implements Parcelable.Creator<BalanceSoundSeekBar.SavedState> {

    @Override
    public BalanceSoundSeekBar.SavedState createFromParcel(Parcel in) {
        return new BalanceSoundSeekBar.SavedState(in);
    }

    @Override
    public BalanceSoundSeekBar.SavedState[] newArray(int size) {
        return new BalanceSoundSeekBar.SavedState[size];
    }
}
