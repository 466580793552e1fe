package com.solmero.camerax;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Application-wide settings singleton. Persisted fields are read in loadSettings and written in
 * saveSettings under the same key names. A field added to only one of them either never loads or
 * never survives a restart.
 */
public final class CameraProSettings {

	// application-global camera settings are stored here
	public static final String PREFERENCES = "CameraPro";
	
	
	/**
	 * Field initializers run before the constructor calls loadSettings, so the defaults given
	 * there win. For example, enableCompass, enableGrid and showZoomSlider start as true here but
	 * become false when no value is stored.
	 */
	private static CameraProSettings instance = null;
	
	/** whether this is the first application start */
	public boolean firstStart = true;
	
	/** whether the HTC workaround is enabled */
	public boolean htcFix;
	
	/** whether the LG orientation workaround is enabled */
	public boolean lgOrientationFix;
	
	/** whether one-touch settings are enabled */
	public boolean enableOneTouchSettings;
	
	/** whether the flash workaround is enabled */
	public boolean forceFlashFix;
	
	/** whether the UI follows the device orientation */
	public boolean enableUiOrientation;
	
	/**
	 * Neither loaded nor saved, so it starts as true in every process.
	 */
	public boolean isCameraOpening = true;
	
	/** id of the selected camera */
	public int cameraId;

	// EXIF data
	
	/** whether to fix the EXIF date manually */
	public boolean manualExifDateFix = false;
	
	/** whether to remove all EXIF data from picture */
	public boolean removeExifData = false;

	/** whether to remove only EXIF orientation flag from picture */
	public boolean removeExifOrientationFlag = false;
	
	/** whether to remove the EXIF user tag */
	public boolean removeExifUserTag = false;
	
	/** user preferences */
	public boolean showPreviewInGallery;
	public boolean enablePossibleUnsupportedControls;
	public boolean playVideoAfterRecording;
	/**
	 * Eight slots. saveSettings writes one menuIds<i> key per element, but loadSettings always
	 * reads exactly menuIds0 to menuIds7, so both must change together if the size changes.
	 */
	public int menuIds[] = new int[8];
	public boolean useWhiteIcons;
	public boolean showMenuText;
	public boolean askBeforeExit;
	public boolean useNativeVideoCameraApp;
	public boolean enableSuperimposeString;
	public String superimposeString;
	public int superimposeColor;

	/** whether to use the media button for capturing */
	public boolean useMediaButtonForCapturing = true;
	/** whether to capture after touch focusing */
	public boolean captureAfterTouchFocus = false;
	
	/** show small preview after taking picture? */
	public boolean showMiniPreview;

	/** default JPEG quality */
	public int jpegQuality;
	/** whether JPEG should be re-encoded */
	public boolean jpegReEncode;
	/** whether camera pro should keep a copy of the original image */
	public boolean jpegKeepCopyOfOriginalFile;
	
	/** position where the capture button is displayed */
	public int captureButtonMode = 0;
	
	/** indicates whether histogram view is shown */
	public boolean showHistogram;

	/** how long the image preview is shown after capturing a picture */
	public int imagePreviewTime;

	/** flag indicating whether compass is shown */
	public boolean enableCompass = true;
	/** flag indicating whether virtual horizon is shown */
	public boolean enableVirtualHorizon = true;
	
	/** enable grid projection */
	public boolean enableGrid = true;
	/** number of vertical/horizontal cells of the grid projection */
	public int nrGridCells;
	
	/** enable GPS coordinate picture tag */
	public boolean enableGps;

	/** exposure compensation index */
	public int exposureCompensationIdx;
	/** brightness adjustment */
	public int brightnessAdj;
	/** contrast adjustment */
	public int contrastAdj;
	/** saturation adjustment */
	public int saturationAdj;
	/** sharpness adjustment */
	public int sharpnessAdj;
	/** index of the picture resolution */
	public int imageResolutionIdx;
	/** index of the preview resolution */
	public int previewResolutionIdx;

	/** whether auto-focus is used during time-lapse photos */
	public boolean afTimelapse;
	/** timelapse interval */
	public int timeLapseInterval;
	/** whether the stored settings are cleared on start */
	public boolean resetSettingsAfterStart;

	/** whether a shutter sound is played upon capturing photo */
	public boolean enableShutterSound;

	/** sensitivity of the anti-shake trigger */
	public int antiShakeSensitivity;
	
	/** anti-banding mode (defaults to "off") */
	public String antiBandMode;
	
	/** color effect (defaults to "none") */
	public String colorEffect;
	
	/** flash mode (defaults to "off") */
	public String flashMode;
	
