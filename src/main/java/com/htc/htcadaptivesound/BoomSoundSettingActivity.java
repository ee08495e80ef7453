/*
 * Shows the sound settings screen: an action-bar master switch plus a two-row list for the Dolby
 * headset effect and the adaptive sound profile, each row with a checkbox. On devices without
 * adaptive sound, onCreate hands off to the Dolby headphone screen and finishes. Otherwise it
 * deletes profile files that fail to load, repairs the stored profile selection, builds the list
 * and syncs the switch with the stored enabled state. The switch listener, the two checkbox
 * handlers and getView all share the mirror fields bDolbyEffectChecked, bAdaptiveSoundChecked and
 * mbDisableSwitchButton. A BoomSoundPreference update listener copies outside changes onto the
 * switch.
 */
package com.htc.htcadaptivesound;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.htc.htcadaptivesound.dolby.DolbyActivityHeadphone;
import com.htc.htcadaptivesound.dolby.DolbyEffectManager;
import com.htc.htcadaptivesound.profile.ProfileActivity;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.profile.ProfileParameter;
import com.htc.htcadaptivesound.selectmode.SelectModeActivity;
import com.htc.htcadaptivesound.widget.BaseListActivity;
import com.htc.lib1.cc.support.widget.HtcTintManager;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

import java.io.File;
import java.util.List;

public class BoomSoundSettingActivity extends BaseListActivity {
    static final String TAG = "AS_" + BoomSoundSettingActivity.class.getSimpleName();

    /**
     * Row positions in the list; LIST_ITEM_COUNT is used both as the row count and as the view
     * type count.
     */
    private final int ITEM_DOLBY_EFFECT = 0;
    private final int ITEM_ADAPTIVE_SOUND_EFFECT = 1;
    private final int LIST_ITEM_COUNT = 2;
    SettingListAdapter mSettingListAdapter;

    private LayoutInflater mInflater;
    private DolbyEffectManager mDolbyEffectManager;

    private BoomSoundSettingStateChange mBoomSoundSettingStateChange;
    /**
     * Set to true only when at least one profile file remains after pruning. It decides which
     * screen row 1 opens and whether that row shows a checkbox.
     */
    private boolean mHasSoundProfiles = false;

    private Context mContext;
    private Switch mSwitchBtn;
    /**
     * One-shot flag set just before a checkbox handler unchecks the switch. The resulting
     * enableBoomSoundSwitchButton(false) call then skips re-applying effects, because the handler
     * has already turned them off. That call clears the flag again.
     */
    private boolean mbDisableSwitchButton = false;

    /**
     * Mirrors of what the two checkboxes show. getView writes them while binding rows and the
     * click handlers write them on toggle. The switch listener and the checkbox handlers read
     * them, so they are only current once the list has been bound.
     */
    boolean bDolbyEffectChecked = false;
    boolean bAdaptiveSoundChecked = false;

