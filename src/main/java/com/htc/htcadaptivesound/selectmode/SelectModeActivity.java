/*
 * Presents Quick and Advanced as a radio list and sends the user into the wizard for the chosen
 * mode. The adapter holds the checked row, and onBtnNextClick reads it into mSelectedMode. Next
 * then sets up that mode's parameters and checks the sound balance, and for Advanced also the
 * headphone. A warning dialog is shown when a check fails, and its listener picks the route up
 * again. Back either just finishes (set-up launch) or goes to the profile list or the BoomSound
 * settings screen. onDestroy logs which mode, if any, was taken.
 */
package com.htc.htcadaptivesound.selectmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.htc.htcadaptivesound.BoomSoundSettingActivity;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.advancedmode.AdvancedModeParameter;
import com.htc.htcadaptivesound.advancedmode.SoundActivity250L;
import com.htc.htcadaptivesound.profile.ProfileActivity;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.profile.ProfileParameter;
import com.htc.htcadaptivesound.quickmode.QuickModeParameter;
import com.htc.htcadaptivesound.quickmode.SelectActivityAge;
import com.htc.htcadaptivesound.sound.SoundEffects;
import com.htc.htcadaptivesound.widget.BaseActivity;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRadioButton;

public class SelectModeActivity extends BaseActivity {

	final String TAG = "AS_" + getClass().getSimpleName();

	/**
	 * BI values written in onDestroy: 0 when the user backs out or never presses Next, 1 for
	 * quick, 2 for advanced.
	 */
	private final int MODE_CANCEL_SELECTED = 0;
	private final int MODE_QUICK_SELECTED = 1;
	private final int MODE_ADVANCED_SELECTED = 2;
	private HtcListView mModeSelectList;
	private int mSelectedBIMode = MODE_CANCEL_SELECTED;

	private final String BI_KEY_SELECT_MODE = "select_mode";

	/**
	 * List positions of the two modes. Adapter position is compared with these directly, so
	 * R.array.mode_item_name must list quick first and advanced second.
	 */
	private final int MODE_QUICK_MODE = 0;
	private final int MODE_ADVANCED_MODE = 1;

	/**
	 * Starts at quick mode, which also makes row 0 the row checked first.
	 */
	int mSelectedMode = MODE_QUICK_MODE;
	SelectModeAdapter mModeSelectAdapter;

	private AdapterView.OnItemClickListener mModeSelectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only moves the radio check; nothing is launched until Next is pressed.
			mModeSelectAdapter.setPosition(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mModeSelectList = findViewById(R.id.select_mode_list);
		// Names and descriptions are parallel arrays that getView reads at the same index, so the
		// description array needs at least as many entries as the name array.
		mModeSelectAdapter = new SelectModeAdapter(this, getResources()
				.getStringArray(R.array.mode_item_name), getResources()
				.getStringArray(R.array.mode_item_description),
				mSelectedMode);
		mModeSelectList.setOnItemClickListener(mModeSelectListener);
		mModeSelectList.setAdapter(mModeSelectAdapter);
		mModeSelectList.setCacheColorHint(Color.TRANSPARENT);

	}

	private void startBoomSoundSettingActivity(int animationType) {
		Log.d(TAG, "startBoomSoundSettingActivity:");
		Intent intent = new Intent(this, BoomSoundSettingActivity.class);
		intent.putExtra("StartByInternal", true);
		startActivity(intent, getAnimationOptions(animationType));
		// Each start helper finishes this screen after launching, so it does not stay beneath the
		// next activity.
		finish();
	}

	private void startProfileActivity(int animationType) {
		Log.d(TAG, "startProfileActivity:");
		startActivity(new Intent(this, ProfileActivity.class),
				getAnimationOptions(animationType));
		finish();
	}

	final void startSelectActivityAge(int animationType,
			ProfileParameter profileParameter) {
		Log.d(TAG, "startSelectActivityAge:");

		// put profile parameter to intent extra
		getIntent().putExtra("EXTRA_PROFILE_PARAMETER", profileParameter);

		startActivity(new Intent(this, SelectActivityAge.class),
				getAnimationOptions(animationType));
		finish();
	}

	final void startSoundActivity250L(int animationType,
			ProfileParameter profileParameter) {
		Log.d(TAG, "startSoundActivity250L:");
		
		// put profile parameter to intent extra
		getIntent().putExtra("EXTRA_PROFILE_PARAMETER", profileParameter);
		
		startActivity(new Intent(this, SoundActivity250L.class),
				getAnimationOptions(animationType));
		finish();
	}