	/** scene mode (defaults to "auto") */
	public String sceneMode;
	
	/** white balance (defaults to "auto") */
	public String whiteBalance;
	
	/** focus mode (defaults to "auto") */
	public String focusMode;
	

	/** default burst settings */
	public int burstDelay;
	public int burstPicCount;
	public boolean afBurst;

	/** exposure index values for bracketing */
	public int[] bracketExpCompIdxs = new int[10]; 
	
	public int bracketingDelay;
	public boolean afBracketing;
	public int bracketingSettlingTime;

	/** ISO and metering mode, null if not set */
	public String isoMode;	
	public String meteringMode;
	
	/** camera mode (defaults to "normal") */
	public String cameraMode;

	/** UI theme */
	public String design;
	
	/** self timer period */
	public int selfTimerInterval;
	
	/** default directory/filename pattern for photos */
	public String imgStoragePath;
	public String imgStorageFn;
	public boolean imgCreateNewDirForEachDate;
	
	/** default directory/filename pattern for video recordings */
	public String videoStoragePath;
	public String videoStorageFn;
	
	/** saved settings presets */
	public Vector presets;

	/** facebook access token and last used album id */
	public String facebookToken;
	public String facebookLastAlbumId;
	
	/** twitter access token and secret */
	public String twitterToken;
	public String twitterTokenSecret;

	/** flickr token, secret and last used album id */
	public String flickrToken;
	public String flickrTokenSecret;
	public String flickrLastAlbumId;
	
	/** picasa access token and last used album id */
	public String picasaToken;
	public String picasaLastAlbumId;
	
	/** default share service */
	public String defaultShareService = "facebook";
	
	/**
	 * Like defaultShareService, this is not persisted and starts from its initializer in every
	 * process.
	 */
	public String lastImagePath = null;
	
	/** default video encoding settings */
	public int videoProfile;
	public boolean videoRecordAudio;
	public int videoMaxDuration;
	public int videoMaxFilesize;
	public boolean videoSplitFiles;
	
	/** whether custom settings are used */
	public boolean videoExpertMode;
	public boolean videoCopySettingsFromProfile;
	public int videoAudioChannels;
	public int videoAudioCodec;
	public int videoAudioBitrate;
	public int videoAudioSamplingRate;
	public float videoCaptureRate;
	public int videoOutputFormat;
	public int videoVideoCodec;
	public int videoVideoBitrate;
	public int videoVideoFramerate;
	public int videoWidth;
	public int videoHeight;
	/** delay between splitting video files */
	public int videoSplitDelay;
	
	/** default value for alpha transparency of camera control menu */
	public int menuAlpha;	
	
	/** whether to set CameraPro as default camera application */
	public boolean setCameraProAsDefault;
	
	/** whether to show the focusing rectangle */
	public boolean showFocusingRect;
	
	/** whether to show the focusing button */
	public boolean showFocusingButton;
	
	/** whether to enable touch focus */
	public boolean enableTouchFocus;
	
	/** whether to show the capture button */
	public boolean showCaptureButton;
	
	/** whether to show the options menu button */
	public boolean showOptionsMenuButton;

	/** whether to use the whole screen size for viewfinder */
	public boolean fullscreenViewfinder;

	/** whether to use the zoom slider */
	public boolean showZoomSlider = true;

	/** whether to capture photo when hardware volume keys are down */
	public boolean useVolumeKeysAsShutter;
	/** whether to use the switched volume keys as shutter */
	public boolean useSwitchVolumeKeysAsShutter;
	
	// fields that are not stored in the preferences
	public boolean zoomSupported = false;
	public boolean exposureCompensationSupported = false;
	public int minExposureCompensation = 0;
	public int maxExposureCompensation = 0;
	public float exposureCompensationStep = 1.0f;
	public List supportedPictureSizes = null;
	public List supportedPreviewSizes = null;
	public int settingsTabIndex = 0;

	
	/** private constructor of the singleton, loads the stored settings */
	private CameraProSettings(Context applicationContext) {
		// Runs once per process. Loading is synchronous and may create the default storage
		// directories on disk.
		loadSettings(applicationContext);
	}
	
	/** public static method to retrieve the singleton instance of the settings */
	public static CameraProSettings getInstance(Context applicationContext) {
		// A null context before the first successful call returns null. Once the instance exists,
		// later contexts are ignored and the first loaded state is returned.
		if (instance==null && applicationContext!=null)
			instance = new CameraProSettings(applicationContext);
		return instance;
	}
	
