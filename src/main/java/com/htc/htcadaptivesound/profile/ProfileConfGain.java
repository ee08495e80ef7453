/*
 * Builds a left-ear and a right-ear equalizer profile array plus one gain value for adaptive
 * sound, and stores them as two binary files in an app-private folder. The constructor binds a
 * Context and a ProfileParameter. init() fills the arrays and gain in one of two ways: from
 * quick-mode binaries (bundled assets, or a folder on storage on debug builds), or from a
 * SmartEqTable computed from the left and right levels. saveConfGain() then writes the conf and
 * gain files. Static helpers manage the folder, its permissions, and enabling or disabling each
 * file by renaming it between its active and "Disable_" names. The save and scaling methods read
 * the fields directly, so init() or the update setters must run first.
 */
package com.htc.htcadaptivesound.profile;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.htc.htcadaptivesound.quickmode.QuickModeParameter;
import com.htc.htcadaptivesound.utility.Logger;
import com.htc.ui.audio.lib.SmartEqTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class ProfileConfGain {

    private static final String TAG = "AS_ProfileConfGain";

    private Context mContext = null;

    private ProfileParameter mProfileParameter = null;

    /**
     * Per-ear profile samples. They are filled by init() or the update setters, which keep the
     * caller's array reference, and are read by saveConfGain() and the scaling getters.
     */
    private short mLeftEarProfileArray[];
    private short mRightEarProfileArray[];
    /**
     * Gain saved alongside the profiles. It is 0 until init() sets it and is written as a 16-bit
     * value, so only its low 16 bits reach the file.
     */
    private int mGain = 0;

    /**
     * Both arguments are required: every file path is built from the context, and both generation
     * paths read the parameter object.
     */
    public ProfileConfGain(Context context, ProfileParameter profileParameter) {
        if (context == null || profileParameter == null)
            throw new NullPointerException("ProfileConfGain: argument must not be null");

        mContext = context;
        mProfileParameter = profileParameter;
    }

    /**
     * Creates the folder under the app's files directory on first use and returns its absolute
     * path. A null context returns an empty string instead.
     */
    private static String getConfGainFolderPath(Context context){
        if(context == null)
            return "";
        
        File folder = new File(context.getFilesDir().getAbsolutePath() + "/conf_gain");
        if(!folder.exists()){
            folder.mkdirs();
        }
        // These calls run every time, not only after mkdirs. An existing folder therefore also
        // ends up readable and traversable by everyone but writable only by the owner.
        folder.setReadable(true, false);
        folder.setWritable(true, true);
        folder.setExecutable(true, false);
        return folder.getAbsolutePath();   
    }
    
    public static String getConfFilePath(Context context){
        return getConfGainFolderPath(context) + "/Adaptive_Sound_Conf";
    }
    public static String getGainFilePath(Context context){
        return getConfGainFolderPath(context) + "/Adaptive_Sound_Gain";
    }
    
    /**
     * A null context short-circuits to false rather than probing a path built from the empty
     * folder string.
     */
    public static boolean isConfFilePathExisted(Context context){   
        boolean ret = false;
        
        if(context != null){
            File file = new File(getConfFilePath(context));
            ret = file.exists();
        }
        
        return ret;
    }
    public static boolean isGainFilePathExisted(Context context){   
        boolean ret = false;
        
        if(context != null){
            File file = new File(getGainFilePath(context));
            ret = file.exists();
        }
        
        return ret;
    }
    
    private static String getDisableConfFilePath(Context context){
        return getConfGainFolderPath(context) + "/Disable_Adaptive_Sound_Conf";
    }
    private static String getDisableGainFilePath(Context context){
        return getConfGainFolderPath(context) + "/Disable_Adaptive_Sound_Gain";
    }
    
    /**
     * Returns true only when a disabled copy existed and was deleted. A missing file gives false
     * and is not treated as an error.
     */
    public static boolean deleteDisableConfFilePath(Context context){
        String sDisableFile = getDisableConfFilePath(context);
        boolean ret = false;
        
        File file = new File(sDisableFile);
        if(file.exists()){
            ret = file.delete();
        }
        
        Log.d(TAG, "deleteDisableConfFilePath: ret = " + ret);
        
        return ret;
    }
    
    public static boolean deleteDisableGainFilePath(Context context){
        String sDisableFile = getDisableGainFilePath(context);
        boolean ret = false;
        
        File file = new File(sDisableFile);
        if(file.exists()){
            ret = file.delete();
        }
        
        Log.d(TAG, "deleteDisableGainFilePath: ret = " + ret);
        
        return ret;
    }
    
    /**
     * Re-enables the conf file by renaming the disabled copy onto the active name. An existing
     * active file is deleted first, since File.renameTo may fail when the target exists. If there
     * is no disabled copy, nothing changes and false is returned. The three rename methods below
     * use the same pattern, mirrored.
     */
    public static boolean renameToConfFilePath(Context context){
        boolean ret = false;
        
        if(context != null){
            String sConfFile = getConfFilePath(context);
            String sDisableFile = getDisableConfFilePath(context);
            
            File fileConf = new File(sConfFile);
            File fileDisable = new File(sDisableFile);
            
            if(fileDisable.exists()){
                if(fileConf.exists()){
                    fileConf.delete();
                }
                
                fileDisable.setReadable(true, false);
                fileDisable.setWritable(true, true);
                fileDisable.setExecutable(true, true);
                ret = fileDisable.renameTo(fileConf);
            }

            Log.d(TAG, "renameToConfFilePath: ret = " + ret);
        }
        
        return ret;
    }
    
    /**
     * Inverse of renameToConfFilePath: moves the active conf file to the disabled name, dropping
     * any older disabled copy first.
     */
    public static boolean renameToDisableConfFilePath(Context context){
        boolean ret = false;
        
        if(context != null){
            String sDisableFile = getDisableConfFilePath(context);
            String sConfFile = getConfFilePath(context);
            
            File fileDisable = new File(sDisableFile);
            File fileConf = new File(sConfFile);
            
            if(fileConf.exists()){
                if(fileDisable.exists()){
                    fileDisable.delete();
                }
                
                fileConf.setReadable(true, false);
                fileConf.setWritable(true, true);
                fileConf.setExecutable(true, true);
                ret = fileConf.renameTo(fileDisable);
            }

            Log.d(TAG, "renameToDisableConfFilePath: ret = " + ret);
        }
        
        return ret;
    }
   
    /**
     * Same enable step as renameToConfFilePath, applied to the gain file.
     */
    public static boolean renameToGainFile(Context context){
        boolean ret = false;
        
        if(context != null){
            String sGainFile = getGainFilePath(context);
            String sDisableFile = getDisableGainFilePath(context);
            
            File fileGain = new File(sGainFile);
            File fileDisable = new File(sDisableFile);
            
            if(fileDisable.exists()){
                if(fileGain.exists()){
                    fileGain.delete();
                }
                
                fileDisable.setReadable(true, false);
                fileDisable.setWritable(true, true);
                fileDisable.setExecutable(true, true);
                ret = fileDisable.renameTo(fileGain);
            }

            Log.d(TAG, "renameToGainFile: ret = " + ret);
        }
        
        return ret;
    }
    
    /**
     * Disables the gain file by moving it to its disabled name, replacing any older disabled copy.
     */
    public static boolean renameToDisableGainFile(Context context){
        boolean ret = false;
        
        if(context != null){
            String sDisableFile = getDisableGainFilePath(context);
            String sGainFile = getGainFilePath(context);
            
            File fileDisable = new File(sDisableFile);
            File fileGain = new File(sGainFile);
            
            if(fileGain.exists()){
                if(fileDisable.exists()){
                    fileDisable.delete();
                }
                
                fileGain.setReadable(true, false);
                fileGain.setWritable(true, true);
                fileGain.setExecutable(true, true);
                ret = fileGain.renameTo(fileDisable);
            }

            Log.d(TAG, "renameToDisableGainFile: ret = " + ret);
        }
        
        return ret;
    }

    /**
     * Get advanced profile folder path
     * 
     * @param context Application Context
     * @return Folder Path
     */
    public static String getProfileFolderPath(Context context){
        if(context == null)
            return "";
        
        File folder = new File(context.getFilesDir().getAbsolutePath() + "/profiles");
        if(!folder.exists()){
            folder.mkdirs();
        }
        folder.setReadable(true, false);
        folder.setWritable(true, true);
        folder.setExecutable(true, false);
        return folder.getAbsolutePath();   
    }

    /**
     * Quick mode loads precomputed binaries selected by the age, music, listen and noise indices.
     * Advanced mode computes the tables from the stored levels. The result is true only when the
     * chosen path produced both the profiles and the gain.
     */
    public boolean init(){
        Log.d(TAG, "init:");
        boolean ret = false;
        
        if(mProfileParameter == null){
            Log.e(TAG, "ProfileParameter is null");
        }
        else{  
            boolean isQuickMode = mProfileParameter.isQuickMode();
                    
            if(isQuickMode){
                ret = genQuickModeConfGain();          
            }
            else{
                ret = genAdvancedModeConfGain();   
            }
        }
        
        return ret;
    }
    
    /**
     * Drops the array references and resets the gain. A later save without init() or the setters
     * then fails its null check instead of writing stale data.
     */
    public void deinit(){
        Log.d(TAG, "deinit:");
      
        if(mProfileParameter == null){
            Log.e(TAG, "ProfileParameter is null");
        }
        else{
            mLeftEarProfileArray = null;
            mRightEarProfileArray = null;
            mGain = 0;
        }
    }

    public void updateLeftEarProfileArray(short leftEarProfileArray[]){
        mLeftEarProfileArray = leftEarProfileArray;
    }
    
    public void updateRightEarProfileArray(short rightEarProfileArray[]){
        mRightEarProfileArray = rightEarProfileArray;
    }

    public short[] getLeftEarProfileArray(){
        return mLeftEarProfileArray;
    }
    
    public short[] getRightEarProfileArray(){
        return mRightEarProfileArray;
    }
    
    /**
     * Maps volume steps 0 to 4 onto decreasing multipliers. Any other value, including negatives,
     * leaves the default 1.0, so the profile is not scaled.
     */
    public double getSoundCoefficient(int soundVolume){
        double newSoundPara = 1.0;
        
        switch(soundVolume){
        case 0:            
            newSoundPara = 1.0; 
            break;
        case 1:
            newSoundPara = 0.841395142;
            break;
        case 2:
            newSoundPara = 0.707945784;
            break;
        case 3:
            newSoundPara = 0.595662144;
            break;
        case 4:
            newSoundPara = 0.501187234;
            break;
        }
        
        return newSoundPara;
    }
    
    /**
     * Returns a scaled copy and leaves the stored array untouched. The cast truncates toward zero:
     * 1000 × 0.707945784 = 707.9 becomes 707, and -1000 becomes -707. Throws NullPointerException
     * if the array has not been set.
     */
    public short[] getLeftEarProfileArray(double soundPara){
        short[] leftProfile_new = new short[mLeftEarProfileArray.length];
        int arrayLenErp = mLeftEarProfileArray.length;
        for(int i=0;i<arrayLenErp;i++){
            leftProfile_new[i] = (short)( mLeftEarProfileArray[i] * soundPara);
        }
        
        return leftProfile_new;
    }
    
    public short[] getRightEarProfileArray(double soundPara){
        short[] rightProfile_new = new short[mRightEarProfileArray.length];
        int arrayLenErp = mRightEarProfileArray.length;
        for(int i=0;i<arrayLenErp;i++){
            rightProfile_new[i] = (short)(mRightEarProfileArray[i] * soundPara);
        }

        return rightProfile_new;
    }
    
    /**
     * Saves whatever the fields currently hold. With null arrays it returns false without touching
     * any file.
     */
    public boolean saveConfGain(){
        return saveConfGain(mLeftEarProfileArray, mRightEarProfileArray);
    }
    
    /**
     * Writes the conf file as all left samples followed by all right samples, each as a
     * little-endian 16-bit value, then writes the gain file. The gain always comes from mGain,
     * even when explicit arrays are passed. Disabled copies are deleted first, so the freshly
     * written files are the only versions left.
     */
    public boolean saveConfGain(short[] leftEarProfile, short[] rightEarProfile){
        Log.d(TAG, "saveConfGain:");
        boolean ret = false;
        
        if(leftEarProfile == null || rightEarProfile == null){
            Log.e(TAG, "Profile Array is nulll");
        }
        else{
            deleteDisableConfFilePath(mContext);
            deleteDisableGainFilePath(mContext);
            
            // FileOutputStream truncates an existing file, so a shorter profile leaves no trailing
            // bytes from an older one. For example, 2 left plus 2 right samples produce an 8-byte
            // file.
            String sFile = getConfFilePath(mContext);
            File file = new File(sFile);
            
            FileOutputStream outputStream = null;
            try{
                // Catching Exception here covers both creation and write failures, and the stream
                // is closed in finally even after a partial write.
                if(!file.exists()){
                    file.createNewFile();
                }
                file.setReadable(true, false);
                file.setWritable(true, true);
                file.setExecutable(true, true);

                outputStream = new FileOutputStream(file);

                // Two bytes per short. The order call must come before the first putShort, because
                // a new ByteBuffer is big-endian by default.
                ByteBuffer leftProfileByteBuffer = ByteBuffer.allocate(leftEarProfile.length * 2);
                for(short shortVal : leftEarProfile)
                    leftProfileByteBuffer.order(ByteOrder.LITTLE_ENDIAN).putShort(shortVal);

                outputStream.write(leftProfileByteBuffer.array());

                ByteBuffer rightProfileByteBuffer = ByteBuffer.allocate(rightEarProfile.length * 2);
                for(short shortVal : rightEarProfile)
                    rightProfileByteBuffer.order(ByteOrder.LITTLE_ENDIAN).putShort(shortVal);

                outputStream.write(rightProfileByteBuffer.array());
                
                // Set only after both arrays are written. If writing fails, ret stays false, but
                // the gain file is still written below.
                ret = true;
                Logger.d(TAG, "saveConfGain: leftProfileByteBuffer = " + Arrays.toString(leftProfileByteBuffer.array()));
                Logger.d(TAG, "saveConfGain: rightProfileByteBuffer = " + Arrays.toString(rightProfileByteBuffer.array())); 
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            
            Log.d(TAG, "saveConfGain: conf ret = " + ret);
            
            // The result stays true only if the gain file below is written too.
            
            sFile = getGainFilePath(mContext);
            file = new File(sFile);
            
            FileOutputStream streamGain = null;
            try{
                if(!file.exists()){
                    file.createNewFile();
                }
                file.setReadable(true, false);
                file.setWritable(true, true);
                file.setExecutable(true, true);

                streamGain = new FileOutputStream(file);

                // The (short) cast keeps the low 16 bits, so an mGain of 70000 is stored as 4464.
                ByteBuffer gainByteBuffer = ByteBuffer.allocate(2);
                gainByteBuffer.order(ByteOrder.LITTLE_ENDIAN).putShort((short)mGain);

                streamGain.write(gainByteBuffer.array());
                
                Logger.d(TAG, "saveConfGain: Gain = " + mGain);
            }catch (Exception e){
                ret = false;
                e.printStackTrace();
            }finally {
                if (streamGain != null) {
                    try {
                        streamGain.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            
            Log.d(TAG, "saveConfGain: gain ret = " + ret);
        }
        
        return ret;
    }
    
    /**
     * Uses the external storage root when it is mounted and the app cache directory otherwise. The
     * same subfolder is appended in both cases.
     */
    private String getExternalQuickModeFolderPath(){
        String phoneTempFolder = null;
        //when external storage is mounted
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){             
            phoneTempFolder = Environment.getExternalStorageDirectory().getAbsolutePath();             
        }else{
            phoneTempFolder=mContext.getCacheDir().getAbsolutePath();
        }        
    
        phoneTempFolder+="/htcadaptivesound/quickmode";
        
        return phoneTempFolder;
    }
    
    /**
     * The folder is used only when Logger.isDebugROM() returns true and the folder exists.
     * Otherwise the bundled assets are read.
     */
    private boolean isExternalQuickModeFolderExisted(){
        boolean ret = false;
        
        if(Logger.isDebugROM()){
            File file = new File(getExternalQuickModeFolderPath());
            ret = file.exists();
        }
        
        return ret;
    }
    
    /**
     * The name is "M" followed by the age name and the music name with no separator; age name "A"
     * and music name "B" give "MAB.bin". Both names come from QuickModeParameter lookups on the
     * current indices.
     */
    private String getQuickModeConfBinaryFilename(){
        String ageName = QuickModeParameter.newInstance().getAgeName(mProfileParameter.getAgeIndex());
        String musicName = QuickModeParameter.newInstance().getMusicName(mProfileParameter.getMusicIndex());
        
        String confName = ageName + musicName;
        return String.format("M%s.bin", confName);
    }
    
    private String getQuickModeGainBinaryFilename(){
        return "Qmode_gtbl.bin";
    }

    private boolean genQuickModeConfGain(){
        Log.d(TAG, "genQuickModeConfGain:");
        boolean ret = false;
        
        String confName =getQuickModeConfBinaryFilename();
        String gainName = getQuickModeGainBinaryFilename();
       
        Logger.d(TAG, "confName = " + confName + ", gainName = " + gainName);
        
        InputStream in = null;
        // Upper bound of 2048 bytes. A single read may return fewer bytes than the source holds,
        // and only what this one call returns is decoded.
        int maxConfLen = 8 * 256;
        byte[] buf = new byte[maxConfLen];
        int bufLen = 0;
        try {
            if(isExternalQuickModeFolderExisted()){
                Log.d(TAG, "Read file from external storage");

                File f = new File(getExternalQuickModeFolderPath() + "/" + confName);
                in = new FileInputStream(f);
            }
            else{
                //assets are stored with a .jpg suffix
               in = mContext.getAssets().open("quickmode/" + confName + ".jpg");
            }

            
            // On an empty source, read returns -1. Since -1 / 2 is 0 in integer division, both
            // arrays end up empty while ret stays true.
            bufLen = in.read(buf, 0, maxConfLen);
            Log.d(TAG, "confReadLength = " + bufLen);
            
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "read conf file fail");
            e.printStackTrace();
            ret = false;
        }finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "close conf file fail");
                    e.printStackTrace();
                }
            }
        }
        
        if(ret){
            // An odd byte count drops the last byte, so 1025 bytes give 512 samples.
            int profileLen = bufLen / 2 ;
            
            mLeftEarProfileArray = new short[profileLen];
            mRightEarProfileArray = new short[profileLen];
            
            
            // For the little endians
            ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(mLeftEarProfileArray,
                    0, mLeftEarProfileArray.length);
       
            // Both ears decode from the start of the same buffer, so in quick mode the left and
            // right profiles hold the same values.
            ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(mRightEarProfileArray,
                    0, mRightEarProfileArray.length);
        }

        Log.d(TAG, "genQuickModeConfGain: conf ret = " + ret);
        
        // The fixed 12-byte buffer holds six 16-bit entries. If the source is shorter, the unread
        // bytes stay zero and decode as zero gains.
        byte[] bGain = new byte[12];
        boolean bRet = false;
        in = null;

        try {
            if(isExternalQuickModeFolderExisted()){
                Log.d(TAG, "Read file from external storage");

                File f = new File(getExternalQuickModeFolderPath() + "/" + gainName);
                in = new FileInputStream(f);
            }
            else{
                //assets are stored with a .jpg suffix
                in = mContext.getAssets().open("quickmode/" + gainName + ".jpg");
            }
            
            int readLen = in.read(bGain, 0, 12);
            Log.d(TAG, "gainReadLength = " + readLen);
            
            bRet = true;
        } catch (Exception e) {
            Log.e(TAG, "read gain file fail");
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "close gain file fail");
                    e.printStackTrace();
                }
            }
        }
        
        // When the gain read failed, decoding is skipped and mGain keeps its earlier value.
        if (bRet) {
            ShortBuffer shortBuf = ByteBuffer.wrap(bGain)
                    .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            short[] gain = new short[bGain.length / 2];
            shortBuf.get(gain, 0, bGain.length / 2);
            
            if(gain.length == 6) {
                int listenIndex = mProfileParameter.getListenIndex();
                int noiseIndex = mProfileParameter.getNoiseIndex();
                
                // Entries 0 to 2 are picked by the listen index and entries 3 to 5 by the noise
                // index, and the two are added. For example, listenIndex 1 and noiseIndex 2 give
                // gain[1] + gain[5]. A negative index, or a noise index above 2, throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                mGain = gain[listenIndex] + gain[3 + noiseIndex];
                   
                Log.d(TAG, String.format("listenIndex = %d, noiseIndex = %d, iGain = %d",
                        listenIndex, noiseIndex, mGain));    
            } else {
                Log.e(TAG, "Quick mode Gain format is invalid");
                mGain = 0;
            }
        }
        
        Log.d(TAG, "genQuickModeConfGain: gain ret = " + bRet);
        
        // Both reads must succeed. A failed conf read leaves the profile arrays as they were
        // before.
        return ret && bRet;
    }
    
    /**
     * Passes the left and right level arrays to SmartEqTable and accepts the result only when its
     * init returns 0. Any other code leaves the fields at their previous values and returns false.
     * On success, the arrays come from the table's left and right outputs and the gain from
     * getGain().
     */
    private boolean genAdvancedModeConfGain(){
        Log.d(TAG, "genAdvancedModeConfGain:");
        boolean ret = false;

        int[] leftInput = mProfileParameter.getLeftLevels();
        int[] rightInput = mProfileParameter.getRightLevels();
        
        Logger.d(TAG, "LeftInput: " + Arrays.toString(leftInput));
        Logger.d(TAG, "RightInput: " + Arrays.toString(rightInput));

        SmartEqTable SmEqTbl = new SmartEqTable();
        int nInitRes = SmEqTbl.init(leftInput, rightInput);

        if (nInitRes == 0) {
            ret = true;
            Log.d(TAG, "smEQ.init successfully");

            mLeftEarProfileArray = SmEqTbl.getFFT_Hl();
            mRightEarProfileArray = SmEqTbl.getFFT_Hr();
            mGain = SmEqTbl.getGain();

            Logger.d(TAG, "oLeftEarProfile.length = " + mLeftEarProfileArray.length);
            Logger.d(TAG, "oLeftEarProfile: " + Arrays.toString(mLeftEarProfileArray));
            Logger.d(TAG, "oRightEarProfile.length = " + mRightEarProfileArray.length);
            Logger.d(TAG, "oRightEarProfile: " + Arrays.toString(mRightEarProfileArray));
            Logger.d(TAG, "getGain = " + mGain);
        }
        return ret;
    }
}
