/*
 * Reads and changes whether a headset sound effect is on, and which headset profile it uses,
 * through a getter and a setter for effect-manager properties that are looked up on AudioManager
 * by reflection. The constructor resolves both methods and a set of static int constants once, and
 * mReflectResult records whether that worked. Each public method checks that result first; if it
 * is not OK, the method does nothing or returns a default. Callers see profiles as name indexes 0
 * to 3, and two private helpers map those indexes to and from the platform constant values.
 */
package com.htc.htcadaptivesound.dolby;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.htc.htcadaptivesound.utility.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DolbyEffectManager
{
	private final String TAG = "AS_DolbyEffectManager";

	private Context        mContext = null;
	private AudioManager mAudioManager = null;
	private int    mHeadsetEffectEnabled;
	private int    mHeadsetProfile;
	private int    mSpeakerEffectEnabled;
	private int    mEffectManagerDisable;
	private int    mEffectManagerEnable;
	private int    mHeadsetHtcEarbuds;
	private int    mHeadsetHtcInEar;
	private int    mHeadsetHtcHiRes;
	private int    mHeadsetOther;

	/**
	 * mReflectResult is UNKNOWN only until initReflections finishes. After that it is OK or FAILED
	 * for the life of the object, and initReflections returns early on any later call.
	 */
	private final int REFLECT_RESULT_UNKNOWN = 0;
	private final int REFLECT_RESULT_OK      = 1;
	private final int REFLECT_RESULT_FAILED  = 2;
	private int mReflectResult = REFLECT_RESULT_UNKNOWN;

	private Method mGetEffectManagerPropertyMethod = null;
	private Method mSetEffectManagerPropertyMethod = null;

	/**
	 * Throws NullPointerException for a null context. Otherwise it resolves every reflective
	 * member before any public method can run.
	 */
	public DolbyEffectManager(Context context)
	{
		Log.d(TAG, "DolbyEffectManager:");
		if (context == null) {
			throw new NullPointerException("context must not be null");
		}
		mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		initReflections();
	}
	
	//===========================================================================
	// Reflection
	//===========================================================================
	private void initReflections()
	{
		Log.d(TAG, "initReflections():");
		
		// Makes the lookup run at most once per instance, so a FAILED result is never retried.
		if (mReflectResult == REFLECT_RESULT_OK || mReflectResult == REFLECT_RESULT_FAILED) {
			Log.d(TAG, "initReflections(): already init");
			return;
		}
		
		Class<?> cls = ClassManager.getClass("android.media.AudioManager");
		mGetEffectManagerPropertyMethod = ClassManager.getMethod(cls, "getEffectManagerProperty", int.class);
		// Each step stops at the first missing piece, and any constant not yet read keeps Java's
		// default of 0. A later check of mReflectResult keeps those zeros from being used.
		if (mGetEffectManagerPropertyMethod == null) {
			mReflectResult = REFLECT_RESULT_FAILED;
			Log.w(TAG, "initReflections(): [error] 'getEffectManagerProperty' not found!");
			return;
		}

		mSetEffectManagerPropertyMethod = ClassManager.getMethod(cls, "setEffectManagerProperty", int.class, int.class);
		if (mSetEffectManagerPropertyMethod == null) {
			mReflectResult = REFLECT_RESULT_FAILED;
			Log.w(TAG, "initReflections(): [error] 'setEffectManagerProperty' not found!");
			return;
		}

		// getReflectFieldInt reports failure by setting mReflectResult, not through its return
		// value. That is why the field is tested after each call.
		mHeadsetEffectEnabled = getReflectFieldInt(ClassManager.getField(cls, "DOLBY_ENABLE"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'DOLBY_ENABLE' not found!");
			return;
		}

		mHeadsetProfile = getReflectFieldInt(ClassManager.getField(cls, "DOLBY_PROFILE"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'DOLBY_PROFILE' not found!");
			return;
		}

		// mSpeakerEffectEnabled is read from the same constant name as mHeadsetEffectEnabled, so
		// both hold the same value.
		mSpeakerEffectEnabled = getReflectFieldInt(ClassManager.getField(cls, "DOLBY_ENABLE"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'DOLBY_ENABLE' not found!");
			return;
		}

		mEffectManagerDisable = getReflectFieldInt(ClassManager.getField(cls, "EFFECT_MANAGER_DISABLE"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'EFFECT_MANAGER_DISABLE' not found!");
			return;
		}

		mEffectManagerEnable = getReflectFieldInt(ClassManager.getField(cls, "EFFECT_MANAGER_ENABLE"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'EFFECT_MANAGER_ENABLE' not found!");
			return;
		}

		// HTC headset profiles: DOLBY_EARBUDS, DOLBY_INEAR, DOLBY_HIRES, DOLBY_OTHER

		mHeadsetHtcEarbuds = getReflectFieldInt(ClassManager.getField(cls, "DOLBY_EARBUDS"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'DOLBY_EARBUDS' not found!");
			return;
		}

		mHeadsetHtcInEar = getReflectFieldInt(ClassManager.getField(cls, "DOLBY_INEAR"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'DOLBY_INEAR' not found!");
			return;
		}

		mHeadsetHtcHiRes = getReflectFieldInt(ClassManager.getField(cls, "DOLBY_HIRES"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'DOLBY_HIRES' not found!");
			return;
		}

		mHeadsetOther = getReflectFieldInt(ClassManager.getField(cls, "DOLBY_OTHER"));
		if (REFLECT_RESULT_FAILED == mReflectResult) {
			Log.w(TAG, "initReflections(): [error] 'DOLBY_OTHER' not found!");
			return;
		}

		Logger.v(TAG, "initReflections(): OK");
		
		Logger.v(TAG, "initReflections(): mHeadsetEffectEnabled==" + mHeadsetEffectEnabled);
		Logger.v(TAG, "initReflections(): mHeadsetProfile==" + mHeadsetProfile);
		Logger.v(TAG, "initReflections(): mSpeakerEffectEnabled==" + mSpeakerEffectEnabled);
		Logger.v(TAG, "initReflections(): mEffectManagerDisable==" + mEffectManagerDisable);
		Logger.v(TAG, "initReflections(): mEffectManagerEnable==" + mEffectManagerEnable);
		Logger.v(TAG, "initReflections(): mHeadsetHtcEarbuds==" + mHeadsetHtcEarbuds);
		Logger.v(TAG, "initReflections(): mHeadsetHtcInEar==" + mHeadsetHtcInEar);
		Logger.v(TAG, "initReflections(): mHeadsetHtcHiRes==" + mHeadsetHtcHiRes);
		Logger.v(TAG, "initReflections(): mHeadsetOther==" + mHeadsetOther);
		
		// Reached only when every method and constant lookup above has succeeded.
		mReflectResult = REFLECT_RESULT_OK;
	}

	/**
	 * Reads a static int, since getInt(null) passes no instance. A null field, or a read that
	 * throws, returns -1 and marks the whole reflection as FAILED.
	 */
	private int getReflectFieldInt(Field field)
	{
		if (field == null) {
			mReflectResult = REFLECT_RESULT_FAILED;
			return -1;
		}

		int result = -1;
		try {
			result = field.getInt(null);
		} catch (IllegalAccessException e) {
			mReflectResult = REFLECT_RESULT_FAILED;
		} catch (IllegalArgumentException e) {
			mReflectResult = REFLECT_RESULT_FAILED;
		}

		return result;
	}
	
	/* may return null */
	private Object invokeReflectMethod(Method method, Object receiver, Object... args)
	{
		// Returns null when the method is missing or the call throws one of the three reflection
		// exceptions. InvocationTargetException wraps whatever the target method itself threw.
		// Callers must therefore treat null as failure.
		if (method == null) {
			Log.w(TAG, "invokeReflectMethod(): [error] method==null");
			return null;
		}
		
		Object ret = null;
		try {
			// The varargs array is passed straight through as the argument list, so boxed Integers
			// match the int parameters that were looked up.
			ret = method.invoke(receiver, args);
		} catch (IllegalAccessException e) {
			Log.w(TAG, "invokeReflectMethod(): [error] IllegalAccessException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "invokeReflectMethod(): [error] IllegalArgumentException: " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.w(TAG, "invokeReflectMethod(): [error] InvocationTargetException: " + e.getMessage());
		}
		return ret;
	}
	
	
	private int getHeadsetProfile()
	{
		int profile = -1;
		
		// Returns -1 when reflection is not usable. Callers then map that value like any other
		// unmatched profile value.
		if (mReflectResult != REFLECT_RESULT_OK || mGetEffectManagerPropertyMethod == null) {
			Log.w(TAG, "getHeadsetProfile(): [error] reflection not OK");
			return profile;
		}
		
		// Passes the profile property key to the getter. The cast assumes the getter returns a
		// boxed int; a null means the call failed.
		Integer valueObject = (Integer) invokeReflectMethod(mGetEffectManagerPropertyMethod, mAudioManager, mHeadsetProfile);
		if (valueObject == null) {
			Log.w(TAG, "getHeadsetProfile(): reflection failed case");
		} else {
			profile = valueObject.intValue();
			Logger.v(TAG, "getHeadsetProfile(): result==" + profile);
		}
		
		return profile;
	}
	
	private int getHeadsetProfileValueByNameIndex(int nameIndex)
	{
		Logger.d(TAG, "getHeadsetProfileValueByNameIndex(): index = " + nameIndex);
		// An index outside 0 to 3 is logged and still yields the earbuds value, so a profile is
		// always written.
		int profileValue = mHeadsetHtcEarbuds;
		
		// For example, index 2 selects mHeadsetHtcHiRes and index 3 selects mHeadsetOther.
		switch (nameIndex) {
			case 0: {
				profileValue = mHeadsetHtcEarbuds;
				break;
			}
			case 1: {
				profileValue = mHeadsetHtcInEar;
				break;
			}
			case 2: {
				profileValue = mHeadsetHtcHiRes;
				break;
			}
			case 3: {
				profileValue = mHeadsetOther;
				break;
			}
			default: {
				Log.w(TAG, "getHeadsetProfileValueByNameIndex(): [error] unknown index value: " + nameIndex);
				break;
			}
		}
		
		Logger.v(TAG, "getHeadsetProfileValueByNameIndex(): profile name index("+ nameIndex + ") -> profile value(" + profileValue + ")");
		
		return profileValue;
	}
	
	private int getHeadsetProfileNameIndexByValue(int profileValue)
	{
		Logger.d(TAG, "getHeadsetProfileNameIndexByValue(): index = " + profileValue);
		// Starts at 3, so a value that matches none of the four constants still maps to index 3
		// after the warning below.
		int nameIndex = 3;
		
		// Checks run in order, so if two constants share a value, the lower index wins.
		if (mHeadsetHtcEarbuds == profileValue) {
			nameIndex = 0;
		}
		else if (mHeadsetHtcInEar == profileValue) {
			nameIndex = 1;
		}
		else if (mHeadsetHtcHiRes == profileValue) {
			nameIndex = 2;
		}
		else if (mHeadsetOther == profileValue) {
			// pass
		}
		else {
			Log.w(TAG, "getHeadsetProfileNameIndexByValue(): [error] unknown profile value: " + profileValue);
		}
		
		Logger.v(TAG, "getHeadsetProfileNameIndexByValue(): profile value("+ profileValue + ") -> index(" + nameIndex + ")");
		
		return nameIndex;
	}
	
	/**
	 * Reads the current profile value from the platform and converts it to a name index in the
	 * range 0 to 3.
	 */
	public int getHeadsetProfileInNameIndex()
	{
		int profileValue = getHeadsetProfile();
		return getHeadsetProfileNameIndexByValue(profileValue);
	}
	
	private void applyHeadsetProfile(int profileValue)
	{
		Log.v(TAG, "applyHeadsetProfile(): " + profileValue);
			
		// With reflection not OK, the request is dropped after a warning and nothing is written.
		if (mReflectResult != REFLECT_RESULT_OK || mSetEffectManagerPropertyMethod == null) {
			Log.w(TAG, "applyHeadsetProfile(): [error] reflection not OK");
			return;
		}
		
		// The arguments are the property key, then the value. Any return value or failure from the
		// setter is ignored.
		invokeReflectMethod(mSetEffectManagerPropertyMethod, mAudioManager, mHeadsetProfile, profileValue);
	}
	
	public void applyHeadsetProfileByNameIndex(int nameIndex)
	{
		// The index is first turned into a platform value, with unknown indexes falling back to
		// earbuds, and then written.
		int profileValue = getHeadsetProfileValueByNameIndex(nameIndex);	
		applyHeadsetProfile(profileValue);
	}
	
	public void applyHeadsetEffectEnabled(boolean enable)
	{
		Log.d(TAG, "applyHeadsetEffectEnabled(): " + enable);
		
		if (mReflectResult != REFLECT_RESULT_OK || mSetEffectManagerPropertyMethod == null) {
			Log.w(TAG, "applyHeadsetEffectEnabled(): [error] reflection not OK");
			return;
		}
		
		// Writes the enable or the disable constant under the effect-enabled key. For example,
		// true sends mEffectManagerEnable.
		invokeReflectMethod(mSetEffectManagerPropertyMethod, mAudioManager, mHeadsetEffectEnabled, enable ? mEffectManagerEnable: mEffectManagerDisable);
	}
	
	public boolean isHeadsetEffectEnabled()
	{
		boolean result = false;
		
		// Reports false when reflection is unusable, just as it would for an effect that is off.
		if (mReflectResult != REFLECT_RESULT_OK || mGetEffectManagerPropertyMethod == null) {
			Log.w(TAG, "isHeadsetEffectEnabled(): [error] reflection not OK");
			return result;
		}
		
		Integer valueObject = (Integer) invokeReflectMethod(mGetEffectManagerPropertyMethod, mAudioManager, mHeadsetEffectEnabled);
		if (valueObject == null) {
			Log.w(TAG, "isHeadsetEffectEnabled(): reflection failed case");
		} else {
			int valueInDb = valueObject.intValue();
			// Only a value equal to the disable constant counts as off. Any other stored value,
			// even an unexpected one, reports enabled. For example, if the disable constant is 0
			// and the stored value is 5, the result is true.
			result = mEffectManagerDisable == valueInDb ? false : true;
			Logger.v(TAG, "isHeadsetEffectEnabled(): result==" + result + ", valueInDb==" + valueInDb);
		}
		return result;
	}
}
