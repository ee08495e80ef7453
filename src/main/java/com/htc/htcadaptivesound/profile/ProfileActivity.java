/*
 * Lists the saved sound profiles loaded through ProfileManager, with a radio button marking the
 * profile whose filename matches the one stored in BoomSoundPreference, and lets the user switch
 * the active profile or open one for editing. onCreate builds the list; if no profile files exist,
 * it clears the stored profile state and hands over to SelectModeActivity. A radio click is routed
 * through onListItemClick with the radio button's view id and queued on mHandler, which moves the
 * selection, saves the chosen profile (applying the sound balance for Quick Mode) and restores the
 * adaptive sound effect if it was on. A row click seeds the Quick or Advanced Mode parameters and
 * opens the matching editor, possibly through a warning dialog first. Each navigation helper
 * finishes this activity.
 */
package com.htc.htcadaptivesound.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.BoomSoundSettingActivity;
import com.htc.htcadaptivesound.advancedmode.AdvancedModeParameter;
import com.htc.htcadaptivesound.advancedmode.SoundActivity250L;
import com.htc.htcadaptivesound.quickmode.QuickModeParameter;
import com.htc.htcadaptivesound.quickmode.SelectActivityAge;
import com.htc.htcadaptivesound.selectmode.SelectModeActivity;
import com.htc.htcadaptivesound.sound.SoundEffects;
import com.htc.htcadaptivesound.widget.BaseActivity;
import com.htc.htcadaptivesound.widget.BaseListActivity;
import com.htc.lib1.cc.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe main UI about profile activity.
 */
public class ProfileActivity extends BaseListActivity {
    /**
     * Built from the runtime class name, so a subclass logs under its own name with the "AS_"
     * prefix.
     */
    final String TAG = "AS_" + this.getClass().getSimpleName();
    /**
     * The only message code that mHandler acts on; every other code is ignored.
     */
    private final int MSG_RADIO_BUTTON_CLICKED = 1;

    /**
     * Set to this activity in onCreate; the adapter constructor and mHandler read it, so neither
     * may run before onCreate.
     */
    Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds only the profiles that loaded as non-null. The adapter keeps a reference to this same
     * list, not a copy.
     */
    private List<ProfileParameter> mProfileParameterList = new ArrayList<ProfileParameter>();
    ProfileAdapter mProfileAdapter;

    /**
     * Set on a plain row click and read later by both dialog listeners to decide which editor to
     * open; it is null until a row has been clicked.
     */
    ProfileParameter mSelectedProfileParameter = null;

    /**
     * When true, the next onPrepareOptionsMenu rebuilds the menu and then clears the flag.
     */
    private boolean mIsReCreateOptionMenuFlag = false;

    // Sound Balance
    ProfileConfGain mReviewConfGain;
    /**
     * Level 4 (SEEK_BAR_INIT_LEVEL) is the centre. The handler measures the distance from 4, so
     * level 1 and level 7 both give index 3, applied to opposite ears.
     */
    int mSoundBalanceLevel = 4;
    private final int SEEK_BAR_INIT_LEVEL = 4;
    /**
     * Per-ear gain arrays worked out in the handler and written back into mReviewConfGain before
     * the profile is saved.
     */
    short[] mLeftReviewProfileArray;
    short[] mRightReviewProfileArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        super.onCreate(savedInstanceState);

        List<String> filenameList = ProfileManager.getInstance().queryProfileList(mContext);

