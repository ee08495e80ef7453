/*
 * Shows a radio-button list of headset profiles and applies each choice to the Dolby effect as
 * soon as it is tapped, so the user hears it live. A row tap is posted to mHandler, which updates
 * the adapter's selection, redraws the list and calls chooseItem to apply the profile with the
 * effect enabled. onResume snapshots the current profile index and effect-enabled state. onPause
 * puts that snapshot back unless the Done button cleared mRestoreHeadsetProfile. Leaving by Done
 * or back opens BoomSoundSettingActivity when adaptive sound is supported, and otherwise just
 * finishes.
 */
package com.htc.htcadaptivesound.dolby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.htc.htcadaptivesound.BoomSoundSettingActivity;
import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.utility.Logger;
import com.htc.htcadaptivesound.widget.BaseListActivity;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcRadioButton;

public class DolbyActivityHeadphone extends BaseListActivity{

    final String TAG = "AS_" + getClass().getSimpleName();
    private static final int MSG_RADIO_BUTTON_CLICKED = 1;

    private Context mContext;
    /**
     * The initial value is replaced in onCreate by the index read from DolbyEffectManager.
     */
    private int mSelectedHeadSetIdx = 3;
    private int mOriginalHeadsetProfileIdx;
    private boolean mOriginalHeadsetEffectEnabled;
    /**
     * While true, onPause restores the snapshot from onResume. Only onBtnNextClick clears it, and
     * each onResume sets it again.
     */
    private volatile boolean mRestoreHeadsetProfile = true;
    DolbyAdapter mDolbyAdapter;
    private DolbyEffectManager mDolbyEffectManager;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        mContext = this;
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        super.onCreate(savedInstanceState);
        mRestoreHeadsetProfile = true;
        mDolbyEffectManager = new DolbyEffectManager(this);
        // If this index is outside the profile array, the adapter highlights row 0 while this
        // field keeps the raw value.
        mSelectedHeadSetIdx = mDolbyEffectManager.getHeadsetProfileInNameIndex();
        mDolbyAdapter = new DolbyAdapter(mSelectedHeadSetIdx);
        setListAdapter(mDolbyAdapter);
        getListView().setCacheColorHint(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        mRestoreHeadsetProfile = true; //Restore data when leaving this page not by "Done"
        // Snapshot used by onPause. It is taken at every resume, so it holds whatever was selected
        // when the screen last came to the front.
        mOriginalHeadsetProfileIdx = mSelectedHeadSetIdx;
        mOriginalHeadsetEffectEnabled = mDolbyEffectManager.isHeadsetEffectEnabled();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        if (mRestoreHeadsetProfile) {
            applyHeadsetProfile(mOriginalHeadsetProfileIdx, mOriginalHeadsetEffectEnabled);
        } else {
            // Done path: the chosen profile stays, but the enabled flag returns to its value at
            // resume, undoing the forced enable from applyHeadsetProfile().
            mDolbyEffectManager.applyHeadsetEffectEnabled(mOriginalHeadsetEffectEnabled);
        }

        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView parent, View v, int position, long id) {
        Logger.d(TAG, "onListItemClick: position = " + position);

        if (mDolbyAdapter != null) {
            // Taps on the row that is already selected are ignored. Removing a pending message
            // means only the latest tap is handled. For example, with quick taps on rows 1 then 2,
            // if the first message has not run yet, only 2 is applied.
            if (position != mDolbyAdapter.getSelectedPosition()) {
                mHandler.removeMessages(MSG_RADIO_BUTTON_CLICKED);
                Message msg = mHandler.obtainMessage(MSG_RADIO_BUTTON_CLICKED);
                msg.arg1 = position;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Built during construction on the main thread, so it is bound to the main Looper and handles
     * clicks in a later loop iteration.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RADIO_BUTTON_CLICKED:
                    Logger.d(TAG, "MSG_RADIO_BUTTON_CLICKED:");
                    if (mDolbyAdapter == null) {
                        Log.e(TAG, "mProfileAdapter is null");
                        break;
                    }

                    int position = msg.arg1;
                    // Checked again because the selection may have changed between posting and
                    // handling the message.
                    if (position == mDolbyAdapter.getSelectedPosition()) {
                        Log.d(TAG, "position is the same");
                        break;
                    }
                    // The adapter selection is changed and redrawn before the profile is applied
                    // to the effect.
                    mDolbyAdapter.changeSelected(position);
                    mDolbyAdapter.notifyDataSetChanged();
                    chooseItem(position);
                    break;
                default:
                    break;
            }
        }
    };

    private void startBoomSoundSettingActivity(int transition) {
        Log.d(TAG, "startBoomSoundSettingActivity:");
        Intent intent = new Intent(this, BoomSoundSettingActivity.class);
        intent.putExtra("StartByInternal", true);
        // The transition code is passed through getAnimationOptions. finish() then removes this
        // screen from the back stack.
        startActivity(intent, getAnimationOptions(transition));
        finish();
    }

    @Override
    protected boolean shouldHideProgressbar() {
        return true;
    }

    @Override
    protected void initActionbar(){
        super.initActionbar();
        setTitleText(R.string.header_headphone);
    }

    @Override
    protected void initFooterButtons(){
        super.initFooterButtons();
        hideBackBtn(true);
        setNextBtnText(R.string.common_done);
    }

