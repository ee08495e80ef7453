/*
 * Abstract base for one single-choice step screen: a titled list where each row has a radio
 * button, with the title, row texts, starting row and the handling of a new choice all supplied by
 * subclass hooks. A tap on a row or on its radio button goes through onListItemClick, which posts
 * a message to mHandler. The handler moves the adapter's selection, redraws the list and passes
 * the new position to chooseMode. Pressing back opens a discard dialog. Confirming it opens either
 * the profile screen or the mode selection screen, then writes the saved answers as a
 * "user_action" record in which this step and every later one are set to -1.
 */
package com.htc.htcadaptivesound.quickmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.profile.ProfileActivity;
import com.htc.htcadaptivesound.profile.ProfileParameter;
import com.htc.htcadaptivesound.selectmode.SelectModeActivity;
import com.htc.htcadaptivesound.widget.BaseActivity.DialogListener;
import com.htc.htcadaptivesound.widget.BaseListActivity;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseSelectActivity extends BaseListActivity {

  /**
   * Built from the runtime class, so each subclass logs under its own name.
   */
  final String TAG = "AS_" + getClass().getSimpleName();

  private static final int MSG_RADIO_BUTTON_CLICKED = 1;
  private Handler mHandler;

  private TextView mSelectTitleText;
  SelectAdapter mSelectAdapter;
  private LayoutInflater mInflater;

  public BaseSelectActivity() {
    // The no-argument Handler is bound to the thread that constructs the activity, so clicks are
    // handled later on that thread's message queue rather than inside the click callback.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
          switch (msg.what) {
            case MSG_RADIO_BUTTON_CLICKED:
                Log.d(TAG, "MSG_RADIO_BUTTON_CLICKED: " + msg.arg1);
                if (mSelectAdapter == null) {
                    Log.e(TAG, "mProfileAdapter is null");
                    break;
                }

                int position = msg.arg1;
                // Checked again here so that chooseMode is never called for the row that is
                // already selected.
                if (position == mSelectAdapter.getSelectedPosition()) {
                    Log.d(TAG, "position is the same");
                    break;
                }

                // Example: row 0 is selected and row 2 is tapped, so the adapter marks row 2, the
                // redraw unchecks row 0, and chooseMode(2) stores the answer.
                mSelectAdapter.changeSelected(position);
                mSelectAdapter.notifyDataSetChanged();
                chooseMode(position);
                break;
            default:
              break;
          }
      }
    };
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The adapter's getView uses this inflater to build each row.
    mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    super.onCreate(savedInstanceState);

    mSelectTitleText = findViewById(R.id.select_title_text);
    mSelectTitleText.setText(getSelectTitle());
    // The subclass hooks supply the row data. A null primary list throws here, and an out-of-range
    // starting position leaves row 0 selected.
    mSelectAdapter = new SelectAdapter(getSelectList(), getSecondaryList(), getSelectedPosition());
    setListAdapter(mSelectAdapter);

    // A transparent cache colour hint stops the list painting a solid colour behind rows while
    // scrolling.
    getListView().setCacheColorHint(Color.TRANSPARENT);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    Log.d(TAG, "onListItemClick: position = " + position);
    // Pending click messages are removed first, so only the most recent tap is applied. For
    // example, if rows 1 and then 3 are tapped before the queue runs, only row 3 is handled.
    if (mSelectAdapter != null && position != mSelectAdapter.getSelectedPosition()) {
        mHandler.removeMessages(MSG_RADIO_BUTTON_CLICKED);
        Message message = mHandler.obtainMessage(MSG_RADIO_BUTTON_CLICKED);
        message.arg1 = position;
        mHandler.sendMessage(message);
    }
  }

  /**
   * finish() closes this step, so it is not left on the back stack under the next screen.
   */
  protected void startProfileActivity(int transitionType) {
    Log.d(TAG, "startProfileActivity:");
    startActivity(new Intent(this, ProfileActivity.class), getAnimationOptions(transitionType));
    finish();
  }

  protected void startSelectModeActivity(int transitionType) {
    Log.d(TAG, "startSelectModeActivity:");
    startActivity(new Intent(this, SelectModeActivity.class), getAnimationOptions(transitionType));
    finish();
  }

  @Override
  protected void initActionbar() {
    super.initActionbar();
    // The presence of the profile extra picks the title. The same extra decides where backActivity
    // goes.
    setTitleText(getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER") == null ? R.string.tab_title_quick_mode : R.string.tab_title_profile_mode);
  }

  @Override
  protected void initProgressbar() {
    super.initProgressbar();
    // The base value is 0. Subclasses set their own step's progress after this runs.
    setWizardProgress(0);
  }

  @Override
  protected void initInnerLayout() {
    setSubContentView(R.layout.select_activity);
  }

  /**
   * Shows one row per primary text. Its only state is the selected position, which the radio
   * buttons mirror on every bind.
   */
  private class SelectAdapter  extends BaseAdapter {
    private List<String> mPrimaryTextList;
    private List<String> mSecondaryTextList;
    /**
     * Stays 0 unless the constructor receives an in-range position.
     */
    private int mSelectedPosition = 0;

    public SelectAdapter(List<String> primaryTextList, List<String> secondaryTextList, int selectedPosition) {
      if (primaryTextList == null) {
        throw new NullPointerException("primaryTextList must not be null");
      }

      mPrimaryTextList = primaryTextList;
      mSecondaryTextList = secondaryTextList;
      // Example: with 4 rows and selectedPosition 5, the check fails and row 0 stays selected.
      if (selectedPosition >= 0 && selectedPosition < mPrimaryTextList.size()) {
        mSelectedPosition = selectedPosition;
      }
    }

    @Override
    public int getCount() {
      return mPrimaryTextList == null ? 0 : mPrimaryTextList.size();
    }

    @Override
    public Object getItem(int position) {
      return mPrimaryTextList == null ? null : mPrimaryTextList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getViewTypeCount() {
      return mPrimaryTextList == null ? 0 : mPrimaryTextList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (mPrimaryTextList == null) {
        return convertView;
      }

      String primaryText = mPrimaryTextList.get(position);
      // The secondary text is used only when both lists are the same length. Otherwise it is "",
      // which hides the second line. With the default empty secondary list, every row shows one
      // line.
      String secondaryText = mPrimaryTextList.size() == mSecondaryTextList.size() ? mSecondaryTextList.get(position) : "";

      if (primaryText == null)
        return convertView;

      ViewTag viewTag;
      // A new row is inflated once and its widgets are cached in a ViewTag. Recycled rows reuse
      // that tag instead of looking up the views again.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.select_activity_item, null);
        HtcListItem2LineText text = convertView.findViewById(R.id.text);
        HtcRadioButton radioButton = convertView.findViewById(R.id.radioButton);

        viewTag = new ViewTag(text, radioButton);
        convertView.setTag(viewTag);

      } else {
        viewTag = (ViewTag) convertView.getTag();
      }

      if (viewTag.mText != null) {
        viewTag.mText.setPrimaryText(primaryText);
        viewTag.mText.setSecondaryText(secondaryText);
        viewTag.mText.setSecondaryTextVisibility(TextUtils.isEmpty(secondaryText) ? View.GONE : View.VISIBLE);
      }

      if (viewTag.mRadioButton != null) {
        // A focusable child in a list row stops the row itself from getting item clicks, so focus
        // is turned off here.
        viewTag.mRadioButton.setFocusable(false);

        final int radioButtonPosition = position;
        // The listener is replaced on every bind because a recycled row may now stand for a
        // different position.
        viewTag.mRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // Routes the radio button tap through the same path as a row tap, passing a null
              // list and view.
              BaseSelectActivity.this.onListItemClick(null, null, radioButtonPosition, R.id.radioButton);
            }
        });

        // The checked state is set explicitly on every bind so that a recycled row does not keep
        // the previous row's check.
        if (position == mSelectedPosition) {
          viewTag.mRadioButton.setChecked(true);
        } else {
          viewTag.mRadioButton.setChecked(false);
        }
      }

      return convertView;
    }

    public int getSelectedPosition() {
      return mSelectedPosition;
    }

    public void changeSelected(int position) {
      // Out-of-range positions are ignored, and the current selection is kept.
      if (position >= 0 && position < mPrimaryTextList.size()) {
        mSelectedPosition = position;
      }
    }

    private class ViewTag {
      protected HtcListItem2LineText mText;
      protected HtcRadioButton mRadioButton;

      public ViewTag(HtcListItem2LineText text, HtcRadioButton radioButton) {
        this.mText = text;
        this.mRadioButton = radioButton;
      }
    }
  }

  /**
   * The defaults give an empty title, an empty list with row 0 selected, and a chooseMode that
   * does nothing. Subclasses override these.
   */
  protected String getSelectTitle() {
    return "";
  }

  protected List<String> getSelectList() {
    return new ArrayList<String>();
  }

  protected List<String> getSecondaryList() {
    return new ArrayList<String>();
  }

  protected int getSelectedPosition() {
    return 0;
  }

  protected void chooseMode(int position) {

  }

  /**
   * The positive button leaves the step and records the answers. The negative button only closes
   * the dialog. The checkbox and cancel callbacks only log.
   */
  private DialogListener mDialogDiscardListener = new DialogListener() {

    @Override
    public void onCheckboxCheckedChanged(boolean isChecked) {
      Log.d(TAG, "onCheckboxCheckedChanged: " + isChecked);
    }

    @Override
    public void onPositiveButtonClick() {
      Log.d(TAG, "onPositiveButtonClick:");
      // finish() inside backActivity does not stop this method, so backBIData still runs
      // afterwards.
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

  protected void showDiscardDialog() {
    showWarningDialog(4, mDialogDiscardListener);
  }

  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed:");
    // The back key never leaves the screen directly; it always asks through the discard dialog
    // first.
    showDiscardDialog();
  }

  /**
   * Position of this screen's step in the keys array of backBIData. Each step subclass returns its
   * own value.
   */
  protected int getBiDataCurrentIndex() {
    return 0;
  }

  final void backBIData() {
      int currentIndex = getBiDataCurrentIndex();
      Log.d(TAG, "biDataCurrentIndex:" + currentIndex);

      // The answers come from the shared QuickModeParameter instance that every step writes into.
      int agePosition = QuickModeParameter.newInstance().getAgeIndex();
      int listenTimePosition = QuickModeParameter.newInstance().getListenIndex();
      int noisePosition = QuickModeParameter.newInstance().getNoiseIndex();
      int musicTypePosition = QuickModeParameter.newInstance().getMusicIndex();

      String[] keys = {"Age", "ListenTime", "NoiseLevel", "MusicType", "ReviewResult"};
      String[] values = {Integer.toString(agePosition),
              Integer.toString(listenTimePosition),
              Integer.toString(noisePosition),
              Integer.toString(musicTypePosition),
              Integer.toString(-1)};

      // Steps from the current one onward are reported as -1
      for(int i = currentIndex; i < values.length; i++) {
          values[i] = Integer.toString(-1);
      }


      // Example: with currentIndex 2 and saved indices 1, 2, 0, 1, the values sent are "1", "2",
      // "-1", "-1", "-1".
      write("com.htc.htcadaptivesound", "user_action", "setup_quick_mode", keys, values);
  }

  final void backActivity() {
    Log.d(TAG, "backActivity:");
    // The same extra that chose the action bar title decides the destination. Both branches pass
    // transition type 1.
    ProfileParameter profileParameter = (ProfileParameter)getIntent().getSerializableExtra("EXTRA_PROFILE_PARAMETER");
    if (profileParameter != null) {
        Log.d(TAG, "profileParameter is not null");
        startProfileActivity(1);
    } else {
        startSelectModeActivity(1);
    }
  }
}
