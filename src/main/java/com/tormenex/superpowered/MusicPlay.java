package com.tormenex.superpowered;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class MusicPlay extends UnityPlayerActivity
{
	public Context context;

    public static MusicPlay instance = null;

    private static final Pattern DIR_SEPARATOR = Pattern.compile("/");

    static {
        System.loadLibrary("SuperpoweredPlay");
    }

    //Unity must call this method before call any thiing else.
    public static String SetContext(Context context) {
        if (instance == null) {
            instance = new MusicPlay();
        }
        instance.context = context;

        int sdk = android.os.Build.VERSION.SDK_INT;
        String samplerateString = null, buffersizeString = null;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioManager = (AudioManager) instance.context.getSystemService(Context.AUDIO_SERVICE);
            samplerateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            buffersizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        if (samplerateString == null) {
            samplerateString = "44100";
        }
        if (buffersizeString == null){
            buffersizeString = "512";
        }

        Log.v("MusicPlay", "samplerateString = " + samplerateString);
        Log.v("MusicPlay", "buffersizeString = " + buffersizeString);

        // Parameters: system audio samplerate, system audio buffersize.
        instance.StartAudio(Integer.parseInt(samplerateString), Integer.parseInt(buffersizeString));

        File defaultTempFolder = instance.context.getCacheDir();

        if (defaultTempFolder != null)
        {
            String defaultTempFolderString = defaultTempFolder.getAbsolutePath();
            instance.SetTempFolder(defaultTempFolderString);
        }

        // Luu song trong performance
        instance.SetDownloadStrategy(0);

        return "SetContext";
    }

    public static String onSuperpoweredPlaySFX(String filename){
        instance.OpenSFX(filename);
        return "";
    }

    public static String onSuperpoweredLoadMusic(String filename , boolean loop , boolean isOfflineSong) {

        Log.v("MusicPlay", "Path = " + filename);

        // Parameters: filename, loop, isOfflineSong
        if (filename.contains("http")) {
            // Neu file nhac online thi play luon trenstream
            instance.OpenHLS(filename, loop, isOfflineSong);
        }
        else {
            instance.Open(filename, loop, isOfflineSong);
        }

        return "PlayMusic";
    }

    public static int onSuperpoweredGetLength(String filename) {
        MediaPlayer mp = MediaPlayer.create(instance.context, Uri.parse(filename));
        if (mp == null) {
            return -1;
        }
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    public static int onSuperpoweredGetCurrentLength() {

        return instance.GetCurrentLength();
    }

    public static float onSuperpoweredGetDuration()
    {
        return instance.GetDuration();
    }

    public static String onSuperpoweredDestroy() {
        // Parameters: no parameter
        instance.Cleanup();
        return "onDestroy";
    }

    public static String onSuperpoweredPlay() {
        // Parameters: no parameter
        instance.Play();

        return "onPlay";
    }

    public static String onSuperpoweredPause() {
        // Parameters: no parameter
        instance.Pause();

        return "onPause";
    }

    public static String onSuperpoweredPlayPause() {
        // Parameters: no parameter
        instance.PlayPause();

        return "onPlayPause";
    }

    public static String onSuperpoweredSetSpeed(float speed) {
        instance.SetSpeed(speed);

        return "onSetSpeed";
    }

    public static String onSuperpoweredSetVolume(float volume) {
        instance.SetVolume(volume);

        return "onSetVolume";
    }

    public static String onSuperpoweredSetPosition(float target,boolean bCallback, boolean bForce) {
        instance.SetPosition(target, bCallback, bForce);

        return "onSetPosition";
    }

    public static float onSuperpoweredGetPosition() {
        // Parameters: no parameter
        return instance.GetPosition();
    }

    public static int onSuperpoweredLoadMusicResult() {
        // Parameters: no parameter
        return instance.LoadMusicResult();
    }

    public static boolean onSuperpoweredIsPlaying() {
        // Parameters: no parameter
        return instance.IsPlaying();
    }

    public static void onSuperpoweredPlayCallBack(int result) {

        switch (result)
        {
            case 0:

                Log.v("MusicPlay", "onPlayCallBack => can play");
                // can play
                break;


            case 1:

                Log.v("MusicPlay", "onPlayCallBack => load error");
                // Load fail
                break;

            case 2:

                Log.v("MusicPlay", "onPlayCallBack => end play");
                // End song
                break;
            default:
                break;
        }

        UnityPlayer.UnitySendMessage( "SuperpoweredSDK", "onLoadMusicCallBack", String.valueOf(result));
    }

    public static String onSuperpoweredBackground() {
        // Parameters: no parameter
        instance.onBackground();

        return "onSuperpoweredBackground";
    }

    public static String onSuperpoweredForeground() {
        // Parameters: no parameter
        instance.onForeground();

        return "onSuperpoweredForeground";
    }

    public static String onSuperpoweredGetBPM(String trackFullPath) {
        float[] bpms = GetBPM(trackFullPath);

        String result = bpms[0] + "|" + bpms[1];

        return result;
    }

    public static String onSuperpoweredSDCardDir() {        
        File dir;
        String result ="";
        String[] listStorageDirs = getStorageDirectories(instance.context);     
        for (int i = 0; i < listStorageDirs.length; i++)
        {
            dir = new File(listStorageDirs[i]);

            if (dir.canRead())
            {
                if(result != "")
                    result +="|" + listStorageDirs[i];
                else
                    result += listStorageDirs[i];
            }
        }
        return result;
    }

    public static String[] getStorageDirectories(Context context) {
		// Final set of paths
		final Set<String> availableDirectoriesSet = new HashSet<>();		
		final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
		final String rawEmulatedStorage = System.getenv("EXTERNAL_STORAGE");
		final String rawSecondaryStorageStr = System.getenv("SECONDARY_STORAGE");		
		
		
		if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
			// Device has physical external storage; use plain paths.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// Device has physical external storage; use plain paths.
				File[] files = context.getExternalFilesDirs(null);
				for (File file : files) {
					if (file == null) {						
						continue;
					}					
					String applicationSpecificAbsolutePath = file.getAbsolutePath();
					int index = applicationSpecificAbsolutePath.indexOf("Android/data");                    
                    String scdPath = applicationSpecificAbsolutePath.substring(0, index);
					availableDirectoriesSet.add(scdPath);
				}
			}
			else {
				if (TextUtils.isEmpty(rawEmulatedStorage)) {
					String[] physicalPaths = getPhysicalPaths();					
					availableDirectoriesSet.addAll(Arrays.asList(physicalPaths));
				} else {	
					availableDirectoriesSet.add(rawEmulatedStorage);
				}
			}
		} else {
		// Device has emulated storage; external storage paths should have
		// user ID appended.  Since we have no universal way of obtaining
		// user ID, we use Environment.getExternalStorageDirectory().getPath().
		String rawUserId;
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        rawUserId = "";
	    } else {
	        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	        String[] folders = DIR_SEPARATOR.split(path);
	        String lastFolder = folders[folders.length - 1];
	        boolean isDigit = false;
	        try {
	            Integer.valueOf(lastFolder);
	            isDigit = true;
	        } catch (NumberFormatException ignored) {
	        }
	        rawUserId = isDigit ? lastFolder : "";
	    }
			// /storage/emulated/0[1,2,...]
			if (TextUtils.isEmpty(rawUserId)) {
				availableDirectoriesSet.add(rawEmulatedStorageTarget);
			} else {				
				availableDirectoriesSet.add(rawEmulatedStorageTarget + File.separator + rawUserId);
			}
		}

		// Add all secondary storages
		if (!TextUtils.isEmpty(rawSecondaryStorageStr)) {
			// All Secondary SD-CARDs split into array
			final String[] rawSecondaryStorages = rawSecondaryStorageStr.split(File.pathSeparator);
			Collections.addAll(availableDirectoriesSet, rawSecondaryStorages);
		}
		
		String[] allPaths = availableDirectoriesSet.toArray(new String[availableDirectoriesSet.size()]);	
		return allPaths;
	}
	
	private static String[] getPhysicalPaths() {
		return new String[] {	
			"",				
			"/mnt/sdcard",				
			"",
			"",					
			"/mnt/sdcard/external_sd",	
			"/mnt/external_sd", 		
			"/mnt/extsdcard",			
			"/mnt/media_rw/sdcard1",		
			"",			
			"/storage",							
			"/storage/sdcard0",			
			"/storage/sdcard1",			
			"/storage/extsdcard",			
			"/storage/sdcard0/external_sdcard",			
			"/storage/external_SD",			
			"",						
			"/storage/removable/sdcard1",	
			"/storage/microsd",				
			"/data/sdext", 
			"/data/sdext2", 
			"/data/sdext3",
			"/data/sdext4",						
			"/sdcard", 					
			"/sdcard1", 				
			"/sdcard2", 			
			"/sdcard-ext", 			
			"/sdcard/external_sd", 	
			"/sdcard/sd", 		
			"",								
			"/removable/microsd"		
		};		
	}

    public static String GetDeviceCountry() {

        TelephonyManager tm = (TelephonyManager) instance.context.getSystemService(Context.TELEPHONY_SERVICE);

        String country = tm.getSimCountryIso();

        if (TextUtils.isEmpty(country)){
            country = tm.getNetworkCountryIso();

        }

        if (TextUtils.isEmpty(country)){
            Configuration conf = instance.context.getResources().getConfiguration();
            country = conf.locale.getCountry();
        }

        return country;

    }

