/*
 * Keeps one shared instance that lists, loads and saves serialized hearing profiles in the profile
 * folder, and pushes the active profile's conf and gain data to the audio framework. Saving goes
 * through setDefaultProfileParameter, which swaps the cached ProfileConfGain (deinit old, init
 * new); that object's conf and gain are saved first, then the profile object is serialized under
 * its own file name. enableAdaptiveSound calls the ProfileConfGain rename helpers, checks that
 * both files exist, and sends the enable or disable string through AudioManager.setParameters.
 * When enabling, it also sends the left and right config bytes and the gain bytes. A static mode
 * field skips resending when the requested state is already the last one sent.
 */
package com.htc.htcadaptivesound.profile;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.htcadaptivesound.utility.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileManager {
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static ProfileManager mInstance = null;
	private ProfileConfGain mDefaultConfGain;
	private ProfileParameter mDefaultProfileParameter;
	/**
	 * mMode records the last state sent to the audio framework; it starts as MODE_UNKNOWN, so the
	 * first enableAdaptiveSound call always sends its parameters.
	 */
	private static int MODE_UNKNOWN = 0;
    private static int MODE_ENABLE = 1; 
    private static int MODE_DISABLE = 2; 
    private static int mMode = MODE_UNKNOWN;

	private ProfileManager() {
		
	}

	public static ProfileManager getInstance() {
        // Locking on the class means concurrent first callers still create only one instance.
        synchronized (ProfileManager.class) {
            if (mInstance == null) {
            	mInstance = new ProfileManager();
            }
        }
        return mInstance;
    }
	
	/**
	 * Returns the names of plain files starting with "Profile", in the order listFiles gives them;
	 * the list is empty when the folder is missing, unreadable or has no such files.
	 */
	public List<String> queryProfileList(Context context) {
		File profileDir = new File(ProfileConfGain.getProfileFolderPath(context));
		File[] files = profileDir.listFiles();
		List<String> results = new ArrayList<String>();
		if (files != null && files.length > 0) { 
			for (File file : files) { 
				if (!file.isDirectory() && file.getName().startsWith("Profile")) {
					results.add(file.getName());
				}
			}
		}
		return results;
	}
	
	public String getProfileFolderPath(Context context) {
		return ProfileConfGain.getProfileFolderPath(context);
	}
	
	/**
	 * Deserializes one profile from the profile folder; any I/O or class error is only printed,
	 * and null is returned.
	 */
	public ProfileParameter loadProfileParameter(Context ctx, String fileName) {
		Log.d("AS_ProfileManager", "loadProfileParameter:");
		ProfileParameter profile = null;
		
		Logger.d("AS_ProfileManager", "profile file name = " + fileName);
		File file = new File(ProfileConfGain.getProfileFolderPath(ctx) + "/" + fileName);
		ObjectInputStream ois = null;
		FileInputStream fis = null;

		try {
			 fis = new FileInputStream(file);
			 ois = new ObjectInputStream(fis);
			 profile = (ProfileParameter) ois.readObject();
	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream beneath it; fis is closed
			// directly only when the ObjectInputStream constructor failed.
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return profile;
	}
	
	/**
	 * Makes the profile the cached default, then saves it; returns false when ctx or profile is
	 * null, since setDefaultProfileParameter then gives null.
	 */
	public boolean saveProfileParameter(Context ctx, ProfileParameter profile) {
		ProfileConfGain confGain = setDefaultProfileParameter(ctx, profile);
		if (confGain == null) {
			Log.e("AS_ProfileManager", "confGain is null");
			return false;
		} else {
			return saveProfileParameter(ctx, profile, confGain);
		}
	}
	
	/**
	 * Expects non-null profile and confGain; if saving the conf and gain fails, the profile file
	 * is never written.
	 */
	public boolean saveProfileParameter(Context ctx, ProfileParameter profile, ProfileConfGain confGain) {
		Log.d("AS_ProfileManager", "saveProfileParameter:");
		boolean result = true;

		if (!confGain.saveConfGain()) {
			Log.e("AS_ProfileManager", "saveConfGain fail");
			return false;
		}
		
		String fileName = profile.getFilename();
		File file = new File(ProfileConfGain.getProfileFolderPath(ctx) + "/" + fileName);
		Logger.d("AS_ProfileManager", "profile file name = " + fileName);
		ObjectOutputStream oos = null;
		
		try {
			if (file.exists() == false) {
				file.createNewFile();
			}
			// World-readable, but writable and executable only by the owner.
			file.setReadable(true, false);
			file.setWritable(true, true);
			file.setExecutable(true, true);
			// FileOutputStream truncates the file, so an existing profile with the same name is
			// replaced whole.
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(profile);

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only one default ProfileConfGain stays initialized: the old one is deinitialized before the
	 * new one is built. On a null argument the cached state is left untouched and null is
	 * returned.
	 */
	public ProfileConfGain setDefaultProfileParameter(Context ctx, ProfileParameter profile) {
		Log.d("AS_ProfileManager", "setDefaultProfileParameter:");
		ProfileConfGain confGain = null;
		
		if (ctx != null && profile != null) {
			if (mDefaultConfGain != null) {
				mDefaultConfGain.deinit();
				mDefaultConfGain = null;
			}
			mDefaultProfileParameter = profile;

			mDefaultConfGain = new ProfileConfGain(ctx, profile);
			mDefaultConfGain.init();
			confGain = mDefaultConfGain;
		} else {
			Log.d("AS_ProfileManager", "argument is null");
		}
		return confGain;
	}
	
	/**
	 * Unlike setDefaultProfileParameter, builds an independent, uncached instance that the caller
	 * owns.
	 */
	public ProfileConfGain getProfileConfGain(Context ctx, ProfileParameter profile) {
		Log.d("AS_ProfileManager", "getProfileConfGain:");
		ProfileConfGain confGain = null;
		if (ctx != null && profile != null) {
			confGain = new ProfileConfGain(ctx, profile);
			confGain.init();
		} else {
			Log.d("AS_ProfileManager", "argument is null");
		}
		return confGain;
	}
	
    /**
     * True only when both BoomSound and the profile preference are on.
     */
    public boolean isAdaptiveSoundEnabled(Context ctx) {
		boolean bBoomSoundEnabled = BoomSoundPreference.isBoomSoundEnabled(ctx);
		boolean bProfileEnabled   = BoomSoundPreference.isProfileEnabled(ctx);
		Log.d("AS_ProfileManager", "isAdaptiveSoundEnabled: bBoomSoundEnabled = " + bBoomSoundEnabled + ", bProfileEnabled = " + bProfileEnabled);
		
		return (bBoomSoundEnabled && bProfileEnabled);
    }
    
    /**
     * Requires both the conf path and the gain path to exist.
     */
    public static boolean isConfFilePathExisted(Context ctx) {
    	return (ProfileConfGain.isConfFilePathExisted(ctx) && ProfileConfGain.isGainFilePathExisted(ctx));   	
    }
    
    /**
     * Returns false only for a null context, or when enabling and the conf or gain file is
     * missing; otherwise true, even when nothing was resent.
     */
    public boolean enableAdaptiveSound(Context ctx, boolean bEnable) {
    	
    	if (ctx == null) {
    		Log.e("AS_ProfileManager", "enableAdaptiveSound: context is null");
    		return false;
    	}
    	if (bEnable) {
    		ProfileConfGain.renameToConfFilePath(ctx);
    		ProfileConfGain.renameToGainFile(ctx);
        	if (isConfFilePathExisted(ctx) == false) {
        		Log.e("AS_ProfileManager", "Conf or Gain file does not exist");
        		return false;
        	}
    	}
		String strParam = (bEnable) ? "adaptive_sound=enable" : "adaptive_sound=disable";  
		// Since MODE_UNKNOWN differs from both modes, this amounts to the last state sent
		// differing from the request. Example: enabling twice sends parameters on the first call
		// and logs "Already set" on the second.
		if (mMode == MODE_UNKNOWN || (bEnable && mMode != MODE_ENABLE) || (!bEnable && mMode != MODE_DISABLE)) {
			mMode = (bEnable) ? MODE_ENABLE : MODE_DISABLE;
			Log.d("AS_ProfileManager", "enableAdaptiveSound: enabled = " + bEnable);
			
			AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setParameters(strParam);
			
	    	// The profile data is sent only after the enable string.
	    	if (bEnable) {
		    	// configs[0] goes out as the left profile and configs[1] as the right, each
		    	// rendered by Arrays.toString.
		    	byte[][] configs = readConf(ctx);
		    	strParam = "adaptive_sound_profile_left=" + Arrays.toString(configs[0]);
		    	audioManager.setParameters(strParam);
		    	strParam = "adaptive_sound_profile_right=" + Arrays.toString(configs[1]);
		    	audioManager.setParameters(strParam);
		    	
		    	byte[] gains = readGain(ctx);    	
		    	strParam = "adaptive_sound_gain=" + Arrays.toString(gains);
		    	audioManager.setParameters(strParam);
	    	}
		}
		else {      
			Log.d("AS_ProfileManager", "enableAdaptiveSound: enabled = " + bEnable + " (Already set parameters)");
		}
    	// The rename to disabled paths runs on every disable call, even when the parameters were
    	// not resent.
    	if (!bEnable) {
    		ProfileConfGain.renameToDisableConfFilePath(ctx);
    		ProfileConfGain.renameToDisableGainFile(ctx);
    	}	
    	return true;
		
    }
    
    /**
     * Reads two consecutive 2048-byte blocks, left then right. A short read or a failure leaves
     * the remaining bytes zero, and the arrays are returned regardless.
     */
    private byte[][] readConf(Context ctx) {
    	Log.d("AS_ProfileManager", "readConf");
    	// left and right configurations, 2048 bytes each
    	byte[][] configs = new byte[2][2048];
 
    	String path = ProfileConfGain.getConfFilePath(ctx);   	
    	FileInputStream inFs = null;
    	try {
    		inFs = new FileInputStream(path);
    		for (int i = 0; i < 2; i++) {
    			inFs.read(configs[i]);
    		}
    	} catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
            if (inFs != null) {
    			try {
					inFs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
    	for (int i = 0; i < 2; i++) {
    		Log.d("AS_ProfileManager", "readConf:[" + i + "] " + Arrays.toString(configs[i]));
    	}
    	return configs;
    }
    
    /**
     * Reads the first two bytes of the gain file; unread bytes stay zero, and errors are only
     * printed.
     */
    private byte[] readGain(Context ctx) {
    	Log.d("AS_ProfileManager", "readGain");
    	byte[] gains = new byte[2];
    	String path = ProfileConfGain.getGainFilePath(ctx);
    	FileInputStream inFs = null;  	
    	try {
        	inFs = new FileInputStream(path);  
        	inFs.read(gains);
    	} catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
            if (inFs != null) {
    			try {
					inFs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
		Log.d("AS_ProfileManager", "readGain:" + Arrays.toString(gains));
    	return gains;       
    }
    
    /**
     * True only when the audio framework answers exactly "is_there_adaptive_sound=true"; a null
     * context or a null answer gives false.
     */
    public static boolean isAdaptiveSoundSupported(Context ctx) {
    	boolean bSupported = false;
    	if (ctx != null) {
	    	AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	    	String parameter = audioManager.getParameters("is_there_adaptive_sound");
	    	Logger.d("AS_ProfileManager", "isAdaptiveSoundSupported: parameter = " + parameter);
	    	bSupported = parameter != null ? parameter.equals("is_there_adaptive_sound=true") : false;
    	}
    	
    	return bSupported;
    }
}
