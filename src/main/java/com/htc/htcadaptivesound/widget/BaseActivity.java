/*
 * Every screen builds its frame in onCreate from the base layout, then runs the init hooks in a
 * fixed order (action bar, progress bar, inner layout, footer). These hooks run before a
 * subclass's onCreate body goes on after super.onCreate, so they cannot use fields that body sets.
 * While the screen is resumed, headset unplug and becoming-noisy broadcasts reach the subclass
 * through hooks. Warning dialogs are built from a per-type text table, with at most one open at a
 * time. Every outgoing intent also carries this screen's extras, which hands wizard state down the
 * chain of screens.
 */
package com.htc.htcadaptivesound.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.sound.SoundBalanceManager;
import com.htc.htcadaptivesound.utility.CommonUtil;
import com.htc.lib1.upm.HtcUPManager;

/**
 * Frame of every screen: the action bar title, a wizard progress bar, the screen's own layout and
 * a footer with Back and Next. Subclasses shape it through the init and shouldHide hooks, which
 * run inside onCreate.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Built from getClass(), so the log tag names the concrete subclass and not BaseActivity.
     */
    final String TAG = "AS_" + getClass().getSimpleName();

    /**
     * Callbacks for showWarningDialog. onCheckboxCheckedChanged only ever fires for the welcome
     * type, the only type that gets a check box.
     */
    public interface DialogListener {
        void onCheckboxCheckedChanged(boolean isChecked);

        void onPositiveButtonClick();

        void onNegativeButtonClick();

        void onCancel();
    }

    /**
     * Title, message, positive and negative button of each warning dialog type: 1 no headphones
     * before the test, 2 headphones pulled out during the test, 3 no headphones on a review screen,
     * 4 discard, 5 welcome (with a "Don't show again" check box), 6 reset the sound balance.
     */
    private static final int[][] DIALOG_TEXTS = {
            {},
            {R.string.dialog_no_headphone_title, R.string.dialog_no_headphone_test, R.string.dialog_retry, R.string.dialog_cancel},
            {R.string.dialog_no_headphone_title, R.string.dialog_headphone_unplugged, R.string.dialog_retry, R.string.dialog_leave},
            {R.string.dialog_no_headphone_title, R.string.dialog_no_headphone_review, R.string.dialog_retry, R.string.dialog_cancel},
            {R.string.dialog_discard_title, R.string.dialog_discard_message, R.string.dialog_discard_title, R.string.dialog_cancel},
            {R.string.dialog_welcome_title, R.string.dialog_welcome_message, R.string.dialog_set_up, R.string.dialog_cancel},
            {R.string.dialog_balance_title, R.string.dialog_balance_message, R.string.dialog_reset, R.string.dialog_cancel}};
    /**
     * Index into DIALOG_TEXTS of the only dialog type that gets the "Don't show again" check box.
     */
    private static final int DIALOG_WELCOME = 5;

    private ProgressBar mProgressBar;
    /**
     * The latest progress animation, kept so that the next call can cancel it.
     */
    private ObjectAnimator mProgressAnimator;
    private View mFooter;
    private Button mBtnBack;
    private Button mBtnNext;
    /**
     * The one dialog opened through showWarningDialog, or null after hideDialog.
     */
    private AlertDialog mDialog;

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky headset state delivered on registration is not a change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                onAudioBecomingNoisy();
            } else if (intent.getIntExtra("state", 1) == 0) {
                onHeadphoneUnplugged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle theme = CommonUtil.buildThemeBundle(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // The theme bundle is built before super.onCreate, but its header mode is only applied
        // here, after the window exists.
        CommonUtil.applyStatusBarStyle(this, theme.getInt("header_mode"));
        setContentView(R.layout.base_activity);
        // These views must be looked up before the init hooks below, because initProgressbar and
        // initFooterButtons use them.
        mProgressBar = findViewById(R.id.wizard_progress);
        mFooter = findViewById(R.id.footer);
        mBtnBack = findViewById(R.id.footer_btn_back);
        mBtnNext = findViewById(R.id.footer_btn_next);
        initActionbar();
        initProgressbar();
        initInnerLayout();
        initFooterButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so only the screen in front reacts to the
        // headset. Each registration delivers the sticky plug state, which the receiver skips.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadsetReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mHeadsetReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog so it does not outlive the screen's window.
        hideDialog();
        super.onDestroy();
    }

    /**
     * The started screen gets this screen's extras too; its own extras win.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        // The intent's own extras are captured before the merge. Putting the inherited ones first
        // would overwrite matching keys, so the own ones are put again on top. Example: inherited
        // {mode=A, step=1} and own {step=2} give {mode=A, step=2}. When this screen has no extras,
        // the intent is left as it was.
        Bundle own = intent.getExtras();
        Bundle inherited = getIntent().getExtras();
        if (inherited != null) {
            intent.putExtras(inherited);
            if (own != null) {
                intent.putExtras(own);
            }
        }
        super.startActivity(intent, options);
    }

    /**
     * 0 the next page of the same flow, 1 back, 2 forward into a new step.
     */
    protected Bundle getAnimationOptions(int direction) {
        // Direction 0, or any value other than 1 and 2, keeps the fade.
        int enter = android.R.anim.fade_in;
        int exit = android.R.anim.fade_out;
        if (direction == 1) {
            enter = android.R.anim.slide_in_left;
            exit = android.R.anim.slide_out_right;
        } else if (direction == 2) {
            enter = R.anim.slide_in_right;
            exit = R.anim.slide_out_left;
        }
        return ActivityOptions.makeCustomAnimation(this, enter, exit).toBundle();
    }

    protected void initActionbar() {
    }

    protected void setTitleText(int resId) {
        getActionBar().setTitle(resId);
    }

    protected void setTitleText(String title) {
        getActionBar().setTitle(title);
    }

    protected void setTitleSecondaryText(int resId) {
        getActionBar().setSubtitle(resId);
    }

    protected boolean shouldHideProgressbar() {
        return false;
    }

    protected void initProgressbar() {
        // The hide hook is read once here during onCreate, so changing its answer later has no
        // effect.
        mProgressBar.setVisibility(shouldHideProgressbar() ? View.GONE : View.VISIBLE);
    }

    /**
     * Animates the wizard progress bar to the given percentage.
     */
    protected void setWizardProgress(int percent) {
        // The new animation starts from the bar's current value. A call made mid-animation
        // therefore continues from the partly animated value, and cancelling first keeps two
        // animators from setting progress against each other.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        mProgressAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", mProgressBar.getProgress(), percent);
        mProgressAnimator.start();
    }

    protected boolean isAnimating() {
        // True only while the latest animation runs, and false before any call.
        return mProgressAnimator != null && mProgressAnimator.isRunning();
    }

    protected void initInnerLayout() {
    }

    protected void setSubContentView(int layoutId) {
        // The layout is attached to inner_layout, so each call adds its views after whatever is
        // already there.
        getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.inner_layout), true);
    }

    protected boolean shouldHideFooterButtons() {
        return false;
    }

    protected void initFooterButtons() {
        // The buttons get listeners even when the footer is hidden. The Back and Next hooks stay
        // empty unless a subclass overrides them.
        mFooter.setVisibility(shouldHideFooterButtons() ? View.GONE : View.VISIBLE);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnBackClick();
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnNextClick();
            }
        });
    }

    protected void hideBackBtn(boolean hide) {
        mBtnBack.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    protected void setNextBtnText(int resId) {
        mBtnNext.setText(resId);
    }

    protected void onBtnBackClick() {
    }

    protected void onBtnNextClick() {
    }

    protected void showWarningDialog(int type, final DialogListener listener) {
        Log.d(TAG, "showWarningDialog: type = " + type);
        // Dismissing any earlier dialog first keeps at most one warning on screen.
        hideDialog();
        // Row 0 of the table is empty, so type 0 or any type outside 1 to 6 fails here with an
        // index exception.
        int[] texts = DIALOG_TEXTS[type];
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setPositiveButton(texts[2], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick();
                    }
                })
                .setNegativeButton(texts[3], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                });
        if (type == DIALOG_WELCOME) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(R.string.dialog_dont_show_again);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckboxCheckedChanged(isChecked);
                }
            });
            builder.setView(checkBox);
        }
        // The dialog is kept so that hideDialog and onDestroy can dismiss it.
        mDialog = builder.show();
    }

    protected void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    protected boolean isHeadphonePlugged() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Asked each time it is called, independent of the broadcast receiver.
        return am.isWiredHeadsetOn();
    }

    protected void onHeadphoneUnplugged() {
    }

    protected void onAudioBecomingNoisy() {
    }

    protected boolean isSoundBalanceChanged() {
        // A new SoundBalanceManager for each call, so this class keeps no balance state of its
        // own.
        return new SoundBalanceManager(this).isSoundBalanceChanged();
    }

    protected void resetSoundBalance() {
        new SoundBalanceManager(this).resetSoundBalanceValue();
    }

    protected void write(String appId, String category, String action, String label, int value) {
        HtcUPManager.getInstance(this).write(appId, category, action, label, value);
    }

    protected void write(String appId, String category, String action, String[] keys, String[] values) {
        HtcUPManager.getInstance(this).write(appId, category, action, keys, values);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
