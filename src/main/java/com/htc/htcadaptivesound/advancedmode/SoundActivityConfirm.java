/*
 * The activity is the final advanced-mode step. It builds a profile from the left and right levels
 * held by AdvancedModeParameter, draws its ear curves against a default curve in a ResultView, and
 * lets the user preview it through headphones. During the preview, adaptive sound runs with the
 * review gains. The preview state lives in two flags: enableEnhancement writes the review gains
 * and sets mbConfGainChanged, and restoreEnhancement writes back the gains of the profile named in
 * preferences. Next saves the profile under the typed name, updates preferences and the service,
 * then routes onward. Back, discard and onPause stop the preview, and onPause also restores the
 * gains if review gains were written.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.BoomSoundService;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.profile.ProfileConfGain;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.profile.ProfileParameter;
import com.htc.htcadaptivesound.sound.SoundEffects;
import com.htc.htcadaptivesound.utility.Logger;
import com.htc.htcadaptivesound.widget.BaseActivity;
import com.htc.htcadaptivesound.widget.BaseConfirmActivity;
import com.htc.htcadaptivesound.widget.ResultView;
import com.htc.lib1.cc.support.widget.HtcTintManager;
import com.htc.lib1.cc.widget.HtcEditText;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SoundActivityConfirm extends BaseConfirmActivity {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    final String TAG = "AS_" + this.getClass().getSimpleName();

    ResultView mResultView;

    /**
     * Set once enableEnhancement has written the review gains; cleared by restoreEnhancement and
     * by a save. onPause reads it to decide whether the original gains must be written back.
     */
    private boolean mbConfGainChanged = false;
    /**
     * True while the preview plays; the play button, the switch and the dialog retry all branch on
     * it to start or stop.
     */
    boolean mbStartReviewResult = false;

    private Switch mSwitchBtn;
    private HtcRimButton mPlayAudioBtn;
    private HtcEditText mInputProfileName;

    private String mFilename = "";
    private String mProfileName = "";
    /**
     * Holds the filename and name chosen in onCreate with the current levels; only its name is
     * replaced at save time.
     */
    private ProfileParameter mProfileParameter;
    /**
     * Gain object of the profile under review. Its ear arrays are cached below for
     * enableEnhancement and the save; it is released in onDestroy.
     */
    private ProfileConfGain mReviewConfGain;

    private List<ProfileParameter> mProfileParameterList = new ArrayList<ProfileParameter>();

    private short[] mLeftReviewProfileArray;
    private short[] mRightReviewProfileArray;

    /**
     * Gains of the profile whose filename is stored in preferences when the activity opens, or
     * null if there is none or it fails to load; restoreEnhancement writes it back.
     */
    private ProfileConfGain mOriginalConfGain;

    private BaseActivity.DialogListener mDialogNoHeadPhoneListener = new BaseActivity.DialogListener() {

        @Override
        public void onCheckboxCheckedChanged(boolean isChecked) {
            Log.d(TAG, "onCheckboxCheckedChanged: " + isChecked);
        }

        @Override
        public void onPositiveButtonClick() {
            Log.d(TAG, "onPositiveButtonClick:");
            // The retry repeats the play button's check, so the warning comes back until
            // headphones are plugged in.
            if (isHeadphonePlugged()) {
                if (!mbStartReviewResult)
                    startReviewResult();
                else
                    stopReviewResult();
            } else
                showNoHeadPhoneDialog();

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

    protected void showNoHeadPhoneDialog() {
        showWarningDialog(3, mDialogNoHeadPhoneListener);
    }

    /**
     * Toggles the preview; without headphones it only shows the warning.
     */
    private View.OnClickListener mPlayAudioBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d(TAG, "PlayAudioBtnClickListener: mbStartReviewResult = " + mbStartReviewResult);
            boolean isHeadphonePlugged = isHeadphonePlugged();
            Log.d(TAG, "Headphone plugged = " + isHeadphonePlugged);
            if (isHeadphonePlugged) {
                if (!mbStartReviewResult)
                    startReviewResult();
                else
                    stopReviewResult();
            } else
                showNoHeadPhoneDialog();

        }
    };

    private BaseActivity.DialogListener mDialogDiscardListener = new BaseActivity.DialogListener() {

        @Override
        public void onCheckboxCheckedChanged(boolean isChecked) {
            Log.d(TAG, "onCheckboxCheckedChanged: " + isChecked);
        }

        @Override
        public void onPositiveButtonClick() {
            Log.d(TAG, "onPositiveButtonClick:");
            backActivity();

            // -1 is logged as ReviewResult for a discard, where a successful save logs 0.
            doneOrBackBIData(-1);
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

    private CompoundButton.OnCheckedChangeListener mSwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "SwitchChangeListener: isChecked = " + isChecked);
            // While previewing, the new switch state is applied at once, with update=true so the
            // review gains are rewritten.
            if (mbStartReviewResult) {
                enableEnhancement(isChecked, true);
            }

            boolean isHeadphonePlugged = isHeadphonePlugged();
            Log.d(TAG, "Headphone plugged = " + isHeadphonePlugged);
            // A switch change with headphones plugged and no preview running starts the preview,
            // and startReviewResult reads the switch state itself.
            if (isHeadphonePlugged) {
                if (!mbStartReviewResult)
                    startReviewResult();
            } else
                showNoHeadPhoneDialog();
            // The curves' opacity follows the switch, whether or not headphones are present.
            mResultView.setLAndROpacity(isChecked);
        }
    };

    protected void showDiscardDialog() {
        showWarningDialog(4, mDialogDiscardListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate:");
        super.onCreate(savedInstanceState);

        setWizardProgress(100);
        int[] leftLevels = AdvancedModeParameter.newInstance().getLeftLevels();
        int[] rightLevels = AdvancedModeParameter.newInstance().getRightLevels();
        ProfileParameter extraProfileParameter =
                (ProfileParameter) getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER");
        // An edited profile keeps its filename and name. A new one derives both from the stored
        // file index, which is written back unchanged here and only advanced after a successful
        // save.
        if (null != extraProfileParameter) {
            Log.d(TAG, "Edit existed profile");
            mFilename = extraProfileParameter.getFilename();
            mProfileName = extraProfileParameter.getProfilename();
        } else {
            int fileIndex = BoomSoundPreference.getProfileFileIndex(this);
            mFilename = getFileName(fileIndex);
            mProfileName = getProfileName(fileIndex);
            BoomSoundPreference.setProfileFileIndex(this, fileIndex);
        }

        mProfileParameter = new ProfileParameter(mFilename, mProfileName, leftLevels, rightLevels);
        mResultView = findViewById(R.id.result_view1);
        mPlayAudioBtn = findViewById(R.id.play_audio_button1);
        mPlayAudioBtn.setBackground(getDrawable(R.drawable.btn_background_rim));
        mPlayAudioBtn.setTextColor(Color.WHITE);
        mPlayAudioBtn.setOnClickListener(mPlayAudioBtnClickListener);
        mSwitchBtn = findViewById(R.id.switch1);
        mSwitchBtn.setOnCheckedChangeListener(mSwitchChangeListener);
        HtcTintManager.get(this).tintThemeColor(mSwitchBtn);
        mInputProfileName = findViewById(R.id.profile_name);
        mInputProfileName.setText(mProfileName);
        // Puts the cursor after the prefilled name.
        mInputProfileName.setSelection(mInputProfileName.getText().length());

        // Needs mProfileParameter and mResultView, which are assigned above.
        setupResultView();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy:");
        SoundEffects.getInstance().deinit();

        // Nulling after deinit keeps a second destroy path from releasing the same gain object
        // twice.
        if (null != mReviewConfGain) {
            mReviewConfGain.deinit();
            mReviewConfGain = null;
        }

        if (null != mOriginalConfGain) {
            mOriginalConfGain.deinit();
            mOriginalConfGain = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onAudioBecomingNoisy() {
        Log.d(TAG, "onAudioBecomingNoisy:");
        // Unplugging during a preview stops it and warns; with no preview running, nothing
        // happens.
        if (mbStartReviewResult) {
            stopReviewResult();
            showNoHeadPhoneDialog();
        }
    }

    final void startReviewResult() {
        Log.d(TAG, "startReviewResult:");

        mbStartReviewResult = true;
        mPlayAudioBtn.setText(R.string.result_stop_btn);

        // update=true, so each start writes the review gains again before adaptive sound is
        // enabled.
        enableEnhancement(mSwitchBtn.isChecked(), true);

        playAudio();
    }

    final void stopReviewResult() {
        Log.d(TAG, "stopReviewResult:");
        mbStartReviewResult = false;
        mPlayAudioBtn.setText(R.string.result_play_btn);

        stopAudio();
        // With enable=false, adaptive sound is switched off only if review gains were written.
        // mbConfGainChanged stays true, so onPause can still restore the original gains.
        enableEnhancement(false, false);

    }

    /**
     * With a null review gain, it only logs. When enabling, the first call or any call with
     * update=true turns adaptive sound off, writes the cached ear arrays, sets the flag, and then
     * turns adaptive sound on. A later enable with update=false only turns it on. When disabling,
     * it acts only if gains were written.
     */
    final void enableEnhancement(boolean enable, boolean update) {
        Log.d(TAG, "enableEnhancement: enabled = " + enable + ", ConfGainChanged = " + mbConfGainChanged);
        if (null == mReviewConfGain) {
            Log.w(TAG, "ReviewConfGain is null");
        } else if (enable) {
            if (!mbConfGainChanged || update) {
                ProfileManager.getInstance().enableAdaptiveSound(this, false);

                mbConfGainChanged = true;
                mReviewConfGain.saveConfGain(mLeftReviewProfileArray, mRightReviewProfileArray);
                Log.d(TAG, "save reviw conf gain");
            }
            ProfileManager.getInstance().enableAdaptiveSound(this, true);
        } else {
            if (mbConfGainChanged) {
                ProfileManager.getInstance().enableAdaptiveSound(this, false);
            }
        }
    }

    private void restoreEnhancement() {
        Log.d(TAG, "restoreEnhancement:");
        // The flag is cleared first, so a later onPause does not restore again.
        mbConfGainChanged = false;
        if (null != mOriginalConfGain) {
            mOriginalConfGain.saveConfGain();
            Log.d(TAG, "Restore to original conf gain");
        }

        // Reapplies the state the manager reports, so adaptive sound ends as it was configured
        // outside the preview.
        boolean bEnabled = ProfileManager.getInstance().isAdaptiveSoundEnabled(this);
        Log.d(TAG, "Adaptive sound: bEnabled = " + bEnabled);
        ProfileManager.getInstance().enableAdaptiveSound(this, bEnabled);
    }

    private void setupResultView() {
        Log.d(TAG, "setupResultView:");
        String profile_filename = BoomSoundPreference.getProfileFilename(this);
        Logger.d(TAG, "profile_filename = " + profile_filename);
        // The original gains are kept only for a non-empty stored filename whose parameters load.
        if (null != profile_filename && !profile_filename.isEmpty()) {
            ProfileParameter parameter = ProfileManager.getInstance().loadProfileParameter(this, profile_filename);
            if (null != parameter) {
                mOriginalConfGain = ProfileManager.getInstance().getProfileConfGain(this, parameter);
                Log.d(TAG, "keep original conf gain");
            }
        }

        // The default curve uses the resource levels for both ears. Only the left-ear array is
        // read, and the temporary gain object is released straight after.
        int[] levels = getResources().getIntArray(R.array.default_gain_params);
        ProfileParameter parameter =
                new ProfileParameter("Review", "Review", levels, levels);
        ProfileConfGain gain = ProfileManager.getInstance().getProfileConfGain(this, parameter);
        short[] default_profile = gain.getLeftEarProfileArray();
        gain.deinit();
        if (null != default_profile)
            mResultView.setDefaultProfiles(default_profile);
        else
            Log.d(TAG, "setDefaultProfiles fail");

        // The review arrays cached here are what enableEnhancement writes and what the save pushes
        // back into mReviewConfGain. If either is null, the view gets no profiles.
        mReviewConfGain = ProfileManager.getInstance().getProfileConfGain(this, mProfileParameter);
        mLeftReviewProfileArray = mReviewConfGain.getLeftEarProfileArray();
        mRightReviewProfileArray = mReviewConfGain.getRightEarProfileArray();

        if (null != mLeftReviewProfileArray && null != mRightReviewProfileArray)
            mResultView.setProfiles(mLeftReviewProfileArray, mRightReviewProfileArray, 0, 0);
        else
            Log.d(TAG, "setProfiles fail");

    }

    @Override
    protected void initInnerLayout() {
        setSubContentView(R.layout.sound_activity_confirm_inner_layout);

    }

    @Override
    protected void onBtnBackClick() {
        Log.d(TAG, "onBtnBackClick:");
        // Back goes to SoundActivity8000R with animation option 1 and finishes this activity. It
        // does not go through the discard dialog.
        startActivity(new Intent(this, SoundActivity8000R.class), this.getAnimationOptions(1));
        finish();
    }

    @Override
    protected void onBtnNextClick() {
        Log.d(TAG, "onBtnNextClick:");
        // An empty name only logs, so the user stays on this screen.
        if (0 == mInputProfileName.getText().length())
            Log.w(TAG, "Profile is empty");
        else {
            mProfileName = mInputProfileName.getText().toString();
            // The preview is stopped while the flag is still set, so adaptive sound is switched
            // off. Clearing the flag then stops the following onPause from overwriting the saved
            // gains with the original ones.
            stopReviewResult();
            mbConfGainChanged = false;
            boolean isEdit = false;
            ProfileParameter extraProfileParameter =
                    (ProfileParameter) getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER");
            if (null != extraProfileParameter) {
                Log.d(TAG, "Edit existed profile");
                // Removing the extra makes later reads of it in this activity, such as
                // backActivity, take the new-profile path.
                getIntent().putExtra("EXTRA_PROFILE_PARAMETER", (Serializable) null);
                isEdit = true;
            }

            mProfileParameter.setProfilename(mProfileName);
            // The cached arrays are pushed back into the gain object so the save stores the
            // reviewed curves.
            mReviewConfGain.updateLeftEarProfileArray(mLeftReviewProfileArray);
            mReviewConfGain.updateRightEarProfileArray(mRightReviewProfileArray);

            if (ProfileManager.getInstance().saveProfileParameter(this, mProfileParameter, mReviewConfGain)) {
                Log.d(TAG, "Enable Adaptive Sound successfully");
                // Only a new profile advances the file index, so the next new profile gets the
                // next filename and name.
                if (!isEdit) {
                    int fileIndex = BoomSoundPreference.getProfileFileIndex(this);
                    BoomSoundPreference.setProfileFileIndex(this, fileIndex + 1);
                }
                doneOrBackBIData(0);
                // Adaptive sound is switched off, the new profile is recorded as current, and both
                // profile and sound enhancement are marked enabled in preferences and the service.
                ProfileManager.getInstance().enableAdaptiveSound(this, false);
                BoomSoundPreference.saveProfileInfo(this, mProfileParameter);
                BoomSoundPreference.setProfileEnabled(this, true);
                BoomSoundPreference.setBoomSoundEnabled(this, true);
                BoomSoundService.setBoomSoundEnabled(this, true);

                List<String> profileList = ProfileManager.getInstance().queryProfileList(this);

                // With more than one stored profile, or when launched in set-up mode, the profile
                // list opens; otherwise the settings screen opens.
                if (profileList.size() > 1) {
                    startProfileActivity(1);
                } else {
                    String mode = getIntent().getStringExtra("EXTRA_LAUNCH_MODE");
                    if (null != mode && mode.equals("Launch_Mode_Set_Up")) {
                        Log.d(TAG, "launch mode = Set up");
                        startProfileActivity(1);
                    } else {
                        startBoomSoundSettingActivity(1);
                    }
                }

                // Counts the profiles that load and are not quick mode. For example, with three
                // names where one fails to load and one is quick mode, the count written is 1.
                if (profileList.size() > 0) {
                    mProfileParameterList.clear();
                    int size = profileList.size();
                    for (int index = 0; index < size; index++) {
                        ProfileParameter parameter =
                                ProfileManager.getInstance().loadProfileParameter(this, profileList.get(index));
                        if (null != parameter) {
                            Log.d(TAG, "parameter is not empty");
                            mProfileParameterList.add(parameter);
                        }
                    }

                    int iAdvancedModeTotal = 0;
                    for (ProfileParameter parameter : mProfileParameterList) {
                        if (!parameter.isQuickMode())
                            iAdvancedModeTotal++;
                    }

                    write("com.htc.htcadaptivesound", "system_info", "count", "Advanced_Mode", iAdvancedModeTotal);
                }

            } else {
                // On a failed save the activity puts the original gains back and finishes without
                // advancing the file index or changing the preferences.
                Log.e(TAG, "Enable Adaptive Sound fail");
                // On a failed save the activity puts the original gains back and finishes without
                // advancing the file index or changing the preferences.
                restoreEnhancement();
                finish();
            }

        }

    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed:");
        // Back is routed through the discard dialog instead of leaving at once.
        showDiscardDialog();
    }

    /**
     * Reads the first five levels of each ear, so both arrays must hold at least five entries. It
     * reports them as ten strings plus the result: 0 for a save, -1 for a discard.
     */
    final void doneOrBackBIData(int result) {
        int[] leftLevels = AdvancedModeParameter.newInstance().getLeftLevels();
        int[] rightLevels = AdvancedModeParameter.newInstance().getRightLevels();

        int LeftEar01 = leftLevels[0];
        int LeftEar02 = leftLevels[1];
        int LeftEar03 = leftLevels[2];
        int LeftEar04 = leftLevels[3];
        int LeftEar05 = leftLevels[4];

        int RightEar01 = rightLevels[0];
        int RightEar02 = rightLevels[1];
        int RightEar03 = rightLevels[2];
        int RightEar04 = rightLevels[3];
        int RightEar05 = rightLevels[4];

        write("com.htc.htcadaptivesound", "user_action", "setup_advanced_mode", new String[] {
                "LeftEar01", "LeftEar02", "LeftEar03", "LeftEar04", "LeftEar05",
                "RightEar01", "RightEar02", "RightEar03", "RightEar04", "RightEar05",
                "ReviewResult" }, new String[] { Integer.toString(LeftEar01), Integer.toString(LeftEar02),
                Integer.toString(LeftEar03), Integer.toString(LeftEar04), Integer.toString(LeftEar05),
                Integer.toString(RightEar01), Integer.toString(RightEar02), Integer.toString(RightEar03),
                Integer.toString(RightEar04), Integer.toString(RightEar05), Integer.toString(result) });
    }

    final void backActivity() {
        Log.d(TAG, "backActivity:");
        ProfileParameter extraProfileParameter =
                (ProfileParameter) getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER");
        // When editing, back leads to the profile list. For a new profile, adaptive sound is
        // re-enabled only if the manager reports it enabled, and then mode selection opens.
        if (null != extraProfileParameter) {
            Log.d(TAG, "profileParameter is not null");
            startProfileActivity(1);
        } else {
            boolean bEnabled = ProfileManager.getInstance().isAdaptiveSoundEnabled(this);
            if (bEnabled)
                ProfileManager.getInstance().enableAdaptiveSound(this, true);
            startSelectModeActivity(1);
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause:");
        // The preview always stops on pause. The original gains are written back only if review
        // gains were written and not yet saved or restored.
        stopReviewResult();
        if (mbConfGainChanged) {
            restoreEnhancement();
        }

        super.onPause();
    }

}