    @Override
    protected void onDestroy() {
        if (mDolbyEffectManager != null) {
            mDolbyEffectManager = null;
        }
        // On the unsupported-device path this listener was never created or registered, so the
        // reference is still null here.
        BoomSoundPreference.removeUpdateListener(mBoomSoundSettingStateChange);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate:");
        mContext = this;
        // The inflater is needed by initActionbar() during super.onCreate()
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        super.onCreate(savedInstanceState);
        if (!ProfileManager.isAdaptiveSoundSupported(mContext)) {
            Log.e(TAG, "Device doesn't support adaptive sound");
            // Leaves mDolbyEffectManager, the adapter and the update listener unset, because this
            // activity finishes straight away.
            startDolbyActivityHeadphone(2);
        } else {
            // The launch is recorded only when the caller did not pass StartByInternal=true.
            if (!getIntent().getBooleanExtra("StartByInternal", false)) {
                write("com.htc.htcadaptivesound", "system_info", "launch", null, 1);
            }

            Log.d(TAG, "Device support adaptive sound");

            mDolbyEffectManager = new DolbyEffectManager(mContext);
            boolean needUpdateProfilePreference = false;

            // The first pass prunes profiles. Each listed file whose parameters load as null is
            // deleted. If the deleted file was the selected one, a new selection is flagged.
            // Example: list [a, b], selected b, b loads null and is deleted, so
            // needUpdateProfilePreference becomes true.
            List<String> filenamesList = ProfileManager.getInstance().queryProfileList(mContext);
            String useProfileName = BoomSoundPreference.getProfileFilename(mContext);

            if (filenamesList.size() > 0) {
                String profileFolderPath = ProfileManager.getInstance().getProfileFolderPath(this);
                int count = filenamesList.size();
                for (int i = 0; i < count; i++) {
                    if (ProfileManager.getInstance().loadProfileParameter(mContext, filenamesList.get(i)) == null) {
                        Log.d(TAG, "parameter is empty");
                        String filename = profileFolderPath + "/" + filenamesList.get(i);
                        boolean bDeleted = new File(filename).delete();
                        if (bDeleted) {
                            if (useProfileName.equals(filenamesList.get(i))) {
                                needUpdateProfilePreference = true;
                            }
                        }
                        Log.d(TAG, String.format("[%d] delete = %b,  filename = %s", i, bDeleted, filename));
                    }
                }
            }
            // Re-queried so the list no longer contains the files deleted above.
            List<String> filenames = ProfileManager.getInstance().queryProfileList(mContext);
            if (filenames.size() > 0) {
                // A selection that names no remaining file also forces a reselection. That covers
                // a stale name or one not found by the loop above.
                if (!filenames.contains(useProfileName)) {
                    needUpdateProfilePreference = true;
                }
                mHasSoundProfiles = true;
                Log.d(TAG, "mSelectedModel:" + needUpdateProfilePreference);
                // Falls back to the first remaining profile. Adaptive sound is switched off while
                // the profile is saved and switched back on only if it was on before and the save
                // succeeded. A failed save leaves it off.
                if (needUpdateProfilePreference) {
                    ProfileParameter param = ProfileManager.getInstance().loadProfileParameter(mContext, filenames.get(0));
                    boolean bEnabled = ProfileManager.getInstance().isAdaptiveSoundEnabled(mContext);
                    if (bEnabled) {
                        ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
                    }
                    if (ProfileManager.getInstance().saveProfileParameter(mContext, param)) {
                        BoomSoundPreference.saveProfileInfo(mContext, param);
                        if (bEnabled) {
                            Log.d(TAG, "Enable adaptive sound effect");
                            ProfileManager.getInstance().enableAdaptiveSound(mContext, true);
                            BoomSoundPreference.setProfileEnabled(mContext, true);
                        }
                    }
                }
            } else {
                Log.d(TAG, "profile is empty");
                // With no profiles left, any active adaptive sound is stopped and the stored
                // profile info is cleared, so row 1 shows the training summary.
                if (BoomSoundPreference.isProfileEnabled(mContext)) {
                    ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
                }
                BoomSoundPreference.resetProfileInfo(mContext);
                BoomSoundPreference.setProfileEnabled(mContext, false);
            }

            mSettingListAdapter = new SettingListAdapter();
            setListAdapter(mSettingListAdapter);
            getListView().setCacheColorHint(Color.TRANSPARENT);

            // Reads the stored master state and writes it back through the service.
            boolean enabled = BoomSoundService.isBoomSoundEnabled(mContext);
            BoomSoundService.setBoomSoundEnabled(mContext, enabled);
            // mSwitchBtn is assigned only in initActionbar, so that must already have run.
            // setChecked calls the listener only when the state actually changes. When the switch
            // already matches, enableBoomSoundSwitchButton is called directly, so effects are
            // applied exactly once either way.
            boolean enabledSwitchBtn = mSwitchBtn.isChecked();
            Log.d(TAG, "BoomSoundEnabled = " + enabled + ", SwitchChecked = " + enabledSwitchBtn);
            mSwitchBtn.setChecked(enabled);
            if (enabled == enabledSwitchBtn) {
                enableBoomSoundSwitchButton(enabled);
            }
            // Registered last, after the switch has its initial state.
            mBoomSoundSettingStateChange = new BoomSoundSettingStateChange();
            BoomSoundPreference.addUpdateListener(mBoomSoundSettingStateChange);
        }
    }

