/*
 * Drives one page of the advanced hearing test. A subclass calls setChannelPage from onCreate to
 * choose the ear, level slot, sound and animation indexes, and the activity then plays that tone
 * over and over while the user adjusts its level. A Handler loop plays a tone and posts itself
 * again after a fixed interval; onResume starts the loop, and onPause, dialogs and volume changes
 * stop it. Level changes from the on-screen buttons or the hardware volume keys go through
 * SoundEffects and are stored in the shared AdvancedModeParameter slot for the current page and
 * ear. Leaving through the discard dialog returns to the profile or mode screen and reports the
 * levels collected so far.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.profile.ProfileActivity;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.profile.ProfileParameter;
import com.htc.htcadaptivesound.selectmode.SelectModeActivity;
import com.htc.htcadaptivesound.sound.SoundEffects;
import com.htc.htcadaptivesound.utility.AudioFocus;
import com.htc.htcadaptivesound.widget.BaseActivity;
import com.htc.htcadaptivesound.widget.CircleAnimation;
import com.htc.htcadaptivesound.widget.CircleView;
import com.htc.htcadaptivesound.widget.VolumeBar;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcImageButton;

public abstract class BaseSoundActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The tag uses the runtime subclass name, so log lines show which page they came from.
	 */
	final String TAG = "AS_" + this.getClass().getSimpleName();
	
	private int mCircleIndex = 0;
	private int mToneIndex = 0;
	
	/**
	 * Sound id passed to SoundEffects.play on every tone; set by setChannelPage.
	 */
	int mSound;
	private int mPage;
	Context mContext;
	private final int MSG_PLAY_TONE = 1;
	private boolean mIsStartingProgress = false;
	/**
	 * True between onResume and onPause; playTone does nothing while it is false, which is what
	 * ends the repeating tone loop when the activity is hidden.
	 */
	private boolean mIsOnResume = false;
	
	// voice channel: 0 == left ear (default), 1 == right ear.
	private int mVoiceChannel = 0;
	
	// cancel high priority adaptive sound 
	// and recover it again.
	private boolean mbRestoreAdaptiveSoundStatus  = true;
	/**
	 * Set by onPause when it restores adaptive sound, so the next onResume knows to switch it off
	 * again.
	 */
	private boolean mbDisableAdaptiveSound = false;
	
	/**
	 * Only MSG_PLAY_TONE is handled; its obj carries the sound id boxed as an Integer, which the
	 * cast unboxes for playTone.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_PLAY_TONE:
				playTone((Integer) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	
	private HtcImageButton mVolumeSubtractButton;
	private HtcImageButton mVolumeAddButton;
	private ImageView mHeadphoneIconLeftear;
	private ImageView mHeadphoneIconRightear;
	private ImageView mHeadphoneIcon;
	protected CircleView mCircleView;
	protected VolumeBar mVolumeBar;
	
	/**
	 * Device maximum from SoundEffects, used to scale stored levels onto the volume bar's 15
	 * steps.
	 */
	private int mMaxSystemVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate:");
		mContext = this;
		super.onCreate(savedInstanceState);

		mCircleView = findViewById(R.id.circleview);
		mHeadphoneIconLeftear = findViewById(R.id.headphones_leftear);
		mHeadphoneIconRightear = findViewById(R.id.headphones_rightear);
		mHeadphoneIcon = findViewById(R.id.headphones);
		
		mVolumeSubtractButton = findViewById(R.id.volume_btn_subtract);
		mVolumeAddButton = findViewById(R.id.volume_btn_add);
		
		mVolumeSubtractButton.setOnClickListener(this);
		mVolumeAddButton.setOnClickListener(this);
		// The touch listener only recolors the buttons and returns false, so the click listener
		// still receives the press.
		mVolumeSubtractButton.setOnTouchListener(mOnVolumeButtonTouchListener);
		mVolumeAddButton.setOnTouchListener(mOnVolumeButtonTouchListener);
		
		int colorFilter = HtcCommonUtil.getCommonThemeColor(this, 6);
		mVolumeSubtractButton.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
		mVolumeAddButton.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
		
		mMaxSystemVolume = SoundEffects.getInstance().getMaxVolume(getApplication());
		Log.d(TAG, "maxSystemVolume = " + mMaxSystemVolume);
		
		mVolumeBar = findViewById(R.id.volumebar);
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy: " + "page = " + mPage);
		super.onDestroy();
	}
	
	@Override
	protected void initActionbar() {
		super.initActionbar();
		//set titile text
		ProfileParameter parameter = (ProfileParameter) getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER");
		// A profile parameter in the intent selects the single-profile title; without one the
		// general advanced-mode title is used.
		setTitleText(parameter == null ? R.string.selectmode_item_advanced : R.string.selectmode_item_advanced_for_single_profile);
	}
	
	@Override
	protected void initProgressbar() {
		super.initProgressbar();
		setWizardProgress(0);
	}
	
	@Override
	protected void initInnerLayout() {
		setSubContentView(R.layout.sound_main_content);
	}
	
	/**
	 * page is 1-based, so page 3 becomes slot index 2 in AdvancedModeParameter. Channel 0
	 * highlights the left ear icon and uses the left levels; any other value uses the right.
	 */
	protected void setChannelPage(int page, int channel, int sound, int circleIndex, int toneIndex) {
		Log.d(TAG, String.format("setChannelPage: page=%d, channel=%d, sound=%d, circleIndex=%d, toneIndex=%d", page, channel, sound, circleIndex, toneIndex));
		
		int color = HtcCommonUtil.getCommonThemeColor(this, 6);
		if (channel == 0) {
			mHeadphoneIconLeftear.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			mHeadphoneIconRightear.setColorFilter(null);
			mHeadphoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.welcome_calibration_cap_left));
			mHeadphoneIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		} else {
			mHeadphoneIconLeftear.setColorFilter(null);
			mHeadphoneIconRightear.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			mHeadphoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.welcome_calibration_cap_right));
			mHeadphoneIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		mVoiceChannel = channel;
		mPage = page - 1;
		mSound = sound;
		mCircleIndex = circleIndex;
		mToneIndex = toneIndex;
		
		// init volume bar
		int volume = AdvancedModeParameter.newInstance().getLevel(mPage, mVoiceChannel);
		// Scales the stored level to the bar's 15 steps: with a device maximum of 30, a stored
		// level of 12 gives 12/30*15 = 6, truncated toward zero. The float cast keeps integer
		// division from yielding 0 first.
		int newVolume = (int)((float)volume / mMaxSystemVolume * 15.0F);
		Log.d(TAG, "setChannelPage: volume = " + volume + ", newVolume = " + newVolume + ", page = " + mPage);
		mVolumeBar.setVolumeLevel(newVolume);
		
		mCircleView.setupAnimation(this, mCircleIndex, mToneIndex, mOnCircleAnimationListener);
	}
	
	/**
	 * Stops any current tone and redraws the circle for the current tone index. It then advances
	 * the index modulo 5, so the next call animates the next of five tones.
	 */
	final void playTone(int sound) {
		if(mIsOnResume) {
			stopTone();
			mCircleView.setupAnimation(this, mCircleIndex, mToneIndex, mOnCircleAnimationListener);
			mToneIndex = (mToneIndex + 1) % 5;
			startProgress();
			// The level is read fresh each time, so a change made by the volume buttons applies to
			// the next repeat.
			int volume = AdvancedModeParameter.newInstance().getLevel(mPage, mVoiceChannel);
			
			// set audio focus
			AudioFocus.getInstance().setVolumeLevel(this, volume);
			
			SoundEffects.getInstance().play(getApplicationContext(), sound, volume, mVoiceChannel);
			int duration = getResources().getInteger(R.integer.play_tone_interval_duration);
			// Reposts itself, so tones keep repeating every play_tone_interval_duration until
			// stopTone removes the message or mIsOnResume turns false.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAY_TONE, sound), duration);
		}
	}
	
	private void stopTone() {
		// Removing the pending message first keeps a queued repeat from restarting playback right
		// after it stops.
		mHandler.removeMessages(MSG_PLAY_TONE);
		SoundEffects.getInstance().stop();
		cancelProgress(false);
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume: " + "page = " + mPage);
		mIsOnResume = true;
		
		// Runs only after an onPause that restored adaptive sound; the flag is cleared first so
		// this happens once per pause and resume pair.
		if (mbDisableAdaptiveSound) {
			mbDisableAdaptiveSound = false;
			boolean bEnabled = ProfileManager.getInstance().isAdaptiveSoundEnabled(this);
			Log.d(TAG, "Adaptive sound: bEnabled = " + bEnabled);
			if (bEnabled) {
				ProfileManager.getInstance().enableAdaptiveSound(this, false);
			}
		}
		
		super.onResume();
		int firstToneDuration = getResources().getInteger(R.integer.play_tone_first_tone_duration);
		// Clears any queued tone so resuming never runs two loops at once; the first tone then
		// waits play_tone_first_tone_duration.
		mHandler.removeMessages(MSG_PLAY_TONE);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAY_TONE, mSound), firstToneDuration);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause: " + "page = " + mPage);
		mIsOnResume = false;
		stopTone();
		super.onPause();
		
		// recover: high priority adaptive sound
		if(mbRestoreAdaptiveSoundStatus) {
			mbDisableAdaptiveSound = true;
			boolean bEnabled = ProfileManager.getInstance().isAdaptiveSoundEnabled(this);
			Log.d(TAG, "Adaptive sound: bEnabled = " + bEnabled);
			if (bEnabled) {
				ProfileManager.getInstance().enableAdaptiveSound(this, true);
			}
		}
		
	}
	
	protected void setRestoreAdaptiveSoundStatus(boolean status) {
		Log.d(TAG, "setRestoreAdaptiveSoundStatus = " + status);
		mbRestoreAdaptiveSoundStatus = status;
	}

	@Override
	protected void onHeadphoneUnplugged() {
		Log.d(TAG, "onHeadphoneUnplugged:");
		showNoHeadPhoneDialog();
	}
	
	/**
	 * Stops playback before the dialog. Its positive button replays the tone only if headphones
	 * are plugged in again, otherwise it shows this dialog again.
	 */
	protected void showNoHeadPhoneDialog() {
		stopTone();
		showWarningDialog(2, mDialogNoHeadPhoneListener);
	}
	
	protected void showDiscardDialog() {
		stopTone();
		showWarningDialog(4, mDialogDiscardListener);
	}
	
	protected void startProgress() {
		if(mCircleView != null) {
			mCircleView.startAnimation();
		}
		mIsStartingProgress = true;
	}
	
	/**
	 * Cancels the circle animation only once startProgress has run at least once.
	 */
	protected void cancelProgress(boolean isDone) {
		if(mIsStartingProgress) {
			if (mCircleView != null) {
				mCircleView.cancelAnimation();
			}
		}
	}
	
	View.OnTouchListener mOnVolumeButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                HtcImageButton imageButton = (HtcImageButton) view;
                int pressColor = mContext.getResources().getColor(R.color.selectmode_icon_bg_press);
                imageButton.setColorFilter(pressColor, PorterDuff.Mode.MULTIPLY);
                imageButton.getBackground().setColorFilter(pressColor, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                imageButton = (HtcImageButton) view;
                imageButton.setColorFilter(null);
                imageButton.getBackground().setColorFilter(null);
                imageButton.setColorFilter(HtcCommonUtil.getCommonThemeColor(mContext, 6), PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                break;			
			}
			return false;
		}

	};
	
	@Override
	public void onClick (View v){
		// Button presses are ignored while isAnimating() reports true.
		switch(v.getId()) {
		case R.id.volume_btn_subtract:
			if(!isAnimating()) {
				Log.d(TAG, "click decrease volume button");
				decreaseVolume();
			}
			break;
		case R.id.volume_btn_add:
			if(!isAnimating()) {
				Log.d(TAG, "click increase volume button");
				increaseVolume();
			}
			break;
		}
	}
	
	private void increaseVolume() {
		int volume = AdvancedModeParameter.newInstance().getLevel(mPage, mVoiceChannel);
		// A stored level of 15 is the upper stop. Otherwise SoundEffects computes the next level
		// from the current one, and the result is stored back before the bar and tone update.
		if (volume == 15) {
			Log.d(TAG, "max volume");
		} else {
			stopTone();
			volume = SoundEffects.getInstance().increaseVolume(this, AdvancedModeParameter.newInstance()
					.getLevel(mPage, mVoiceChannel));
			AdvancedModeParameter.newInstance()
					.setLevel(mPage, mVoiceChannel, volume);
			
			int newVolume = (int)((float)volume / mMaxSystemVolume * 15.0F);
			Log.d(TAG, "increaseVolume: volume = " + volume + ", newVolume = " + newVolume + ", page = " + mPage);
			mVolumeBar.setVolumeLevel(newVolume);
			// Steps the tone index back by one (adding 4 mod 5) to undo the advance from the last
			// playTone. From 3 it goes to 2; playTone then animates index 2 and moves it back to
			// 3, so the replayed tone keeps its index.
			mToneIndex = (mToneIndex + 4) % 5;
			playTone(mSound);
		}
	}
	
	private void decreaseVolume() {
		int volume = AdvancedModeParameter.newInstance().getLevel(mPage, mVoiceChannel);
		if (volume == 1) {//the minimum sound level is 1
			Log.d(TAG, "min volume");
		} else {
			stopTone();
			// The result is stored in the same page and ear slot, so the restarted tone and its
			// later repeats use it.
			volume = SoundEffects.getInstance().decreaseVolume(this, volume);
			AdvancedModeParameter.newInstance()
					.setLevel(mPage, mVoiceChannel, volume);
			
			int newVolume = (int)((float)volume / mMaxSystemVolume * 15.0F);
			Log.d(TAG, "decreaseVolume: volume = " + volume + ", newVolume = " + newVolume + ", page = " + mPage);
			mVolumeBar.setVolumeLevel(newVolume);
			mToneIndex = (mToneIndex + 4) % 5;
			playTone(mSound);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bSuccess = true;
		// Volume keys adjust the test level instead of passing to the base class, and return true
		// so the key counts as handled; other keys go to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Log.d(TAG, "onKeyDown: KEYCODE_VOLUME_DOWN");
			decreaseVolume();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.d(TAG, "onKeyDown: KEYCODE_VOLUME_UP");
			increaseVolume();
		} else {
			bSuccess = super.onKeyDown(keyCode, event);
		}
		return bSuccess;
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed:");
		// Back always asks for confirmation through the discard dialog rather than leaving
		// directly.
		showDiscardDialog();
	}

	CircleAnimation.AnimationEndListener mOnCircleAnimationListener = new CircleAnimation.AnimationEndListener() {
		@Override
		public void onAnimationEnd() {
		}
	};
	
	/**
	 * Subclasses return how many of the eleven report values hold real results; 0 here marks all
	 * of them as unset.
	 */
	protected int getBiDataCurrentIndex() {
		return 0;
	}
	
	/**
	 * Builds eleven key and value pairs: five left-ear levels, five right-ear levels and
	 * ReviewResult. It then overwrites every value from getBiDataCurrentIndex() onward with -1, so
	 * a page returning 2 keeps LeftEar01 and LeftEar02 and sends -1 for the other nine.
	 */
	final void backBIData() {
		int biDataCurrentIndex = getBiDataCurrentIndex();
		Log.d(TAG, "biDataCurrentIndex:" + biDataCurrentIndex);
		
		int[] datas = AdvancedModeParameter.newInstance().getLeftLevels();
		int leftear_250hz = datas[0];
		int leftear_500hz = datas[1];
		int leftear_2000hz = datas[2];
		int leftear_4000hz = datas[3];
		int leftear_8000hz = datas[4];
		
		datas = AdvancedModeParameter.newInstance().getRightLevels();
		int rightear_250hz = datas[0];
		int rightear_500hz = datas[1];
		int rightear_2000hz = datas[2];
		int rightear_4000hz = datas[3];
		int rightear_8000hz = datas[4];
		
		String[] keys = new String[]{
				"LeftEar01",
				"LeftEar02",
				"LeftEar03",
				"LeftEar04",
				"LeftEar05",
				"RightEar01",
				"RightEar02",
				"RightEar03",
				"RightEar04",
				"RightEar05",
				"ReviewResult"};
		String[] values = new String[]{
				Integer.toString(leftear_250hz),
				Integer.toString(leftear_500hz),
				Integer.toString(leftear_2000hz),
				Integer.toString(leftear_4000hz),
				Integer.toString(leftear_8000hz),
				Integer.toString(rightear_250hz),
				Integer.toString(rightear_500hz),
				Integer.toString(rightear_2000hz),
				Integer.toString(rightear_4000hz),
				Integer.toString(rightear_8000hz),
				Integer.toString(-1),
				};
		for(int i = biDataCurrentIndex; i < values.length; i++) {
			values[i] = Integer.toString(-1);
		}
		write("com.htc.htcadaptivesound", "user_action", "setup_advanced_mode", keys, values);
	}
	
	final void backActivity() {
		Log.d(TAG, "backActivity:");
		// With a profile parameter the flow returns to ProfileActivity. Without one it calls
		// enableAdaptiveSound(true) when the profile manager reports adaptive sound enabled, then
		// returns to SelectModeActivity.
		ProfileParameter parameter = (ProfileParameter) getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER");
		if(parameter != null) {
			Log.d(TAG, "profileParameter is not null");
			startProfileActivity(1);
		} else {
			if(ProfileManager.getInstance().isAdaptiveSoundEnabled(mContext)) {
				ProfileManager.getInstance().enableAdaptiveSound(mContext, true);
			}
			this.startSelectModeActivity(1);
		}
	}
	
	/**
	 * Each start helper finishes this activity after launching the next one, so the test page does
	 * not stay on the back stack.
	 */
	protected void startProfileActivity(int type) {
		Log.d(TAG, "startProfileActivity:");
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivity(intent, getAnimationOptions(type));
		this.finish();
	}

	protected void startSelectModeActivity(int type) {
		Log.d(TAG, "startSelectModeActivity:");
		Intent intent = new Intent(this, SelectModeActivity.class);
		startActivity(intent, getAnimationOptions(type));
		this.finish();
	}
	
	protected void startSoundActivityConfirm(int type) {
		Log.d(TAG, "startSoundActivityConfirm:");
		Intent intent = new Intent(this, SoundActivityConfirm.class);
		startActivity(intent, getAnimationOptions(type));
		this.finish();
	}
	
	private DialogListener mDialogNoHeadPhoneListener = new DialogListener() {
		@Override
		public void onCheckboxCheckedChanged(boolean isChecked) {
			Log.d(TAG, "onCheckboxCheckedChanged: " + isChecked);
		}
		
		@Override
		public void onPositiveButtonClick() {
			Log.d(TAG, "onPositiveButtonClick:");
			// Plugging in is checked again here, so confirming without headphones keeps the dialog
			// coming back.
			if(isHeadphonePlugged()) {
				playTone(mSound);
			} else {
				showNoHeadPhoneDialog();
			}
		}
		
		@Override
		public void onNegativeButtonClick() {
			Log.d(TAG, "onNegativeButtonClick:");
			backActivity();
		}
		
		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel:");
		}
		
	};
	
	private DialogListener mDialogDiscardListener = new DialogListener() {
		@Override
		public void onCheckboxCheckedChanged(boolean isChecked) {
			Log.d(TAG, "onCheckboxCheckedChanged: " + isChecked);
		}
		
		@Override
		public void onPositiveButtonClick() {
			Log.d(TAG, "onPositiveButtonClick:");
			// Leaves the test, then reports the levels collected up to this page.
			backActivity();
			backBIData();
		}
		
		@Override
		public void onNegativeButtonClick() {
			Log.d(TAG, "onNegativeButtonClick:");
			hideDialog();
		}
		
		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel:");
		}
		
	};
}