	@Override
	protected boolean shouldHideProgressbar() {
		// The wizard progress bar is hidden on this mode picker.
		return true;
	}

	@Override
	protected void initActionbar() {
		super.initActionbar();
		setTitleText(R.string.mode_select_actionbar_title);
	}

	@Override
	protected void initInnerLayout() {
		setSubContentView(R.layout.select_mode);
	}

	@Override
	protected void initFooterButtons() {
		super.initFooterButtons();
		// Only Next is shown; leaving is done with the system back key, which onBackPressed
		// handles.
		hideBackBtn(true);
		setNextBtnText(R.string.footer_btn_next);
	}

	@Override
	protected void onBtnNextClick() {
		Log.d(TAG, "onBtnNextClick:");
		// The balance is sampled once and used by both branches; the dialog listeners query it
		// again when they run.
		boolean isSoundBalanceChanged = isSoundBalanceChanged();
		Log.d(TAG, "Sound Balance changed = " + isSoundBalanceChanged);
		
		// Adapter position is the mode value: 0 for quick, 1 for advanced. Any other value falls
		// to default and does nothing.
		mSelectedMode = mModeSelectAdapter.getPosition();
		switch (mSelectedMode) {
		case MODE_QUICK_MODE:
			Log.d(TAG, "Quick mode");
			mSelectedBIMode = MODE_QUICK_SELECTED;

			// Runs before the balance check, so it happens whether the wizard starts now or after
			// the reset dialog.
			QuickModeParameter.newInstance().init();

			// ask to reset the sound balance first if it is off centre, else start SelectActivityAge
			if (isSoundBalanceChanged) {
				showResetSoundBalanceDialog();
			}
			else {
				startSelectActivityAge(2, null);				
			}
			break;
			
		case MODE_ADVANCED_MODE:
			Log.d(TAG, "Advanced mode");

			boolean isPlugged = isHeadphonePlugged();
			Log.d(TAG, "Headphone plugged = " + isPlugged);
			mSelectedBIMode = MODE_ADVANCED_SELECTED;

			// Sounds and default levels are set up before the headphone check, so they are ready
			// if the no-headphone dialog later lets the user continue.
			SoundEffects.getInstance().initSounds();
			int[] defaultLevel = getResources().getIntArray(
					R.array.advanced_mode_default_sound_level);
			AdvancedModeParameter.newInstance().initLevel(defaultLevel,
					defaultLevel);

			// a headphone is required; ask to reset the sound balance first if it is off centre, else start SoundActivity250L
			if (isPlugged) {
				if (isSoundBalanceChanged) {
					showResetSoundBalanceDialog();
				}
				else {
					startSoundActivity250L(2, null);					
				}
			}
			else {
				showNoHeadPhoneDialog();
			}
			break;

		default:
			break;
		}
	}

	protected void showNoHeadPhoneDialog() {
		// Warning dialog 1 is paired with the no-headphone listener below.
		showWarningDialog(1, mDialogNoHeadPhoneListener);
	}

	/**
	 * Within this class it is shown only from the advanced branch. The positive button checks the
	 * headphone and the balance again live, reopens this dialog while nothing is plugged in, and
	 * otherwise continues to SoundActivity250L or the reset dialog.
	 */
	private DialogListener mDialogNoHeadPhoneListener = new DialogListener() {

		@Override
		public void onCheckboxCheckedChanged(boolean boolCheck) {
			Log.d(TAG, "onCheckboxCheckedChanged: " + boolCheck);
		}

		@Override
		public void onPositiveButtonClick() {
			Log.d(TAG, "onPositiveButtonClick:");
			if (isHeadphonePlugged()) {
				if (isSoundBalanceChanged()) {
					showResetSoundBalanceDialog();
				} else {
					startSoundActivity250L(2, null);
				}
			} else {
				showNoHeadPhoneDialog();
			}
		}

		@Override
		public void onNegativeButtonClick() {
			Log.d(TAG, "onNegativeButtonClick:");
			// Closing the dialog leaves the user on this screen with the selection kept.
			hideDialog();
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel:");
		}
	};

	protected void showResetSoundBalanceDialog() {
		showWarningDialog(6, mDialogResetSoundBalanceListener);
	}

