/*
 * Static helpers that read and write the camera's brightness parameter through string keys,
 * treating any exception while reading or writing it as no support.
 */
package com.solmero.camerax;

import android.hardware.Camera;

public final class CameraBrightness {
    public static boolean isSupported(Camera camera) {
        try {
            camera.getParameters().getInt("brightness");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps the parameters read before the change so that a failed write can put them back. The
     * result reports whether the new value was accepted.
     */
    public static boolean setBrightness(Camera camera, int brightness) {
        Camera.Parameters parameters = camera.getParameters();
        try {
            Camera.Parameters newParameters = camera.getParameters();
            newParameters.set("brightness", brightness);
            camera.setParameters(newParameters);
            return true;
        } catch (Exception e) {
            camera.setParameters(parameters);
            return false;
        }
    }

    /**
     * The minimum falls back to 0 if neither key reads, and the first readable maximum key ends
     * the search. With brightness-min absent, min-brightness -3 and brightness-max 3, the result
     * is {-3, 3}. If no maximum can be read, the result is null.
     */
    public static int[] getRange(Camera camera) {
        String[] minKeys = new String[]{"brightness-min", "min-brightness"};
        int min = 0;
        for (String key : minKeys) {
            try {
                min = camera.getParameters().getInt(key);
                break;
            } catch (Exception e) {
            }
        }
        String[] maxKeys = new String[]{"brightness-max", "max-brightness"};
        for (String key : maxKeys) {
            try {
                return new int[]{min, camera.getParameters().getInt(key)};
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static int getBrightness(Camera camera) {
        try {
            return camera.getParameters().getInt("brightness");
        } catch (Exception e) {
            return 0;
        }
    }
}
