/*
 * Final quick-mode step: builds a profile from the earlier quick-mode answers, lets the user
 * preview it through headphones with an on/off switch and a left/right balance seek bar, and saves
 * it on Next. onCreate builds mProfileParameter either from an edited profile passed in the intent
 * or from the stored file index. setupResultView then keeps the currently selected profile's gains
 * and creates the review gains. startReviewResult and stopReviewResult toggle the preview, and
 * enableEnhancement writes the review arrays into the shared gain setting. mbConfGainChanged
 * records that write, so that onPause or a failed save can restore the original gains through
 * restoreEnhancement.
 */
package com.htc.htcadaptivesound.quickmode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.BoomSoundService;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.profile.ProfileConfGain;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.profile.ProfileParameter;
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

public class SelectActivityConfirm extends BaseConfirmActivity {
    final String TAG = "AS_" + this.getClass().getSimpleName();

    /**
     * Balance runs from 0 to SEEK_BAR_MAX_LEVEL, with SEEK_BAR_INIT_LEVEL as the centre where
     * neither ear is scaled.
     */
    private final int MSG_SEEKBAR_PROGRESS_CHANGED = 1;
    private final int SEEK_BAR_MAX_LEVEL = 8;
    private final int SEEK_BAR_INIT_LEVEL = 4;
    /**
     * Set once the review arrays have been written with saveConfGain; while it is true, turning
     * the preview off disables adaptive sound and onPause restores the original gains.
     */
    private boolean mbConfGainChanged = false;
    int mSoundBalanceLevel = SEEK_BAR_INIT_LEVEL;
    boolean mbStartReviewResult = false;
    /**
     * Marks that the handler recomputed the review arrays without writing them, so the next
     * switch-on forces a rewrite instead of reusing the earlier gains.
     */
    boolean mbSeekbarLevelChanged = false;

    private String mFilename = "";
    private String mProfileName = "";
    private List<ProfileParameter> mProfileParameterList = new ArrayList<>();

    private HtcEditText mInputProfileName;
    private HtcRimButton mPlayAudioBtn;
    ResultView mResultView;
    private short[] mLeftReviewProfileArray;
    private short[] mRightReviewProfileArray;
    private ProfileConfGain mReviewConfGain;
    private ProfileConfGain mOriginalConfGain;
    /**
     * Runs the debounced seek-bar update: it recomputes the balance only when the progress differs
     * from the stored level, and writes the gains at once only if the preview is playing with the
     * switch on. Otherwise mbSeekbarLevelChanged stays set for the switch listener.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEEKBAR_PROGRESS_CHANGED:
                    if(mSoundBalanceLevel != mSeekBar.getProgress()) {
                        startSoundBalance(mSeekBar.getProgress(), true);
                        mbSeekbarLevelChanged = true;
                        Log.d(TAG, "level is changed");
                    }
                    if (mSwitchBtn.isChecked() && mbStartReviewResult) {
                            enableEnhancement(mSwitchBtn.isChecked(), true);
                            mbSeekbarLevelChanged = false;
                    }
                    break;
            }
        }
    };

    private ProfileParameter mProfileParameter;

    Switch mSwitchBtn;
    SeekBar mSeekBar;
    /**
     * Warning dialog whose listener re-checks the headphones before starting or stopping the
     * preview.
     */
    protected void showNoHeadPhoneDialog() {
        showWarningDialog(3, mDialogNoHeadPhoneListener);
    }
    protected void showDiscardDialog() {
        showWarningDialog(4, mDialogDiscardListener);
    }
    /**
     * Positive button acts like the play button once headphones are present; without them the same
     * dialog is shown again.
     */
    private BaseActivity.DialogListener mDialogNoHeadPhoneListener = new BaseActivity.DialogListener() {
        public void onPositiveButtonClick() {
            Log.d(TAG, "onPositiveButtonClick:");
            if (isHeadphonePlugged()) {
                if (!mbStartReviewResult) {
                    startReviewResult();
                }
                else {
                    stopReviewResult();
                }
            } else {
                showNoHeadPhoneDialog();
            }
        }
        public void onNegativeButtonClick() {
            Log.d(TAG, "onNegativeButtonClick:");
            hideDialog();
        }
        public void onCancel() {
            Log.d(TAG, "onCancel:");
        }
        public void onCheckboxCheckedChanged(boolean checked) {
            Log.d(TAG, "onCheckboxCheckedChanged: " + checked);
        }
    };
    /**
     * Confirming the discard leaves the screen and records -1 as the review result, where a save
     * records 0.
     */
    private BaseActivity.DialogListener mDialogDiscardListener = new BaseActivity.DialogListener() {
        public void onPositiveButtonClick() {
            Log.d(TAG, "onPositiveButtonClick:");
            backActivity();
            doneOrBackBIData(-1);
        }
        public void onNegativeButtonClick() {
            Log.d(TAG, "onNegativeButtonClick:");
            hideDialog();
        }
        public void onCancel() {
            Log.d(TAG, "onCancel:");
        }
        public void onCheckboxCheckedChanged(boolean checked) {
            Log.d(TAG, "onCheckboxCheckedChanged: " + checked);
        }
    };

