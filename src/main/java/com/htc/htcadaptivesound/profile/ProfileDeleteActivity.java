/*
 * Shows the saved sound profiles as a list with a checkable delete mark on each row, and deletes
 * the marked profile files from disk. onCreate loads the profiles into a list that the inner
 * adapter shares by reference, alongside its own parallel list of selection flags. Each tap on a
 * mark toggles one flag, redraws the rows, and puts the selected count in the title, enabling the
 * action-bar delete button. Pressing delete runs deleteSelectedParameterList, biData and
 * onBackPressed in that order. onBackPressed opens the profile screen if files remain, or the
 * settings screen if none do, and finishes this activity either way.
 */
package com.htc.htcadaptivesound.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.BoomSoundService;
import com.htc.htcadaptivesound.BoomSoundSettingActivity;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.dolby.DolbyEffectManager;
import com.htc.htcadaptivesound.utility.Logger;
import com.htc.htcadaptivesound.widget.BaseListActivity;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileDeleteActivity extends BaseListActivity {
    /**
     * Uses the runtime class's simple name, so log lines carry the "AS_" prefix and the name of
     * the running class.
     */
    private final String TAG = "AS_" + getClass().getSimpleName();
    /**
     * Holds only the profiles that loaded. The adapter keeps this same list object, so its row
     * positions index into it.
     */
    private List<ProfileParameter> mProfileParameterList = new ArrayList<ProfileParameter>();
    /**
     * Stays null when no profile files exist, because onCreate then finishes without building it.
     */
    ProfileDeleteAdapter            mProfileDeleteAdapter;
    /**
     * Created in initActionbar. updateDeleteStatus calls it without a null check, so that method
     * needs initActionbar to have already run.
     */
    private ActionBarItemView mActionBarDeleteButton;
    private DolbyEffectManager      mDolbyEffectManager;
    private LayoutInflater          mInflater;
    private Context                 mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate, so they are already set while the base class
        // runs its own setup.
        mContext = this;
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        super.onCreate(savedInstanceState);
        
        // Used only by isDolbyAdaptiveSoundEnabled after a deletion.
        mDolbyEffectManager = new DolbyEffectManager(mContext);
        List<String> filenameList = ProfileManager.getInstance().
                queryProfileList(mContext);
        // With no profile files the adapter is never created and the activity finishes, so later
        // handlers must allow a null adapter.
        if (filenameList.size() > 0) {
            int count = filenameList.size();
            for (int i = 0; i < count; i++)
            {
                final ProfileParameter parameter = ProfileManager.getInstance().
                        loadProfileParameter(mContext, filenameList.get(i));
                // Profiles that fail to load are left out, so list positions index this loaded
                // list, not filenameList.
                if (parameter != null) {  
                    Log.d(TAG, "parameter is not empty");
                    mProfileParameterList.add(parameter);
                }
            }
            // The adapter starts with every selection flag false, one flag per loaded profile.
            mProfileDeleteAdapter = new ProfileDeleteAdapter(mProfileParameterList);
            setListAdapter(mProfileDeleteAdapter);
            getListView().setCacheColorHint(Color.TRANSPARENT);
        } else {
            Log.d(TAG, "profile is empty");
            // finish is called only after setup, so no list adapter is set in this branch.
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Only drops the reference; nothing else is released here.
        if (mDolbyEffectManager != null) mDolbyEffectManager = null;
        super.onDestroy();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Reached both from list view clicks and from each row's delete-mark listener, which
        // passes null for the list and view.
        Log.d(TAG, "onListItemClick: position = " + position);
        if (mProfileDeleteAdapter == null) {
            Log.w(TAG, "mProfileDeleteAdapter is null");
            return;
        }
        
        // The position goes straight to ArrayList.get, so a position outside the loaded list
        // throws IndexOutOfBoundsException.
        final ProfileParameter profileParameter = (ProfileParameter) mProfileDeleteAdapter.getItem(position);
        if (profileParameter == null) {
            Log.w(TAG, "profileParameter is null");
            return;
        }
        
        // The toggle runs only when id equals R.id.deleteProfileMark, which is what the
        // delete-mark listener passes. A plain row click passes its item id, which getItemId makes
        // the position.
        if (id == R.id.deleteProfileMark) {
            // Toggle first, then notifyDataSetChanged so getView redraws the checked marks, then
            // refresh the title and button from the new count.
            mProfileDeleteAdapter.changeSelected(position);
            mProfileDeleteAdapter.notifyDataSetChanged();
            updateDeleteStatus();
        }
    }
    
    private void updateDeleteStatus() {
        if (mProfileDeleteAdapter == null) {
            Log.e(TAG, "mProfileDeleteAdapter is null");
            return;
        }
        
        final int selectCount = mProfileDeleteAdapter.getSelectedCount();
        // For example, 2 selected rows set the title to "2" and enable delete. Clearing both gives
        // an empty title and a disabled button.
        if (selectCount > 0) {
            setTitleText(String.valueOf(selectCount));
            mActionBarDeleteButton.setEnabled(true);
        } else {
            setTitleText("");
            mActionBarDeleteButton.setEnabled(false);
        }
    }
    
    final void deleteSelectedParameterList()
    {
        Log.d(TAG, "deleteSelectedList:");
        
        if (mProfileDeleteAdapter != null) {
            // Read before deleting so the loop can tell whether the active profile is among the
            // selected ones.
            String currProfileFilename = BoomSoundPreference.getProfileFilename(mContext);
            List<ProfileParameter> selectList = mProfileDeleteAdapter.getSelectedParameterList();
            Log.d(TAG, "selectList size = " + selectList.size());
            boolean isCurrentProfileDeleted = false;
            if (selectList.size() > 0) {  
                String profileFolderPath = ProfileManager.getInstance().getProfileFolderPath(this);
                int count = selectList.size();
                for (int i = 0; i < count; i++) {
                    // Null entries are skipped; they are neither compared nor deleted.
                    if (selectList.get(i) != null) {
                        // delete the profile file
                        if (selectList.get(i).getFilename().equals(currProfileFilename)) {
                            isCurrentProfileDeleted = true;
                        }
                        // The path is the profile folder plus "/" plus the stored filename.
                        String filename = profileFolderPath + "/" + selectList.get(i).getFilename();
                        // The delete result is only logged, and the loop goes on to the next entry
                        // either way.
                        boolean isSuccess = new File(filename).delete();
                        Logger.d(TAG, String.format("[%d] delete = %b,  filename = %s", i, isSuccess, filename));
                    }
                }
            }
            
            // When the active profile was removed, adaptive sound is turned off if its preference
            // was on. Then the stored profile info is reset and the profile flag is cleared.
            if (isCurrentProfileDeleted) {
                Log.d(TAG, "Selected profile is deleted");
                if (BoomSoundPreference.isProfileEnabled(mContext)) {
                    ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
                }
                BoomSoundPreference.resetProfileInfo(mContext);
                BoomSoundPreference.setProfileEnabled(mContext, false);
            }
            
            //Disable boom sound if adaptive sound is no longer available
            if (!isDolbyAdaptiveSoundEnabled()) {
                Log.d(TAG, "isDolbyAdaptiveSoundEnabled: false");
                BoomSoundPreference.setBoomSoundEnabled(mContext, false);
                BoomSoundService.setBoomSoundEnabled(mContext, false);
            }
            // Queries the disk again, so the count reflects the deletions just made. When no
            // profiles remain, the set-up screen is flagged to show again.
            if (ProfileManager.getInstance().queryProfileList(mContext).size() == 0) {
                Log.d(TAG, "set BoomSoundSetUpShowAgain as true");
                BoomSoundPreference.setBoomSoundSetUpShowAgain(mContext, true);
            }
            // Shown whenever the adapter exists, including when nothing was selected.
            showToast(getString(R.string.delete_profile_message));
        }
    }
     
    /**
     * Returns true if the headset effect is on. Otherwise it returns true only when the conf file
     * path exists. For example, effect off and no conf path gives false.
     */
    private boolean isDolbyAdaptiveSoundEnabled() {
        if (mDolbyEffectManager.isHeadsetEffectEnabled()) {
            return true;
        } else if (!ProfileManager.getInstance().isConfFilePathExisted(mContext)) {
            return false;
        }
        return true;
    }
    
    private void startBoomSoundSettingActivity(int animationIndex) {
        Log.d(TAG, "startBoomSoundSettingActivity:");
        Intent i = new Intent(ProfileDeleteActivity.this, BoomSoundSettingActivity.class);
        // Marks the launch as coming from inside the app.
        i.putExtra("StartByInternal", true);
        // Start transition animation
        startActivity(i, getAnimationOptions(animationIndex));
        // Terminate current activity
        ProfileDeleteActivity.this.finish();
    }
    
    private void startProfileActivity(int animationIndex) {
        Log.d(TAG, "startProfileActivity:");
        Intent intent = new Intent(ProfileDeleteActivity.this, ProfileActivity.class);
        startActivity(intent, getAnimationOptions(animationIndex));
        // Terminate current activity
        ProfileDeleteActivity.this.finish();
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
        super.initActionbar();
        
        //++ Set title
        setTitleText("");

        //++ Add the delete button
        ActionBarExt actionBarExt = new ActionBarExt(this, getActionBar());
        ActionBarContainer customContainer = actionBarExt.getCustomContainer();
        
        mActionBarDeleteButton = new ActionBarItemView(this);
        mActionBarDeleteButton.setIcon(R.drawable.ic_delete);
        // Order matters: biData and onBackPressed re-read the profile files, so both must run
        // after the files are deleted.
        mActionBarDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an adapter there is nothing to delete, so the click does nothing and the
                // screen stays open.
                if(mProfileDeleteAdapter != null){
                    deleteSelectedParameterList();
                    biData();
                    onBackPressed();
                }
            }
        });
        customContainer.addEndView(mActionBarDeleteButton);
        // Starts disabled; only updateDeleteStatus enables it, once at least one row is marked.
        mActionBarDeleteButton.setEnabled(false);
    }

    /**
     * Writes the counts of Quick and Advanced profiles left on disk. For example, 3 loadable
     * profiles with 2 quick give Quick_Mode 2 and Advanced_Mode 1. Profiles that fail to load are
     * counted in neither, and with no files both counts are 0.
     */
    final void biData(){
        int quickModeCount = 0;
        int advancedModeCount = 0;
        // Reads the profile folder again instead of using mProfileParameterList, so files deleted
        // just before are not counted.
        List<String> filenameList = ProfileManager.getInstance().queryProfileList(this);
        final List<ProfileParameter> currentList = new ArrayList<ProfileParameter>();
        if (filenameList.size() > 0){
            int count = filenameList.size();
            for (int i = 0; i < count; i++){
                final ProfileParameter parameter = ProfileManager.getInstance().loadProfileParameter(this, filenameList.get(i));
                if (parameter != null) {  
                    Log.d(TAG, "parameter is not empty");
                    currentList.add(parameter);
                }
            }
            for (ProfileParameter parameter : currentList){
                if (parameter.isQuickMode()){
                    quickModeCount++;
                }else{
                    advancedModeCount++;
                }
            }
            write("com.htc.htcadaptivesound", "system_info", "count", "Quick_Mode", quickModeCount);
            write("com.htc.htcadaptivesound", "system_info", "count", "Advanced_Mode", advancedModeCount);
        }else {
            int count = 0;
            write("com.htc.htcadaptivesound", "system_info", "count", "Quick_Mode", count);
            write("com.htc.htcadaptivesound", "system_info", "count", "Advanced_Mode", count);
        }
    }
    @Override
    protected void initInnerLayout() {
        // Supplies this screen's layout to the base activity through setSubContentView.
        setSubContentView(R.layout.profile_delete_activity);
    }
    
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super. It decides the destination
        // from the profile files currently on disk.
        final int profileCount = ProfileManager.getInstance().queryProfileList(this).size();
        if (profileCount > 0) { //ProfileActivity
            // Go back to Profile Activity
            startProfileActivity(1);
        } else { //BoomSoundSettingActivity
            // Go back to BoomSoundSetting Activity
            startBoomSoundSettingActivity(1);
        }
    }
    
    /**
     * Binds one row per loaded profile. mDeleteList is built with the same size, so flag i is the
     * selection of row i.
     */
    class ProfileDeleteAdapter extends BaseAdapter {
        private List<ProfileParameter> mParameterList;
        private List<Boolean> mDeleteList;

        public ProfileDeleteAdapter(List<ProfileParameter> parameterList) {
            // A null list is rejected here, so the null checks in the other methods never see a
            // null list from this constructor.
            if (parameterList == null) {
                throw new NullPointerException("ParameterList must not be null");
            }
            mParameterList = parameterList;
            mDeleteList = new ArrayList<Boolean>();
            final int count = mParameterList.size();
            for(int i = 0; i < count; i++){
                mDeleteList.add(false);
            }
        }
        
        @Override
        public int getCount() {
            return (mParameterList == null) ? 0 : mParameterList.size();
        }

        @Override
        public Object getItem(int position) {
            return (mParameterList == null) ? null : mParameterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * With 4 profiles this returns 4; with none it returns 1.
         */
        @Override
        public int getViewTypeCount() {
            // A list view needs at least one view type, even with no rows.
            return (mParameterList == null || mParameterList.isEmpty()) ? 1 : mParameterList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // When the list or the entry is null, the convertView passed in is returned unchanged.
            if (mParameterList != null) {
                final ViewTag viewTag;
                final ProfileParameter parameter = mParameterList.get(position);
                if (parameter != null) {
                    if (convertView == null) {
                        viewTag = new ViewTag();
                        // Inflated with a null parent; the holder is stored as the view's tag so
                        // later calls can reuse it.
                        viewTag.mView = mInflater.inflate(R.layout.common_list_item2_text_with_delete, null);
                        viewTag.mText = viewTag.mView.findViewById(R.id.text);
                        viewTag.mDeleteButton = viewTag.mView.findViewById(R.id.deleteProfileMark);
                        viewTag.mView.setTag(viewTag);
                    } else {
                        // ViewGroup convertView; reuse and update it
                        viewTag = (ViewTag) convertView.getTag();
                    }
                    viewTag.mText.setPrimaryText(parameter.getProfilename());
                    viewTag.mText.setSecondaryText(parameter.isQuickMode() ? R.string.boomsound_select_quick
                            : R.string.boomsound_select_advanced);
                    viewTag.mText.setSecondaryTextSingleLine(false);                    
                    viewTag.mDeleteButton.setFocusable(false);
                    // A new listener is set on each bind and captures the current position, so a
                    // reused row toggles the flag of the row it now shows.
                    viewTag.mDeleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Routes the tap through onListItemClick with the delete-mark id, so
                            // it uses the same toggle-and-refresh path as a row click.
                            ProfileDeleteActivity.this.onListItemClick(null, null, position, R.id.deleteProfileMark);
                        }
                    });
                    // The bounds check keeps a position past the flag list from throwing; such a
                    // row shows as unchecked.
                    if (position < mDeleteList.size() && mDeleteList.get(position)) {
                        viewTag.mDeleteButton.setChecked(true);
                    } else {
                        viewTag.mDeleteButton.setChecked(false);
                    }
                    ((HtcListItem)viewTag.mView).setLastComponentAlign(false);
                    ((HtcListItem)viewTag.mView).setVerticalDividerEnabled(false);
                    convertView = viewTag.mView;
                }
            }
            return convertView;
        }
        
        public List<ProfileParameter> getSelectedParameterList()
        {
            // Selected entries come back in list order. For example, flags [true, false, true]
            // return items 0 and 2.
            List<ProfileParameter> list = new ArrayList<ProfileParameter>();
            int count = mDeleteList.size();
            for(int i = 0 ; i < count; i++){
                if(mDeleteList.get(i)){
                    list.add(mParameterList.get(i));
                }
            }
            return list;
        }
        
        public int getSelectedCount() {
            int selectedCount = 0;
            // An empty flag list gives 0 without looping.
            if (mDeleteList.size() != 0) {
                for(int i = 0; i < mDeleteList.size(); i++){
                    if(mDeleteList.get(i)){
                        selectedCount++;
                    }
                }
            }
            return selectedCount;
        }
        
        /**
         * Positions outside the flag list are ignored. Each call flips one flag, so two taps on
         * the same row leave it unselected.
         */
        public void changeSelected(int position){
            if(position >= 0 && position < mDeleteList.size()){
                mDeleteList.set(position, !mDeleteList.get(position));
            }
        }
        
        /**
         * Holds the views found once at inflation so rebinding skips the findViewById lookups.
         */
        private class ViewTag {
            protected View mView;
            protected HtcListItem2LineText mText;
            protected HtcDeleteButton mDeleteButton;
        }
    }
}
