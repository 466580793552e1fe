/*
 * Holds a named copy of camera settings. capture copies thirteen fields from CameraProSettings
 * into a new snapshot under the given name. The fields are public and unchecked, so callers may
 * read or overwrite them directly.
 */
package com.solmero.camerax;

public final class SettingsSnapshot {
    /**
     * This holds an index as it was in the settings, not an exposure value; the adj fields hold
     * the adjustment numbers as they were in the settings.
     */
    public int exposureCompensationIdx;
    public int brightnessAdj;
    public int sharpnessAdj;
    /**
     * Set only by the constructor, while capture fills every other field.
     */
    public String name;
    public int saturationAdj;
    public int contrastAdj;
    public String focusMode;
    public String antiBandMode;
    public String sceneMode;
    public String flashMode;
    public String isoMode;
    public String meteringMode;
    public String whiteBalance;
    public String colorEffect;

    public SettingsSnapshot(String name) {
        this.name = name;
    }

    public static SettingsSnapshot capture(CameraProSettings settings, String name) {
        // Strings are copied as references, which is enough because String is immutable.
        SettingsSnapshot snapshot = new SettingsSnapshot(name);
        snapshot.antiBandMode = settings.antiBandMode;
        snapshot.colorEffect = settings.colorEffect;
        snapshot.flashMode = settings.flashMode;
        snapshot.sceneMode = settings.sceneMode;
        snapshot.whiteBalance = settings.whiteBalance;
        snapshot.focusMode = settings.focusMode;
        snapshot.isoMode = settings.isoMode;
        snapshot.meteringMode = settings.meteringMode;
        snapshot.exposureCompensationIdx = settings.exposureCompensationIdx;
        snapshot.brightnessAdj = settings.brightnessAdj;
        snapshot.contrastAdj = settings.contrastAdj;
        snapshot.saturationAdj = settings.saturationAdj;
        snapshot.sharpnessAdj = settings.sharpnessAdj;
        return snapshot;
    }
}
