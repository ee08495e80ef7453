// Stand-in for the phone's audio HAL behind AudioManager.setParameters/getParameters, as a Robolectric
// shadow. It keeps the "key=value" pairs it is given (with or without a trailing ';') for the whole
// device, and answers whether adaptive sound exists; that answer starts true and a test may set it false.
package audiohal;

import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.HashMap;
import java.util.Map;

@Implements(AudioManager.class)
public class ShadowAudioHal extends ShadowAudioManager {
    private static final Map<String, String> sParameters = new HashMap<>();
    private static Object sDevice;
    private static boolean sAdaptiveSoundSupported;

    /** The HAL belongs to the device: a new application is a new device with a fresh HAL. */
    private static synchronized Map<String, String> hal() {
        if (sDevice != RuntimeEnvironment.getApplication()) {
            sDevice = RuntimeEnvironment.getApplication();
            sParameters.clear();
            sAdaptiveSoundSupported = true;
        }
        return sParameters;
    }

    public static synchronized void setAdaptiveSoundSupported(boolean supported) {
        hal();
        sAdaptiveSoundSupported = supported;
    }

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                hal().put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        Map<String, String> hal = hal();
        StringBuilder answer = new StringBuilder();
        for (String key : keys.split(";")) {
            String value = "is_there_adaptive_sound".equals(key)
                    ? String.valueOf(sAdaptiveSoundSupported) : hal.get(key);
            if (value != null) {
                answer.append(answer.length() > 0 ? ";" : "").append(key).append('=').append(value);
            }
        }
        return answer.toString();
    }
}