    /**
     * Applies the master state, then refreshes the list when the switch went off or when neither
     * checkbox was checked. A refresh makes getView re-read the checkbox states. Example:
     * switching on with both boxes unchecked lets enableBoomSoundSwitchButton store Dolby as
     * enabled, and the refresh then shows the Dolby box checked.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchBtnListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "Switch onCheckedChanged: isChecked =" + isChecked);

            enableBoomSoundSwitchButton(isChecked);

            Boolean bEnabled = (isChecked && (bDolbyEffectChecked || bAdaptiveSoundChecked));

            Log.d(TAG, "bEnabled =" + bEnabled);
            if (!bEnabled) {
                mSettingListAdapter.notifyDataSetChanged();
            }
        }
    };

    // Enable/Disable Boom Sound switch button
    final void enableBoomSoundSwitchButton(boolean bEnabled) {
        Log.d(TAG, "enableBoomSoundSwitchButton: enable = " + bEnabled);
        BoomSoundPreference.setBoomSoundEnabled(mContext, bEnabled);
        if (mbDisableSwitchButton) {
            mbDisableSwitchButton = false;
        } else {
            if (bEnabled) {
                boolean blnEffectCurrentlyChecked = BoomSoundPreference.isDolbyEffectEnabled(mContext);
                boolean blnSwitchProfile = BoomSoundPreference.isProfileEnabled(mContext);
                Log.d(TAG, "DolbyEffect=" + blnEffectCurrentlyChecked + ", AdaptiveSound=" + blnSwitchProfile);
                if (!blnEffectCurrentlyChecked && !blnSwitchProfile) {
                    BoomSoundPreference.setDolbyEffectEnabled(mContext, true);
                    mDolbyEffectManager.applyHeadsetEffectEnabled(true);
                    ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
                } else {
                    mDolbyEffectManager.applyHeadsetEffectEnabled(blnEffectCurrentlyChecked);
                    ProfileManager.getInstance().enableAdaptiveSound(mContext, blnSwitchProfile);
                }
            } else {
                mDolbyEffectManager.applyHeadsetEffectEnabled(false);
                ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
            }
        }
    }

    /**
     * Enable/Disable Dolby Effect CheckBox
     */
    final void enableDolbyEffectCheckBox(boolean bEnabled) {
        Log.d(TAG, "enableDolbyEffectCheckBox: enable = " + bEnabled);
        BoomSoundPreference.setDolbyEffectEnabled(mContext, bEnabled);
        mDolbyEffectManager.applyHeadsetEffectEnabled(bEnabled);
        Boolean bEnabledCheckBox = (bDolbyEffectChecked || bAdaptiveSoundChecked);
        if (bEnabledCheckBox) {
            // If the switch was off, this fires its listener, which applies the stored flags and
            // can turn adaptive sound back on. The lines below then turn adaptive sound off again
            // when its box is unchecked, so the visible boxes win.
            mSwitchBtn.setChecked(true);
            if (!bAdaptiveSoundChecked) {
                BoomSoundPreference.setProfileEnabled(mContext, false);
                ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
            }
        } else {
            // Both boxes are now unchecked. The flag makes the listener's call only store the off
            // state, because both effects are already off here.
            if (mSwitchBtn.isChecked()) {
                mbDisableSwitchButton = true;
                mSwitchBtn.setChecked(false);
            }
        }
    }

