/*
 * On the PROFILE_STATUS broadcast, reads the profile model and the profile-enabled flag and writes
 * them to HtcUPManager under this package, category "system_info", key "profile". Other actions,
 * and null intents or actions, are ignored.
 */
package com.htc.htcadaptivesound.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.htcadaptivesound.BoomSoundPreference;
import com.htc.lib1.upm.HtcUPManager;

public class ProfileReceiver extends BroadcastReceiver {
    private final String TAG = "AS_ProfileReceiver";
    /**
     * Fetched again on each matching broadcast.
     */
    private HtcUPManager biDataManager;
	    	    
	@Override
 	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				Log.d(TAG, "onReceive: " + action);
				if (action.equals("com.htc.intent.action.PROFILE_STATUS")) {
					String strMode = BoomSoundPreference.getProfileModel(context);
					boolean bProfileEnabled = BoomSoundPreference.isProfileEnabled(context);
		            int nEnabled = bProfileEnabled ? 1 : 0;
		            boolean isBoomSoundEnabled = BoomSoundPreference.isBoomSoundEnabled(context);
		            Log.d(TAG, "ProfileReceiver strMode = " + strMode + "　nEnabled = " + nEnabled + 
		            		" isBoomSoundEnabled = " + isBoomSoundEnabled);
		            // When BoomSound is off, a null model and 0 are reported, whatever the profile
		            // preference says.
		            if (!isBoomSoundEnabled) {
		            	strMode = null;
		            	nEnabled = 0;
		            }		         
		            this.biDataManager = HtcUPManager.getInstance(context);	    			
					this.biDataManager.write("com.htc.htcadaptivesound", "system_info", "profile", strMode, nEnabled);	
				}
			}
		}		
	}
}