	/** converts image size to an x:y aspect ration label like "4:3" */
	public static String getAspectRatioLabel(int width, int height) {
		// Height over width, times 100, truncated. 1920x1080 gives 56 ("16:9"), 640x480 gives 75
		// ("4:3") and 3000x2000 gives 66 ("3:2"). Only landscape sizes can match, since portrait
		// sizes give values above 100. A zero width makes the division infinite, which the cast
		// clamps to Integer.MAX_VALUE; 0x0 gives NaN, which casts to 0. Both return "-".
		int aspRatio = (int) ((float) height / width * 100.0f);
		if ( aspRatio==75 ) { /* 0.75 */
			return "4:3";
		} else if ( aspRatio==66 ) { /* 0.666667 */
			return "3:2";
		} else if ( aspRatio==56 ) { /* 0.5625 */
			return "16:9";
		} else if ( aspRatio==60 ) { /* 0.60 */
			return "5:3";
		} else {
			return "-";
		}
	}

	/** returns the default image storage directory */
	private static String getDefaultStorageDir() {
		String storagePath;
		// getExternalStoragePublicDirectory exists only from API level 8, so older releases build
		// the DCIM path by hand. Both branches end the path with a slash.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ) {
			storagePath = Environment.getExternalStorageDirectory().toString()+"/DCIM/CameraPro/";
		} else {
			storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()+"/CameraPro/";
		}
		// create storage directory if not already created
		File fp = new File(storagePath);
		// The path is returned whether or not mkdirs created anything. mkdirs also returns false
		// when the directory already exists.
		fp.mkdirs();
		return storagePath;
	}

	
	
	/** loads preferences via given context */
	private void loadSettings(Context applicationContext) {
        // Every key with no stored value falls back to the default given on its line.
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        firstStart = prefs.getBoolean("firstStart", true);
        htcFix = prefs.getBoolean("htcFix", false);
        lgOrientationFix = prefs.getBoolean("lgOrientationFix", false);
        enableOneTouchSettings = prefs.getBoolean("enableOneTouchSettings", false);
        forceFlashFix = prefs.getBoolean("forceFlashFix", false);
        enableUiOrientation  = prefs.getBoolean("enableUiOrientation", false);
        manualExifDateFix = prefs.getBoolean("manualExifDateFix", false);
        removeExifData = prefs.getBoolean("removeExifData", false);
        removeExifOrientationFlag = prefs.getBoolean("removeExifOrientationFlag", false);
        removeExifUserTag = prefs.getBoolean("removeExifUserTag", false);
        useMediaButtonForCapturing = prefs.getBoolean("useMediaButtonForCapturing", true);
        captureAfterTouchFocus = prefs.getBoolean("captureAfterTouchFocus", false);
        cameraId = prefs.getInt("cameraId", 0);
        jpegQuality = prefs.getInt("jpegQuality", 100);
        jpegReEncode = prefs.getBoolean("jpegReEncode", false);
        jpegKeepCopyOfOriginalFile = prefs.getBoolean("jpegKeepCopyOfOriginalFile", false);
        menuAlpha = prefs.getInt("menuAlpha", 150);
        setCameraProAsDefault = prefs.getBoolean("setCameraProAsDefault", false);
        showFocusingRect = prefs.getBoolean("showFocusingRect", true);
        showFocusingButton = prefs.getBoolean("showFocusingButton", true);
        enableTouchFocus = prefs.getBoolean("enableTouchFocus", true);
        showCaptureButton = prefs.getBoolean("showCaptureButton", true);
        showOptionsMenuButton = prefs.getBoolean("showOptionsMenuButton", false);
        fullscreenViewfinder = prefs.getBoolean("fullscreenViewfinder", true);
        useVolumeKeysAsShutter = prefs.getBoolean("useVolumeKeysAsShutter", false);
        useSwitchVolumeKeysAsShutter = prefs.getBoolean("useSwitchVolumeKeysAsShutter", false);
        showPreviewInGallery = prefs.getBoolean("showPreviewInGallery", false);
        enablePossibleUnsupportedControls = prefs.getBoolean("enablePossibleUnsupportedControls", false);
        playVideoAfterRecording = prefs.getBoolean("playVideoAfterRecording", false);
        menuIds[0] = prefs.getInt("menuIds0", 100);
        menuIds[1] = prefs.getInt("menuIds1", 102);
        menuIds[2] = prefs.getInt("menuIds2", 101);
        menuIds[3] = prefs.getInt("menuIds3", 104);
        menuIds[4] = prefs.getInt("menuIds4", 103);
        menuIds[5] = prefs.getInt("menuIds5", 105);
        menuIds[6] = prefs.getInt("menuIds6", 106);
        menuIds[7] = prefs.getInt("menuIds7", 107);
        useWhiteIcons = prefs.getBoolean("useWhiteIcons", true);
        showMenuText = prefs.getBoolean("showMenuText", true);
        askBeforeExit = prefs.getBoolean("askBeforeExit", false);
        useNativeVideoCameraApp = prefs.getBoolean("useNativeVideoCameraApp", false);
        enableSuperimposeString = prefs.getBoolean("enableSuperimposeString", false);
        superimposeString = prefs.getString("superimposeString", "@y-@m-@d @H:@M:@S");
        superimposeColor = prefs.getInt("superimposeColor", 0xffff0000);
        enableGps = prefs.getBoolean("enableGps", false);
        enableCompass = prefs.getBoolean("enableCompass", false);
        enableVirtualHorizon = prefs.getBoolean("enableVirtualHorizon", false);
        enableGrid = prefs.getBoolean("enableGrid", false);
        nrGridCells = prefs.getInt("nrGridCells", 3);
        exposureCompensationIdx = prefs.getInt("exposureCompensationIdx", 0);
        brightnessAdj = prefs.getInt("brightnessAdj", 0);
        contrastAdj = prefs.getInt("contrastAdj", 0);
        saturationAdj = prefs.getInt("saturationAdj", 0);
        sharpnessAdj = prefs.getInt("sharpnessAdj", 0);
        imageResolutionIdx = prefs.getInt("imageResolutionIdx", -1);
        previewResolutionIdx = prefs.getInt("previewResolutionIdx", 0);
        showZoomSlider= prefs.getBoolean("showZoomSlider", false);
        afTimelapse = prefs.getBoolean("afTimelapse", false);
        timeLapseInterval = prefs.getInt("timeLapseInterval", 5);
        selfTimerInterval = prefs.getInt("selfTimerInterval", 10);
        resetSettingsAfterStart = prefs.getBoolean("resetSettingsAfterStart", false);
        enableShutterSound = prefs.getBoolean("enableShutterSound", false);
        antiShakeSensitivity = prefs.getInt("antiShakeSensitivity", 1);
        burstDelay = prefs.getInt("burstDelay", 1);
        burstPicCount = prefs.getInt("burstPicCount", 3);
        afBurst = prefs.getBoolean("afBurst", false);
        bracketingDelay = prefs.getInt("bracketingDelay", 1);
        bracketingSettlingTime = prefs.getInt("bracketingSettlingTime", 200);
        afBracketing = prefs.getBoolean("adBracketing", false);
        // The first three exposure indices have their own defaults. The remaining slots, up to the
        // array length, default to 0.
        bracketExpCompIdxs[0] = prefs.getInt("bracketExpCompIdx0", 1);
        bracketExpCompIdxs[1] = prefs.getInt("bracketExpCompIdx1", 5);
        bracketExpCompIdxs[2] = prefs.getInt("bracketExpCompIdx2", 9);
        for(int i=3; i < bracketExpCompIdxs.length; i++)
        	bracketExpCompIdxs[i] = prefs.getInt("bracketExpCompIdx"+i, 0);
        showMiniPreview = prefs.getBoolean("showMiniPreview", true);
        imagePreviewTime = prefs.getInt("imagePreviewTime", 0);
        captureButtonMode = prefs.getInt("captureButtonMode", 0);
        showHistogram = prefs.getBoolean("showHistogram", false);
        imgStoragePath = prefs.getString("imgStoragePath", null);
        imgStorageFn = prefs.getString("imgStorageFn", "@y@m@d_@H@M@S");
        imgCreateNewDirForEachDate = prefs.getBoolean("imgCreateNewDirForEachDate", false);
        videoStoragePath = prefs.getString("videoStoragePath", null);
        videoStorageFn = prefs.getString("videoStorageFn", "@y@m@d_@H@M@S");
        // validate storage directory path and use default path as a fallback
        if ( imgStoragePath == null || imgStoragePath.length() == 0 ) imgStoragePath = getDefaultStorageDir();
        // The fallback is called once per empty path, so directory creation can run twice. The
        // replaced path stays in memory only until saveSettings writes it.
        if ( videoStoragePath == null || videoStoragePath.length() == 0 ) videoStoragePath = getDefaultStorageDir();
        
        // UI theme name
        design = prefs.getString("design", "gray");
        
        // default video encoding settings
        videoProfile = prefs.getInt("videoProfile", 0);
        videoRecordAudio = prefs.getBoolean("videoRecordAudio", true);
        videoMaxDuration = prefs.getInt("videoMaxDuration", 0);
        videoMaxFilesize = prefs.getInt("videoMaxFilesize", 0);
        videoSplitFiles = prefs.getBoolean("videoSplitFiles", false);
        videoExpertMode = prefs.getBoolean("videoExpertMode", false);
        videoCopySettingsFromProfile = prefs.getBoolean("videoCopySettingsFromProfile", true);
        videoAudioChannels = prefs.getInt("videoAudioChannels", 0);
        videoAudioCodec = prefs.getInt("videoAudioCodec", 0);
        videoAudioBitrate = prefs.getInt("videoAudioBitrate", 0);
        videoAudioSamplingRate = prefs.getInt("videoAudioSamplingRate", 0);
        videoCaptureRate = prefs.getFloat("videoCaptureRate", 0.0f);
        videoOutputFormat = prefs.getInt("videoOutputFormat", 0);
        videoVideoCodec = prefs.getInt("videoVideoCodec", 0);
        videoVideoBitrate = prefs.getInt("videoVideoBitrate", 0);
        videoVideoFramerate = prefs.getInt("videoVideoFramerate", 0);
        videoWidth = prefs.getInt("videoWidth", 0);
        videoHeight = prefs.getInt("videoHeight", 0);
        videoSplitDelay = prefs.getInt("videoSplitDelay", 1000);
       
        // load facebook access token
        facebookToken = prefs.getString("facebookToken", "");
        // load twitpic token and secret
        twitterToken = prefs.getString("twitPicToken", "");
        twitterTokenSecret = prefs.getString("twitPicSecret", "");
        // load picasa and flickr tokens and the last upload albums
        picasaToken = prefs.getString("picasaToken", "");
        flickrToken = prefs.getString("flickrToken", "");
        flickrTokenSecret = prefs.getString("flickrSecret", "");
        facebookLastAlbumId = prefs.getString("facebookLastAlbumId", "");
        flickrLastAlbumId = prefs.getString("flickrLastAlbumId", "");
        picasaLastAlbumId = prefs.getString("picasaLastAlbumId", "");
        
        // load presets
        presets = new Vector();
        // Presets are stored flat as pres_<i>_<key> entries plus a count under nrPreset. A missing
        // count means no presets are loaded.
        int nrPreset = prefs.getInt("nrPreset", 0);
        for(int i=0; i < nrPreset; i++) {
	        String presetName = prefs.getString("pres_"+i+"_presetName", "-");
        	SettingsSnapshot snapshot = new SettingsSnapshot(presetName);
	        // Each key here fills the snapshot field of its name; for example,
	        // pres_<i>_antiBandMode fills antiBandMode. saveSettings writes the same pairing, so
	        // presets round-trip. Changing either side alone moves stored values into other
	        // fields.
	        snapshot.antiBandMode = prefs.getString("pres_"+i+"_antiBandMode", "off");
	        snapshot.colorEffect = prefs.getString("pres_"+i+"_colorEffect", "none");
	        snapshot.flashMode = prefs.getString("pres_"+i+"_flashMode", "off");
	        snapshot.sceneMode = prefs.getString("pres_"+i+"_sceneMode", "auto");
	        snapshot.whiteBalance = prefs.getString("pres_"+i+"_whiteBalance", "auto");
	        snapshot.focusMode = prefs.getString("pres_"+i+"_focusMode", "auto");
	        snapshot.isoMode = prefs.getString("pres_"+i+"_isoMode", null);
	        snapshot.meteringMode = prefs.getString("pres_"+i+"_meteringMode", null);
	        snapshot.exposureCompensationIdx = prefs.getInt("pres_"+i+"_exposureCompensationIdx", 0);
	        snapshot.brightnessAdj = prefs.getInt("pres_"+i+"_brightnessAdj", 0);
	        snapshot.contrastAdj = prefs.getInt("pres_"+i+"_contrastAdj", 0);
	        snapshot.saturationAdj = prefs.getInt("pres_"+i+"_saturationAdj", 0);
	        snapshot.sharpnessAdj = prefs.getInt("pres_"+i+"_sharpnessAdj", 0);
        	presets.add(snapshot);
        }
        
        // reset settings
        if ( resetSettingsAfterStart ) {
        	// Clearing happens after most fields are already read, so this run keeps the stored
        	// values and saveSettings can write them back. Only the camera parameters read below
        	// fall back to their defaults. commit() writes synchronously, so those reads see the
        	// emptied store.
        	prefs.edit().clear().commit();
        }
        
        // These reads must stay after the clear above. Moved before it, they would keep the stored
        // values even when a reset is requested.
        antiBandMode = prefs.getString("antiBandMode", "off");
        colorEffect = prefs.getString("colorEffect", "none");
        flashMode = prefs.getString("flashMode", "off");
        sceneMode = prefs.getString("sceneMode", "auto");
        whiteBalance = prefs.getString("whiteBalance", "auto");
        focusMode = prefs.getString("focusMode", "auto");
        isoMode = prefs.getString("isoMode", null);
        meteringMode = prefs.getString("meteringMode", null);
        cameraMode = prefs.getString("cameraMode", "normal");
	}
	
	/** returns theme-dependent resource id of camera button */
	public final int getDesignButtonResource() {
    	// Any name not listed, including an empty one, gets the gray button. design is not null
    	// after loadSettings because of its "gray" default.
    	if ( design.equals("black") ) {
    		return R.drawable.btn_black;
    	} else if ( design.equals("blue") ) {
    		return R.drawable.btn_blue;
    	} else if ( design.equals("green") ) {
    		return R.drawable.btn_green;
    	} else if ( design.equals("pink") ) {
    		return R.drawable.btn_pink;
    	} else if ( design.equals("red") ) {
    		return R.drawable.btn_red;
    	} else {
    		return R.drawable.btn_gray;
    	}
	}

	/** creates a filepath for storing an image or video */
	public final String getOutputFilePath(String fileExtension, boolean useVideoStoragePattern) {
        // A single Date feeds every placeholder, so the directory and the file name agree even if
        // the clock ticks during the call. Date.getYear counts from 1900 and getMonth from 0,
        // hence the +1900 and +1.
        Date now = new Date();
        String outDir = null;
        String storageFn = null;
        // Only image paths get a per-date subdirectory. Video files always go straight into
        // videoStoragePath.
        if ( useVideoStoragePattern ) {
            outDir = videoStoragePath;
            storageFn = videoStorageFn;
        } else {
        	outDir = imgStoragePath;
        	storageFn = imgStorageFn;
            if ( imgCreateNewDirForEachDate ) {
                if ( !outDir.endsWith("/") ) outDir += "/";
                // The subdirectory is named year-month-day, with month and day padded to two
                // digits, so month 3 becomes "03".
                outDir += String.format("%02d", now.getYear()+1900)+"-"+String.format("%02d", now.getMonth()+1)+"-"+
                           String.format("%02d", now.getDate());
            }
        }
        // Guarantees a trailing slash so the file name can be appended directly.
        if ( !outDir.endsWith("/") ) outDir += "/";

        // create storage directory if not already created
        File fp = new File(outDir);
        fp.mkdirs();

        String fn = storageFn;
        // Placeholders are case-sensitive: @m is the month and @M the minute. Text that matches no
        // placeholder is kept unchanged.
        fn = expandDateFields(fn, now);
        // With @COUNTER, the first candidate uses 000000. Without it, the first candidate is the
        // bare name and later ones append a six-digit number: "IMG" gives IMG.jpg, then
        // IMG000001.jpg, IMG000002.jpg.
        boolean containsCounterField = fn.contains("@COUNTER");
        String fullPath = fn.replace("@COUNTER", String.format("%06d", 0));
        int fileNumber = 0;
        File outFp = new File(outDir+fullPath+"."+fileExtension);
        // count up until a file name is found that doesn't exist yet
        while ( outFp.exists() ) {
        	fileNumber++;
        	if ( containsCounterField ) {
        		fullPath = fn.replace("@COUNTER", String.format("%06d", fileNumber));
        	} else {
        		fullPath = fn + String.format("%06d", fileNumber);
        	}
            outFp = new File(outDir+fullPath+"."+fileExtension);
        }
        return outFp.getAbsolutePath();
	}
	
	/** replaces the date fields of a pattern (@y @m @d @H @M @S) with the given date */
	static String expandDateFields(String fn, Date now) {
        fn = fn.replace("@y", String.format("%02d", now.getYear()+1900));
        fn = fn.replace("@m", String.format("%02d", now.getMonth()+1));
        fn = fn.replace("@d", String.format("%02d", now.getDate()));
        fn = fn.replace("@H", String.format("%02d", now.getHours()));
        fn = fn.replace("@M", String.format("%02d", now.getMinutes()));
        fn = fn.replace("@S", String.format("%02d", now.getSeconds()));
        return fn;
	}

	/** saves preferences via given context */
	public final void saveSettings(Context context) {
        // Every persisted field is written on each call, not only the changed ones.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean("firstStart", firstStart);
        editor.putBoolean("htcFix", htcFix);
        editor.putBoolean("lgOrientationFix", lgOrientationFix);
        editor.putBoolean("enableOneTouchSettings", enableOneTouchSettings);
        editor.putBoolean("forceFlashFix", forceFlashFix);
        editor.putBoolean("enableUiOrientation", enableUiOrientation);
        editor.putInt("cameraId", cameraId);
        editor.putBoolean("manualExifDateFix", manualExifDateFix);
        editor.putBoolean("removeExifData", removeExifData);
        editor.putBoolean("removeExifOrientationFlag", removeExifOrientationFlag);
        editor.putBoolean("removeExifUserTag", removeExifUserTag);
        editor.putBoolean("useMediaButtonForCapturing", useMediaButtonForCapturing);
        editor.putBoolean("captureAfterTouchFocus", captureAfterTouchFocus);
        editor.putInt("jpegQuality", jpegQuality);
        editor.putBoolean("jpegReEncode", jpegReEncode);
        editor.putBoolean("jpegKeepCopyOfOriginalFile", jpegKeepCopyOfOriginalFile);
        editor.putInt("menuAlpha", menuAlpha);
        editor.putBoolean("setCameraProAsDefault", setCameraProAsDefault);
        editor.putBoolean("showFocusingRect", showFocusingRect);
        editor.putBoolean("showFocusingButton", showFocusingButton);
        editor.putBoolean("enableTouchFocus", enableTouchFocus);
        editor.putBoolean("showCaptureButton", showCaptureButton);
        editor.putBoolean("showOptionsMenuButton", showOptionsMenuButton);
        editor.putBoolean("fullscreenViewfinder", fullscreenViewfinder);
        editor.putBoolean("useVolumeKeysAsShutter", useVolumeKeysAsShutter);
        editor.putBoolean("useSwitchVolumeKeysAsShutter", useSwitchVolumeKeysAsShutter);
        editor.putBoolean("showPreviewInGallery", showPreviewInGallery);
        editor.putBoolean("enablePossibleUnsupportedControls", enablePossibleUnsupportedControls);
        for(int i=0; i < menuIds.length; i++)
        	editor.putInt("menuIds"+i, menuIds[i]);
        editor.putBoolean("useWhiteIcons", useWhiteIcons);
        editor.putBoolean("showMenuText", showMenuText);
        editor.putBoolean("askBeforeExit", askBeforeExit);
        editor.putBoolean("useNativeVideoCameraApp", useNativeVideoCameraApp);
        editor.putBoolean("enableSuperimposeString", enableSuperimposeString);
        editor.putString("superimposeString", superimposeString);
        editor.putInt("superimposeColor", superimposeColor);
        editor.putString("antiBandMode", antiBandMode);
        editor.putString("colorEffect", colorEffect);
        editor.putString("flashMode", flashMode);
        editor.putString("sceneMode", sceneMode);
        editor.putString("whiteBalance", whiteBalance);
        editor.putString("focusMode", focusMode);
        // isoMode and meteringMode may be null. putString with null acts as remove, so the next
        // load returns the null default again.
        editor.putString("isoMode", isoMode);
        editor.putString("meteringMode", meteringMode);
        editor.putString("cameraMode", cameraMode);
        editor.putBoolean("enableGps", enableGps);
        editor.putBoolean("enableCompass", enableCompass);
        editor.putBoolean("enableVirtualHorizon", enableVirtualHorizon);
        editor.putBoolean("enableGrid", enableGrid);
        editor.putInt("nrGridCells", nrGridCells);
        editor.putInt("exposureCompensationIdx", exposureCompensationIdx);
        editor.putInt("brightnessAdj", brightnessAdj);
        editor.putInt("contrastAdj", contrastAdj);
        editor.putInt("saturationAdj", saturationAdj);
        editor.putInt("sharpnessAdj", sharpnessAdj);
        editor.putInt("imageResolutionIdx", imageResolutionIdx);
        editor.putInt("previewResolutionIdx", previewResolutionIdx);
        editor.putBoolean("afTimelapse", afTimelapse);
        editor.putInt("timeLapseInterval", timeLapseInterval);
        editor.putInt("selfTimerInterval", selfTimerInterval);
        editor.putBoolean("resetSettingsAfterStart", resetSettingsAfterStart);
        editor.putBoolean("enableShutterSound", enableShutterSound);
        editor.putInt("antiShakeSensitivity", antiShakeSensitivity);
        editor.putInt("burstDelay", burstDelay);
        editor.putInt("burstPicCount", burstPicCount);
        editor.putBoolean("afBurst", afBurst);
        editor.putInt("bracketingDelay", bracketingDelay);
        editor.putBoolean("adBracketing", afBracketing);
        editor.putInt("bracketingSettlingTime", bracketingSettlingTime);
        for(int i=0; i < bracketExpCompIdxs.length; i++)
        	editor.putInt("bracketExpCompIdx"+i, bracketExpCompIdxs[i]);
        editor.putBoolean("showMiniPreview", showMiniPreview);
        editor.putInt("imagePreviewTime", imagePreviewTime);
        editor.putInt("captureButtonMode", captureButtonMode);
        editor.putBoolean("showHistogram", showHistogram);
        editor.putString("imgStoragePath", imgStoragePath);
        editor.putString("imgStorageFn", imgStorageFn);
        editor.putBoolean("imgCreateNewDirForEachDate", imgCreateNewDirForEachDate);
        editor.putString("videoStoragePath", videoStoragePath);
        editor.putString("videoStorageFn", videoStorageFn);
        
        // UI theme name
        editor.putString("design", design);

        editor.putBoolean("showZoomSlider", showZoomSlider);
        editor.putBoolean("playVideoAfterRecording", playVideoAfterRecording);
        
        // default video encoding settings
        editor.putInt("videoProfile", videoProfile);
        editor.putBoolean("videoRecordAudio", videoRecordAudio);
        editor.putInt("videoMaxDuration", videoMaxDuration);
        editor.putInt("videoMaxFilesize", videoMaxFilesize);
        editor.putBoolean("videoSplitFiles", videoSplitFiles);
        editor.putBoolean("videoExpertMode", videoExpertMode);
        editor.putBoolean("videoCopySettingsFromProfile", videoCopySettingsFromProfile);
        editor.putInt("videoAudioChannels", videoAudioChannels);
        editor.putInt("videoAudioCodec", videoAudioCodec);
        editor.putInt("videoAudioBitrate", videoAudioBitrate);
        editor.putInt("videoAudioSamplingRate", videoAudioSamplingRate);
        editor.putFloat("videoCaptureRate", videoCaptureRate);
        editor.putInt("videoOutputFormat", videoOutputFormat);
        editor.putInt("videoVideoCodec", videoVideoCodec);
        editor.putInt("videoVideoBitrate", videoVideoBitrate);
        editor.putInt("videoVideoFramerate", videoVideoFramerate);
        editor.putInt("videoWidth", videoWidth);
        editor.putInt("videoHeight", videoHeight);
        editor.putInt("videoSplitDelay", videoSplitDelay);
        
        // save facebook access token
        editor.putString("facebookToken", facebookToken);
        // save twitpic token
        editor.putString("twitPicToken", twitterToken);
        editor.putString("twitPicSecret", twitterTokenSecret);
        // save picasa and flickr tokens and the last upload albums
        editor.putString("picasaToken", picasaToken);
        editor.putString("flickrToken", flickrToken);
        editor.putString("flickrSecret", flickrTokenSecret);
        editor.putString("facebookLastAlbumId", facebookLastAlbumId);
        editor.putString("flickrLastAlbumId", flickrLastAlbumId);
        editor.putString("picasaLastAlbumId", picasaLastAlbumId);

        // save all presets
        editor.putInt("nrPreset", presets.size());
        for(int i=0; i < presets.size(); i++) {
        	// presets is a raw Vector. Every element must be a SettingsSnapshot or this cast
        	// throws ClassCastException.
        	SettingsSnapshot s = (SettingsSnapshot) presets.elementAt(i);
            editor.putString("pres_"+i+"_presetName", s.name);
            // The key-to-field pairing must stay identical to the preset loop in loadSettings.
            editor.putString("pres_"+i+"_antiBandMode", s.antiBandMode);
            editor.putString("pres_"+i+"_colorEffect", s.colorEffect);
            editor.putString("pres_"+i+"_flashMode", s.flashMode);
            editor.putString("pres_"+i+"_sceneMode", s.sceneMode);
            editor.putString("pres_"+i+"_whiteBalance", s.whiteBalance);
            editor.putString("pres_"+i+"_focusMode", s.focusMode);
            editor.putString("pres_"+i+"_isoMode", s.isoMode);
            editor.putString("pres_"+i+"_meteringMode", s.meteringMode);
            editor.putInt("pres_"+i+"_exposureCompensationIdx", s.exposureCompensationIdx);
            editor.putInt("pres_"+i+"_brightnessAdj", s.brightnessAdj);
            editor.putInt("pres_"+i+"_contrastAdj", s.contrastAdj);
            editor.putInt("pres_"+i+"_saturationAdj", s.saturationAdj);
            editor.putInt("pres_"+i+"_sharpnessAdj", s.sharpnessAdj);
	    }

        // drop stale keys; the editor applies clear() before the puts above
        editor.clear().commit();
	}

}
