/*
 * Reads, checks and writes the camera's sharpness through raw string parameter keys. Failures
 * inside each try block are swallowed and turned into a fallback of 0, false or null.
 */
package com.solmero.camerax;

import android.hardware.Camera;

public final class CameraSharpness {
    public static int getSharpness(Camera camera) {
        // 0 is both a possible real value and the result when the key can't be read;
        // isSharpnessSupported tells them apart.
        int sharpness = 0;
        try {
            sharpness = camera.getParameters().getInt("sharpness");
        }
        catch (Exception e) {
        }
        return sharpness;
    }

    /**
     * Returns whether sharpness is supported on the given camera.
     *
     * @param camera
     * @return true if sharpness is supported, false otherwise
     */
    public static boolean isSharpnessSupported(Camera camera) {
    	// Reading the key without an exception counts as support, and the value read is discarded.
    	boolean result = false;
    	try {
    		// check whether sharpness value can be read
            camera.getParameters().getInt("sharpness");
            result = true;
    	}
    	catch (Exception e) {
    	}
        return result;
    }

    public static boolean setSharpness(Camera camera, int sharpness) {
    	boolean result = false;
    	// Taken before the change so the catch can put back the previous parameters.
    	Camera.Parameters params = camera.getParameters();
    	try {
            Camera.Parameters p = camera.getParameters();
            p.set("sharpness", sharpness);
            camera.setParameters(p);
            result = true;
    	}
    	catch (Exception e) {
    		// if setting sharpness is not supported, restore saved parameters
    		camera.setParameters(params);
    	}
    	return result;
    }
    
    public static int[] getSharpnessRange(Camera camera) {
        String keys[] = {"sharpness-min", "min-sharpness"};
        String keysMax[] = {"sharpness-max", "max-sharpness"};
        int min = 0;
        int[] range;
        // The first readable key wins, and min stays 0 if neither reads.
        for (int i=0; i < keys.length; i++) {
            try {
                min = camera.getParameters().getInt(keys[i]);
                break;
            }
            catch (Exception e) {
            }        	
        }
        // The max decides the result: a min of -3 and a max of 3 give {-3, 3}, but with no
        // readable max key the method returns null even when a min was found.
        for (int i=0; i < keysMax.length; i++) {
            try {
            	range = new int[2];
            	range[0] = min;
            	range[1] = camera.getParameters().getInt(keysMax[i]);
            	return range;
            }
            catch (Exception e) {
            }        	
        }
        return null;
    }
}