    /**
     * Enable/Disable Adaptive Sound CheckBox
     */
    final void enableAdaptiveSoundCheckBox(boolean bEnabled) {
        Log.d(TAG, "enableAdaptiveSoundCheckBox: enable = " + bEnabled);
        BoomSoundPreference.setProfileEnabled(mContext, bEnabled);
        ProfileManager.getInstance().enableAdaptiveSound(mContext, bEnabled);
        Boolean bEnabledCheckBox = (bDolbyEffectChecked || bAdaptiveSoundChecked);
        if (bEnabledCheckBox) {
            mSwitchBtn.setChecked(true);
            if (!bDolbyEffectChecked) {
                BoomSoundPreference.setDolbyEffectEnabled(mContext, false);
                mDolbyEffectManager.applyHeadsetEffectEnabled(false);
            }
        } else {
            if (mSwitchBtn.isChecked()) {
                mbDisableSwitchButton = true;
                mSwitchBtn.setChecked(false);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (position == ITEM_DOLBY_EFFECT) {
            Log.d(TAG, "onListItemClick: Dolby effect");
            startDolbyActivityHeadphone(2);
        } else if (position == ITEM_ADAPTIVE_SOUND_EFFECT) {
            Log.d(TAG, "onListItemClick: Adaptive sound profile");
            // Without profiles the row leads to SelectModeActivity instead of the profile list.
            if (mHasSoundProfiles) {
                startProfileActivity(2);
            } else {
                startSelectModeActivity(2);
            }
        }
    }

    /**
     * Each of the three start methods finishes this activity after launching its target.
     */
    private void startDolbyActivityHeadphone(int direction) {
        Log.d(TAG, "startDolbyActivityHeadphone:");
        Intent intent = new Intent(mContext, DolbyActivityHeadphone.class);
        startActivity(intent, getAnimationOptions(direction));
        finish();
    }

    private void startProfileActivity(int direction) {
        Log.d(TAG, "startProfileActivity:");
        Intent intent = new Intent(mContext, ProfileActivity.class);
        startActivity(intent, getAnimationOptions(direction));
        finish();
    }

    private void startSelectModeActivity(int direction) {
        Log.d(TAG, "startSelectModeActivity:");
        Intent intent = new Intent(this, SelectModeActivity.class);
        startActivity(intent, getAnimationOptions(direction));
        finish();
    }

    /**
     * Serves the two fixed rows. Items and ids are just their positions.
     */
    class SettingListAdapter extends BaseAdapter {
        public SettingListAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return LIST_ITEM_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_COUNT;
        }

        /**
         * Both rows use the same layout. A recycled view keeps its ViewTag, so the child views are
         * looked up only on first inflation.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewTag viewTag = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.boom_setting_item, null);
                HtcListItem2LineText listItem2LineText = convertView.findViewById(R.id.list_item_2_line_text);
                HtcCheckBox checkBox = convertView.findViewById(R.id.checkbox);

                viewTag = new ViewTag( listItem2LineText, checkBox );

                convertView.setTag( viewTag );
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            // Checkbox states depend on the master switch. With the switch off, each box shows
            // unchecked and its mirror field is set to false. With it on, each box shows the
            // stored flag.
            Boolean bEnable = mSwitchBtn.isChecked();

            if (position == ITEM_DOLBY_EFFECT) {
                viewTag.mText.setPrimaryText(R.string.boom_sound_setting_list_title_dolby_effect);
                // The preset index picks a format string from profile_names_headset, which is
                // filled with the ringtone title. The index must fall inside that array.
                int presetInx = mDolbyEffectManager.getHeadsetProfileInNameIndex();
                String[] model = mContext.getResources().getStringArray(R.array.profile_names_headset);
                String ringtone = mContext.getResources().getString(
                        R.string.volume_and_notification_ringtone_list_adaptive_sound_titletext);
                String summary = String.format(model[presetInx], ringtone);
                viewTag.mText.setSecondaryText(summary);
                viewTag.mText.setSecondaryTextSingleLine(false);
                // The listener is re-attached on every bind. It records the box's checked state in
                // the mirror field before calling the enable method, which relies on that field.
                viewTag.mCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final HtcCheckBox checkBox = (HtcCheckBox) v;
                        boolean bChecked = checkBox.isChecked();
                        Log.d(TAG, "Dolby Checkbox: bChecked = " + bChecked);
                        bDolbyEffectChecked = bChecked;
                        enableDolbyEffectCheckBox(bChecked);
                    }
                });
                if (bEnable) {
                    bDolbyEffectChecked = BoomSoundPreference.isDolbyEffectEnabled(mContext);
                    viewTag.mCheckbox.setChecked(bDolbyEffectChecked);
                } else {
                    bDolbyEffectChecked = false;
                    viewTag.mCheckbox.setChecked(bDolbyEffectChecked);
                }
                ((HtcListItem) convertView).setLastComponentAlign(true);
                ((HtcListItem) convertView).setVerticalDividerEnabled(true);
            } else if (position == ITEM_ADAPTIVE_SOUND_EFFECT) {
                viewTag.mText.setPrimaryText(R.string.boom_sound_setting_list_title_adaptive_sound);
                // With profiles, the row shows the stored display name and a checkbox. Without
                // them, it shows the training summary and hides the checkbox, so the row only
                // navigates.
                if (mHasSoundProfiles) {
                    String displayname = BoomSoundPreference.getProfileDisplayname(mContext);
                    viewTag.mText.setSecondaryText(displayname);
                    viewTag.mText.setSecondaryTextSingleLine(false);
                    viewTag.mCheckbox.setVisibility(View.VISIBLE);
                    viewTag.mCheckbox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final HtcCheckBox checkBox = (HtcCheckBox) v;
                            boolean bChecked = checkBox.isChecked();
                            Log.d(TAG, "Adaptivesound Checkbox: bChecked = " + bChecked);
                            bAdaptiveSoundChecked = bChecked;
                            enableAdaptiveSoundCheckBox(bChecked);
                        }
                    });
                    if (bEnable) {
                        bAdaptiveSoundChecked = BoomSoundPreference.isProfileEnabled(mContext);
                        viewTag.mCheckbox.setChecked(bAdaptiveSoundChecked);
                    } else {
                        bAdaptiveSoundChecked = false;
                        viewTag.mCheckbox.setChecked(bAdaptiveSoundChecked);
                    }
                    ((HtcListItem) convertView).setLastComponentAlign(true);
                    ((HtcListItem) convertView).setVerticalDividerEnabled(true);
                } else {
                    viewTag.mText.setSecondaryText(R.string.adaptive_sound_train_summary);
                    viewTag.mText.setSecondaryTextSingleLine(false);
                    viewTag.mCheckbox.setVisibility(View.GONE);
                    ((HtcListItem) convertView).setLastComponentAlign(false);
                    ((HtcListItem) convertView).setVerticalDividerEnabled(false);
                }
            }

            return convertView;
        }

        /**
         * Holds the row's text and checkbox views so that binding a recycled row needs no lookups.
         */
        private class ViewTag {

            protected HtcListItem2LineText mText;
            protected HtcCheckBox mCheckbox;

            public ViewTag(HtcListItem2LineText item2Lines, HtcCheckBox checkBox ) {
                mText = item2Lines;
                mCheckbox = checkBox;
            }
        }

    }

    @Override
    protected boolean shouldHideProgressbar() {
        return true;
    }

    @Override
    protected boolean shouldHideFooterButtons() {
        return true;
    }

    @Override
    protected void initActionbar() {
        // The switch widget is inflated here, wired to mSwitchBtnListener, tinted and placed at
        // the end of the action bar.
        super.initActionbar();
        setTitleText(R.string.home_screen_list_boom_sound_effect_text);

        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.htc_action_bar_switch, null);
        mSwitchBtn = linearLayout.findViewById(R.id.action_bar_switch_widget);
        mSwitchBtn.setOnCheckedChangeListener(mSwitchBtnListener);

        HtcTintManager.get(this).tintThemeColor(mSwitchBtn);

        ActionBarExt actionBarExt = new ActionBarExt(this, getActionBar());
        actionBarExt.getCustomContainer().addEndView(linearLayout);
    }

    @Override
    protected void initInnerLayout() {
        setSubContentView(R.layout.boom_setting_layout);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed:");
        // Back simply finishes the activity, with no animation options.
        finish();
    }

    /**
     * When notified of an enabled state that differs from the switch, it checks or unchecks the
     * switch. That fires mSwitchBtnListener and re-applies the effects. A matching state causes no
     * call.
     */
    private class BoomSoundSettingStateChange implements BoomSoundPreference.UpdateListener {
        @Override
        public void callback(boolean bEnabled) {
            Boolean bEnabledSwitchBtn = mSwitchBtn.isChecked();
            Log.d(TAG, "enabledSwitchBtn = " + bEnabledSwitchBtn + ", enabled = " + bEnabled);
            if (bEnabledSwitchBtn != bEnabled) {
                mSwitchBtn.setChecked(bEnabled);
            }
        }
    }
}
