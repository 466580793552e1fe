/*
 * Reads, tests and changes a camera's contrast through its string-keyed parameters, catching any
 * exception and turning it into false, null or 0 instead of throwing. setContrast saves the
 * current parameters first so a rejected change can be rolled back.
 */
package com.solmero.camerax;

import android.hardware.Camera;

public final class CameraContrast {
    public static boolean isContrastSupported(final Camera camera) {
        try {
            // Support means "contrast" exists and parses as an int; a missing or non-numeric value
            // lands in the catch.
            camera.getParameters().getInt("contrast");
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static boolean setContrast(final Camera camera, final int contrast) {
        // This snapshot is taken before the change so the catch can restore it if setParameters
        // rejects the new value.
        final Camera.Parameters parameters = camera.getParameters();
        try {
            final Camera.Parameters newParameters = camera.getParameters();
            newParameters.set("contrast", contrast);
            camera.setParameters(newParameters);
            return true;
        }
        catch (Exception ex) {
            camera.setParameters(parameters);
            return false;
        }
    }

    /**
     * Returns {min, max}; min defaults to 0, and null is returned if no max key is available.
     */
    public static int[] getContrastRange(final Camera camera) {
        final String[] minKeys = { "contrast-min", "min-contrast" };
        int min = 0;
        for (int i = 0; i < minKeys.length; ++i) {
            try {
                min = camera.getParameters().getInt(minKeys[i]);
            }
            catch (Exception ex) {
                continue;
            }
            // The first min key that parses wins; if neither parses, min stays 0.
            break;
        }
        final String[] maxKeys = { "contrast-max", "max-contrast" };
        for (int i = 0; i < maxKeys.length; ++i) {
            try {
                // Returns at the first max key that parses, e.g. only "max-contrast"=10 present
                // gives {0, 10}.
                return new int[] { min, camera.getParameters().getInt(maxKeys[i]) };
            }
            catch (Exception ex) {
                continue;
            }
        }
        return null;
    }

    public static int getContrast(final Camera camera) {
        try {
            return camera.getParameters().getInt("contrast");
        }
        catch (Exception ex) {
            // A missing key also yields 0, so callers should check isContrastSupported.
            return 0;
        }
    }
}