// Native functions.
    private native void StartAudio(int samplerate, int buffersize);            // Start audio output.
    private native void SetTempFolder(String path);                                 // Set the temp folder.
	private native void SetDownloadStrategy(int topcacheTime);					// 0: Download theo performance
    private native void OpenHLS(String path, boolean loop , boolean isOfflineSong); //Open the HLS stream for network playback.
    private native void Open(String path , boolean loop , boolean isOfflineSong);           // Open a file.
    private native void OpenSFX(String path);           // Open a file.
    private native void Play();                              // Start playback.
    private native void Pause();                             // Pause playback.
    private native void PlayPause();                         // Toggle playback (user interface button/unity).
    private native void SetSpeed(double speed);
    private native void SetVolume(float volume);
    private native void SetPosition(double target , boolean bCallback , boolean bForce);
    private native void Seek(float bpm);
    private native float GetPosition();
    private native float GetDuration();
    private native void onBackground();                                            // Entering background: stop the audio output system.
    private native void onForeground();                                            // Entering foreground: start the audio output system.
    private native void Cleanup();                                                 // Completely cleanup the system, audio and network streams, etc.
    private native int LoadMusicResult();
    private native boolean IsPlaying();                                                 // Trang thai player hien tai
    private native int GetCurrentLength();                                              // Do dai bai nhac danh flag luc stream (do dai hien tai)
    // Analises the local file.
	private static native float[] GetBPM(String trackFullPath);   
}