    /**
     * Toggles the preview, which only runs with headphones plugged in.
     */
    private View.OnClickListener mPlayAudioBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "PlayAudioBtnClickListener: mbStartReviewResult = " + mbStartReviewResult);
            boolean bHeadphonePlugged = isHeadphonePlugged();
            Log.d(TAG, "Headphone plugged = " + bHeadphonePlugged);
            if (bHeadphonePlugged) {
                if (!mbStartReviewResult) {
                    startReviewResult();
                }
                else {
                    stopReviewResult();
                }
            } else {
                showNoHeadPhoneDialog();
            }
        }
    };

    /**
     * While the preview runs, switching on writes the gains again only if the balance changed
     * since the last write, and switching off disables adaptive sound. If the preview is not
     * running, it is started, and startReviewResult applies the switch state itself. The result
     * view opacity always follows the switch.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "SwitchChangeListener: isChecked = " + isChecked + ", bStartReviewResult) = " + mbStartReviewResult);
            if (mbStartReviewResult) {
                if (isChecked) {
                    enableEnhancement(true, mbSeekbarLevelChanged);
                    mbSeekbarLevelChanged = false;
                } else {
                    enableEnhancement(false, false);
                }
            }
            boolean bHeadphonePlugged = isHeadphonePlugged();
            Log.d(TAG, "Headphone plugged = " + bHeadphonePlugged);
            if (bHeadphonePlugged) {
                if (!mbStartReviewResult) {
                    startReviewResult();
                }
            } else {
                showNoHeadPhoneDialog();
            }
            mResultView.setLAndROpacity(isChecked);
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "SeekBar Change: progress = " + progress);
            // Each progress change cancels the pending update and posts a new one 100 ms later, so
            // a quick drag from 4 to 7 yields a single startSoundBalance(7).
            mHandler.removeMessages(MSG_SEEKBAR_PROGRESS_CHANGED);
            mHandler.sendEmptyMessageDelayed(MSG_SEEKBAR_PROGRESS_CHANGED , 100);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStartTrackingTouch");
            boolean bHeadphonePlugged = isHeadphonePlugged();
            Log.d(TAG, "Headphone plugged = " + bHeadphonePlugged);
            if (bHeadphonePlugged) {
                if (!mbStartReviewResult) {
                    startReviewResult();
                }
            } else {
                showNoHeadPhoneDialog();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            Log.d(TAG, "onStopTrackingTouch");
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate:");
        super.onCreate(savedInstanceState);
        setWizardProgress(100);
        int ageIndex = QuickModeParameter.newInstance().getAgeIndex();
        int listenIndex = QuickModeParameter.newInstance().getListenIndex();
        int noiseIndex = QuickModeParameter.newInstance().getNoiseIndex();
        int musicIndex = QuickModeParameter.newInstance().getMusicIndex();
        // fetch profile parameter from intent
        final Intent intent = getIntent();
        // A profile in this extra means an existing profile is being edited, so its filename, name
        // and balance are kept; otherwise a new name and filename come from the stored file index.
        ProfileParameter profileParameter = (ProfileParameter)intent.getSerializableExtra("EXTRA_PROFILE_PARAMETER");
        if (profileParameter != null) {
            Log.d(TAG, "Edit existed profile");
            mFilename = profileParameter.getFilename();
            mProfileName = profileParameter.getProfilename();
            mSoundBalanceLevel = profileParameter.getSoundBalanceLevel();
        } else {
            int fileIndex = BoomSoundPreference.getProfileFileIndex(this);
            mFilename = getFileName(fileIndex);
            mProfileName = getProfileName(fileIndex);
            // file index is increased by 1 only after the new profile is saved,
            // here just set to recorded index
            BoomSoundPreference.setProfileFileIndex(this, fileIndex);
        }
        // Built before setupResultView, which creates the review gains from this parameter.
        mProfileParameter = new ProfileParameter(mFilename, mProfileName, ageIndex, listenIndex, noiseIndex, musicIndex, mSoundBalanceLevel);
        mResultView = findViewById(R.id.view_result);
        mPlayAudioBtn = findViewById(R.id.btn_play_audio);
        mPlayAudioBtn.setBackground(this.getDrawable(R.drawable.btn_group_start_listening_refresh_report));
        mPlayAudioBtn.setTextColor(Color.WHITE);
        mPlayAudioBtn.setOnClickListener(mPlayAudioBtnClickListener);
        mSwitchBtn = findViewById(R.id.quick_mode_on_off_switch);
        mSwitchBtn.setOnCheckedChangeListener(mSwitchChangeListener);
        HtcTintManager.get(this).tintThemeColor(mSwitchBtn);
        mSeekBar = findViewById(R.id.seekbar_sound_balance);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mSeekBar.setMax(SEEK_BAR_MAX_LEVEL);
        // The listener is already attached, so a nonzero level posts a delayed update here; by
        // then setupResultView has stored the same level, so the handler sees no change.
        mSeekBar.setProgress(mSoundBalanceLevel);
        mInputProfileName = findViewById(R.id.input_profile_name);
        mInputProfileName.setText(mProfileName);
        // Places the cursor after the prefilled name.
        mInputProfileName.setSelection(mInputProfileName.getText().length());
        // Must run after the views are found, since it draws the curves into mResultView.
        setupResultView();
    }

    /**
     * Releases both gain objects created in setupResultView.
     */
    protected void onDestroy() {
        Log.d(TAG, "onDestroy:");
        if (mReviewConfGain != null) {
            mReviewConfGain.deinit();
            mReviewConfGain = null;
        }
        if (mOriginalConfGain != null) {
            mOriginalConfGain.deinit();
            mOriginalConfGain = null;
        }
        super.onDestroy();
    }

    /**
     * If the headphones are removed during the preview, the preview stops and the user is asked to
     * plug them back in.
     */
    protected void onAudioBecomingNoisy() {
        Log.d(TAG, "onAudioBecomingNoisy:");
        if (mbStartReviewResult) {
            stopReviewResult();
            showNoHeadPhoneDialog();
        }
    }

    /**
     * Forces a write of the current review arrays whatever was written before, so the audio that
     * follows plays with the latest balance.
     */
    final void startReviewResult() {
        Log.d(TAG, "startReviewResult:");
        mbStartReviewResult = true;
        mPlayAudioBtn.setText(R.string.auto_switch_next);
        enableEnhancement(mSwitchBtn.isChecked(), true);
        mbSeekbarLevelChanged = false;
        playAudio();
    }

    final void stopReviewResult() {
        Log.d(TAG, "stopReviewResult:");
        // A pending seek update is applied now instead of after the review has stopped, so the
        // chosen balance is kept.
        if (mHandler.hasMessages(MSG_SEEKBAR_PROGRESS_CHANGED)) {
            mHandler.removeMessages(MSG_SEEKBAR_PROGRESS_CHANGED);
            startSoundBalance(mSeekBar.getProgress(), true);
        }
        mbStartReviewResult = false;
        mPlayAudioBtn.setText(R.string.confirm_play_audio);
        stopAudio();
        // Done after stopping the audio; mbConfGainChanged stays set, so onPause still restores
        // the original gains.
        enableEnhancement(false, false);
    }

    /**
     * Without review gains nothing is changed. Enabling writes the review arrays on the first call
     * or when forced, with adaptive sound switched off during the write, then switches it on.
     * Disabling only switches it off if review arrays were written.
     */
    final void enableEnhancement(boolean bEnabled, boolean bForceUpdate) {
        Log.d(TAG, "enableEnhancement: enabled = " + bEnabled + ", ConfGainChanged = " + mbConfGainChanged);
        if (mReviewConfGain == null) {
            Log.w(TAG, "ReviewConfGain is null");
            return;
        }
        if (bEnabled) {
            if (!mbConfGainChanged || bForceUpdate) {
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

    /**
     * Clears the written flag and puts back the gains of the profile that was selected on entry,
     * if there was one. It then re-applies the stored adaptive-sound state, so the user's own
     * setting wins over the preview.
     */
    private void restoreEnhancement() {
        Log.d(TAG, "restoreEnhancement:");
        mbConfGainChanged = false;
        if (mOriginalConfGain != null) {
            mOriginalConfGain.saveConfGain();
            Log.d(TAG, "Restore to original conf gain");
        }
        boolean bEnabled = ProfileManager.getInstance().isAdaptiveSoundEnabled(this);
        Log.d(TAG, "Adaptive sound:bEnabled = " + bEnabled);
        ProfileManager.getInstance().enableAdaptiveSound(this, bEnabled);
    }

    /**
     * Derives both ear arrays and the curve offsets from the seek level. For example, progress 1
     * gives level 3: the right array is scaled by getSoundCoefficient(3), the left array stays
     * unscaled, and the margins become -3 and +3 times item_size. At progress 4 both arrays are
     * unscaled and both margins are 0.
     */
    final void startSoundBalance(int progress, boolean bForceUpdate) {
        Log.d(TAG, "startSoundBalance: progress = " + progress + ", bForceUpdate = " + bForceUpdate);
        if (mReviewConfGain == null) {
            Log.e(TAG, "ReviewConfGain is null");
            return;
        }
        // Stored before the null checks below, so the handler's comparison uses the new level even
        // if no arrays are produced.
        mSoundBalanceLevel = progress;
        float fOffset = 0.0f, fLeftMargin = 0.0f, fRightMargin = 0.0f;
        fOffset = this.getResources().getDimension(R.dimen.item_size);
        if (progress < SEEK_BAR_INIT_LEVEL) { // adjust right ear's gain
            int iLevel = SEEK_BAR_INIT_LEVEL - progress;
            double sCoef = mReviewConfGain.getSoundCoefficient(iLevel);
            mLeftReviewProfileArray = mReviewConfGain.getLeftEarProfileArray();
            mRightReviewProfileArray = mReviewConfGain.getRightEarProfileArray(sCoef);
            fLeftMargin = -iLevel * fOffset;
            fRightMargin = iLevel * fOffset;
        } else if (progress > SEEK_BAR_INIT_LEVEL) { // adjust left ear's gain
            int iLevel = progress - SEEK_BAR_INIT_LEVEL;
            double sCoef = mReviewConfGain.getSoundCoefficient(iLevel);
            mLeftReviewProfileArray = mReviewConfGain.getLeftEarProfileArray(sCoef);
            mRightReviewProfileArray = mReviewConfGain.getRightEarProfileArray();
            fLeftMargin = iLevel * fOffset;
            fRightMargin = -iLevel * fOffset;
        } else {
            mLeftReviewProfileArray = mReviewConfGain.getLeftEarProfileArray();
            mRightReviewProfileArray = mReviewConfGain.getRightEarProfileArray();
        }
        if(mResultView == null || mLeftReviewProfileArray == null || mRightReviewProfileArray == null) {
            Log.e(TAG, "ResultView, LeftProfile, RightProfile is null");
            return;
        }
        mResultView.setProfiles(mLeftReviewProfileArray, mRightReviewProfileArray, fLeftMargin, fRightMargin);
        // The first call from setupResultView passes false; later seek updates force a redraw.
        if (bForceUpdate)
            mResultView.forceUpdate();
    }

    /**
     * First keeps the gains of the profile saved in preferences for later restoring. It then
     * builds a throwaway "Review" profile with base loudness on both ears for the default curve
     * and releases it at once. Last, it creates the review gains and applies the initial balance.
     */
    private void setupResultView() {
        Log.d(TAG, "setupResultView:");
        String filename = BoomSoundPreference.getProfileFilename(this);
        Logger.d(TAG, "profile_filename = " + filename);
        if (filename != null && !filename.isEmpty()) {
            ProfileParameter profileParameter = ProfileManager.getInstance().loadProfileParameter(this, filename);
            if (profileParameter != null) {
                mOriginalConfGain = ProfileManager.getInstance().getProfileConfGain(this, profileParameter);
                Log.d(TAG, "keep original conf gain");
            }
        }
        int[] baseLoudness = getResources().getIntArray(R.array.audiogram_base_loudness);
        ProfileParameter profileParameter = new ProfileParameter("Review", "Review", baseLoudness, baseLoudness);
        ProfileConfGain confGain = ProfileManager.getInstance().getProfileConfGain(this, profileParameter);
        short[] defaultProfileArray = confGain.getLeftEarProfileArray();
        confGain.deinit();
        if (defaultProfileArray != null) {
            mResultView.setDefaultProfiles(defaultProfileArray);
        } else {
            Log.d(TAG, "setDefaultProfiles fail");
        }
        // Must come before startSoundBalance, which returns early while mReviewConfGain is null.
        mReviewConfGain = ProfileManager.getInstance().getProfileConfGain(this, mProfileParameter);
        startSoundBalance(mSoundBalanceLevel, false);
    }

    @Override
    protected void initInnerLayout() {
        setSubContentView(R.layout.activity_select_confirm);
    }



    @Override
    protected  void onBtnBackClick() {
        Log.d(TAG, "onBtnBackClick:");
        // Back returns to the previous quick-mode step, the music-style choice.
        Intent intent = new Intent(this, SelectActivityMusicStyle.class);
        startActivity(intent, getAnimationOptions(1));
        finish();
    }

    @Override
    protected void onBtnNextClick(){
        Log.d(TAG, "onBtnNextClick:");
        // An empty name blocks saving without any message to the user.
        if (mInputProfileName.getText().length() == 0) {
            Log.w(TAG, "Profile is empty");
            return;
        }
        mProfileName = mInputProfileName.getText().toString();
        // Stopping the preview and clearing the flag first keeps onPause from restoring the old
        // gains over the profile being saved.
        stopReviewResult();
        mbConfGainChanged = false;
        int iSaveType = 0;
        ProfileParameter oldProParam = (ProfileParameter)getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER");
        if (oldProParam != null) {
            Log.d(TAG, "Edit existed profile");
            // Removing the extra makes later checks of this intent, such as backActivity, treat
            // the profile as no longer being edited.
            getIntent().putExtra("EXTRA_PROFILE_PARAMETER", (Serializable)null);
            iSaveType = 1;
        }
        mProfileParameter.setProfilename(mProfileName);
        mProfileParameter.setSoundBalanceLevel(mSoundBalanceLevel);
        // Copies the arrays of the last balance into the review gains, so the saved profile
        // matches what was previewed.
        mReviewConfGain.updateLeftEarProfileArray(mLeftReviewProfileArray);
        mReviewConfGain.updateRightEarProfileArray(mRightReviewProfileArray);
        if (ProfileManager.getInstance().saveProfileParameter(this, mProfileParameter, mReviewConfGain)) {
            Log.d(TAG, "Enable Quick Mode successfully");
            // Only a new profile advances the file index, so the next new profile gets a fresh
            // filename; editing reuses the existing file.
            if(iSaveType == 0)
                BoomSoundPreference.setProfileFileIndex(this, BoomSoundPreference.getProfileFileIndex(this) + 1);
            doneOrBackBIData(0);
            ProfileManager.getInstance().enableAdaptiveSound(this, false);
            BoomSoundPreference.saveProfileInfo(this, mProfileParameter);
            BoomSoundPreference.setProfileEnabled(this, true);
            BoomSoundPreference.setBoomSoundEnabled(this, true);
            BoomSoundService.setBoomSoundEnabled(this, true);
            List<String> filenameList = ProfileManager.getInstance().queryProfileList(this);
            // With more than one saved profile the profile list opens; with just this one, the
            // list opens only when launched from setup, otherwise the settings screen opens.
            if(filenameList.size() > 1)
                startProfileActivity(1);
            else {
                String mode = getIntent().getStringExtra("EXTRA_LAUNCH_MODE");
                if(mode != null && mode.equals("Launch_Mode_Set_Up")) {
                    Log.d(TAG, "launch mode = Set up");
                    startProfileActivity(1);
                }else
                    startBoomSoundSettingActivity(1);
            }
            // Loads every saved profile and reports how many are quick-mode ones; profiles that
            // fail to load are skipped.
            if (filenameList.size() > 0) {
                int count = filenameList.size();
                for(int i=0;i<count;i++) {
                    ProfileParameter profileParameter = ProfileManager.getInstance().loadProfileParameter(this, filenameList.get(i));
                    if (profileParameter != null) {
                        Log.d(TAG, "parameter is not empty");
                        mProfileParameterList.add(profileParameter);
                    }
                }
                int count_quickMode = 0;
                for (ProfileParameter profileParameter: mProfileParameterList) {
                    if (profileParameter.isQuickMode()) {
                        count_quickMode++;
                    }
                }
                write("com.htc.htcadaptivesound", "system_info", "count", "Quick_Mode", count_quickMode);
            }
        } else {
            Log.e(TAG, "Enable Quick Mode fail");
            // On a failed save the original gains are put back, the file index is left unchanged
            // and the screen closes.
            restoreEnhancement();
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed:");
        showDiscardDialog();
    }
    /**
     * Logs the quick-mode answers together with the result code passed in: 0 after a save, -1
     * after a discard.
     */
    final void doneOrBackBIData(int iBackResult) {
        int ageIndex = QuickModeParameter.newInstance().getAgeIndex();
        int listenIndex = QuickModeParameter.newInstance().getListenIndex();
        int noiseIndex = QuickModeParameter.newInstance().getNoiseIndex();
        int musicIndex = QuickModeParameter.newInstance().getMusicIndex();
        String[] columns = new String[]{"Age", "ListenTime", "NoiseLevel", "MusicType", "ReviewResult"};
        String[] data = new String[]{Integer.toString(ageIndex),Integer.toString(listenIndex), Integer.toString(noiseIndex),
                Integer.toString(musicIndex), Integer.toString(iBackResult)};
        write("com.htc.htcadaptivesound", "user_action", "setup_quick_mode", columns, data);
    }
    final void backActivity() {
        // An edited profile returns to the profile list; a new one returns to mode selection.
        Log.d(TAG, "backActivity:");
        ProfileParameter oldProParam = (ProfileParameter)getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER");
        if (oldProParam != null) {
            Log.d(TAG, "profileParameter is not null");
            startProfileActivity(1);
        } else
            startSelectModeActivity(1);
    }
    protected void onPause() {
        // Leaving the screen stops the preview and, if review gains were written, restores the
        // original gains so the preview never stays active outside this screen.
        Log.d(TAG, "onPause:");
        stopReviewResult();
        if (mbConfGainChanged) {
            restoreEnhancement();
        }
        super.onPause();
    }
}