        // Profiles that fail to load are skipped, so the list can end up shorter than
        // filenameList, or even empty, while still taking this branch.
        if (filenameList.size() > 0) {
            // Show profile list

            int i = 0;
            int size = filenameList.size();

            while (i < size) {
                ProfileParameter profileParameter = ProfileManager.getInstance().loadProfileParameter(
                        mContext, filenameList.get(i));

                if (profileParameter != null) {
                    Log.d(TAG, "parameter is not empty");
                    mProfileParameterList.add(profileParameter);
                }

                i++;
            }

            // The adapter constructor may reset the stored profile and queue a selection of the
            // first row if the stored filename is not among the loaded profiles.
            mProfileAdapter = new ProfileAdapter(mProfileParameterList);
            setListAdapter(mProfileAdapter);

            getListView().setCacheColorHint(Color.TRANSPARENT);
        } else {
            // Profile is empty

            Log.d(TAG, "profile is empty");

            // No profile files exist: the effect is switched off if it was on and the stored
            // profile state is cleared before leaving. mProfileAdapter stays null here, which is
            // why onListItemClick and mHandler check for it.
            if (BoomSoundPreference.isProfileEnabled(mContext)) {
                ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
            }

            // Clear Profile info
            BoomSoundPreference.resetProfileInfo(mContext);

            BoomSoundPreference.setProfileEnabled(mContext, false);

            // Start SelectModeActivity
            startSelectModeActivity(2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu:");

        // createMenus clears the menu before inflating, so calling it again never duplicates
        // items.
        createMenus(menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu(), isReCreateOptionMenu = " + mIsReCreateOptionMenuFlag);

        if (mIsReCreateOptionMenuFlag) {
            createMenus(menu);
            disableReCreateOptionMenuFlag();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected() item: " + item + "\t" + item.getItemId());
        final int id = item.getItemId();
        // Only the delete item does anything. true is returned for every id, so no selection
        // reaches the superclass.
        switch (id) {
            case R.g.menu_delete:
                startProfileDeleteActivity(2);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    private void createMenus(Menu menu) {
        if (menu != null) {
            menu.clear();
            getMenuInflater().inflate(2131755010, menu);
            updateMenuItems(menu);
        }
    }

    /**
     * Enables every item and sets each icon's alpha to 255 (fully opaque), undoing any dimmed
     * state left on the menu.
     */
    private void updateMenuItems(Menu menu) {
        Log.d(TAG, "updateMenuItems:");

        if (menu == null) {
            return;
        }

        if(menu.size() == 0) {
            return;
        }

        int size = menu.size();

        for(int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);

            if(item != null) {
                item.setEnabled(true);
                Drawable drawable = item.getIcon();
                if(drawable != null) {
                    drawable.setAlpha(255);
                }
            }
        }
    }

    private void disableReCreateOptionMenuFlag() {
        mIsReCreateOptionMenuFlag = false;
    }

    /**
     * Keeps two parallel lists: entry i of mSelectList says whether entry i of mParameterList is
     * selected. The constructor gives both lists the same size.
     */
    class ProfileAdapter extends BaseAdapter {
        private List<ProfileParameter> mParameterList;
        private List<Boolean> mSelectList;

        public ProfileAdapter(List<ProfileParameter> parameterList) {
            super();

            if (parameterList == null) {
                throw new NullPointerException("ParameterList must not be null");
            }

            mParameterList = parameterList;

            // Check which profile has selected
            String fileName = BoomSoundPreference.getProfileFilename(mContext);
            boolean fileExisted = false;
            mSelectList = new ArrayList<Boolean>();

            final int size = mParameterList.size();

            // Matches on filename. If two profiles share the stored filename, both start out
            // checked until changeSelected runs.
            for (int i = 0; i < size; i++) {
                if (mParameterList.get(i).getFilename().equals(fileName)) {
                    mSelectList.add(true);
                    fileExisted = true;
                } else {
                    mSelectList.add(false);
                }
            }

            // A stored filename that matches nothing falls back to the first row. The effect is
            // disabled and the preferences are cleared first, so nothing points at the missing
            // file while the first profile is being saved.
            if (!fileExisted && (mSelectList.size() > 0)) {
                Log.d(TAG, "Set first item as seleted item");

                if (BoomSoundPreference.isProfileEnabled(mContext)) {
                    // Disable effect which is being applied now
                    ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
                }

                // Clear Profile info
                BoomSoundPreference.resetProfileInfo(mContext);

                BoomSoundPreference.setProfileEnabled(mContext, false);

                // Select first item
                changeSelected(0);

                // The message is queued on the main looper, so it is handled only after onCreate
                // returns. By then mProfileAdapter has been assigned, which the handler's null
                // check needs. Removing pending messages first means only the latest selection is
                // applied.
                mHandler.removeMessages(MSG_RADIO_BUTTON_CLICKED);
                Message message = mHandler.obtainMessage(MSG_RADIO_BUTTON_CLICKED);
                message.arg1 = 0;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public int getCount() {
            return (mParameterList == null ? 0 : mParameterList.size());
        }

        @Override
        public Object getItem(int position) {
            return (mParameterList == null ? null : mParameterList.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions; onListItemClick tells radio clicks apart from row clicks by
            // the radio button's view id instead.
            return position;
        }

        /**
         * Rows are recycled: a new row is inflated only when convertView is null, and its text and
         * radio views are cached in a ViewTag so later binds skip findViewById.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (mParameterList != null) {
                ProfileParameter profileParameter = mParameterList.get(position);

                if (profileParameter != null) {
                    // reuse views
                    if (rowView == null) {
                        rowView = mInflater.inflate(2130968668, null);

                        HtcListItem2LineText text = rowView.
                                findViewById(2131689737);

                        HtcRadioButton radio = rowView.
                                findViewById(2131689738);

                        ViewTag viewTag = new ViewTag(text, radio);
                        rowView.setTag(viewTag);
                    }

                    ViewTag viewTag = (ViewTag)rowView.getTag();

                    // Set profile name
                    viewTag.mText.setPrimaryText(profileParameter.getProfilename());

                    if (profileParameter.isQuickMode()) {
                        viewTag.mText.setSecondaryText(2131296402);
                    } else {
                        viewTag.mText.setSecondaryText(2131296401);
                    }

                    viewTag.mText.setSecondaryTextSingleLine(false);

                    // A focusable child in a ListView row stops the row from receiving item
                    // clicks. Keeping the radio unfocusable lets row clicks and radio clicks both
                    // work.
                    viewTag.mRadioButton.setFocusable(false);
                    // The listener is set again on every bind, so a recycled row reports the
                    // position it currently shows, not the one it was first inflated for.
                    viewTag.mRadioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The radio button's view id marks the click as a radio button click
                            onListItemClick(null, null, position, 2131689738L);
                        }
                    });

                    // Set Radio button
                    if ((position < mSelectList.size()) && mSelectList.get(position)) {
                        viewTag.mRadioButton.setChecked(true);
                    } else {
                        viewTag.mRadioButton.setChecked(false);
                    }

                    ((HtcListItem)rowView).setLastComponentAlign(true);
                    ((HtcListItem)rowView).setVerticalDividerEnabled(true);
                }
            }

            return rowView;
        }

        /**
         * Returns the selected profiles in list order. The handler takes only the first one, so
         * after changeSelected this normally holds exactly one entry.
         */
        public List<ProfileParameter> getSelectedParameterList() {
            List<ProfileParameter> selectList = new ArrayList<ProfileParameter>();

            int i = 0;
            int size = mSelectList.size();

            while (i < size) {
                if (mSelectList.get(i)) {
                    // selected
                    selectList.add(mParameterList.get(i));
                }

                i++;
            }

            return selectList;
        }

        /**
         * Marks only the item at the given position as selected.
         * Call notifyDataSetChanged afterwards to refresh the list.
         *
         * @param position
         */
        public void changeSelected(int position) {
            // A position outside 0..size-1 clears every mark. For example, with size 3 and
            // position 5, all three entries become false.
            int i = 0;
            int size = mSelectList.size();

            while (i < size) {
                if (i == position) {
                    // selected
                    mSelectList.set(i, true);
                } else {
                    mSelectList.set(i, false);
                }

                i++;
            }
        }

        /**
         * View holder stored as the row's tag so a recycled row can be rebound without looking up
         * its children again.
         */
        private class ViewTag {
            protected HtcListItem2LineText mText;
            protected HtcRadioButton mRadioButton;

            public ViewTag(HtcListItem2LineText text, HtcRadioButton button) {
                mText = text;
                mRadioButton = button;
            }
        }
    } // end class

    /**
     * Applies a radio selection. It marks the row, takes the first selected profile, notes whether
     * adaptive sound was on and turns it off, then saves the profile. Only if the save succeeds
     * are the profile info stored and the effect turned back on, and only if it was on before. A
     * failed save leaves the effect off and the preferences unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RADIO_BUTTON_CLICKED:
                    Log.d(TAG, "MSG_RADIO_BUTTON_CLICKED:");

                    if (mProfileAdapter == null) {
                        Log.e(TAG, "mProfileAdapter is null");
                        break;
                    }

                    int position = msg.arg1;
                    mProfileAdapter.changeSelected(position);

                    mProfileAdapter.notifyDataSetChanged();

                    List<ProfileParameter> selectList = mProfileAdapter.getSelectedParameterList();

                    if (selectList.size() > 0) {

                        ProfileParameter parameter = selectList.get(0);

                        final boolean isProfileEnabled = ProfileManager.getInstance()
                                .isAdaptiveSoundEnabled(mContext);

                        if (isProfileEnabled) {
                            // Disable effect which is being applied now
                            ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
                        }

                        boolean ret = false;

                        Log.d(TAG, "isQuickMode = " + parameter.isQuickMode());

                        // Quick Mode
                        if (parameter.isQuickMode()) {
                            mReviewConfGain = ProfileManager.getInstance().
                                    getProfileConfGain(mContext, parameter);

                            mSoundBalanceLevel = parameter.getSoundBalanceLevel();
                            Log.d(TAG, "mSoundBalanceLevel = " + mSoundBalanceLevel);

                            // Worked example: level 2 gives index 2, so the left array stays as is
                            // and the right array is scaled by getSoundCoefficient(2). Level 6
                            // gives index 2 as well but scales the left array instead. Level 4
                            // leaves both arrays unscaled.
                            if (mSoundBalanceLevel < SEEK_BAR_INIT_LEVEL) {
                                // Left ear
                                int index = SEEK_BAR_INIT_LEVEL - mSoundBalanceLevel;

                                double coe = mReviewConfGain.getSoundCoefficient(index);

                                mLeftReviewProfileArray = mReviewConfGain.getLeftEarProfileArray();
                                mRightReviewProfileArray = mReviewConfGain
                                        .getRightEarProfileArray(coe);
                            } else if (mSoundBalanceLevel > SEEK_BAR_INIT_LEVEL) {
                                // Right ear
                                int index = mSoundBalanceLevel - SEEK_BAR_INIT_LEVEL;

                                double coe = mReviewConfGain.getSoundCoefficient(index);

                                mLeftReviewProfileArray = mReviewConfGain.getLeftEarProfileArray(coe);
                                mRightReviewProfileArray = mReviewConfGain.getRightEarProfileArray();
                            } else {
                                mLeftReviewProfileArray = mReviewConfGain.getLeftEarProfileArray();
                                mRightReviewProfileArray = mReviewConfGain.getRightEarProfileArray();
                            }

                            // The arrays are written back into the gain object before saving, so
                            // the saved gains include the balance adjustment.
                            mReviewConfGain.updateLeftEarProfileArray(mLeftReviewProfileArray);
                            mReviewConfGain.updateRightEarProfileArray(mRightReviewProfileArray);

                            // Quick Mode saves the parameter together with the computed gains;
                            // Advanced Mode saves the parameter alone.
                            ret = ProfileManager.getInstance().saveProfileParameter(mContext, parameter,
                                    mReviewConfGain);
                        } else {
                            // Advanced Mode
                            ret = ProfileManager.getInstance().saveProfileParameter(mContext, parameter);
                        }

                        Log.d(TAG, "ret = " + ret);

                        if (ret) {
                            BoomSoundPreference.saveProfileInfo(mContext, parameter);

                            if (isProfileEnabled) {
                                Log.d(TAG, "Enable adaptive sound effect");
                                // Enable effect which is being applied now
                                ProfileManager.getInstance().enableAdaptiveSound(mContext, true);

                                BoomSoundPreference.setProfileEnabled(mContext, true);
                            }
                        }
                    } else {
                        Log.e(TAG, "selectList is empty");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listener for the no-headphone warning dialog
     */
    private BaseActivity.DialogListener mDialogNoHeadPhoneListener = new BaseActivity.DialogListener() {
        @Override
        public void onCheckboxCheckedChanged(boolean isChecked) {
            Log.d(TAG, "onCheckboxCheckedChanged: " + isChecked);
        }

        // Checks the headphone again. If it is still unplugged, the same dialog is shown again, so
        // the user cannot reach SoundActivity250L without headphones. Once they are plugged in, a
        // changed sound balance still has to be confirmed through the reset dialog.
        @Override
        public void onPositiveButtonClick() {
            Log.d(TAG, "onPositiveButtonClick:");

            if (isHeadphonePlugged()) {
                if (isSoundBalanceChanged()) {
                    showResetSoundBalanceDialog();
                } else {
                    startSoundActivity250L(2, mSelectedProfileParameter);
                }
            } else {
                // Keep Showing popup window
                showNoHeadPhoneDialog();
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

    private BaseActivity.DialogListener mDialogResetSoundBalanceListener = new BaseActivity.DialogListener() {
        @Override
        public void onCheckboxCheckedChanged(boolean isChecked) {
            Log.d(TAG, "onCheckboxCheckedChanged: " + isChecked);
        }

        // Resets the balance and then opens the editor that matches the mode of the remembered
        // profile. mSelectedProfileParameter must already be set, which a row click does before
        // showing this dialog.
        @Override
        public void onPositiveButtonClick() {
            Log.d(TAG, "onPositiveButtonClick:");

            resetSoundBalance();

            if (mSelectedProfileParameter.isQuickMode()) {
                startSelectActivityAge(2, mSelectedProfileParameter);
            } else {
                startSoundActivity250L(2, mSelectedProfileParameter);
            }
        }

        // Declining only closes the dialog and leaves the user on the profile list.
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

    /**
     * Handles two kinds of call: real row clicks from the ListView, and radio clicks from getView
     * with null list and view and the radio button's view id as id. Because getItemId returns the
     * position, a row click never carries that id in practice.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG, "onListItemClick: position = " + position);

        // Be called before initial
        if (mProfileAdapter == null) {
            Log.w(TAG, "mProfileAdapter is null");
            return;
        }

        ProfileParameter profileParameter = (ProfileParameter)mProfileAdapter.getItem(position);

        if (profileParameter == null) {
            Log.w(TAG, "profileParameter is null");
            return;
        }

        // Radio button clicked
        if (id == 2131689738L) {
            // Radio clicks only queue a message; saving and toggling the effect happen later in
            // mHandler, and an older pending selection is dropped.
            mHandler.removeMessages(MSG_RADIO_BUTTON_CLICKED);
            Message message = mHandler.obtainMessage(MSG_RADIO_BUTTON_CLICKED);
            message.arg1 = position;
            mHandler.sendMessage(message);
        } else {
            // The balance state is read once, before either mode branch, and both branches use it
            // to decide whether to ask the user first.
            boolean isSoundBalanceChanged = isSoundBalanceChanged();
            Log.d(TAG, "Sound Balance changed = " + isSoundBalanceChanged);

            mSelectedProfileParameter = profileParameter;

            // Quick Mode
            if (profileParameter.isQuickMode()) {
                int age = profileParameter.getAgeIndex();
                int listen = profileParameter.getListenIndex();
                int noise = profileParameter.getNoiseIndex();
                int music = profileParameter.getMusicIndex();

                // QuickModeParameter is seeded with the profile's four indices before
                // SelectActivityAge opens, so the editor starts from this profile's answers.
                QuickModeParameter.newInstance().init(age, listen, noise, music);

                if (isSoundBalanceChanged) {
                    // Pop up Dialog for asking User's choice
                    showResetSoundBalanceDialog();
                } else {
                    startSelectActivityAge(2, mSelectedProfileParameter);
                }
            }
            // Advanced Mode
            else {
                // Only Advanced Mode needs headphones here; Quick Mode goes straight on without
                // checking.
                boolean isHeadphonePlugged = isHeadphonePlugged();
                Log.d(TAG, "Headphone plugged = " + isHeadphonePlugged);

                // Initialize sound effects
                SoundEffects.getInstance().initSounds();

                int[] gainLeft = profileParameter.getLeftLevels();
                int[] gainRight = profileParameter.getRightLevels();

                // The stored left and right levels are handed to AdvancedModeParameter before
                // SoundActivity250L opens.
                AdvancedModeParameter.newInstance().initLevel(gainLeft, gainRight);

                // Remember selected profile
                mSelectedProfileParameter = profileParameter;

                if (isHeadphonePlugged) {
                    if (isSoundBalanceChanged) {
                        // Pop up Dialog for asking User's choice
                        showResetSoundBalanceDialog();
                    } else {
                        // Start SoundActivity250L
                        startSoundActivity250L(2,
                                mSelectedProfileParameter);
                    }
                } else {
                    // Pop up Dialog
                    showNoHeadPhoneDialog();
                }
            }
        }
    }

    protected void showNoHeadPhoneDialog() {
        showWarningDialog(1, mDialogNoHeadPhoneListener);
    }

    protected void showResetSoundBalanceDialog() {
        showWarningDialog(6, mDialogResetSoundBalanceListener);
    }

    private void startBoomSoundSettingActivity(int transition) {
        Log.d(TAG, "startBoomSoundSettingActivity:");
        // Marks the launch with "StartByInternal" set to true and then closes this list.
        Intent intent = new Intent(this, BoomSoundSettingActivity.class);
        intent.putExtra("StartByInternal", true);
        startActivity(intent, getAnimationOptions(transition));
        finish();
    }

    final void startSelectModeActivity(int transition) {
        Log.d(TAG, "startSelectModeActivity:");

        // Closing this activity after the start means Back from SelectModeActivity does not return
        // here.
        Intent intent = new Intent(this, SelectModeActivity.class);
        startActivity(intent, getAnimationOptions(transition));
        finish();
    }

    /**
     * Start SelectActivityAge for Quick Mode
     */
    final void startSelectActivityAge(int transition, ProfileParameter parameter) {
        Log.d(TAG, "startSelectActivityAge:");

        Intent intent = getIntent();
        intent.putExtra("EXTRA_PROFILE_PARAMETER", parameter);

        startActivity(new Intent(this, SelectActivityAge.class),
                getAnimationOptions(transition));
        finish();
    }

    /**
     * Start SoundActivity250L for Advanced Mode
     */
    final void startSoundActivity250L(int transition, ProfileParameter parameter) {
        Log.d(TAG, "startSoundActivity250L:");

        Intent intent = getIntent();
        intent.putExtra("EXTRA_PROFILE_PARAMETER", parameter);

        startActivity(new Intent(this, SoundActivity250L.class),
                getAnimationOptions(transition));
        finish();
    }

    /**
     * Like every navigation helper here, this finishes the list, so the next screen replaces it
     * instead of stacking on top of it.
     */
    protected void startProfileDeleteActivity(int transition) {
        Log.d(TAG, "startProfileDeleteActivity:");
        startActivity(new Intent(this, ProfileDeleteActivity.class),
                getAnimationOptions(transition));
        finish();
    }

    @Override
    protected boolean shouldHideProgressbar() {
        return true;
    }

    @Override
    protected boolean shouldHideFooterButtons() {
        return true;
    }

    /**
     * Sets the title and adds an end-side action button that opens SelectModeActivity, which also
     * finishes this list.
     */
    @Override
    protected void initActionbar() {
        super.initActionbar();

        setTitleText(2131296342);

        ActionBarContainer container = new ActionBarExt(this, getActionBar()).getCustomContainer();
        ActionBarItemView actionView = new ActionBarItemView(this);
        actionView.setIcon(2130837915);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectModeActivity(2);
            }
        });
        container.addEndView(actionView);
    }

    @Override
    protected void initInnerLayout() {
        setSubContentView(2130968661);
    }

    /**
     * Releases the sound effects before leaving. A launch tagged "Launch_Mode_Set_Up" simply
     * finishes and returns to its caller. Any other launch, including one without the extra (the
     * null check covers that), goes on to BoomSoundSettingActivity.
     */
    @Override
    public void onBackPressed() {
        SoundEffects.getInstance().deinit();

        final String launchMode = getIntent().getStringExtra("EXTRA_LAUNCH_MODE");

        if ((launchMode != null) && launchMode.equals("Launch_Mode_Set_Up")) {
            Log.d(TAG, "launch mode = Set up");
            finish();
        } else {
            startBoomSoundSettingActivity(1);
        }
    }
}
