/*
 * Lets other components turn the headset sound feature on or off by starting this service, and
 * read the stored setting back. setBoomSoundEnabled sends an intent carrying 1 or 2;
 * onStartCommand queues that value on a handler. The handler then calls setupBoomSound, which
 * saves the preference and applies the Dolby headset effect and the adaptive sound profile. The
 * service stops itself once no newer request is queued. The static Dolby manager is created in
 * onCreate, so setupBoomSound relies on onCreate having run first.
 */
package com.htc.htcadaptivesound;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.htc.htcadaptivesound.dolby.DolbyEffectManager;
import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.utility.Logger;

import java.lang.ref.WeakReference;

public class BoomSoundService extends Service {

    private static final String TAG = "AS_" + BoomSoundService.class.getSimpleName();

    private final MsgHandler mHandler = new MsgHandler(this);
    private Context mContext;
    private static DolbyEffectManager mDolbyEffectManager = null;

    /**
     * Reads the saved flag through a context created for this package, so callers from other
     * packages reach its preferences; returns false when the context is null or the package cannot
     * be found.
     */
    public static boolean isBoomSoundEnabled(Context context) {
        boolean enabled = false;
        Log.d(TAG, "isBoomSoundEnabled:");
        if (context == null) {
            Log.e(TAG, "isBoomSoundEnabled: context is null");
        } else {
            Context dataContext = null;
            try {
                dataContext = context.createPackageContext("com.htc.htcadaptivesound", Context.CONTEXT_IGNORE_SECURITY);
                if (dataContext != null) {
                    enabled = BoomSoundPreference.isBoomSoundEnabled(dataContext);
                    Log.d(TAG, "BoomSoundEnabled=" + enabled);
                } else {
                    Log.e(TAG, "isBoomSoundEnabled: asContext is null");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "isBoomSoundEnabled: exception");
                e.printStackTrace();
            }
        }
        return enabled;
    }

    /**
     * Returns true as soon as startService returns without throwing; this only means the request
     * was sent, since the service applies it later on its handler.
     */
    public static boolean setBoomSoundEnabled(Context context, Boolean enabled) {
        boolean blnSuccess = false;
        Log.d(TAG, "setBoomSoundEnabled: enabled = " + enabled);
        if (context == null) {
            Log.e(TAG, "setBoomSoundEnabled: context is null");
        } else {
            try {
                Log.d(TAG, "start BoomSound service");
                // The action must equal the string onStartCommand compares against, and setPackage
                // limits delivery to this package.
                Intent intent = new Intent("com.htc.htcadaptivesound.BoomSoundService");
                intent.setPackage("com.htc.htcadaptivesound");
                // 1 = enable, 2 = disable
                intent.putExtra("Extra_BoomSound", enabled ? 1 : 2);
                context.startService(intent);
                blnSuccess = true;
            } catch (Exception e) {
                Log.e(TAG, "start BoomSound service fail");
                e.printStackTrace();
            }
        }
        return blnSuccess;
    }

    /**
     * Binding is not supported; requests arrive only as start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
        mContext = this.getApplicationContext();
        mDolbyEffectManager = new DolbyEffectManager(mContext);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // A retried start that carries no intent has no request to apply, so nothing is done and
        // the service is not kept alive.
        if ((flags & START_FLAG_RETRY) == START_FLAG_RETRY &&
                intent == null) {
            Log.d(TAG, "onStartCommand(): service restart");
            return START_NOT_STICKY;
        } else {
            Log.d(TAG, "onStartCommand(): service start");
            if (intent == null) {
                Log.d(TAG, "onStartCommand() intent == null");
                return START_NOT_STICKY;
            } else {
                String strAction = intent.getAction();

                Logger.d(TAG,
                        String.format("onStartCommand() action = %s", strAction));

                if (strAction == null) {
                    Log.d(TAG, "strAction is null");
                    return START_NOT_STICKY;
                } else {
                    // Only this action is acted on; any other action falls through and is ignored.
                    if (strAction.equals("com.htc.htcadaptivesound.BoomSoundService")) {
                        // Dropping a still-queued request means only the latest one is applied;
                        // for example, enable followed quickly by disable applies only disable.
                        mHandler.removeMessages(BOOM_SOUND_ENABLED);
                        Message msg = mHandler.obtainMessage();
                        msg.what = BOOM_SOUND_ENABLED;
                        // A missing extra defaults to 2, which the handler treats as disable.
                        msg.arg1 = intent.getIntExtra("Extra_BoomSound", 2);
                        Log.d(TAG, "boomsound = " + msg.arg1);
                        mHandler.sendMessage(msg);
                        return START_NOT_STICKY;
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }

    private static final int BOOM_SOUND_ENABLED = 1;

    /**
     * Holds the service through a weak reference, so queued messages do not keep it reachable; a
     * message handled after the service is gone is dropped.
     */
    private static class MsgHandler extends Handler {
        WeakReference<BoomSoundService> mService;

        MsgHandler(BoomSoundService service) {
            mService = new WeakReference<BoomSoundService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BoomSoundService s = mService.get();
            if (s == null) {
                return;
            }
            switch (msg.what) {
            case BOOM_SOUND_ENABLED:
                Log.d(TAG, "set up boomsound");
                // Only arg1 equal to 1 enables; any other value, including the default 2,
                // disables.
                s.setupBoomSound(msg.arg1 == 1);
                // Stopping is skipped while a newer request is queued, so that request is still
                // handled before the service stops.
                if (!hasMessages(BOOM_SOUND_ENABLED)) {
                    Log.d(TAG, "stop self");
                    s.stopSelf();
                }
                break;
            }
        }
    }

    /**
     * Saves the requested state first, then applies it to the Dolby effect and the adaptive sound
     * profile.
     */
    private void setupBoomSound(boolean enabled) {
        Log.d(TAG, "setupBoomSound(): eanbled = " + enabled);
        BoomSoundPreference.setBoomSoundEnabled(mContext, enabled);
        if (enabled) {
            boolean dolbyEffect = BoomSoundPreference.isDolbyEffectEnabled(mContext);
            boolean adaptiveSound = BoomSoundPreference.isProfileEnabled(mContext);
            Log.d(TAG, "DolbyEffect=" + dolbyEffect + ", AdaptiveSound=" + adaptiveSound);
            // Enabling with both sub-features off falls back to Dolby on, saves that choice, and
            // keeps adaptive sound off; otherwise each saved sub-setting is applied as stored.
            if (!dolbyEffect && !adaptiveSound) {
                BoomSoundPreference.setDolbyEffectEnabled(mContext, true);
                mDolbyEffectManager.applyHeadsetEffectEnabled(true);
                ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
            } else {
                mDolbyEffectManager.applyHeadsetEffectEnabled(dolbyEffect);
                ProfileManager.getInstance().enableAdaptiveSound(mContext, adaptiveSound);
            }
        } else {
            // Disabling turns both off but leaves the saved sub-feature flags unchanged, so a
            // later enable applies them again.
            mDolbyEffectManager.applyHeadsetEffectEnabled(false);
            ProfileManager.getInstance().enableAdaptiveSound(mContext, false);
        }
    }

}
