/*
 * Static helpers that read and write the app's sound flags and the chosen profile's metadata. Most
 * values are system-wide Settings.System entries. Only the profile file index lives in the
 * SharedPreferences file "BoomSoundPreference", yet every accessor first fetches that
 * SharedPreferences through the package context and returns its failure default if the fetch
 * fails. The setters for the main enabled flag and the profile flag, and saveProfileInfo when the
 * mode changes, send permission-guarded broadcasts only when the value changes; a change to the
 * main flag also calls the registered UpdateListeners. Read defaults chain: the main flag defaults
 * to effect-or-profile, and the effect flag defaults to the headset state reported by a lazily
 * created effect manager.
 */
package com.htc.htcadaptivesound;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcadaptivesound.dolby.DolbyEffectManager;
import com.htc.htcadaptivesound.profile.ProfileParameter;
import com.htc.htcadaptivesound.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class BoomSoundPreference {
    /**
     * Created on the first isDolbyEffectEnabled call with that call's context and reused by every
     * later call, whatever context they pass.
     */
    private static DolbyEffectManager mDolbyEffectManager = null;
    /**
     * Static and not deduplicated, so a listener added twice is called twice; a listener stays
     * registered until removeUpdateListener drops it.
     */
    private static List<UpdateListener> mAdaptiveSoundUI = new ArrayList<UpdateListener>();

    public interface UpdateListener {
        /**
         * Receives the new value, and only when setBoomSoundEnabled sees the flag actually change.
         */
        public void callback(boolean enabled);
    }

    public static void addUpdateListener(UpdateListener listener) {
        mAdaptiveSoundUI.add(listener);
    }

    public static void removeUpdateListener(UpdateListener listener) {
        mAdaptiveSoundUI.remove(listener);
    }

    /**
     * Returns null when the context is null or the package context cannot be created; every caller
     * treats null as failure and skips its Settings access.
     */
    private static SharedPreferences getAdaptiveSoundPreferences(Context context, boolean forWrite) {
        SharedPreferences sp = null;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "getAdaptiveSoundPreferences: context is null");
        } else {
            try {
                // Uses the fixed package name, so the same preferences file is reached even when
                // the caller passes a context of another package.
                Context asContext = context.createPackageContext("com.htc.htcadaptivesound", Context.CONTEXT_IGNORE_SECURITY);
                if (asContext != null) {
                    int mode = (forWrite ? Context.MODE_WORLD_WRITEABLE | Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
                    sp = asContext.getSharedPreferences("BoomSoundPreference", Context.MODE_PRIVATE);
                } else {
                    Log.e("AS_BoomSoundPreference", "getAdaptiveSoundPreferences: asContext is null");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AS_BoomSoundPreference", "getAdaptiveSoundPreferences: exception");
                e.printStackTrace();
            }
        }

        return sp;
    }

    public static boolean setBoomSoundEnabled(Context context, boolean enabled) {
        boolean result = false;

        Logger.d("AS_BoomSoundPreference", "setBoomSoundEnabled: enabled = " + enabled);
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "setBoomSoundEnabled: context is null");
        } else {
            // Read before writing, so the change check compares against the effective value,
            // defaults included. If the setting is unset and the effect flag is on, currentStatus
            // is true, and set(true) writes 1 but broadcasts nothing.
            boolean currentStatus = isBoomSoundEnabled(context);
            SharedPreferences sp = getAdaptiveSoundPreferences(context, true);
            if (sp != null) {
                // Written even when the value is unchanged, which turns an unset entry into an
                // explicit 0 or 1.
                Settings.System.putInt(context.getContentResolver(), "boom_sound_enabled", transformBooleanToInt(enabled));
                if (currentStatus != enabled) {
                    Intent intent = new Intent("com.htc.intent.action.BOOM_SOUND");
                    intent.putExtra("boom_sound_enabled", enabled);
                    // Only receivers that hold the named permission get this broadcast.
                    context.sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
                    Log.d("AS_BoomSoundPreference", "BoomSound status(SendBroadcast): enabled =" + enabled);
                    Log.d("AS_BoomSoundPreference", "mAdaptiveSoundUI size =" + mAdaptiveSoundUI.size());
                    // Listeners run synchronously on the caller's thread in the order they were
                    // added. A listener must not add or remove listeners inside callback, because
                    // the ArrayList iterator would throw ConcurrentModificationException.
                    for (UpdateListener listener : mAdaptiveSoundUI) {
                        if (listener != null) {
                            listener.callback(enabled);
                        }
                    }
                    // A PROFILE_STATUS broadcast, with no extras, follows every change of the main
                    // flag.
                    Intent profile = new Intent("com.htc.intent.action.PROFILE_STATUS");
                    context.sendBroadcast(profile, "com.htc.permission.APP_DEFAULT");
                }
                // True means the value was written, not that it changed.
                result = true;
            } else {
                Log.e("AS_BoomSoundPreference", "setBoomSoundEnabled: sp is null");
            }
        }
        return result;
    }

    public static boolean isBoomSoundEnabled(Context context) {
        boolean enabled = false;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "isBoomSoundEnabled: context is null");
        } else {
            // The default is computed on every call, even when the setting exists, so this read
            // may also create the effect manager.
            boolean defaultEnabled = isDolbyEffectEnabled(context) || isProfileEnabled(context);
            SharedPreferences sp = getAdaptiveSoundPreferences(context, false);
            if (sp != null) {
                // Only a stored 1 reads as true; any other stored integer, for example 2, reads as
                // false.
                enabled = transformIntToBoolean(Settings.System.getInt(context.getContentResolver(), "boom_sound_enabled", transformBooleanToInt(defaultEnabled)));
            } else {
                Log.e("AS_BoomSoundPreference", "isBoomSoundEnabled: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "isBoomSoundEnabled: enabled = " + enabled);
        }
        return enabled;
    }

    public static boolean transformIntToBoolean(int value){
        return (value == 1) ? true : false;
    }

    public static int transformBooleanToInt(boolean value){
        return value ? 1 : 0;
    }

    public static boolean setBoomSoundSetUpShowAgain(Context context, boolean enabled) {
        boolean result = false;

        Logger.d("AS_BoomSoundPreference", "setBoomSoundSetUpShowAgain: show again = " + enabled);
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "setBoomSoundSetUpShowAgain: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, true);
            if (sp != null) {
                Settings.System.putInt(context.getContentResolver(), "boom_sound_set_up_show_again", transformBooleanToInt(enabled));
                result = true;
            } else {
                Log.e("AS_BoomSoundPreference", "setBoomSoundSetUpShowAgain: sp is null");
            }
        }
        return result;
    }

    public static boolean isBoomSoundSetUpShowAgain(Context context) {
        boolean enabled = false;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "isBoomSoundSetUpShowAgain: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, false);
            if (sp != null) {
                // Defaults to true, so the setup prompt counts as wanted until
                // setBoomSoundSetUpShowAgain(false) is written.
                enabled = transformIntToBoolean(Settings.System.getInt(context.getContentResolver(), "boom_sound_set_up_show_again", transformBooleanToInt(true)));
            } else {
                Log.e("AS_BoomSoundPreference", "isBoomSoundSetUpShowAgain: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "isBoomSoundSetUpShowAgain: show again = " + enabled);
        }
        return enabled;
    }

    public static boolean setDolbyEffectEnabled(Context context, boolean enabled) {
        boolean result = false;

        Logger.d("AS_BoomSoundPreference", "setDolbyEffectEnabled: enabled = " + enabled);
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "setDolbyEffectEnabled: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, true);
            if (sp != null) {
                Settings.System.putInt(context.getContentResolver(), "dolby_effect_enabled", transformBooleanToInt(enabled));
                result = true;
            } else {
                Log.e("AS_BoomSoundPreference", "setDolbyEffectEnabled: sp is null");
            }
        }
        return result;
    }

    public static boolean isDolbyEffectEnabled(Context context) {
        boolean enabled = false;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "isDolbyEffectEnabled: context is null");
        } else {
            if (mDolbyEffectManager == null) {
                Log.d("AS_BoomSoundPreference", "new DolbyEffectManager");
                mDolbyEffectManager = new DolbyEffectManager(context);
            }
            // Used only when the setting is unset; once a value is written, the manager's state no
            // longer affects the result.
            boolean defaultEnabled = mDolbyEffectManager.isHeadsetEffectEnabled();

            Logger.d("AS_BoomSoundPreference", "Dolby default value = " + defaultEnabled);
            SharedPreferences sp = getAdaptiveSoundPreferences(context, false);
            if (sp != null) {
                enabled = transformIntToBoolean(Settings.System.getInt(context.getContentResolver(), "dolby_effect_enabled", transformBooleanToInt(defaultEnabled)));
            } else {
                Log.e("AS_BoomSoundPreference", "isDolbyEffectEnabled: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "isDolbyEffectEnabled: enabled = " + enabled);
        }
        return enabled;
    }

    public static boolean setProfileEnabled(Context context, boolean enabled) {
        boolean result = false;

        Logger.d("AS_BoomSoundPreference", "setProfileEnabled: enabled = " + enabled);
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "setProfileEnabled: context is null");
        } else {
            // Same change-detection pattern as the main flag: the entry is always written, and
            // PROFILE_STATUS is broadcast only on a real change.
            boolean currentStatus = isProfileEnabled(context);
            SharedPreferences sp = getAdaptiveSoundPreferences(context, true);
            if (sp != null) {
                Settings.System.putInt(context.getContentResolver(), "adaptive_sound_enabled", transformBooleanToInt(enabled));
                if (currentStatus != enabled) {
                    Intent intent = new Intent("com.htc.intent.action.PROFILE_STATUS");
                    context.sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
                }
                result = true;
            } else {
                Log.e("AS_BoomSoundPreference", "setProfileEnabled: sp is null");
            }
        }
        return result;
    }

    public static boolean isProfileEnabled(Context context) {
        boolean enabled = false;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "isProfileEnabled: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, false);
            if (sp != null) {
                // Unset means disabled.
                enabled = transformIntToBoolean(Settings.System.getInt(context.getContentResolver(), "adaptive_sound_enabled", transformBooleanToInt(false)));
            } else {
                Log.e("AS_BoomSoundPreference", "isProfileEnabled: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "isProfileEnabled: enabled = " + enabled);
        }
        return enabled;
    }

    public static boolean resetProfileInfo(Context context) {
        // A null profile makes saveProfileInfo store empty strings for filename, display name and
        // mode.
        return saveProfileInfo(context, null);
    }

    public static boolean saveProfileInfo(Context context, ProfileParameter profile) {
        boolean result = false;

        if (context == null) {
            Log.e("AS_BoomSoundPreference", "saveProfileInfo: context is null");
        } else {
            String fileName = "";
            String displayName = "";
            String model = "";

            // Read before the write, so the mode change can be detected below.
            String oldModel = getProfileModel(context);
            if (profile != null) {
                fileName = profile.getFilename();
                // TextUtils.isEmpty is also true for null, so a null name is stored as an empty
                // string.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "";
                }

                displayName = profile.getProfilename();
                if (TextUtils.isEmpty(displayName)) {
                    displayName = "";
                }

                // The mode is kept as one of two fixed strings, or as an empty string when the
                // profile is null.
                if (profile.isQuickMode()) {
                    model = "Quick_Mode";
                } else {
                    model = "Advanced_Mode";
                }
            }

            SharedPreferences sp = getAdaptiveSoundPreferences(context, true);
            if (sp != null) {
                Settings.System.putString(context.getContentResolver(), "adaptive_sound_filename", fileName);
                Settings.System.putString(context.getContentResolver(), "adaptive_sound_displayname", displayName);
                Settings.System.putString(context.getContentResolver(), "adaptive_sound_model", model);
                // Broadcasts only when the previous mode was non-empty and differs. Old
                // "Quick_Mode" to new "Advanced_Mode" broadcasts; a first save over null or ""
                // does not; a reset from "Quick_Mode" to "" does.
                if (TextUtils.isEmpty(oldModel) || oldModel.equals(model)) {
                } else {
                    Intent intent = new Intent("com.htc.intent.action.PROFILE_STATUS");
                    context.sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
                }
                result = true;
            } else {
                Log.e("AS_BoomSoundPreference", "saveProfileInfo: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "saveProfileInfo: fileName = " + fileName + ", displayName = " + displayName);
        }
        return result;
    }

    public static String getProfileFilename(Context context) {
        String fileName = null;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "getProfileFilename: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, false);
            if (sp != null) {
                // Settings.System.getString returns null for an unset key, so null can mean either
                // a failure or nothing saved yet.
                fileName = Settings.System.getString(context.getContentResolver(), "adaptive_sound_filename");
            } else {
                Log.e("AS_BoomSoundPreference", "getProfileFilename: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "getProfileFilename: fileName = " + fileName);
        }
        return fileName;
    }

    public static String getProfileDisplayname(Context context) {
        String displayName = null;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "getProfileDisplayame: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, false);
            if (sp != null) {
                displayName = Settings.System.getString(context.getContentResolver(), "adaptive_sound_displayname");
            } else {
                Log.e("AS_BoomSoundPreference", "getProfileDisplayame: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "getProfileDisplayame: displayName = " + displayName);
        }
        return displayName;
    }

    public static String getProfileModel(Context context) {
        String model = null;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "getProfileModel: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, false);
            if (sp != null) {
                model = Settings.System.getString(context.getContentResolver(), "adaptive_sound_model");
            } else {
                Log.e("AS_BoomSoundPreference", "getProfileModel: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "getProfileModel: model = " + model);
        }
        return model;
    }

    public static boolean setProfileFileIndex(Context context, int index) {
        boolean result = false;
        Logger.d("AS_BoomSoundPreference", "setProfileFileIndex: index = " + index);
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "setProfileFileIndex: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, true);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                // The only value kept in the SharedPreferences file rather than Settings.System.
                // apply updates memory at once and writes to disk asynchronously.
                editor.putInt("adaptive_sound_file_index", index);
                editor.apply();
                result = true;
            } else {
                Log.e("AS_BoomSoundPreference", "setProfileFileIndex: sp is null");
            }
        }
        return result;
    }

    public static int getProfileFileIndex(Context context) {
        int index = 0;
        if (context == null) {
            Log.e("AS_BoomSoundPreference", "getProfileFileIndex: context is null");
        } else {
            SharedPreferences sp = getAdaptiveSoundPreferences(context, false);
            if (sp != null) {
                // Defaults to 1 when never set, while failures leave 0, so 0 tells a failure apart
                // from an unset index.
                index = sp.getInt("adaptive_sound_file_index", 1);
            } else {
                Log.e("AS_BoomSoundPreference", "getProfileDisplayame: sp is null");
            }
            Logger.d("AS_BoomSoundPreference", "getProfileFileIndex: index = " + index);
        }
        return index;
    }
}
