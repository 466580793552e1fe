package com.solmero.camerax;

import android.hardware.Camera;

public final class CameraBrightness {
    /**
     * Brightness is supported only when "brightness" holds a numeric value. A missing or
     * non-numeric entry throws and counts as unsupported.
     */
    public static boolean isSupported(Camera camera) {
        try {
            camera.getParameters().getInt("brightness");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The original parameters are read first so they can be restored if the driver rejects the
     * value. Returns whether the value was accepted.
     */
    public static boolean setBrightness(Camera camera, int i) {
        Camera.Parameters parameters = camera.getParameters();
        try {
            Camera.Parameters parameters2 = camera.getParameters();
            parameters2.set("brightness", i);
            camera.setParameters(parameters2);
            return true;
        } catch (Exception e) {
            camera.setParameters(parameters);
            return false;
        }
    }

    /**
     * Two key spellings are tried for each bound. A missing minimum falls back to 0, but a missing
     * maximum returns null, which callers must check.
     */
    public static int[] getRange(Camera camera) {
        String[] strArr = new String[]{"brightness-min", "min-brightness"};
        int i2 = 0;
        for (String key : strArr) {
            try {
                i2 = camera.getParameters().getInt(key);
                break;
            } catch (Exception e) {
            }
        }
        String[] strArr2 = new String[]{"brightness-max", "max-brightness"};
        for (String key : strArr2) {
            try {
                return new int[]{i2, camera.getParameters().getInt(key)};
            } catch (Exception e2) {
            }
        }
        return null;
    }

    /**
     * Returns 0 when the value is absent or unreadable, which looks the same as a real 0.
     */
    public static int getBrightness(Camera camera) {
        try {
            return camera.getParameters().getInt("brightness");
        } catch (Exception e) {
            return 0;
        }
    }
}