	/**
	 * Resumes whichever mode onBtnNextClick stored in mSelectedMode, which is set before either
	 * dialog can be shown.
	 */
	private DialogListener mDialogResetSoundBalanceListener = new DialogListener() {

		@Override
		public void onCheckboxCheckedChanged(boolean boolCheck) {
			Log.d(TAG, "onCheckboxCheckedChanged: " + boolCheck);
		}

		@Override
		public void onPositiveButtonClick() {
			Log.d(TAG, "onPositiveButtonClick: selected mode = " + mSelectedMode);
			// The reset must come before the switch, because each start call below finishes this
			// activity.
			resetSoundBalance();
			
			switch (mSelectedMode) {
				case MODE_QUICK_MODE:
					startSelectActivityAge(2, null);
					break;
					
				case MODE_ADVANCED_MODE:
					startSoundActivity250L(2, null);
					break;
					
				default:
					break;
			}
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

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed:");

		// Overwrites any value set by Next, so leaving by back is logged as cancelled even after a
		// dialog was shown.
		mSelectedBIMode = MODE_CANCEL_SELECTED;
		// Releases the sound effects whether or not the advanced branch set them up.
		SoundEffects.getInstance().deinit();

		final String launchMode = getIntent().getStringExtra(
				"EXTRA_LAUNCH_MODE");
		// A missing extra is null and takes the else branch instead of failing in equals.
		if (launchMode != null
				&& launchMode
						.equals("Launch_Mode_Set_Up")) {
			Log.d(TAG, "launch mode = Set up");
			// In a set-up launch this screen only closes and returns to the activity that started
			// it.
			finish();
		}
		else {
			// Outside set-up, back goes to the profile list when at least one profile is saved,
			// else to the BoomSound settings screen.
			if (ProfileManager.getInstance().queryProfileList(this).size() > 0) {
				startProfileActivity(1);
			} else {
				startBoomSoundSettingActivity(1);
			}
		}
	}

	/**
	 * A single-choice adapter: mSelectedPosition is the one checked row, and setPosition redraws
	 * the list so the previous radio button clears. getCount and getItem allow a null name array,
	 * but getView indexes both arrays directly.
	 */
	class SelectModeAdapter extends BaseAdapter {

		private int mSelectedPosition = 0;
		private LayoutInflater mInflater;
		private String[] mPrimaryTextList;
		private String[] mSecondaryTextList;

		public SelectModeAdapter(Context context, String[] values,
				String[] secondary, int selectedPosition) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPrimaryTextList = values;
			mSecondaryTextList = secondary;
			mSelectedPosition = selectedPosition;
		}

		@Override
		public int getCount() {
			return (mPrimaryTextList == null) ? 0 : mPrimaryTextList.length;
		}

		@Override
		public Object getItem(int position) {
			return (mPrimaryTextList == null) ? null
					: mPrimaryTextList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;

			View view = convertView;
			// A new row is inflated once, and its two child widgets are cached in a ViewTag so
			// reused rows skip the lookups.
			if (view == null) {
				view = mInflater.inflate(R.layout.select_mode_item,
						null);
				HtcListItem2LineText listItem2LineText = view
						.findViewById(R.id.list_item2_text);
				HtcRadioButton radioButton = view
						.findViewById(R.id.list_item_radiokbox);
				viewTag = new ViewTag(listItem2LineText, radioButton);
				view.setTag(viewTag);
			} else {
				viewTag = (ViewTag) view.getTag();
			}

			// Null checks let a layout without either child id still render.
			if (viewTag.mText != null) {
				viewTag.mText.setPrimaryText(mPrimaryTextList[position]);
				viewTag.mText.setSecondaryText(mSecondaryTextList[position]);
				viewTag.mText.setSecondaryTextSingleLine(false);				
			}

			if (viewTag.mRadioButton != null) {
				// Every bound row recomputes its check from mSelectedPosition, so a recycled row
				// never keeps a stale check.
				viewTag.mRadioButton.setChecked(mSelectedPosition == position);
			}
			((HtcListItem) view).setLastComponentAlign(false);
			((HtcListItem) view).setVerticalDividerEnabled(false);

			return view;
		}

		public int getPosition() {
			return mSelectedPosition;
		}

		public void setPosition(int position) {
			this.mSelectedPosition = position;
			notifyDataSetChanged();
		}

		private class ViewTag {
			protected HtcListItem2LineText mText;
			protected HtcRadioButton mRadioButton;

			public ViewTag(HtcListItem2LineText text,
					HtcRadioButton radioButton) {
				this.mText = text;
				this.mRadioButton = radioButton;
			}
		}
	}

	/**
	 * Writes one user_action record under the package name, with the mode value as its number.
	 */
	private void addBIData(String action, String label, int biMode) {
		super.write("com.htc.htcadaptivesound", "user_action", action,
				label, biMode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Logged once when this instance is destroyed, so it records the final state: 1 or 2 when
		// a start helper finished the screen, 0 after back.
		addBIData(BI_KEY_SELECT_MODE, null, mSelectedBIMode);
	}
}
