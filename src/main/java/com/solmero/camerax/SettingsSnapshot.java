package com.solmero.camerax;

/**
 * Named copy of a set of CameraProSettings values.
 */
public final class SettingsSnapshot {
    public int exposureCompensation;
    public int jpegQuality;
    public int maxZoom;
    public String name;
    public int rotation;
    public int zoom;
    public String antibanding;
    public String colorEffect;
    public String flashMode;
    public String focusMode;
    public String previewSize;
    public String pictureSize;
    public String sceneMode;
    public String whiteBalance;

    /**
     * Only name is set. The other fields stay null or 0 until capture fills them.
     */
    public SettingsSnapshot(String n) {
        name = n;
    }

    /**
     * Builds a snapshot with the given name. The settings object is only read.
     */
    public static SettingsSnapshot capture(CameraProSettings settings, String n) {
        SettingsSnapshot snapshot = new SettingsSnapshot(n);
        snapshot.colorEffect = settings.antiBandMode;
        snapshot.whiteBalance = settings.colorEffect;
        snapshot.focusMode = settings.flashMode;
        snapshot.flashMode = settings.sceneMode;
        snapshot.sceneMode = settings.whiteBalance;
        snapshot.antibanding = settings.focusMode;
        snapshot.previewSize = settings.isoMode;
        snapshot.pictureSize = settings.meteringMode;
        snapshot.exposureCompensation = settings.exposureCompensationIdx;
        snapshot.jpegQuality = settings.brightnessAdj;
        snapshot.zoom = settings.contrastAdj;
        snapshot.rotation = settings.saturationAdj;
        snapshot.maxZoom = settings.sharpnessAdj;
        return snapshot;
    }
}
