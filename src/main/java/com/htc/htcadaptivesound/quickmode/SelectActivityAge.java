/*
 * First quick-mode step. It lists the age options from resources and starts on the stored age
 * index. Each choice is written into the shared QuickModeParameter, and Next opens the listen-time
 * step.
 */
package com.htc.htcadaptivesound.quickmode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectActivityAge extends BaseSelectActivity {

  private final String TAG = "AS_" + getClass().getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate:");
    super.onCreate(savedInstanceState);
    // Replaces the base progress value with this step's value.
    setWizardProgress(20);
  }

  @Override
  protected void initFooterButtons() {
    super.initFooterButtons();
    // The back button is hidden on this step, and backing out goes through the discard dialog
    // instead.
    hideBackBtn(true);
  }

  @Override
  protected void onBtnBackClick() {
    startSelectModeActivity(1);
  }

  @Override
  protected void onBtnNextClick() {
    startActivity(new Intent(this, SelectActivityListenTime.class), getAnimationOptions(2));
    finish();
  }

  @Override
  protected int getBiDataCurrentIndex() {
    // Age is the first key, so backing out here reports all five values as -1.
    return 0;
  }

  @Override
  protected String getSelectTitle() {
    return this.getResources().getString(R.string.select_activity_title_age);
  }

  @Override
  protected List<String> getSelectList() {
    String[] values = this.getResources().getStringArray(R.array.age_list);
    return new ArrayList<String>(Arrays.asList(values));
  }

  @Override
  protected int getSelectedPosition() {
    return QuickModeParameter.newInstance().getAgeIndex();
  }

  @Override
  protected void chooseMode(int position) {
    // Positions beyond the age table's 4 entries are rejected by setAgeIndex, so the stored index
    // keeps its old value.
    QuickModeParameter.newInstance().setAgeIndex(position);
  }
}