    @Override
    protected void onBtnNextClick() {
        // Cleared before onBackPressed so that the onPause triggered by leaving keeps the new
        // profile.
        mRestoreHeadsetProfile = false;
        onBackPressed();
    }

    @Override
    protected void initInnerLayout() {
        setSubContentView(R.layout.common_listview_layout);
    }

    protected void chooseItem(int index) {
        mSelectedHeadSetIdx = index;
        applyHeadsetProfile();
    }

    private void applyHeadsetProfile() {
        // Picking any profile always switches the headset effect on.
        applyHeadsetProfile(mSelectedHeadSetIdx, true);
    }

    private void applyHeadsetProfile(int index, boolean enabled) {
        Log.d(TAG, "applyHeadsetProfile: profile = " + index + ", enabled = " + enabled);
        // The profile is set first, then the enabled flag.
        mDolbyEffectManager.applyHeadsetProfileByNameIndex(index);
        mDolbyEffectManager.applyHeadsetEffectEnabled(enabled);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed:");
        // Both the back key and Done reach this branch.
        if (ProfileManager.isAdaptiveSoundSupported(mContext)) {
            Log.d(TAG, "Device support adaptive sound");
            startBoomSoundSettingActivity(1);
        } else {
            Log.e(TAG, "Device doesn't support adaptive sound");
            finish();
        }
    }

    class DolbyAdapter extends BaseAdapter {

        private String [] mHeadsetProfiles = null;
        private String mHiResHeadsetName = null;
        private int mSelectedPosition = 0;

        public DolbyAdapter(int selectedPosition) {
            // Each entry is used as a format string with the hi-res name as its argument. An entry
            // without a placeholder is shown unchanged, because String.format ignores extra
            // arguments.
            mHeadsetProfiles = mContext.getResources().getStringArray(R.array.dolby_headset_profile);
            mHiResHeadsetName = mContext.getResources().getString(R.string.dolby_headset_hi_res);
            // An out-of-range index leaves row 0 selected.
            if (selectedPosition >= 0 && selectedPosition < mHeadsetProfiles.length) {
                mSelectedPosition = selectedPosition;
            }
        }

        @Override
        public int getCount() {
            return (mHeadsetProfiles == null) ? 0 : mHeadsetProfiles.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions at or past the end of the array.
            return ((mHeadsetProfiles != null) && (position < mHeadsetProfiles.length)) ? mHeadsetProfiles[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return (mHeadsetProfiles == null) ? 0 : mHeadsetProfiles.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewTag tag;
            // Child views are looked up once at inflation and cached in a ViewTag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.boomsound_item, null);
                ImageView icon = convertView.findViewById(R.id.boomsound_item_icon);
                HtcListItem1LineCenteredText text
                        = convertView.findViewById(R.id.boomsound_item_text);
                HtcRadioButton radio_button
                        = convertView.findViewById(R.id.boomsound_item_button);
                tag = new ViewTag(icon, text, radio_button);
                convertView.setTag(tag);
            } else {
                tag = (ViewTag) convertView.getTag();
            }

            if (tag.mIcon != null) {
                // Only the first three rows have icons. Every later row hides its icon, and a
                // recycled row shows it again.
                tag.mIcon.setVisibility(View.VISIBLE);
                switch (position) {
                    case 0:
                        tag.mIcon.setImageResource(R.drawable.asmd_ico_headset);
                        break;
                    case 1:
                        tag.mIcon.setImageResource(R.drawable.asmd_ico_headphone);
                        break;
                    case 2:
                        tag.mIcon.setImageResource(R.drawable.asmd_ico_earphone);
                        break;
                    default:
                        tag.mIcon.setVisibility(View.GONE);
                        break;
                }
            }

            if (tag.mText != null) {
                final String headsetName = String.format((String) getItem(position), mHiResHeadsetName);
                tag.mText.setText(headsetName);
            }

            if (tag.mRadioButton != null) {
                // Not focusable, so the row itself still receives clicks. A direct tap on the
                // button is forwarded to onListItemClick with null parent and view, which uses
                // only the position.
                tag.mRadioButton.setFocusable(false);
                tag.mRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onListItemClick(null, null, position, R.id.boomsound_item_button);
                    }
                });
                // Set on every bind because a recycled row keeps the checked state of the row it
                // last showed.
                if (position == mSelectedPosition) {
                    tag.mRadioButton.setChecked(true);
                } else {
                    tag.mRadioButton.setChecked(false);
                }
            }

            return convertView;
        }

        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        public void changeSelected(int position) {
            // Out-of-range positions leave the selection unchanged.
            if (position >= 0 && position < mHeadsetProfiles.length) {
                mSelectedPosition = position;
            }
        }

        /**
         * Holds the three child views of one row. Any of them may be null if the layout lacks that
         * id, and getView skips the null ones.
         */
        private class ViewTag {
            protected ImageView mIcon;
            protected HtcListItem1LineCenteredText mText;
            protected HtcRadioButton mRadioButton;

            public ViewTag(ImageView icon,
                    HtcListItem1LineCenteredText text,
                    HtcRadioButton radioButton) {
                mIcon = icon;
                mText = text;
                mRadioButton = radioButton;
            }
        }

    }
}
